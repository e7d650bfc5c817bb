package com.solmelor.data;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.solmelor.common.AnimationExecuter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Settings of the events SDK, shared by its windows and the JSON dialogs. LanveriaAPI.LanveriaData
 * fills them in finish().
 */
public class StaticParameter {

	/** Current screen and the design size that layouts are scaled from. */
	public static int screen_width = 0;
	public static int screen_height = 0;
	public static int standard_width = 480;
	public static int standard_height = 800;

	public static String appid = "";
	/** One of the Lang constants. */
	public static int language_type = Lang.EN;
	public static Context _context;

	/** Server addresses: view JSON files, images and the related-events page. */
	public static String json_path = "";
	public static String CDN = "";
	public static String related_url = "";

	/** Where the SDK's pages call Lua: class name, its (String, String) method and the type passed first. */
	public static String call_lua = "";
	public static String call_lua_method = "";
	public static String current_calllua_type = "";

	/** Texts shown as toasts and in the loading dialog. */
	public static String loading = "Loading...";
	public static String close_webview_toast = "Press again to close";
	public static String network_bad_toast = "The network is slow, please try again";
	public static String network_error_toast = "Network error, please try again";
	public static String check_network = "Please check your network";
	public static String download_failure = "Download failed";
	public static String loading_view_error = "Failed to load, please try again";

	public static boolean dialog_color_transparent = false;
	public static boolean is_toast_show = false;
	/** True: one press closes an events window; false: a second press within two seconds is needed. */
	public static boolean is_close_huodong = false;
	public static long keyTime = 0;

	/** Which popup is open, read by the loading dialog's cancel; none of them means popup 12. */
	public static boolean isHuodongWindow = false;
	public static boolean isLeftHuodongWindow = false;
	public static boolean isLeftRelatedHuodongWindow = false;

	/** Loading dialog look: 0 keeps the layout's images, -1 means no animation (AnimationExecuter types otherwise). */
	public static int loading_dialog_bg = 0;
	public static int loading_dialog_show = 0;
	public static int loading_button_bg = 0;
	public static int loading_dialog_show_anim = AnimationExecuter.SPIN;
	public static boolean is_show_loading_cancel = true;
	/** Animation a popup closes with, -1 for none. */
	public static int huodong_anim_out = -1;

	/** Open JSON dialogs, in the order shown. */
	public static List<Dialog> listDialog = new ArrayList<Dialog>();
	public static HashMap<String, Drawable> bitmap_hash = new HashMap<String, Drawable>();

	/** Message 3 shows msg.obj as a toast. */
	public static Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 3 && msg.obj != null && _context != null) {
				Toast.makeText(_context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
			}
		}
	};

	public static boolean checkNetWorkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
