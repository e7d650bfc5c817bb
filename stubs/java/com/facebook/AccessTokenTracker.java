// Stand-in for the Facebook SDK's AccessTokenTracker: hears each change of the current access
// token while tracking, which starts when it is made.
package com.facebook;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AccessTokenTracker {
	private static final List<AccessTokenTracker> TRACKING = new CopyOnWriteArrayList<AccessTokenTracker>();

	public AccessTokenTracker() {
		startTracking();
	}

	protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

	public void startTracking() {
		if (!TRACKING.contains(this)) {
			TRACKING.add(this);
		}
	}

	public void stopTracking() {
		TRACKING.remove(this);
	}

	static void notifyTrackers(AccessToken oldAccessToken, AccessToken currentAccessToken) {
		for (AccessTokenTracker tracker : TRACKING) {
			tracker.onCurrentAccessTokenChanged(oldAccessToken, currentAccessToken);
		}
	}
}
