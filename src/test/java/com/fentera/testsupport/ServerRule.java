// JUnit rule shared by the job tests: starts the replacement server (stubs/server, 127.0.0.1:18080)
// once, empties its state before each test, forgets the app's database singletons (each test has its own
// application and database), and runs the main looper until the app's AsyncTasks answer.
package com.fentera.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fentera.api.AsyncRequestCallback;
import com.fentera.api.json.BaseJson;

import org.junit.rules.ExternalResource;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

public class ServerRule extends ExternalResource {
    private StubServer server;

    @Override
    protected void before() throws Throwable {
        server = StubServer.start();
        server.reset();
        // This is the same reset as in AuthorizeServiceImplTest, so the app's singletons bind to
        // this test's application.
        for (java.lang.reflect.Field f : new java.lang.reflect.Field[]{
                com.fentera.common.helper.DatabaseHelper.class.getDeclaredField("instance"),
                com.fentera.service.AuthorizeServiceImpl.class.getDeclaredField("authorizeServiceImpl")}) {
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** The running server: SMS codes it "sent", paying orders, VIP levels, game results. */
    public StubServer get() {
        return server;
    }

    /** Idles the main looper (where AsyncTask results land) until done holds; fails after 10 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // The deadline is 10,000 ms from the first call.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("no answer within 10 s");
            // idle runs what is posted to the main looper. The sleep gives the request's worker
            // thread time to post.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** A callback for the app's AsyncRequest calls that keeps the answer: pass it, then await(). */
    public static class Answer<T extends BaseJson> extends AsyncRequestCallback<T> {
        public T result;
        public String error;
        /**
         * result and error are written before done, so a reader that sees done as true through
         * this volatile also sees them.
         */
        private volatile boolean done;

        @Override public void onSuccess(T r) { result = r; done = true; }
        /**
         * The code is dropped and result stays null.
         */
        @Override public void onError(Integer code, String msg) { error = msg; done = true; }

        public Answer<T> await() throws InterruptedException {
            ServerRule.await(() -> done);
            return this;
        }
    }
}
