/*
 * Estimates download speed in bytes per second from successive completed-size reports, refreshing
 * at most about once per second.
 */
package com.ixvemex.download;

import java.util.Date;

/**
 * 下载速度计算计数器
 *
 */
public class SpeedCounter {
	private long speedSize = 0;
	private long updatedSize;
	private Long updatedTime;
	private Long createdTime;
	
	/**
	 * 创建一个新的计数器
	 * @param completeSize 已完成的大小
	 */
	public SpeedCounter(int completeSize) {
		updatedSize = completeSize;
		updatedTime = new Date().getTime();
		createdTime = new Date().getTime();
	}
	
	/**
	 * 设置已下载完成的大小
	 * @param completeSize
	 */
	public void setCompleteSize(long completeSize) {
		Long nowTime = new Date().getTime();
		synchronized (this) {
			// Example: 1000 bytes at the last update and 6000 bytes 2000 ms later give
			// 5000*1000/2000 = 2500 b/s; a starting size of 0 keeps the first interval at 0.
			if (nowTime > updatedTime + 1000) {

				if (updatedSize > 0) {
					speedSize = ((completeSize - updatedSize) * 1000
							/ (nowTime - updatedTime));
				} else {
					speedSize = 0;
				}
				if (speedSize < 0) {
					speedSize = 0;
				}
				updatedTime = nowTime;
				updatedSize = completeSize;
			}
		}
	}
	
	/**
	 * 速度
	 * @return
	 */
	public long getSpeedSize() {
		return speedSize;
	}
	
	@Override
	public String toString() {
		return String.format("%sb/s", getSpeedSize());
	}
}
