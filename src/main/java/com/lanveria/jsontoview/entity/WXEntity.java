package com.lanveria.jsontoview.entity;

import org.json.JSONObject;

/**
 * A WeChat share, from JSON with keys of the fields' names.
 */
public class WXEntity {
	public int way;
	public String title;
	public String image;
	public String url;

	public WXEntity(String json) {
		JSONObject obj = QQEntity.parse(json);
		way = obj.optInt("way");
		title = obj.optString("title");
		image = obj.optString("image");
		url = obj.optString("url");
	}
}
