// Stand-in for the Facebook SDK's LoginManager: a login starts the Facebook screen for a result
// (request code 64206); the token it returns becomes the current access token. logOut clears it.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.internal.NativeProtocol;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
	private static final int REQUEST_CODE = 64206;
	private static LoginManager instance;
	private FacebookCallback<LoginResult> callback;

	public static synchronized LoginManager getInstance() {
		if (instance == null) {
			instance = new LoginManager();
		}
		return instance;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
		this.callback = callback;
		callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
			@Override
			public void onActivityResult(int resultCode, Intent data) {
				String error = NativeProtocol.getError(data);
				String token = data == null ? null : data.getStringExtra("access_token");
				if (error != null) {
					callback.onError(new FacebookAuthorizationException(error));
				} else if (NativeProtocol.isCancel(resultCode, data)) {
					callback.onCancel();
				} else if (token == null) {
					callback.onError(new FacebookAuthorizationException("No access token returned"));
				} else {
					AccessToken accessToken = new AccessToken(token);
					AccessToken.setCurrentAccessToken(accessToken);
					callback.onSuccess(new LoginResult(accessToken));
				}
			}
		});
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		Intent intent = NativeProtocol.createPlatformIntent("LOGIN")
				.putStringArrayListExtra("permissions", new ArrayList<String>(permissions));
		NativeProtocol.start(activity, intent, REQUEST_CODE, callback);
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}
}
