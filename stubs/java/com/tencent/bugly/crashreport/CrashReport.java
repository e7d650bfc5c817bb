// Stand-in for Tencent Bugly's CrashReport (a crash-report service not rebuilt here): each report
// is written, with the user id and user data, to the log under the tag "CrashReport".
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class CrashReport {

	private static final String TAG = "CrashReport";
	private static final Map<String, String> sUserData = new TreeMap<String, String>();
	private static String sUserId;
	private static String sAppId;

	public static void initCrashReport(Context context, String appId, boolean isDebug) {
		sAppId = appId;
		Log.i(TAG, "init " + appId);
	}

	public static synchronized void setUserId(String userId) {
		sUserId = userId;
	}

	public static synchronized void putUserData(Context context, String key, String value) {
		sUserData.put(key, value);
	}

	public static synchronized void postException(int category, String errorType, String errorMsg,
			String stack, Map<String, String> extraInfo) {
		Log.e(TAG, "app " + sAppId + " category " + category + " user " + sUserId + " userData " + sUserData
				+ " extra " + extraInfo + "\n" + errorType + ": " + errorMsg + "\n" + stack);
	}
}
