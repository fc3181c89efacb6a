/*
 * Replacement for xUtils' HttpUtils, written for this app: download(url, target, autoResume, autoRename, callBack)
 * fetches url into the target file on a shared pool (configRequestThreadPoolSize sets its size) and returns the
 * HttpHandler that drives it.
 */
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HttpUtils {
    private static final ThreadPoolExecutor POOL = new ThreadPoolExecutor(3, 3, 60, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(), r -> {
                Thread t = new Thread(r, "HttpUtils");
                t.setDaemon(true);
                return t;
            });

    public HttpUtils configRequestThreadPoolSize(int size) {
        POOL.setMaximumPoolSize(Math.max(size, POOL.getMaximumPoolSize()));
        POOL.setCorePoolSize(size);
        POOL.setMaximumPoolSize(size);
        return this;
    }

    public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
            RequestCallBack<File> callBack) {
        HttpHandler<File> handler = new HttpHandler<>(POOL, url, new File(target), autoResume, autoRename, callBack);
        handler.resume();
        return handler;
    }
}
