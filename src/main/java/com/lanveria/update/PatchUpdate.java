package com.lanveria.update;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import io.sigpipe.jbsdiff.Patch;

/**
 * Applies a bsdiff patch to an APK.
 */
public class PatchUpdate {

	/**
	 * Writes newApk from oldApk and patch. Returns 0 on success and -1 on any failure.
	 */
	public static int patch(String oldApk, String newApk, String patch) {
		OutputStream out = null;
		try {
			byte[] oldBytes = Files.readAllBytes(new File(oldApk).toPath());
			byte[] patchBytes = Files.readAllBytes(new File(patch).toPath());
			out = new FileOutputStream(newApk);
			Patch.patch(oldBytes, patchBytes, out);
			out.close();
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			if (out != null) {
				try {
					out.close();
				} catch (Exception ignored) {
				}
				new File(newApk).delete();
			}
			return -1;
		}
	}
}
