/*
 * Holds the events SDK's shared state: the configuration the game builds in LanveriaData, the
 * server address and the result of a background load of the event list. finish() copies the
 * configuration into StaticParameter and starts load(), whose worker thread fetches and parses the
 * JSON and hands it to loaded(). loaded() stores the result on the main thread and answers
 * callbacks that were waiting. The display methods build page URLs from the same server and
 * parameters; they do nothing until finish() has set the server.
 */
package com.solmelor.data;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.solmelor.window.HuodongPopuWindow;
import com.solmelor.window.LeftRelatedHuodongPopuWindow;
import com.solmelor.window.PopupwindowManager;
import com.solmelor.window.SubHuodongPopuWindow;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Entry of the events SDK. The game fills LanveriaData and calls finish(); the SDK then loads
 * <server>/api/huodong?api=..&<user parameters>, answered with {"flag": n, "list": [event, ...]}.
 * Pages: <server>/huodong/list (all events), <server>/huodong/act (one event, &id=),
 * <server>/huodong/related (related events, &id=, -1 for all), each with the same parameters.
 * The system property events.server, when set, replaces the server address the game gives.
 */
public class LanveriaAPI {

	public interface HuodongFlagCallBack {
		public void LoadedSuccess(int flag);

		public void LoadedFailed(String msg);
	}

	private static LanveriaAPI mInstance;
	private LanveriaData mData;
	private String mServer;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/** 0 not started, 1 loading, 2 loaded, 3 failed. */
	private int mState = 0;
	private int mFlag = 0;
	private String mError;
	/**
	 * Each load replaces the whole list instead of filling it in place, so a list handed out
	 * earlier keeps its old contents.
	 */
	private List<JSONObject> mList = new ArrayList<JSONObject>();
	private final List<HuodongFlagCallBack> mFlagCallBacks = new ArrayList<HuodongFlagCallBack>();

