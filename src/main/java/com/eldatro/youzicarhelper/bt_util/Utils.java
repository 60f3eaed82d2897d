/*
 * Debounces taps with one static timestamp shared by every caller in the process.
 */
package com.eldatro.youzicarhelper.bt_util;

import android.os.SystemClock;

public class Utils {
	private static long lastClickTime;

	/**
	 * 距上一次点击不足 500 毫秒即为快速点击
	 */
	public static boolean isFastDoubleClick() {
		long time = SystemClock.uptimeMillis();
		// The first call is never fast, since lastClickTime starts at 0.
		boolean fast = lastClickTime > 0 && time - lastClickTime < 500;
		lastClickTime = time;
		return fast;
	}
}
