/*
 * Keeps in-progress downloads in one static map keyed by download URL and shared by every
 * DownloadCenter instance, and controls them through their HttpHandler. Removing cancels a
 * download and drops its entry, pause and stopAll pause without dropping, and startDownload
 * resumes. The query methods read membership, handler, local file name and state from the same
 * map. The path helpers map a URL to a file under the external storage download/apk directory and
 * create that directory when it is absent.
 */
package com.ixvemex.download;

import android.os.Environment;

import com.ixvemex.download.utils.Md5Utils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.util.HashMap;

/**
 * 下载中心
 * 
 */
public class DownloadCenter {
	
	/**
	 * 下载队列，保存下载中的下载内容
	 */
	public static HashMap<String, HttpHandler> downloaderMap = new HashMap<String, HttpHandler>();
	
	/**
	 * 删除下载记录
	 * @param downloadUrl
	 */
	public void removeDownload(String downloadUrl) {
		if (downloaderMap.containsKey(downloadUrl)) {
			// The handler is cancelled before its entry is removed, while the map can still reach
			// it.
			downloaderMap.get(downloadUrl).cancel();
			downloaderMap.remove(downloadUrl);
		}
	}
	
	/**
	 * 暂停下载任务
	 * @param downloadUrl
	 */
	public void pauseDownload(String downloadUrl) {
		if (downloaderMap.containsKey(downloadUrl)) {
			downloaderMap.get(downloadUrl).pause();
		}
	}

	/** 文件配置文件名 */
	private String getLoadInfoFileName(String url) {
		String name = null;
		try {
			// The record file is named by the URL's MD5 plus ".txt"; if hashing throws, the URL's
			// last path segment is used instead.
			String fileName = Md5Utils.getMD5(url);
			name = getExternalFilePath() + "/" + fileName + ".txt";
		} catch (Exception e) {
			String fileName = url.substring(url.lastIndexOf("/") + 1,
					url.length());
			name = getExternalFilePath() + "/" + fileName + ".txt";
		}
		return name;
	}
	
	/**
	 * 获取本地路径
	 * 
	 * @param url
	 * @return
	 */
	public String getFileName(String url) {
		// Takes the text after the last "/": for "dl/a/b.apk" the result is the download/apk
		// directory plus "/b.apk", and a URL without "/" is used whole.
		String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
		return getExternalFilePath() + "/" + fileName;
	}
	
	/**
	 * 得到外部文件路径
	 * 
	 * @return
	 */
	private String getExternalFilePath() {
		String fileName = null;
		File sdDir = null;
		sdDir = Environment.getExternalStorageDirectory();// 获取根目录
		fileName = sdDir.toString();
		fileName = fileName + "/download/apk";
		File file = new File(fileName);
		if (!file.exists())
			file.mkdirs();
		return fileName;
	}

	/**
	 * 暂停所有的下载
	 */
	public void stopAll() {
		// Entries stay in the map, so startDownload can resume each one later.
		for (HttpHandler downloader : downloaderMap.values()) {
			downloader.pause();
		}
	}
	
	/**
	 * 判断任务是否在下载队列中
	 * @param downloadUri
	 * @return
	 */
	public boolean isInDownload(String downloadUri) {
		return downloaderMap.containsKey(downloadUri);
	}
	
	/**
	 * 获取下载队列中的下载任务
	 * @param downloadUri
	 * @return
	 */
	public HttpHandler getDownloader(String downloadUri) {
		return downloaderMap.containsKey(downloadUri) ? downloaderMap
				.get(downloadUri) : null;
	}
	
	/**
	 * 继续下载队列中的任务
	 * @param downloadUrl 下载地址
	 */
	public void startDownload(String downloadUrl) {
		if (downloaderMap.containsKey(downloadUrl)) {
			downloaderMap.get(downloadUrl).resume();
		}
	}
	
	/**
	 * 获取本地的存储文件名
	 * @param downloadUrl 下载链接
	 * @return
	 */
	public String getLocalFileName(String downloadUrl) {
		return downloaderMap.containsKey(downloadUrl) ? getFileName(downloadUrl) : null;
	}
	
	/**
	 * 得到下载状态
	 * @param downloadUrl 下载链接
	 * @return 返回下载状态
	 */
	public HttpHandler.State getDownloadState(String downloadUrl) {
		// An untracked URL reports CANCELLED, the same as a cancelled handler.
		return downloaderMap.containsKey(downloadUrl) ? downloaderMap.get(
				downloadUrl).getState() : HttpHandler.State.CANCELLED;
	}
	
	/** 删除文件*/
	private void deleteFile(String localFilePath) {
		File file;
		try {
			file = new File(localFilePath);
			file.delete();
		} catch (Exception e) {
			LogUtils.e(e.getMessage());
		}
	}
}
