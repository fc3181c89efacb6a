/*
 * Flags clicks within 500 ms of the last accepted one; rejected clicks don't reset the timer.
 */
package com.fentera.common.helper;

public class ClickHelper {

	private static long lastClickTime;
	public static synchronized boolean isFastClick() {
		long time = System.currentTimeMillis();
		if (time - lastClickTime < 500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
