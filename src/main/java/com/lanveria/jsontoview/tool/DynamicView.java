package com.lanveria.jsontoview.tool;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanveria.jsontoview.R;
import com.lanveria.jsontoview.action.BaseAction;
import com.lanveria.jsontoview.action.BaseActionHelper;
import com.lanveria.jsontoview.adapter.CommonAdapter;
import com.lanveria.jsontoview.event.base.BaseOnClickListener;
import com.lanveria.jsontoview.event.select.SelectListener;
import com.lanveria.jsontoview.util.L;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds views from a view JSON. A view is an object with:
 * <ul>
 * <li>"name": a class of android.widget by its simple name (LinearLayout, RadioGroup, ListView,
 * TextView, EditText, Button, ImageView, RadioButton, CheckBox, ProgressBar...), "WebView" or
 * "CountdownView" (named through ViewMapping), or a full class name (such as
 * com.lanveria.jsontoview.widget.LuckyPanView);</li>
 * <li>"tag": its tag, found with findViewWithTag; a holder's fields get the views of their name
 * (the root's tag is then the holder);</li>
 * <li>"data": the path in the data JSON that fills it (ViewUtil);</li>
 * <li>"width", "height": pixels, -1 to fill the parent, -2 (the default) to wrap the content;</li>
 * <li>"orientation": "vertical" for a vertical LinearLayout; "text", "textSize" (sp),
 * "textColor", "background" ("#rrggbb"); "visible": false hides it; "max": a ProgressBar's
 * maximum (a ProgressBar is a horizontal bar);</li>
 * <li>"action": its listener (BaseAction); "animator": {"property": "rotation", "values": [0,
 * 360], "duration": ms}, run by listeners whose "anim" names this view's tag; "download": the
 * address DownLoadOnClickListener fetches;</li>
 * <li>"item": the view of a list's rows or of a RadioGroup's buttons; "children": its views.</li>
 * </ul>
 */
public class DynamicView {
	private static final String TAG = "DynamicView";
	/** The activity the dialogs show over: the last one views were built for. */
	public static Activity context;
	/** Key of the dialog in the tags of its root view. */
	public static final int dialog_tag = R.id.jsontoview_dialog_tag;
	/** Next id for the views made at run time. */
	public static int mCurrentId = 0x00F00001;

	public static View createView(ViewGroup parent, Context context, JSONObject json) {
		return createView(parent, context, json, null, null);
	}

	/**
	 * Builds the view of json and its children into parent (if any). Without a root the view is
	 * one: it keeps the map of its data views, and with a holder class a holder as its tag. Null
	 * when a class can't be made.
	 */
	@SuppressWarnings("unchecked")
	public static View createView(ViewGroup parent, Context ctx, JSONObject json, View root, Class holderClass) {
		if (ctx instanceof Activity) {
			context = (Activity) ctx;
			BaseOnClickListener.context = context;
			SelectListener.context = context;
		}
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(ctx.getApplicationContext()));
		}
		View view;
		try {
			String name = ViewMapping.getName(json.getString("name"));
			if (!name.contains(".")) {
				name = "android.widget." + name;
			}
			Class<?> cls = Class.forName(name);
			// a bar of progress (downloads), not the default spinner
			view = cls == ProgressBar.class ? new ProgressBar(ctx, null, android.R.attr.progressBarStyleHorizontal)
					: (View) cls.getConstructor(Context.class).newInstance(ctx);
		} catch (Exception e) {
			L.e(TAG, "no view for " + json);
			return null;
		}
		if (root == null) {
			root = view;
			view.setTag(R.animator.fragment_fade_exit, new HashMap<String, View>());
		}
		ViewGroup.LayoutParams params = new ViewGroup.MarginLayoutParams(json.optInt("width", ViewGroup.LayoutParams.WRAP_CONTENT),
				json.optInt("height", ViewGroup.LayoutParams.WRAP_CONTENT));
		if (parent != null) {
			parent.addView(view, params);
		} else {
			view.setLayoutParams(params);
		}
		if (json.has("tag")) {
			view.setTag(json.optString("tag"));
		}
		if (json.has("data")) {
			((HashMap<String, View>) root.getTag(R.animator.fragment_fade_exit)).put(json.optString("data"), view);
		}
		if (view instanceof LinearLayout && "vertical".equals(json.optString("orientation"))) {
			((LinearLayout) view).setOrientation(LinearLayout.VERTICAL);
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			text.setText(json.optString("text"));
			if (json.has("textSize")) {
				text.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) json.optDouble("textSize"));
			}
			if (json.has("textColor")) {
				text.setTextColor(Color.parseColor(json.optString("textColor")));
			}
		}
		if (json.has("background")) {
			view.setBackgroundColor(Color.parseColor(json.optString("background")));
		}
		if (!json.optBoolean("visible", true)) {
			view.setVisibility(View.GONE);
		}
		if (view instanceof ProgressBar && json.has("max")) {
			((ProgressBar) view).setMax(json.optInt("max"));
		}
		JSONObject action = json.optJSONObject("action");
		if (action != null) {
			BaseActionHelper.applyAction(view, new BaseAction(action));
			view.setTag(R.id.temp_flage_process_tag_click, root);
		}
		JSONObject animator = json.optJSONObject("animator");
		if (animator != null) {
			JSONArray values = animator.optJSONArray("values");
			float[] floats = new float[values == null ? 0 : values.length()];
			for (int i = 0; i < floats.length; i++) {
				floats[i] = (float) values.optDouble(i);
			}
			ObjectAnimator anim = ObjectAnimator.ofFloat(view, animator.optString("property"), floats);
			anim.setDuration(animator.optLong("duration", 300));
			view.setTag(2130837513, anim);
			view.setTag(2130837512, false);
		}
		if (json.has("download")) {
			view.setTag(2130837520, json.optString("download"));
		}
		JSONObject item = json.optJSONObject("item");
		if (item != null) {
			if (view instanceof AbsListView) {
				((AbsListView) view).setAdapter(new CommonAdapter(ctx, item));
			} else if (view instanceof RadioGroup) {
				view.setTag(R.animator.fragment_open_exit, item);
			}
		}
		JSONArray children = json.optJSONArray("children");
		for (int i = 0; children != null && i < children.length(); i++) {
			JSONObject child = children.optJSONObject(i);
			if (child != null) {
				createView((ViewGroup) view, ctx, child, root, null);
			}
		}
		if (view == root && holderClass != null) {
			try {
				Object holder = holderClass.newInstance();
				for (Field field : holderClass.getFields()) {
					View found = view.findViewWithTag(field.getName());
					if (found != null) {
						field.set(holder, found);
					}
				}
				view.setTag(holder);
			} catch (Exception e) {
				L.e(TAG, "no holder " + holderClass);
			}
		}
		return view;
	}
}
