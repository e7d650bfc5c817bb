package com.lanveria.jsontoview.entity;

import org.json.JSONObject;

/**
 * A Facebook share, from JSON with keys of the fields' names.
 */
public class FBEntity {
	public String title;
	public String contentDes;
	public String contentUrl;
	public String ImageUrl;

	public FBEntity(String json) {
		JSONObject obj = QQEntity.parse(json);
		title = obj.optString("title");
		contentDes = obj.optString("contentDes");
		contentUrl = obj.optString("contentUrl");
		ImageUrl = obj.optString("ImageUrl");
	}
}
