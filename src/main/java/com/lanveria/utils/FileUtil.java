/*
 * Static helpers for local files and content sharing: copying a file through a temporary sibling
 * so the target is replaced only after a full copy, splitting a name at its last dot, granting URI
 * access to each activity that can handle an intent, and testing for digit-only strings. The
 * methods share no state and can be called in any order.
 */
package com.lanveria.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileUtil {

	/**
	 * 复制文件
	 * 
	 * @param source 输入文件
	 * @param target 输出文件
	 */
	public static boolean copyFile(File source, File target) {
		if (!source.exists()) {
			return false;
		}
		// 如果输出目录不存在，则创建
		if (!target.getParentFile().exists()) {
			target.getParentFile().mkdirs();
		}
		// The copy is written to the target path plus "_tmp", e.g. /data/a.db goes to
		// /data/a.db_tmp, so a failed copy leaves any existing target untouched.
		InputStream fosfrom = null;
		OutputStream fosto = null;
		// 先赋值到一个临时文件里
		File tmpTarget = new File(target.getAbsolutePath() + "_tmp");
		// 复制是否成功
		boolean result = false;
		// 复制
		try {
			// 删除已存在的临时文件
			if (tmpTarget.exists()) {
				tmpTarget.delete();
			}
			// 打开
			fosfrom = new FileInputStream(source);
			fosto = new FileOutputStream(tmpTarget);
			// 分块读取拷贝
			byte bt[] = new byte[1024];
			int c;
			// read returns -1 at end of stream, so chunks of up to 1024 bytes are written until
			// then.
			while ((c = fosfrom.read(bt)) > 0) {
				fosto.write(bt, 0, c);
			}
			// 刷新输出流
			fosto.flush();
			// 复制成功
			result = true;
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			// 关闭复制文件的打开流
			if (fosfrom != null) {
				try {
					fosfrom.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// 关闭复制到文件的输出流
			if (fosto != null) {
				try {
					fosto.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// 复制成功
		if (result) {
			// 我们删除目标文件 并且把临时文件 重命名为目标文件
			if (target.exists()) {
				// The old target is deleted before the rename, and the result becomes the rename's
				// outcome, so a full copy whose rename fails still returns false and leaves the
				// _tmp file behind.
				target.delete();
			}
			// 重命名临时文件  
			result = tmpTarget.renameTo(target);
		}
		return result;
	}

	/**
	 *  获取文件拓展名
	 */
	public static String getExtensionName(String filename) {
		if ((filename != null) && (filename.length() > 0)) {
			int dot = filename.lastIndexOf('.');
			// A dot is needed that is not the last character: "a.tar.gz" gives "gz", while "name."
			// or "name" return the whole input unchanged.
			if ((dot > -1) && (dot < (filename.length() - 1))) {
				return filename.substring(dot + 1);
			}
		}
		return filename;
	}

	/**
	 * 获取不带扩展名的文件名
	 */
	public static String getFileNameNoEx(String filename) {
		if ((filename != null) && (filename.length() > 0)) {
			// Cuts at the last dot, so "a.b.txt" gives "a.b"; with no dot the input is returned as
			// is.
			int dot = filename.lastIndexOf('.');
			if ((dot > -1) && (dot < (filename.length()))) {
				return filename.substring(0, dot);
			}
		}
		return filename;
	}

	/**
	 * 授予 Uri 读写权限
	 */
	public static void grantPermissions(Context cont, Intent intent, Uri uri, boolean write) {
		int flags = Intent.FLAG_GRANT_READ_URI_PERMISSION;
		if (write) {
			flags |= Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
		}
		intent.addFlags(flags);
		// The flags are added to the intent before resolving, so each package whose activity
		// matches with MATCH_DEFAULT_ONLY gets exactly those read or write rights.
		List<ResolveInfo> resInfoList = cont.getPackageManager().queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo resolveInfo : resInfoList) {
			String packageName = resolveInfo.activityInfo.packageName;
			cont.grantUriPermission(packageName, uri, flags);
		}
	}

	// 判断一个字符串是否都为数字
	public static boolean isNumeric(String strNum) {
		// The * lets an empty string match, so "" returns true; only ASCII 0-9 counts, so "-1" or
		// "1.5" return false.
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher matcher = pattern.matcher(strNum);
		return matcher.matches();
	}

}
