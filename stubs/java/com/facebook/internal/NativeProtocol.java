// Stand-in for the Facebook SDK's native protocol (com.facebook.internal): how the SDK's dialogs
// start the Facebook screen (the Facebook app's platform activity) for a result and read what it
// returns. The request carries the call in EXTRA_PROTOCOL_ACTION and its content in extras
// ("permissions"; "link" or "photos"; "title", "message", "data", "filters"); the returned
// Intent carries "access_token", "postId" or "request" on success, or "error_message".
package com.facebook.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

public final class NativeProtocol {
	public static final String FACEBOOK_PACKAGE = "com.facebook.katana";
	public static final String INTENT_ACTION_PLATFORM_ACTIVITY = "com.facebook.platform.PLATFORM_ACTIVITY";
	public static final String EXTRA_PROTOCOL_ACTION = "com.facebook.platform.protocol.PROTOCOL_ACTION";
	public static final String EXTRA_ERROR_MESSAGE = "error_message";

	private NativeProtocol() {
	}

	public static Intent createPlatformIntent(String action) {
		return new Intent(INTENT_ACTION_PLATFORM_ACTIVITY).setPackage(FACEBOOK_PACKAGE)
				.putExtra(EXTRA_PROTOCOL_ACTION, action);
	}

	/** Whether an app on the device handles the Facebook screen. */
	public static boolean canStart(Context context, Intent intent) {
		return context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null;
	}

	/**
	 * Starts the Facebook screen for a result on the activity's UI thread; when no app handles it,
	 * the callback hears an error instead.
	 */
	public static void start(final Activity activity, final Intent intent, final int requestCode,
			final FacebookCallback<?> callback) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (canStart(activity, intent)) {
					activity.startActivityForResult(intent, requestCode);
				} else if (callback != null) {
					callback.onError(new FacebookException("The Facebook app is not installed"));
				}
			}
		});
	}

	/** The error message a returned Intent carries, or null. */
	public static String getError(Intent data) {
		return data == null ? null : data.getStringExtra(EXTRA_ERROR_MESSAGE);
	}

	/** True when the screen gave no answer: cancelled or returned nothing. */
	public static boolean isCancel(int resultCode, Intent data) {
		return resultCode == Activity.RESULT_CANCELED || data == null;
	}
}
