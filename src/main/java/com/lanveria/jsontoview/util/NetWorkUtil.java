package com.lanveria.jsontoview.util;

import com.lanveria.jsontoview.cache.MD5FileName;

import java.util.HashSet;
import java.util.Set;

public class NetWorkUtil {
	private static final Set<String> records = new HashSet<String>();

	/** Records the data shown; true when it differs from all data recorded before. */
	public static synchronized boolean recordNewOrOld(String data) {
		return data != null && records.add(new MD5FileName().generate(data));
	}
}
