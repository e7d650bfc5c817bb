// Stand-in for the Facebook SDK's ShareDialog: show starts the Facebook screen for a result
// (request code 64207) with the link or the photos; the post id it returns, a cancel or an error
// reaches the registered callback. canShow says whether an app on the device handles the share.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.NativeProtocol;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.util.ArrayList;

public class ShareDialog {
	private static final int REQUEST_CODE = 64207;
	private static Context context;
	private final Activity activity;
	private FacebookCallback<Sharer.Result> callback;

	public ShareDialog(Activity activity) {
		this.activity = activity;
		context = activity.getApplicationContext();
	}

	public static boolean canShow(Class<? extends ShareContent> contentType) {
		return context != null && NativeProtocol.canStart(context, NativeProtocol.createPlatformIntent("SHARE"));
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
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
					callback.onSuccess(new Sharer.Result());
				}
			}
		});
	}

	public void show(ShareContent content) {
		Intent intent = NativeProtocol.createPlatformIntent("SHARE");
		if (content instanceof ShareLinkContent) {
			intent.putExtra("link", String.valueOf(((ShareLinkContent) content).getContentUrl()));
		} else if (content instanceof SharePhotoContent) {
			ArrayList<Bitmap> photos = new ArrayList<Bitmap>();
			for (SharePhoto photo : ((SharePhotoContent) content).getPhotos()) {
				photos.add(photo.getBitmap());
			}
			intent.putParcelableArrayListExtra("photos", photos);
		}
		NativeProtocol.start(activity, intent, REQUEST_CODE, callback);
	}
}
