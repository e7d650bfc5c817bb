package com.lanveria.jsontoview.util;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnalysisUtil {

	/**
	 * The value at a dotted path ("a.b.0.c": object keys and array indexes) of the JSON text;
	 * null when the text is no JSON or the path leads nowhere.
	 */
	public static Object get(String path, String json) {
		if (path == null || json == null) {
			return null;
		}
		Object object;
		try {
			object = json.trim().startsWith("[") ? new JSONArray(json) : new JSONObject(json);
		} catch (Exception e) {
			return null;
		}
		for (String name : path.split("\\.")) {
			if (object instanceof JSONObject) {
				object = ((JSONObject) object).opt(name);
			} else if (object instanceof JSONArray) {
				try {
					object = ((JSONArray) object).opt(Integer.parseInt(name));
				} catch (NumberFormatException e) {
					return null;
				}
			} else {
				return null;
			}
		}
		return object;
	}
}
