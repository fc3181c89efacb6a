/*
 * Between onCreate and onDestroy, listens for connectivity broadcasts and reports each one to the
 * one static listener as netConnected or netUnConnected, judged by CommonUtils when the broadcast
 * arrives. Setting a listener replaces the previous one; while none is set, broadcasts are
 * ignored.
 */
package com.fentera.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.fentera.common.util.CommonUtils;

/**
 * Watches connectivity while it runs (LoadingActivity starts it) and tells the listener that was
 * set last whether the network is connected after each change.
 */
public class NetworkStateService extends Service {

	private static NetworkListener networkListener;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Read once into a local, so the listener that gets the null check is also the one
			// called, even if another is set during this call.
			NetworkListener listener = networkListener;
			if (listener == null) {
				return;
			}
			if (CommonUtils.isNetWorkConnected(context)) {
				listener.netConnected();
			} else {
				listener.netUnConnected();
			}
		}
	};

	public static void setNetworkListener(NetworkListener listener) {
		networkListener = listener;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
