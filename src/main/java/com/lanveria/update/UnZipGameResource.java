/*
 * Unzips a list of archives into the Lua update path on a new thread. UnzipListener is called from
 * that thread with progress and then one result. Progress starts at 0 and rises with each archive,
 * and the first failure stops the run with RESULT_FAILED.
 */
package com.lanveria.update;

import com.lanveria.CommonController;
import com.lanveria.utils.ZipUtil;

import java.util.Vector;

public class UnZipGameResource implements Runnable {
	public static final int RESULT_SUCCESS = 1;
	public static final int RESULT_FAILED = 2;
	private int gameId;
	private Vector<String> unZipList;
	private int totalResource;
	private UnzipListener mListener;

	public void execute(int gameId, Vector<String> zipPaths,
			UnzipListener listener) {
		this.gameId = gameId;
		unZipList = zipPaths;
		// zipPaths must not be null; the worker thread reads this same list.
		totalResource = unZipList.size();
		mListener = listener;
		new Thread(this).start();
	}

	@Override
	public void run() {
		int restZipCount = totalResource;
		mListener.onUnzipProgress(gameId, 0);
		for (String path : unZipList) {
			if (ZipUtil.unZip(path, CommonController.getInstance()
					.getCommonInterface().getLuaUpdatePath())) {
				restZipCount--;
				// Integer division: with 3 archives progress reads 33, 66 and 100, and 100 means
				// every archive succeeded.
				int percent = (totalResource - restZipCount) * 100
						/ totalResource;
				mListener.onUnzipProgress(gameId, percent);
				if (percent == 100) {
					mListener.onUnzipResult(gameId, RESULT_SUCCESS);
					return;
				}
			} else {
				mListener.onUnzipResult(gameId, RESULT_FAILED);
				return;
			}
		}
		// the list ran out before reaching 100 percent
		mListener.onUnzipResult(gameId, RESULT_FAILED);
	}

	public interface UnzipListener {
		void onUnzipResult(int gameId, int result);

		void onUnzipProgress(int gameId, int progress);
	}
}
