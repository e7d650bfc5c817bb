package com.lanveria.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * A device UUID kept in a file on shared storage, so every game of the maker on the device reads
 * the same one.
 */
public class GetGapleUUID {
	private static final String UUID_DIR = ".gaple";
	private static final String UUID_FILE = "uuid.dat";

	/**
	 * The stored UUID; made and written on first use.
	 */
	public static String getUUID() {
		File file = new File(new File(Environment.getExternalStorageDirectory(), UUID_DIR), UUID_FILE);
		if (file.exists()) {
			try {
				FileInputStream in = new FileInputStream(file);
				byte[] data = new byte[(int) file.length()];
				int read = in.read(data);
				in.close();
				String uuid = new String(data, 0, Math.max(read, 0), "UTF-8").trim();
				if (uuid.length() > 0) {
					return uuid;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		String uuid = UUID.randomUUID().toString();
		try {
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			out.write(uuid.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return uuid;
	}
}
