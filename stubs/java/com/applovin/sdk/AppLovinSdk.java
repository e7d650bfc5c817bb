// Stand-in for the AppLovin SDK's AppLovinSdk (an ad network mediated by TopOn, a service not
// rebuilt here): initialising it only logs.
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public class AppLovinSdk {

	public static void initializeSdk(Context context) {
		Log.i("AppLovinSdk", "initialized");
	}
}
