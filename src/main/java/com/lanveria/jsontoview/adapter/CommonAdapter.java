/*
 * Feeds a list from a JSON array. Each row view is built once from the item JSON by DynamicView
 * and refilled when reused. The row's root keeps a map from data path to view, and getView walks
 * that map to set each view from its path in the row's JSON.
 */
package com.lanveria.jsontoview.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lanveria.jsontoview.R;
import com.lanveria.jsontoview.tool.DynamicView;
import com.lanveria.jsontoview.tool.ViewUtil;
import com.lanveria.jsontoview.util.AnalysisUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Rows of a list built from the list's "item" view JSON; each row's views with "data" take
 * that path in the row's JSON.
 */
public class CommonAdapter extends BaseAdapter {
	private Context context;
	private JSONObject item;
	/**
	 * Starts empty so the count is 0 before the first refreshData.
	 */
	private JSONArray data = new JSONArray();
	private ViewUtil viewUtil = new ViewUtil();

	public CommonAdapter(Context context, JSONObject item) {
		this.context = context;
		this.item = item;
	}

	public void refreshData(JSONArray data) {
		// The array is kept by reference, and the list redraws from it at once.
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.length();
	}

	@Override
	public Object getItem(int position) {
		return data.opt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : DynamicView.createView(null, context, item);
		HashMap<String, View> map = (HashMap<String, View>) view.getTag(R.animator.fragment_fade_exit);
		// Each row goes to AnalysisUtil as text, which parses it again for every data view in the
		// row.
		String row = String.valueOf(data.opt(position));
		for (Map.Entry<String, View> entry : map.entrySet()) {
			viewUtil.setDataStringType(entry.getValue(), AnalysisUtil.get(entry.getKey(), row));
		}
		return view;
	}
}