	/**
	 * A non-null context also refreshes the shared context and screen size, so callers can pass
	 * null just to get the instance.
	 */
	public static synchronized LanveriaAPI getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new LanveriaAPI();
		}
		if (context != null) {
			StaticParameter._context = context;
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			StaticParameter.screen_width = dm.widthPixels;
			StaticParameter.screen_height = dm.heightPixels;
		}
		return mInstance;
	}

	/**
	 * The context is not used; each instance has one LanveriaData, made on the first call.
	 */
	public LanveriaData getLanveriaData(Context context) {
		if (mData == null) {
			mData = new LanveriaData();
		}
		return mData;
	}

	public void set_close_by_oneClick(boolean oneClick) {
		StaticParameter.is_close_huodong = oneClick;
	}

	/** The events popup, with the list of events. */
	public void display(Activity activity) {
		if (mServer != null) {
			new HuodongPopuWindow(activity).show(pageUrl("/huodong/list"));
		}
	}

	/** One event's page. */
	public void displayAct(Activity activity, String eventId) {
		if (mServer != null) {
			new SubHuodongPopuWindow(activity).show(pageUrl("/huodong/act") + "&id=" + encode(eventId));
		}
	}

	/** The related-events popup; id -1 shows all of them. */
	public void related(int id, Activity activity) {
		// The base is StaticParameter.related_url, which finish() sets to the server plus
		// /huodong/related; the id is appended unencoded, so -1 gives "&id=-1".
		if (mServer != null) {
			new LeftRelatedHuodongPopuWindow(activity).show(StaticParameter.related_url
					+ mData.getAPIUrl() + mData.getSerializeUrl() + "&id=" + id);
		}
	}

	public void dismissRelated() {
		// Looks up popup 13 and, when it is present, closes it with the configured close
		// animation, where -1 means at once.
		LeftRelatedHuodongPopuWindow window = (LeftRelatedHuodongPopuWindow) PopupwindowManager
				.getInstance().getPopupWindow(13);
		if (window != null) {
			window.close(StaticParameter.huodong_anim_out);
		}
	}

	/** The events loaded by finish(), empty until they arrive. */
	public List<JSONObject> getHuodongListData() {
		return mList;
	}

	/** Answers on the main thread once the load of finish() has ended. */
	public void getHuodongFlag(HuodongFlagCallBack callBack) {
		// The state check and the queueing share the lock with loaded(), so a callback can't be
		// added after loaded() has copied and cleared the queue.
		synchronized (this) {
			if (mState == 1) {
				mFlagCallBacks.add(callBack);
				return;
			}
		}
		if (mState == 2) {
			callBack.LoadedSuccess(mFlag);
		} else {
			callBack.LoadedFailed(mState == 0 ? "not initialised" : mError);
		}
	}

	private String pageUrl(String path) {
		// For server S and api "x", pageUrl("/huodong/list") gives
		// S/huodong/list?api=x&appid=...&lang=..., ending with the parameters from
		// getSerializeUrl.
		return mServer + path + mData.getAPIUrl() + mData.getSerializeUrl();
	}

	/**
	 * Null becomes an empty value; UTF-8 is a charset Java always has, so the catch only satisfies
	 * the checked exception.
	 */
	private static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	private void load() {
		synchronized (this) {
			// State 1 is set before the thread starts, so callbacks that arrive from now on wait
			// for this load.
			mState = 1;
		}
		final String url = pageUrl("/api/huodong");
		new Thread(new Runnable() {
			@Override
			public void run() {
				int flag = 0;
				List<JSONObject> list = new ArrayList<JSONObject>();
				String error = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						throw new Exception("HTTP " + conn.getResponseCode());
					}
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					for (int n; (n = in.read(buffer)) > 0;) {
						out.write(buffer, 0, n);
					}
					in.close();
					conn.disconnect();
					JSONObject json = new JSONObject(out.toString("UTF-8"));
					// A missing flag reads as 0 and a missing list as no events; neither counts as
					// an error.
					flag = json.optInt("flag");
					JSONArray array = json.optJSONArray("list");
					for (int i = 0; array != null && i < array.length(); i++) {
						list.add(array.getJSONObject(i));
					}
				} catch (Exception e) {
					// String.valueOf turns a null message into "null", so error is non-null after
					// any exception and the state becomes 3.
					error = String.valueOf(e.getMessage());
				}
				// Reached after success or after any Exception, so waiting callbacks get an answer
				// either way.
				loaded(flag, list, error);
			}
		}).start();
	}

	private void loaded(final int flag, final List<JSONObject> list, final String error) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				List<HuodongFlagCallBack> callBacks;
				synchronized (LanveriaAPI.this) {
					// A failed load stores flag 0 and an empty list, which replace any earlier
					// result.
					mState = error == null ? 2 : 3;
					mFlag = flag;
					mList = list;
					mError = error;
					callBacks = new ArrayList<HuodongFlagCallBack>(mFlagCallBacks);
					mFlagCallBacks.clear();
				}
				// Callbacks run outside the lock; with the state now 2 or 3, getHuodongFlag
				// answers each one at once.
				for (HuodongFlagCallBack callBack : callBacks) {
					getHuodongFlag(callBack);
				}
			}
		});
	}

	/** The game's configuration of the SDK; nothing takes effect before finish(). */
	public class LanveriaData {
		private String appid = "", secret_key = "", url = "", mid = "", version = "", api = "",
				channelID = "", sitemid = "", usertype = "", deviceno = "";
		private String lua_class = "", lua_method = "", lua_type = "";
		private int service, language = Lang.EN, standard_width = 480, standard_height = 800;
		private boolean debug_toast_show;

		public void setAppid(String appid) {
			this.appid = appid;
		}

		public void setSecret_key(String secret_key) {
			this.secret_key = secret_key;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setMid(String mid) {
			this.mid = mid;
		}

		public void setVersion(String version) {
			this.version = version;
		}

		public void setApi(String api) {
			this.api = api;
		}

		public void setChannelID(String channelID) {
			this.channelID = channelID;
		}

		public void setSitemid(String sitemid) {
			this.sitemid = sitemid;
		}

		public void setUsertype(String usertype) {
			this.usertype = usertype;
		}

		public void setDeviceno(String deviceno) {
			this.deviceno = deviceno;
		}

		public void set_lua_class(String lua_class) {
			this.lua_class = lua_class;
		}

		public void set_lua_method(String lua_method) {
			this.lua_method = lua_method;
		}

		public void set_current_lua_type(String lua_type) {
			this.lua_type = lua_type;
		}

		/** The game server's service (0 live, others test), sent with the parameters. */
		public void cut_service(int service) {
			this.service = service;
		}

		public void set_language(int language) {
			this.language = language;
		}

		public void set_debug_toast_show(boolean show) {
			this.debug_toast_show = show;
		}

		public void set_standard_screen(int width, int height) {
			this.standard_width = width;
			this.standard_height = height;
		}

		/** Query start of every page and API call: "?api=<api>". */
		public String getAPIUrl() {
			return "?api=" + encode(api);
		}

		/** The user's parameters that follow getAPIUrl(), each as "&name=value". */
		public String getSerializeUrl() {
			// lang comes from Lang.getLang(), not from the language set through set_language.
			return "&appid=" + encode(appid) + "&mid=" + encode(mid) + "&sitemid=" + encode(sitemid)
					+ "&usertype=" + encode(usertype) + "&version=" + encode(version)
					+ "&channelID=" + encode(channelID) + "&deviceno=" + encode(deviceno)
					+ "&service=" + service + "&lang=" + Lang.getLang();
		}

		/** Applies the configuration and loads the events. */
		public void finish() {
			// A set events.server property wins over setUrl; a trailing slash is dropped so that
			// paths such as "/huodong/list" join with one slash.
			String server = System.getProperty("events.server", url);
			mServer = server.endsWith("/") ? server.substring(0, server.length() - 1) : server;
			StaticParameter.appid = appid;
			StaticParameter.language_type = language;
			StaticParameter.call_lua = lua_class;
			StaticParameter.call_lua_method = lua_method;
			StaticParameter.current_calllua_type = lua_type;
			StaticParameter.is_toast_show = debug_toast_show;
			StaticParameter.standard_width = standard_width;
			StaticParameter.standard_height = standard_height;
			// Every derived address uses the trimmed server: "S/" becomes S/json/, S/cdn/ and
			// S/huodong/related.
			StaticParameter.json_path = mServer + "/json/";
			StaticParameter.CDN = mServer + "/cdn/";
			StaticParameter.related_url = mServer + "/huodong/related";
			// Each finish() starts a new load, and its result replaces the previous one when it
			// arrives.
			load();
		}
	}
}
