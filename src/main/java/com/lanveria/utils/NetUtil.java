/*
 * Reports connectivity from the active network's info. isNetworkConnected and getNetWorkState both
 * read it through getActiveNetworkInfo, and they treat a missing or unconnected network as none.
 */
package com.lanveria.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {

	/** 没有网络 */
	public static final int NETWORK_NONE = -1;
	/** 移动网络 */
	public static final int NETWORK_MOBILE = 0;
	/** 无线网络 */
	public static final int NETWORK_WIFI = 1;

	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	/**
	 * NETWORK_WIFI, NETWORK_MOBILE for any other connected network, or NETWORK_NONE.
	 */
	public static int getNetWorkState(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		if (info == null || !info.isConnected()) {
			return NETWORK_NONE;
		}
		// Only Wi-Fi is told apart: ethernet or any other connected type returns NETWORK_MOBILE.
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return NETWORK_WIFI;
		}
		return NETWORK_MOBILE;
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A context without the connectivity service gives null, which callers treat as no
		// network.
		return manager == null ? null : manager.getActiveNetworkInfo();
	}
}
