package com.lanveria.made;

import android.content.Context;

/**
 * Holds the context the engine draws text and images with.
 */
public class AppBitmap {

	private static Context sContext;

	public static void setContext(Context context) {
		sContext = context;
	}
}
