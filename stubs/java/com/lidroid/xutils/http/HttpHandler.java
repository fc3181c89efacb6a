/*
 * Replacement for xUtils' HttpHandler, written for this app: one download of a URL into a file, run on the pool it
 * is given, telling its RequestCallBack on the main thread. With autoResume a file already there is continued with
 * an HTTP Range request (a server answering 200 rewrites it whole); with autoRename the file takes the name in the
 * answer's Content-Disposition, if any. pause() and cancel() stop the transfer (state CANCELLED, onCancelled), keeping
 * what was written; resume() starts it again unless it is running or done. getState() tells where it is.
 */
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;

public class HttpHandler<T> {
    public enum State { WAITING, STARTED, LOADING, FAILURE, CANCELLED, SUCCESS }

    private final Executor pool;
    private final String url;
    private final File target;
    private final boolean autoResume;
    private final boolean autoRename;
    private final RequestCallBack<T> callBack;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile State state = State.WAITING;
    private boolean running;
    /** Counts the starts and stops: a transfer whose number is no longer current stops and tells nothing. */
    private volatile int attempt;

    public HttpHandler(Executor pool, String url, File target, boolean autoResume, boolean autoRename,
            RequestCallBack<T> callBack) {
        this.pool = pool;
        this.url = url;
        this.target = target;
        this.autoResume = autoResume;
        this.autoRename = autoRename;
        this.callBack = callBack;
    }

    public State getState() {
        return state;
    }

    public RequestCallBack<T> getRequestCallBack() {
        return callBack;
    }

    public synchronized void resume() {
        if (running || state == State.SUCCESS) {
            return;
        }
        running = true;
        state = State.WAITING;
        int me = ++attempt;
        pool.execute(() -> fetch(me));
    }

    public void pause() {
        stop();
    }

    public void cancel() {
        stop();
    }

    private synchronized void stop() {
        if (running) {
            running = false;
            state = State.CANCELLED;
            tell(++attempt, callBack::onCancelled);
        }
    }

    /** Moves to state s if attempt me is still current. */
    private synchronized boolean move(int me, State s) {
        if (me != attempt) {
            return false;
        }
        state = s;
        running = s != State.SUCCESS && s != State.FAILURE;
        return true;
    }

    private void tell(int me, Runnable r) {
        main.post(() -> {
            if (me == attempt) {
                r.run();
            }
        });
    }

    private void fetch(int me) {
        HttpURLConnection connection = null;
        try {
            if (!move(me, State.STARTED)) {
                return;
            }
            tell(me, callBack::onStart);
            long done = autoResume && target.isFile() ? target.length() : 0;
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (done > 0) {
                connection.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int code = connection.getResponseCode();
            if (code == 416 && done > 0) { // the file is already whole
                finish(me, target);
                return;
            }
            if (code >= 300) {
                throw new HttpException(code + " " + connection.getResponseMessage());
            }
            boolean append = code == 206;
            done = append ? done : 0;
            long length = connection.getContentLengthLong();
            long total = length < 0 ? -1 : done + length;
            File dir = target.getAbsoluteFile().getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(target, append)) {
                byte[] buffer = new byte[8192];
                long lastReported = 0;
                for (int n; (n = in.read(buffer)) != -1; ) {
                    if (me != attempt) {
                        return;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    // Progress goes out at most every 200 ms here; xUtils' RequestCallBack has a
                    // settable rate, 1000 ms by default.
                    if (System.nanoTime() - lastReported > 200_000_000L) {
                        lastReported = System.nanoTime();
                        loading(me, total, done);
                    }
                }
            }
            loading(me, total, done);
            File result = target;
            String disposition = connection.getHeaderField("Content-Disposition");
            int at = disposition == null ? -1 : disposition.indexOf("filename=");
            if (autoRename && at >= 0) {
                String name = new File(disposition.substring(at + 9).split(";")[0].replace("\"", "").trim()).getName();
                File renamed = new File(target.getAbsoluteFile().getParentFile(), name);
                if (!name.isEmpty() && target.renameTo(renamed)) {
                    result = renamed;
                }
            }
            finish(me, result);
        } catch (Exception e) {
            if (move(me, State.FAILURE)) {
                HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e);
                tell(me, () -> callBack.onFailure(error, error.getMessage()));
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void loading(int me, long total, long current) {
        if (move(me, State.LOADING)) {
            tell(me, () -> callBack.onLoading(total, current, false));
        }
    }

    @SuppressWarnings("unchecked")
    private void finish(int me, File file) {
        if (move(me, State.SUCCESS)) {
            tell(me, () -> callBack.onSuccess(new ResponseInfo<>((T) file)));
        }
    }
}
