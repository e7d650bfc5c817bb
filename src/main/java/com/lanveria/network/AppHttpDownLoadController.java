package com.lanveria.network;

import android.util.SparseArray;

import com.lanveria.platform.interactive.PublicEvent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Table of running downloads by id. Each task runs in its own HttpDownload; its progress and result
 * go to Lua as the events http_download_progress and http_download_result, then to the caller's
 * listener. A task leaves the table when its result is known.
 */
public class AppHttpDownLoadController {
	private static AppHttpDownLoadController mController;

	private static final int CONNECT_TIMEOUT = 10000;
	private static final long PROGRESS_PERIOD = 500;

	private SparseArray<HttpDownloadMode> taskList = new SparseArray<HttpDownloadMode>();
	private int lastId = 0;

	public static synchronized AppHttpDownLoadController getInstance() {
		if (mController == null) {
			mController = new AppHttpDownLoadController();
		}
		return mController;
	}

	public synchronized HttpDownloadMode getTask(int id) {
		return taskList.get(id);
	}

	/**
	 * Cancels the task; HttpDownload sees the flag before its next read and reports the cancel,
	 * which drops the task.
	 */
	public synchronized void removeTask(int id) {
		HttpDownloadMode task = taskList.get(id);
		if (task != null) {
			task.setCanceled(true);
		}
	}

	/**
	 * Adds a task for url saved to savePath and starts it. Returns its id.
	 */
	public synchronized int addTask(String url, String savePath, final HttpDownload.DownLoadListener listener) {
		lastId++;
		taskList.put(lastId, new HttpDownloadMode(lastId, url, savePath, CONNECT_TIMEOUT, PROGRESS_PERIOD));
		new HttpDownload().execute(lastId, new HttpDownload.DownLoadListener() {
			@Override
			public void onDownloadProgress(HttpDownloadMode task, int progress) {
				PublicEvent.getInstance().callLuaEvent(HttpDownload.HTTP_DOWNLOAD_PROGRESS, toJson(task.getId(), "progress", progress), 1);
				if (listener != null) {
					listener.onDownloadProgress(task, progress);
				}
			}

			@Override
			public void onDownloadResult(HttpDownloadMode task, int result) {
				synchronized (AppHttpDownLoadController.this) {
					taskList.remove(task.getId());
				}
				PublicEvent.getInstance().callLuaEvent(HttpDownload.HTTP_DOWNLOAD_RESULT, toJson(task.getId(), "result", result), result);
				if (listener != null) {
					listener.onDownloadResult(task, result);
				}
			}
		});
		return lastId;
	}

	public static String toJson(int id, String key, int value) {
		JSONObject json = new JSONObject();
		try {
			json.put("id", id);
			json.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
