/*
 * Holds launch data from push and Facebook invite intents until the app asks for it, then hands it
 * off once. The receive methods parse an Intent into fields. checkGcmJump sends the rule and extra
 * to Lua as one event, and checkFbJump passes the request ids to Facebook; each clears what it
 * sent.
 */
package com.lanveria.push;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lanveria.capsasusun.R;
import com.lanveria.facebook.Facebook;
import com.lanveria.made.AppActivity;
import com.lanveria.platform.interactive.PublicEvent;

import java.net.URL;
import java.net.URLDecoder;

public class GcmPushController {
	private static GcmPushController gcmPushController;
	private String ruleId;
	private String extra;
	private String[] requestIds;

	public static GcmPushController getInstance() {
		if (gcmPushController == null) {
			gcmPushController = new GcmPushController();
		}
		return gcmPushController;
	}

	public void checkFbJump() {
		if (requestIds != null) {
			Facebook.getInstance().getAllRequestsForFbInvite(requestIds);
			requestIds = null;
		}
	}

	public void checkGcmJump() {
		if (ruleId != null || extra != null) {
			String gcmInfo;
			String JumpRule = ruleId == null ? "" : ruleId;
			String JumpParam = extra == null ? "" : extra;
			// A null part becomes empty, so ruleId "5" with no extra gives "5@".
			gcmInfo = JumpRule + "@" + JumpParam;
			Log.d("gcm", "gcm android :" + gcmInfo);
			PublicEvent.getInstance().callLuaEvent("gcmJumpAction", gcmInfo);
			ruleId = null;
			extra = null;
		}
	}

	public void receiveFbInviteIntent(Intent intent, Boolean jumpNow) {
		if (intent != null) {
			String action = intent.getAction();
			// Only intents with this action, built from the fb_app_id resource, are parsed.
			String fbAction = "com.facebook.application."
					+ AppActivity.mActivity.getResources().getString(
							R.string.fb_app_id);
			if (fbAction.equals(action)) {
				try {
					String dataStr = intent.getDataString();
					dataStr = URLDecoder.decode(dataStr, "utf-8");
					if (dataStr != null && !dataStr.equals("")) {
						URL url = new URL(dataStr);
						String query = url.getQuery();
						String[] params = query.split("&");
						String[] param = null;
						for (int i = 0; i < params.length; i++) {
							String temp = params[i];
							// The first parameter containing request_ids wins, so
							// "a=1&request_ids=11,22" gives {"11","22"}. Any exception, such as a
							// parameter with no "=", is printed and keeps the earlier ids.
							if (temp.contains("request_ids")) {
								param = temp.split("=");
								break;
							}
						}
						String[] values = null;
						if (param != null) {
							values = param[1].split(",");
						}
						if (values != null) {
							requestIds = values;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (jumpNow) {
					checkFbJump();
				}
			}
		}
	}

	public void receiveGcmIntent(Intent intent) {
		if (intent != null) {
			Bundle bundle = intent
					.getBundleExtra("gcm_info");
			if (bundle != null) {
				// Missing keys set the fields to null, dropping any pending values.
				ruleId = bundle.getString("ruleId");
				extra = bundle.getString("extra");
			}
		}
	}

}
