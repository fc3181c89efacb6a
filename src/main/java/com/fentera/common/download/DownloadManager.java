package com.fentera.common.download;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The game downloads, one per URL, through xUtils' HttpUtils. Get it from DownloadService.
 */
public class DownloadManager {

	/**
	 * Keyed by URL. A new download of the same URL replaces the entry, so there is at most one
	 * info per URL.
	 */
	private final Map<String, DownloadInfo> downloadMap = new HashMap<String, DownloadInfo>();
	private final HttpUtils http = new HttpUtils();

	DownloadManager() {
		// At most three requests run at once. Further downloads queue until a thread is free.
		http.configRequestThreadPoolSize(3);
	}

	/** The latest download of this URL, or null if none was started. */
	public DownloadInfo getDownloadInfo(String url) {
		return downloadMap.get(url);
	}

	/**
	 * Starts fetching url into the file target; it replaces an earlier download of the same URL
	 * (with autoResume it goes on from the bytes already in target). The callback may be null and
	 * set later through the handler's ManagerCallBack.
	 */
	public void addNewDownload(String url, String fileName, String target, boolean autoResume,
			boolean autoRename, RequestCallBack<File> callback) {
		// A fresh info is made each time, so the old handler's callback still writes only to the
		// old info and cannot overwrite the new one.
		DownloadInfo info = new DownloadInfo();
		DownloadInfo old = downloadMap.get(url);
		if (old != null) {
			// Only a queued or running download is cancelled. A finished, failed or cancelled one
			// is left as it is.
			if (old.handler != null && (old.state == HttpHandler.State.WAITING
					|| old.state == HttpHandler.State.STARTED || old.state == HttpHandler.State.LOADING)) {
				old.handler.cancel();
			}
			// Progress and length carry over, so the screen keeps the old figures until the first
			// onLoading. This matters when autoResume continues a partial file.
			info.progress = old.progress;
			info.fileLength = old.fileLength;
		}
		downloadMap.put(url, info);
		info.handler = http.download(url, target, autoResume, autoRename, new ManagerCallBack(info, callback));
		// A callback may already have set the state during download(). Take the handler's state
		// only if it has not.
		if (info.state == null) {
			info.state = info.handler.getState();
		}
	}

	/** Stops the download; it keeps its info, in the CANCELLED state. */
	public void stopDownload(DownloadInfo downloadInfo) throws DbException {
		// Guards against an info whose handler was never set.
		if (downloadInfo.handler != null) {
			downloadInfo.handler.cancel();
		}
		// The state is set here at once rather than waiting for onCancelled.
		downloadInfo.state = HttpHandler.State.CANCELLED;
	}

	/**
	 * Keeps its DownloadInfo up to date and passes each event on to the base callback (the
	 * screen's), which also takes the user tag.
	 */
	public class ManagerCallBack extends RequestCallBack<File> {

		private final DownloadInfo downloadInfo;
		/**
		 * Not final, so the base callback can be set or swapped after the download starts. Every
		 * event checks it for null.
		 */
		private RequestCallBack<File> baseCallBack;

		ManagerCallBack(DownloadInfo downloadInfo, RequestCallBack<File> baseCallBack) {
			this.downloadInfo = downloadInfo;
			this.baseCallBack = baseCallBack;
		}

		public RequestCallBack<File> getBaseCallBack() {
			return baseCallBack;
		}

		public void setBaseCallBack(RequestCallBack<File> baseCallBack) {
			this.baseCallBack = baseCallBack;
		}

		@Override
		public void setUserTag(Object userTag) {
			// The tag goes only to the base callback. If that is null, the tag is dropped.
			if (baseCallBack != null) {
				baseCallBack.setUserTag(userTag);
			}
		}

		@Override
		public void onStart() {
			// Each event updates the info before forwarding it, so the base callback always reads
			// the current state.
			downloadInfo.state = HttpHandler.State.STARTED;
			if (baseCallBack != null) {
				baseCallBack.onStart();
			}
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			downloadInfo.state = HttpHandler.State.LOADING;
			// fileLength and progress always hold the latest total and current.
			downloadInfo.fileLength = total;
			downloadInfo.progress = current;
			if (baseCallBack != null) {
				baseCallBack.onLoading(total, current, isUploading);
			}
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			downloadInfo.state = HttpHandler.State.SUCCESS;
			if (baseCallBack != null) {
				baseCallBack.onSuccess(responseInfo);
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// progress is kept on failure, so a later addNewDownload of the same URL carries it
			// over.
			downloadInfo.state = HttpHandler.State.FAILURE;
			if (baseCallBack != null) {
				baseCallBack.onFailure(error, msg);
			}
		}

		@Override
		public void onCancelled() {
			downloadInfo.state = HttpHandler.State.CANCELLED;
			if (baseCallBack != null) {
				baseCallBack.onCancelled();
			}
		}
	}
}
