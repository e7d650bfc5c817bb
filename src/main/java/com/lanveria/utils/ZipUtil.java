/*
 * Unpacks a zip file into a directory in one streaming pass, copying each file entry's bytes
 * through Streams.copy and creating folders as the entries need them.
 */
package com.lanveria.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {

	/**
	 * Extracts every entry of the zip into destDir; true when there were entries and all were
	 * written.
	 */
	public static boolean unZip(String zipPath, String destDir) {
		ZipInputStream in = null;
		try {
			File dest = new File(destDir);
			in = new ZipInputStream(new FileInputStream(zipPath));
			ZipEntry entry;
			boolean read = false;
			while ((entry = in.getNextEntry()) != null) {
				read = true;
				File target = new File(dest, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				// Parent folders are made here as well, because a zip may list a file without a
				// directory entry before it.
				target.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(target);
				try {
					Streams.copy(in, out);
				} finally {
					out.close();
				}
			}
			// A zip with no entries returns false even though nothing failed.
			return read;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
