package com.lanveria.jsontoview.cache.imp;

import com.lanveria.jsontoview.cache.MD5FileName;
import com.solmelor.data.StaticParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Files kept for addresses in a directory of the app's cache. get(url) is the file's base name;
 * the content is saved next to it as that name plus ".json", dated with the server's
 * Last-Modified so that later requests can ask whether it changed.
 */
public class BaseDiskCache {
	private File dir;
	private MD5FileName fileName = new MD5FileName();

	public BaseDiskCache(String dirName) {
		dir = new File(StaticParameter._context.getCacheDir(), dirName);
	}

	public File get(String url) {
		return new File(dir, fileName.generate(url));
	}

	public boolean save(String url, byte[] data, long lastModified) {
		if (!dir.exists() && !dir.mkdirs()) {
			return false;
		}
		File file = new File(get(url).getAbsolutePath() + ".json");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(data);
		} catch (IOException e) {
			file.delete();
			return false;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
			}
		}
		if (lastModified > 0) {
			file.setLastModified(lastModified);
		}
		return true;
	}
}
