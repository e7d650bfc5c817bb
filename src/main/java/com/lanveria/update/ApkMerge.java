/*
 * Merges a patch with the installed APK on a background thread and reports through MergeListener,
 * whose methods run on that thread. execute ignores calls while a merge is running, without
 * calling the listener. run checks that the installed APK and the patch exist, then calls
 * PatchUpdate.patch. It succeeds only for code 0 with the new file present, and every exit clears
 * isMerging.
 */
package com.lanveria.update;

import com.lanveria.made.AppActivity;

import java.io.File;

public class ApkMerge implements Runnable {
	private static ApkMerge apkMerge;
	/**
	 * Volatile so the worker thread's reset is seen by later execute calls.
	 */
	private volatile boolean isMerging = false;

	private String patchApkPath;
	private String newApkPath;

	private MergeListener mListener;

	public static ApkMerge getInstance() {
		if (apkMerge == null) {
			apkMerge = new ApkMerge();
		}
		return apkMerge;
	}

	public void execute(String patchPath, String newApkPath,
			MergeListener listener) {
		if (isMerging) {
			return;
		}
		patchApkPath = patchPath;
		this.newApkPath = newApkPath;
		mListener = listener;
		isMerging = true;
		new Thread(this).start();
	}

	@Override
	public void run() {
		String srcApk = AppActivity.mActivity.getApplicationContext()
				.getPackageResourcePath();
		File file = new File(srcApk);
		if (!file.exists()) {
			if (mListener != null) {
				mListener.failed("can not find apk file");
			}
			isMerging = false;
			return;
		}
		file = new File(patchApkPath);
		if (!file.exists()) {
			if (mListener != null) {
				mListener.failed("can not find patch file");
			}
			isMerging = false;
			return;
		}
		// Argument order is source APK, output path, then patch.
		int code = PatchUpdate.patch(srcApk, newApkPath, patchApkPath);
		if (code == 0) {
			file = new File(newApkPath);
			if (!file.exists()) {
				if (mListener != null) {
					mListener.failed("can not find new apk file");
				}
				isMerging = false;
				return;
			}
			if (mListener != null) {
				mListener.success(newApkPath);
			}
		} else {
			if (mListener != null) {
				mListener.failed("patch failed");
			}
		}
		isMerging = false;
	}

	public interface MergeListener {
		void success(String apkPath);

		void failed(String error);
	}

}
