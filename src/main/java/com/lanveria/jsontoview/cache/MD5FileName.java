package com.lanveria.jsontoview.cache;

import com.lanveria.admobile.util.BUtility;

/**
 * File names for cached and downloaded files: the MD5 of the address.
 */
public class MD5FileName {
	public String generate(String url) {
		return BUtility.encode("MD5", url);
	}
}
