/*
 * Helpers for external storage: a mounted-state check, a delete that returns false when the file
 * is absent, and saving a Bitmap as PNG into a directory, which needs mounted storage and a bitmap
 * that is not recycled.
 */
package com.lanveria.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SdUtil {

	// 判断存储卡是否可读，可写

	public static boolean isExternalStorageWriteable() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}

	// 删除文件
	public static boolean deleteFile(String path) {
		File file = new File(path);
		if (file.exists()) {
			return file.delete();
		}
		return false;

	}

	public static boolean saveBitmap(String path, String filename, Bitmap bmp) {
		if (path == null || path.length() == 0) {
			return false;
		}
		if (filename == null || filename.length() == 0) {
			return false;
		}
		if (bmp == null || !isExternalStorageWriteable() || bmp.isRecycled()) {
			return false;
		}
		boolean isOk = false;
		FileOutputStream fos = null;
		File filep = new File(path);
		if (!filep.exists()) {
			filep.mkdirs();
		}

		// Path and name are joined with no separator, so path must end with one: "/sdcard/pics/"
		// and "shot" give /sdcard/pics/shot.png.
		File file = new File(path + filename + ".png");

		if (file.exists()) {
			file.delete();
		}
		try {

			fos = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
			isOk = true;
		} catch (FileNotFoundException e) {
			// 无法创建目标文件，保存失败
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (bmp != null) {
					// The bitmap is recycled here on success and failure alike, so callers must
					// not draw or reuse it after this call.
					bmp.recycle();
				}
				if (fos != null) {
					fos.close();
				}

			} catch (Exception e) {
				return false;
			}
		}

		return isOk;
	}

	public static final String JPG_SUFFIX = ".jpeg";
	public static final String PNG_SUFFIX = ".png";
}
