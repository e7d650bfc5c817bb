package com.lanveria.jsontoview.util;

import com.solmelor.data.LanveriaAPI;
import com.solmelor.data.StaticParameter;

import java.net.URLEncoder;
import java.util.Map;

public class Config {

	/**
	 * The address of a server call: a name without "http" is taken from the JSON server
	 * (StaticParameter.json_path), then the SDK's API and user parameters and the given values
	 * follow as query parameters. Null for no url.
	 */
	public static String get_submit(String url, Map<String, String> map) {
		if (url == null) {
			return null;
		}
		url = url.trim();
		if (!url.startsWith("http")) {
			url = StaticParameter.json_path + url;
		}
		LanveriaAPI.LanveriaData data = LanveriaAPI.getInstance(null).getLanveriaData(null);
		String params = data.getAPIUrl() + data.getSerializeUrl();
		StringBuilder builder = new StringBuilder(url);
		builder.append(url.contains("?") ? "&" + params.substring(1) : params);
		if (map != null) {
			try {
				for (Map.Entry<String, String> entry : map.entrySet()) {
					builder.append('&').append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return builder.toString();
	}
}
