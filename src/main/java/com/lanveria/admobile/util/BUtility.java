package com.lanveria.admobile.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;

public class BUtility {

	/**
	 * Digest of the text with the named algorithm (for example "md5"), as lowercase hex.
	 */
	public static String encode(String algorithm, String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance(algorithm);
			return toHex(digest.digest(text.getBytes("UTF-8")), "");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * The top-level keys of a JSON object; empty when the text is not a JSON object.
	 */
	public static HashMap<String, Object> jsonToMap(String json) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		try {
			JSONObject obj = new JSONObject(json);
			Iterator<String> keys = obj.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				map.put(key, obj.get(key));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * SHA-1 of the app's signing certificate as colon-separated uppercase hex, or null when it
	 * can't be read.
	 */
	public static String getCertificateSHA1Fingerprint(Context context) {
		try {
			Signature[] signatures = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES).signatures;
			if (signatures == null || signatures.length == 0) {
				return null;
			}
			MessageDigest digest = MessageDigest.getInstance("SHA1");
			return toHex(digest.digest(signatures[0].toByteArray()), ":").toUpperCase();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}

	private static String toHex(byte[] bytes, String separator) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			if (i > 0) {
				sb.append(separator);
			}
			sb.append(String.format("%02x", bytes[i] & 0xff));
		}
		return sb.toString();
	}
}
