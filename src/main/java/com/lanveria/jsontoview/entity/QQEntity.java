/*
 * Reads a QQ share from JSON text. The other share classes reuse parse for the same fallback.
 */
package com.lanveria.jsontoview.entity;

import org.json.JSONObject;

/**
 * A QQ share, from JSON with keys of the fields' names.
 */
public class QQEntity {
	public int type;
	public String title;
	public String summary;
	public String url;
	public String image_json;

	public QQEntity(String json) {
		JSONObject obj = parse(json);
		type = obj.optInt("type");
		title = obj.optString("title");
		summary = obj.optString("summary");
		url = obj.optString("url");
		image_json = obj.optString("image_json");
	}

	/**
	 * Text that isn't a JSON object gives an empty object, so every field gets optInt's 0 or
	 * optString's empty text.
	 */
	static JSONObject parse(String json) {
		try {
			return new JSONObject(json);
		} catch (Exception e) {
			return new JSONObject();
		}
	}
}
