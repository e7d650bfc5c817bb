// Stand-in for the Facebook SDK's FacebookSdk settings: AppEventsLogger keeps and logs every
// event whatever the setting.
package com.facebook;

public final class FacebookSdk {

	private FacebookSdk() {
	}

	public static void setAutoLogAppEventsEnabled(boolean flag) {
	}
}
