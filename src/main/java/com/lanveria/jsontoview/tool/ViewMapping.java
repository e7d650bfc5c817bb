/*
 * Turns one JSON node into an Android widget. The constructor reads the node's "name" and "layout"
 * strings into enums. getWidgetName maps the name to a fully qualified class, and reflexView
 * creates that class through its constructor that takes only a Context.
 */
package com.lanveria.jsontoview.tool;

import android.content.Context;
import android.view.View;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.json.JSONObject;

/**
 * 
 * json文件转view的映射类
 * 
 */
public class ViewMapping {
	private final static String TAG = "ViewMapping";

	/**
	 * Constants must match the trimmed JSON "name" value exactly, case included; NO_VALID stands
	 * for any value that fails to match.
	 */
	public static enum NAME {
		RelativeLayout, LinearLayout, FrameLayout, RadioGroup,// 常规布局

		WebView, // 平台接口布局

		ListView, GridView, RecyclerView, // 3个显示集合布局

		TextView, EditText, Button, ImageView,

		RadioButton, ImageButton, // 单选按钮, 图片按钮

		NO_VALID;
	};

	public static enum LAYOUT {
		NO_VALID;
	};

	public NAME name;
	public LAYOUT layout;

	public Context context;

	public ViewMapping(JSONObject obj, Context context) {
		this.context = context;
		try {
			name = NAME.valueOf(obj.getString("name").trim());
		} catch (Exception e) {
			name = NAME.NO_VALID;
		}
		try {
			// LAYOUT holds only NO_VALID, so every layout value, present or missing, ends up as
			// NO_VALID.
			layout = LAYOUT.valueOf(obj.getString("layout").toUpperCase()
					.trim());
		} catch (Exception e) {
			layout = LAYOUT.NO_VALID;
		}
	}

	public static String getName(String name) {
		name = name.trim();
		// Matching uses contains, so "MyRecyclerView" also maps to the androidx class; any other
		// name comes back trimmed but otherwise unchanged.
		if (name.contains("RecyclerView")) {
			name = "androidx.recyclerview.widget.RecyclerView";
		} else if (name.contains("CountdownView")) {
			name = "com.lanveria.jsontoview.widget.CountdownView";
			// 添加webview
		} else if (name.contains("WebView")) {
			name = "com.lanveria.jsontoview.window.LanveriaWebView";
		}
		return name;
	}

	public String getWidgetName() {
		if (name.equals(NAME.RecyclerView)) {
			return "androidx.recyclerview.widget.RecyclerView";
		} else if (name.equals(NAME.WebView)) {
			return "com.lanveria.jsontoview.window.LanveriaWebView";
		} else {
			// Other names resolve in android.widget, e.g. TextView becomes
			// android.widget.TextView; NO_VALID gives android.widget.NO_VALID, which no class
			// matches, so reflexView throws ClassNotFoundException.
			return "android.widget." + name;
		}
	}

	public View reflexView() throws ClassNotFoundException,
			NoSuchMethodException, InstantiationException,
			IllegalAccessException, InvocationTargetException {
		Class cls = Class.forName(getWidgetName());
		Constructor constructor = cls.getConstructor(Context.class);
		return (View) constructor.newInstance(context);
	}
}
