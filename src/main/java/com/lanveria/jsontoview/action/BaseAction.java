package com.lanveria.jsontoview.action;

import org.json.JSONObject;

/**
 * A view's "action": {"class": listener class name, "param": its text, "anim": tags of the
 * views to animate, joined by '|', "callback": text sent to Lua when the dialog it opens closes}.
 */
public class BaseAction {
	public String clazz;
	public String param;
	public String anim;
	public String callback;

	public BaseAction(JSONObject json) {
		clazz = json.optString("class", null);
		param = json.optString("param", null);
		anim = json.optString("anim", null);
		callback = json.optString("callback", null);
	}
}
