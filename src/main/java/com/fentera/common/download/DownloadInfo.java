package com.fentera.common.download;

import com.lidroid.xutils.http.HttpHandler;

import java.io.File;

/**
 * One download of DownloadManager: its handler, its state and how far it has come.
 */
public class DownloadInfo {

	/**
	 * The fields are package-private so DownloadManager and its callback can write them directly.
	 * Outside the package there are only getters.
	 */
	HttpHandler<File> handler;
	HttpHandler.State state;
	long progress;
	long fileLength;

	public HttpHandler<File> getHandler() {
		return handler;
	}

	public HttpHandler.State getState() {
		return state;
	}

	public long getProgress() {
		return progress;
	}

	public long getFileLength() {
		return fileLength;
	}
}
