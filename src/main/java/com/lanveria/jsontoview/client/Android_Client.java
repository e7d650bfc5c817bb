package com.lanveria.jsontoview.client;

import android.content.Intent;

import com.lanveria.facebook.Facebook;
import com.lanveria.jsontoview.tool.DynamicView;
import com.lanveria.made.AppActivity;
import com.lanveria.platform.interactive.PublicEvent;

import org.json.JSONObject;

/**
 * Shares of the JSON dialogs: Facebook through the game's Facebook class, the others through the
 * system share sheet (which has no use for QQ's type, WeChat's way or their images).
 */
public class Android_Client {
	/** The Lua event the Facebook share reports to, as the game's own share. */
	private static final String FB_SHARE = "fbShare";

	public void shareToQQ(int type, String title, String summary, String url, String image_json) {
		share(title, summary + " " + url);
	}

	public void shareToWX(int way, String title, String image, String url) {
		share(title, title + " " + url);
	}

	public void shareToMessage(String text) {
		share(null, text);
	}

	/** Facebook.shareToFaceBook reads the share from its Lua event's param, on the GL thread. */
	public void shareToFB(final String title, final String contentDes, final String contentUrl, final String ImageUrl) {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject param = new JSONObject();
					param.put("contentTitle", title);
					param.put("contentDescription", contentDes);
					param.put("contentURL", contentUrl);
					param.put("imageURL", ImageUrl);
					AppActivity.mActivity.dict_set_string(FB_SHARE, FB_SHARE + PublicEvent.LUA_EVENT_PARAM_POSTFIX,
							param.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				Facebook.getInstance().shareToFaceBook(FB_SHARE, null);
			}
		});
	}

	private void share(String subject, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		if (subject != null) {
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		}
		intent.putExtra(Intent.EXTRA_TEXT, text);
		DynamicView.context.startActivity(Intent.createChooser(intent, subject));
	}
}
