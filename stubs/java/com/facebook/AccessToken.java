// Stand-in for the Facebook SDK's AccessToken: the token a login gives, and the current one, which
// login sets and LoginManager.logOut clears; each change is told to the tracking
// AccessTokenTrackers.
package com.facebook;

public final class AccessToken {
	private static AccessToken currentAccessToken;
	private final String token;

	public AccessToken(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}

	public static synchronized AccessToken getCurrentAccessToken() {
		return currentAccessToken;
	}

	public static void setCurrentAccessToken(AccessToken accessToken) {
		AccessToken oldAccessToken;
		synchronized (AccessToken.class) {
			oldAccessToken = currentAccessToken;
			currentAccessToken = accessToken;
		}
		if (oldAccessToken != accessToken) {
			AccessTokenTracker.notifyTrackers(oldAccessToken, accessToken);
		}
	}
}
