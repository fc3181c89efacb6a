/*
 * Formats byte counts and speeds for display, and checks whether a download's local file is
 * complete using the same URL-to-path rule as the download center.
 */
package com.ixvemex.download.utils;

import android.os.Environment;

import com.fentera.common.download.DownloadInfo;
import com.lidroid.xutils.http.HttpHandler;

import java.io.File;
import java.text.DecimalFormat;

public class DownloadUtils {
	/** 格式转化 */
	public static String getDisplayFileSize(long speedSize) {
		double size = speedSize * 1.0;
		DecimalFormat format = null;
		format = new DecimalFormat("###B");
		// Units step by 1024: below 100 in a unit two decimals are shown, from 100 to 1023 whole
		// numbers, and sizes of 1024 M and above show in G; 1536 gives "1.5K" and 204800 gives
		// "200K".
		if (size < 1024) {
			return format.format(size);
		}
		size = size / 1024.0;
		if (size < 100) {
			format = new DecimalFormat("###.##K");
			return format.format(size);
		}
		if (size < 1024) {
			format = new DecimalFormat("###K");
			return format.format(size);
		}
		size = size / 1024.0;
		if (size < 100) {
			format = new DecimalFormat("###.##M");
			return format.format(size);
		}

		if (size < 1024) {
			format = new DecimalFormat("###M");
			return format.format(size);
		} else {
			size = size / 1024.0;
			format = new DecimalFormat("###.##G");
			return format.format(size);
		}
	}

	public static String getDisplaySpeedSize(long speedSize) {
		// Scales exactly as getDisplayFileSize does, with B/s, KB/s, MB/s and GB/s suffixes.
		double size = speedSize * 1.0;
		DecimalFormat format = null;
		format = new DecimalFormat("###B/s");
		if (size < 1024) {
			return format.format(size);
		}
		size = size / 1024.0;
		if (size < 100) {
			format = new DecimalFormat("###.##KB/s");
			return format.format(size);
		}
		if (size < 1024) {
			format = new DecimalFormat("###KB/s");
			return format.format(size);
		}
		size = size / 1024.0;
		if (size < 100) {
			format = new DecimalFormat("###.##MB/s");
			return format.format(size);
		}

		if (size < 1024) {
			format = new DecimalFormat("###MB/s");
			return format.format(size);
		} else {
			size = size / 1024.0;
			format = new DecimalFormat("###.##GB/s");
			return format.format(size);
		}
	}

	/**
	 * 获取本地路径
	 * 
	 * @param url
	 * @return
	 */
	public static String getFileName(String url) {
		// A URL without "/" is used whole as the file name.
		String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
		return getExternalFilePath() + "/" + fileName;
	}
	
	/**
	 * 得到外部文件路径
	 * 
	 * @return
	 */
	private static String getExternalFilePath() {
		String fileName = null;
		File sdDir = null;
		sdDir = Environment.getExternalStorageDirectory();// 获取根目录
		fileName = sdDir.toString();
		fileName = fileName + "/download/apk";
		File file = new File(fileName);
		// The directory is created on first use; the result of mkdirs is not checked.
		if (!file.exists())
			file.mkdirs();
		return fileName;
	}
	
	/**
	 * 判断是否已下载完毕
	 * @return
	 */
	public static boolean isCompleted(DownloadInfo downloadInfo,String downloadUri) {
		boolean returnValue = false;
		String localFileName = getFileName(downloadUri);
		File file = new File(localFileName);
		// A download counts as complete only when the info is present, the file exists, its length
		// equals the recorded length and the state is SUCCESS or FAILURE.
		if (downloadInfo != null && file.exists()) {
			if ((downloadInfo.getState() == HttpHandler.State.SUCCESS || downloadInfo
					.getState() == HttpHandler.State.FAILURE)
					&& (file.length() == downloadInfo.getFileLength())) {
				returnValue = true;
			}
		}
		return returnValue;
	}
}
