package com.ixvemex.download.core;

import com.lidroid.xutils.http.HttpHandler;

/**
 * 下载变化触发器
 *
 */
public abstract class OnDownloadChangedListener {

	/**
	 * 下载状态变化
	 * @param fileDownloadUri
	 * 				下载链接地址
	 * @param status
	 * 				下载状态
	 * @param completeSize
	 * 				已完成下载大小
	 * @param fileSize
	 * 				文件大小
	 * @param speed
	 * 				下载速度
	 */
	public abstract void onDownloadChange(String fileDownloadUri, HttpHandler.State status,
			int completeSize, int fileSize, int speed);
	
	/**
	 * 下载错误
	 * @param e 错误内容
	 */
	public abstract void onError(Exception e);
}
