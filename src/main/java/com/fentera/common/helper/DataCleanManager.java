package com.fentera.common.helper;

import android.content.Context;

import com.ixvemex.download.utils.DownloadUtils;

import java.io.File;

/**
 * The app's cache folders (internal and external): their size and clearing.
 */
public class DataCleanManager {

	/** "0" when the caches are empty, else the size as DownloadUtils shows sizes (e.g. "1.5M"). */
	public static String getTotalCacheSize(Context context) throws Exception {
		long size = getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir());
		// Zero bytes is shown as "0" and never goes through the formatter.
		return size == 0 ? "0" : DownloadUtils.getDisplayFileSize(size);
	}

	/** Deletes everything inside the cache folders (the folders stay). */
	public static void clearAllCache(Context context) {
		deleteContents(context.getCacheDir());
		deleteContents(context.getExternalCacheDir());
	}

	private static long getFolderSize(File file) {
		// getExternalCacheDir is null when external storage is unavailable; that counts as zero.
		if (file == null || !file.exists()) {
			return 0;
		}
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getFolderSize(child);
			}
		}
		return size;
	}

	private static void deleteContents(File dir) {
		// A plain file lists as null, which ends the recursion.
		File[] children = dir == null ? null : dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			// Contents go first, so each folder is empty when it is deleted; failed deletes are
			// ignored.
			deleteContents(child);
			child.delete();
		}
	}
}
