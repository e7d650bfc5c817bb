// Stand-in for the Facebook SDK's FacebookSdk settings: whether app events are logged
// automatically.
package com.facebook;

public final class FacebookSdk {
	private static volatile boolean autoLogAppEventsEnabled = true;

	private FacebookSdk() {
	}

	public static void setAutoLogAppEventsEnabled(boolean flag) {
		autoLogAppEventsEnabled = flag;
	}

	public static boolean getAutoLogAppEventsEnabled() {
		return autoLogAppEventsEnabled;
	}
}
