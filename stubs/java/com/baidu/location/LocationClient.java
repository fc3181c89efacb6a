/*
 * Stand-in for Baidu's LocationClient, written for this app: no location service is reached. A test may set the
 * location to report with setTestLocation; then each start() tells the registered listeners once, on the main
 * thread, unless stop() came first. With none set, nothing is ever reported.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static BDLocation testLocation;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private boolean started;

    /** For tests: the location every client reports from now on (null: none). */
    public static void setTestLocation(BDLocation location) {
        testLocation = location;
    }

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    /**
     * The option is ignored here; Baidu's client takes its scan span and accuracy from it.
     */
    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        started = true;
        BDLocation location = testLocation;
        if (location != null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                for (BDLocationListener listener : new ArrayList<>(listeners)) {
                    if (started) {
                        listener.onReceiveLocation(location);
                    }
                }
            });
        }
    }

    public void stop() {
        started = false;
    }
}
