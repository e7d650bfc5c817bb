package com.lanveria.admobile.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class JSONUtil {

	/**
	 * The map as JSON text; "{}" for a null map.
	 */
	public static String mapToJson(Map map) {
		if (map == null) {
			return "{}";
		}
		return new JSONObject(map).toString();
	}

	/**
	 * The text as a JSONObject, or null when it is not JSON.
	 */
	public static JSONObject parse(String text) {
		if (text == null) {
			return null;
		}
		try {
			return new JSONObject(text);
		} catch (JSONException e) {
			return null;
		}
	}
}
