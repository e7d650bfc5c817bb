// Stand-in for the Facebook SDK's GameRequestDialog: show starts the Facebook screen for a result
// (request code 64210) with the request; the request id it returns, a cancel or an error reaches
// the registered callback.
package com.facebook.gamingservices;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.NativeProtocol;
import com.facebook.share.model.GameRequestContent;

public class GameRequestDialog {
	private static final int REQUEST_CODE = 64210;
	private final Activity activity;
	private FacebookCallback<Result> callback;

	public static final class Result {
		private final String requestId;

		private Result(String requestId) {
			this.requestId = requestId;
		}

		public String getRequestId() {
			return requestId;
		}
	}

	public GameRequestDialog(Activity activity) {
		this.activity = activity;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
		this.callback = callback;
		callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
			@Override
			public void onActivityResult(int resultCode, Intent data) {
				String error = NativeProtocol.getError(data);
				if (error != null) {
					callback.onError(new FacebookException(error));
				} else if (NativeProtocol.isCancel(resultCode, data)) {
					callback.onCancel();
				} else {
					callback.onSuccess(new Result(data.getStringExtra("request")));
				}
			}
		});
	}

	public void show(GameRequestContent content) {
		Intent intent = NativeProtocol.createPlatformIntent("GAME_REQUEST")
				.putExtra("title", content.getTitle())
				.putExtra("message", content.getMessage())
				.putExtra("data", content.getData())
				.putExtra("filters", String.valueOf(content.getFilters()));
		NativeProtocol.start(activity, intent, REQUEST_CODE, callback);
	}
}
