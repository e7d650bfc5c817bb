/*
 * Thin wrappers over android.util.Log. The one-argument i logs under the package's own tag,
 * "jsontoview".
 */
package com.lanveria.jsontoview.util;

import android.util.Log;

/**
 * The package's log.
 */
public class L {
	private static final String TAG = "jsontoview";

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
