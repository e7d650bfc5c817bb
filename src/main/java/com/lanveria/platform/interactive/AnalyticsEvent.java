/*
 * Keeps a rolling trail of user-action strings on the shared AppActivity instance and turns JSON
 * strings into analytics calls or crash reports. reportAdAnalytics takes a JSON parameter from
 * PublicEvent for a method name and uses its numeric "type" to pick one AdAnalyticsController
 * call. reportLuaError posts a Bugly exception on the UI thread and attaches the trail, so earlier
 * recordTrack calls add context to later error reports.
 */
package com.lanveria.platform.interactive;

import android.text.TextUtils;

import com.lanveria.admobile.util.BUtility;
import com.lanveria.analytics.AdAnalyticsController;
import com.lanveria.made.AppActivity;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用分析统计
 *
 */
public class AnalyticsEvent {

	/**
	 * Created by the first getInstance call and reused after that.
	 */
	private static AnalyticsEvent mEvent;

	public static AnalyticsEvent getInstance() {
		if (mEvent == null) {
			mEvent = new AnalyticsEvent();
		}
		return mEvent;
	}

	/**
	 * 记录操作轨迹，最多保留50条
	 * 
	 * @param trackInfo
	 *            轨迹信息
	 */
	public void recordTrack(String trackInfo) {
		// A null track is dropped, and nothing is recorded while no activity exists, because the
		// list lives on the activity.
		if (trackInfo != null) {
			if(AppActivity.mActivity!=null){
				if(AppActivity.mActivity.tracks==null){
					AppActivity.mActivity.tracks=new ArrayList<String>();
				}
				List<String> tracks = AppActivity.mActivity.tracks;
				// Removing the oldest entry before appending caps the list at 50: with 50 entries,
				// index 0 is removed, the new one is added, and the size stays 50.
				if (tracks.size() >= 50) {
					tracks.remove(0);
				}
				tracks.add(trackInfo);
			}

		}
	}

	/**
	 * 
	 * 广告分析上报
	 * 
	 */
	public void reportAdAnalytics(String methodName) {
		// If the string is malformed JSON, control goes to the catch below and nothing is
		// reported.
		String str = PublicEvent.getInstance().getParam(methodName);
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		try {
			JSONObject param = new JSONObject(str);

			// optInt returns 0 for a missing or non-numeric type, which falls to the default case,
			// so no call is made; types 1 to 10 each map to one controller method, and every case
			// reads uid with optInt, giving 0 when it is absent.
			switch (param.optInt("type")) {
			case 1:

				paramMap.put("udid", param.optString("udid"));
				paramMap.put("uid", param.optInt("uid"));
				AdAnalyticsController.getInstance().registerAnalytics(paramMap);
				break;
			case 2:
				paramMap.put("uid", param.optInt("uid"));
				AdAnalyticsController.getInstance().loginAnalytics(paramMap);
				break;
			case 3:
				paramMap.put("uid", param.optInt("uid"));
				AdAnalyticsController.getInstance().playAnalytics(paramMap);
				break;
			case 4:
				// The JSON fields "amount" and "unit" are passed on as strings under the keys
				// "pay_money" and "currencyCode".
				paramMap.put("pay_money", param.optString("amount"));
				paramMap.put("currencyCode", param.optString("unit"));
				paramMap.put("uid", param.optInt("uid"));
				AdAnalyticsController.getInstance().payAnalytics(paramMap);
				break;
			case 5:
				paramMap.put("uid", param.optInt("uid"));
				AdAnalyticsController.getInstance().reCallAnalytics(paramMap);
				break;
			case 6:
				paramMap.put("uid", param.optInt("uid"));
				AdAnalyticsController.getInstance().logOutAnalytics(paramMap);
				break;
			case 7:
				paramMap.put("uid", param.optInt("uid"));
				AdAnalyticsController.getInstance()
						.fbInviteAnalytics(paramMap);
				break;
			case 8:
				paramMap.put("uid", param.optInt("uid"));
				AdAnalyticsController.getInstance().fbShareAnalytics(paramMap);
				break;
			case 9:
				paramMap.put("uid", param.optInt("uid"));
				AdAnalyticsController.getInstance()
						.completeRegistrationAnalytics(paramMap);
				break;
			case 10:
				paramMap.put("uid", param.optInt("uid"));
				// The event name is passed on under the key "custom".
				paramMap.put("custom", param.optString("eventName"));
				AdAnalyticsController.getInstance().playGameCountAnalytics(paramMap);
				break;

			default:
				break;
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

	}

	public void reportLuaError(String jsonStr) {
		if (jsonStr == null) {
			return;
		}
		HashMap paramMap = BUtility.jsonToMap(jsonStr);

		// Each field is cast to String; a key absent from the map gives null.
		final String uid = (String) paramMap.get("uid");
		final String title = (String) paramMap.get("title");
		final String summary = (String) paramMap.get("summary");
		final String stack = (String) paramMap.get("stack");
		final String versionInfo = (String) paramMap.get("versionInfo");

		// AppActivity.mActivity must already be set here; the fields are held in final locals so
		// the Runnable can capture them.
		AppActivity.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Without a uid the whole report is skipped, including the version data.
				if (!TextUtils.isEmpty(uid)) {
					CrashReport.setUserId(uid);
					if (versionInfo != null) {
						CrashReport.putUserData(AppActivity.mActivity,
								"versions", versionInfo);
					}
					String tracksInfo = null;
					if (AppActivity.mActivity.tracks != null
							&& AppActivity.mActivity.tracks.size() > 0) {
						// A newline goes before each track, so tracks "a" and "b" yield "\na\nb".
						StringBuilder builder = new StringBuilder();
						for (int i = 0; i < AppActivity.mActivity.tracks.size(); i++) {
							String track = AppActivity.mActivity.tracks.get(i);
							builder.append("\n");
							builder.append(track);
						}
						tracksInfo = builder.toString();
					}
					HashMap<String, String> crashInfos = new HashMap<String, String>();
					// The "tracks" key is added only when at least one track exists; otherwise an
					// empty map is posted.
					if (!TextUtils.isEmpty(tracksInfo)) {
						crashInfos.put("tracks", tracksInfo);
					}
					// 6: Lua错误类型
					CrashReport.postException(
							6, title,
							summary, stack, crashInfos);
				}
			}
		});
	}
}
