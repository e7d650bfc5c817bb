// Stand-in for the TopOn (AnyThink) ad SDK's ATSDK: the ad network is a service not rebuilt here;
// init only records the app id, every ad request is then filled locally.
package com.anythink.core.api;

import android.content.Context;
import android.util.Log;

public class ATSDK {

	private static final String TAG = "ATSDK";

	public static void init(Context context, String appId, String appKey) {
		Log.i(TAG, "init " + appId);
	}

	public static void integrationChecking(Context context) {
		Log.i(TAG, "integration checked");
	}
}
