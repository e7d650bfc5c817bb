/*
 * Bridges Lua-side calls to the LanveriaAPI event SDK and to a shared EventWebView overlay. Most
 * entry points unwrap their argument with PublicEvent.getParam and do their work inside
 * runOnUiThread. Results go back through PublicEvent.callLuaEvent as a name, a payload and a
 * status: 1 for data, 0 for empty or failed. initEventSdk configures the SDK from a JSON string
 * and registers this class's callLua as the SDK's callback. callLua then routes each callback
 * payload to a browser link, the app market, or Lua "eventJump".
 */
package com.lanveria.events;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanveria.made.AppActivity;
import com.lanveria.platform.interactive.PublicEvent;
import com.lanveria.update.UpdateController;
import com.solmelor.data.LanveriaAPI;
import com.solmelor.data.StaticParameter;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventsController {

	private static EventsController mEventsController;
	/**
	 * Created lazily by initEventWebView and reused by every later loadEvent.
	 */
	private EventWebView eventWebView;

	public static EventsController getInstance() {
		if (mEventsController == null) {
			mEventsController = new EventsController();
		}
		return mEventsController;
	}

	public void initEventSdk(final String params) {

		final String param = PublicEvent.getInstance().getParam(params);
		// A null or empty parameter skips SDK setup entirely, and nothing is posted to the UI
		// thread.
		if (param == null || param.isEmpty()) {
			return;
		}
		AppActivity.mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				try {
					LanveriaAPI api = LanveriaAPI
							.getInstance(AppActivity.mActivity);
					// The JSON is parsed before any setter runs, so malformed input leaves the
					// data untouched. Missing keys come back as "" from optString and 0 from
					// optInt; for example, no "lang" key sets language 0.
					JSONObject json = new JSONObject(param);

					LanveriaAPI.LanveriaData data = api
							.getLanveriaData(AppActivity.mActivity);
					data.setAppid("YOUR_APP_ID");
					data.setSecret_key("YOUR_SECRET_KEY");
					data.setUrl("http://events.example");
					data.setMid(json.optString("mid"));
					data.setVersion(json.optString("version"));
					data.setApi(json.optString("api"));
					data.setChannelID(json.optString("channelID"));
					data.setSitemid(json.optString("sitemid"));
					// The user type is read from the "sid" key.
					data.setUsertype(json.optString("sid"));
					data.setDeviceno(json.optString("deviceno"));
					// These three values name this class and its callLua method as the callback
					// target, so they must match callLua's class and signature.
					data.set_lua_class("com.lanveria.events.EventsController");
					data.set_lua_method("callLua");
					data.set_current_lua_type("text_callLua");
					int service = json.optInt("service");
					data.cut_service(service);
					int language = json.optInt("lang");
					data.set_language(language);
					data.set_debug_toast_show(false);
					api.set_close_by_oneClick(true);
					StaticParameter.dialog_color_transparent = true;
					data.set_standard_screen(480, 800);
					// finish runs only after every field has been set.
					data.finish();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void loadEvent(final String params) {

		// The parameter is read on the calling thread. A null or empty URL makes the posted task
		// do nothing.
		final String url = PublicEvent.getInstance().getParam(params);
		AppActivity.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (url != null && !url.isEmpty()) {
					// This clears every view in mOtherFrameLayout, including any EventWebPage
					// overlay, before re-adding the shared web view.
					initEventWebView();
					eventWebView.loadUrl(url);
					// Only URLs containing "google" set the callback status. Nothing here sets it
					// back to false for later URLs.
					if (url.contains("google")) {
						eventWebView.setCallbackStatus(true);
					}
					eventWebView.setVisibility(View.VISIBLE);
					eventWebView.setFocusable(true);
					eventWebView.setFocusableInTouchMode(true);
					eventWebView.requestFocus();
				}
			}
		});

	}

	/**
	 * Unlike the other SDK calls, this runs on the caller's thread. Its exceptions go straight to
	 * the default uncaught-exception handler instead of being swallowed.
	 */
	public void eventShowEvents() {
		try {
			LanveriaAPI model = LanveriaAPI.getInstance(AppActivity.mActivity);
			if (model != null) {
				model.display(AppActivity.mActivity);
			}
		} catch (Exception e1) {
			Thread.getDefaultUncaughtExceptionHandler()
					.uncaughtException(Thread.currentThread(), e1);
		}
	}

	public void eventJump(final String eventId) {
		AppActivity.mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				// Any failure is silently ignored, so Lua learns nothing about it.
				try {
					LanveriaAPI.getInstance(AppActivity.mActivity).displayAct(
							AppActivity.mActivity, eventId);
				} catch (Exception e) {
				}
			}
		});
	}

	public void dismissActivity() {
		AppActivity.mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				try {
					LanveriaAPI api = LanveriaAPI
							.getInstance(AppActivity.mActivity);
					if (api != null) {
						api.dismissRelated();
					}
				} catch (Exception e) {
				}
			}
		});
	}

	public void pushActivity() {
		AppActivity.mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				try {
					LanveriaAPI api = LanveriaAPI
							.getInstance(AppActivity.mActivity);
					if (api != null) {
						api.related(-1, AppActivity.mActivity);
					}
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * The SDK calls this because initEventSdk registered it. It dispatches like the console
	 * handler in EventWebPage, but closes no page and forwards the raw params string to Lua.
	 */
	public void callLua(String LuaMethod, String params) {
		JSONObject json;
		try {
			json = new JSONObject(params);
			String target = json.optString("target");
			if (target.equals("openLink")) {
				String openLinkStr = json.optString("desc");
				if (!TextUtils.isEmpty(openLinkStr)) {
					UpdateController.getInstance().openLinkBySystem(openLinkStr);
				}
			} else if (target.equals("openGooglePlay")) {
				String openGooglePlayStr = json.optString("desc");
				if (!TextUtils.isEmpty(openGooglePlayStr)) {
					UpdateController.getInstance().openApplicationMarket(
							openGooglePlayStr);
				}
			} else {
				PublicEvent.getInstance().callLuaEvent("eventJump",
						params, 1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取事件列表
	 */
	public void getEventsData() {
		AppActivity.mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				LanveriaAPI model = LanveriaAPI.getInstance(AppActivity.mActivity);
				if (model != null) {
					try {
						// A null or empty list reports "" with status 0; otherwise Lua gets the
						// list as a JSON array string with status 1.
						List arr = model.getHuodongListData();
						String ret = new JSONArray(arr).toString();
						if (arr == null || arr.isEmpty()) {
							PublicEvent.getInstance().callLuaEvent(
									"getEventsData", "", 0);
						} else {
							PublicEvent.getInstance().callLuaEvent(
									"getEventsData", ret, 1);
						}
					} catch (Exception e1) {
						Thread.getDefaultUncaughtExceptionHandler()
								.uncaughtException(Thread.currentThread(), e1);
					}
				} else {
					// Status 0 here carries a message string instead of an empty payload.
					PublicEvent.getInstance().callLuaEvent("getEventsData",
							"init filed", 0);
				}
			}
		});
	}

	/**
	 * 检查是否有事件
	 * 
	 * @param methodName
	 */
	public void getEventStatus(String methodName) {
		final String updateLua = methodName;
		AppActivity.mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				// Unlike getEventsData, this does not null-check the model before using it.
				LanveriaAPI model = LanveriaAPI.getInstance(AppActivity.mActivity);

				model.getHuodongFlag(new LanveriaAPI.HuodongFlagCallBack() {
					// The -1 start value is always overwritten before use, so Lua receives the
					// SDK's flag on success. Failure always reports 0.
					int loadedFlag = -1;

					@Override
					public void LoadedSuccess(int flag) {
						loadedFlag = flag;
						PublicEvent.getInstance().callLuaEvent(updateLua, "",
								loadedFlag);
						Log.d("getEventStatus", "getEventStatus android "
								+ loadedFlag);
					}

					@Override
					public void LoadedFailed(String msg) {
						PublicEvent.getInstance().callLuaEvent(updateLua, "",
								0);
					}
				});
			}
		});

	}

	public void initEventWebView() {
		// The same EventWebView instance is re-added on every call. It must first be removed from
		// its parent, because adding a view that already has a parent throws
		// IllegalStateException.
		AppActivity.mActivity.mOtherFrameLayout.removeAllViews();
		if (eventWebView == null) {
			eventWebView = new EventWebView(AppActivity.mActivity);
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		eventWebView.setLayoutParams(params);
		AppActivity.mActivity.mOtherFrameLayout.addView(eventWebView, params);
	}
}
