/*
 * Lazily creates the one shared DownloadManager and, only on that first creation, starts this
 * unbound service so the process keeps running; every later call returns the same manager.
 */
package com.fentera.common.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the app running while games download, and holds the one DownloadManager.
 */
public class DownloadService extends Service {

	private static DownloadManager downloadManager;

	public static synchronized DownloadManager getDownloadManager(Context appContext) {
		if (downloadManager == null) {
			downloadManager = new DownloadManager();
			appContext.startService(new Intent(appContext, DownloadService.class));
		}
		return downloadManager;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
