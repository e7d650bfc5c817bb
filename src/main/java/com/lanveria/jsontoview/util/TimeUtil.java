package com.lanveria.jsontoview.util;

import android.os.SystemClock;

public class TimeUtil {
	private static final long CLICK_INTERVAL = 500;
	private static long lastClickTime;

	/**
	 * True for a click less than half a second after the last accepted one; such a click is
	 * dropped. A clock that went back counts as a new click.
	 */
	public static boolean isFastClick() {
		long time = SystemClock.uptimeMillis();
		long delta = time - lastClickTime;
		if (0 < delta && delta < CLICK_INTERVAL) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
