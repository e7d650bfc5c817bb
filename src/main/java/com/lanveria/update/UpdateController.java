package com.lanveria.update;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.lanveria.made.AppActivity;
import com.lanveria.network.AppHttpDownLoadController;
import com.lanveria.network.HttpDownload;
import com.lanveria.network.HttpDownloadMode;
import com.lanveria.platform.interactive.InitializationEvents;
import com.lanveria.platform.interactive.PublicEvent;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * App updates (a full APK or a bsdiff patch of the installed one, offered to the package
 * installer), store and browser pages, and unzipping of sub-game resources.
 */
public class UpdateController {
	private static UpdateController mUpdateController;

	/** Lua status of an update: failed, installer opened, download progress. */
	public static final int UPDATE_FAILED = 0;
	public static final int UPDATE_SUCCESS = 1;
	public static final int UPDATE_PROGRESS = 2;

	private static final String UNZIP_PROGRESS = "sub_game_unzip_progress";
	private static final String UNZIP_RESULT = "sub_game_unzip_result";

	public static UpdateController getInstance() {
		if (mUpdateController == null) {
			mUpdateController = new UpdateController();
		}
		return mUpdateController;
	}

	/**
	 * The param is JSON: url, version, and isPatch 1 when the url gives a patch of the installed
	 * APK. Lua gets the task id with progress 0 at once, then progress, then status 1 when the
	 * installer is opened or 0 with the reason.
	 */
	public void executeUpdate(final String methodName) {
		String param = PublicEvent.getInstance().getParam(methodName);
		String url, version;
		final boolean isPatch;
		try {
			JSONObject json = new JSONObject(param == null ? "" : param);
			url = json.optString("url");
			version = json.optString("version");
			isPatch = json.optInt("isPatch") == 1;
		} catch (JSONException e) {
			PublicEvent.getInstance().callLuaEvent(methodName, "param error", UPDATE_FAILED);
			return;
		}
		String dir = AppActivity.mActivity.getBasePath() + File.separator + "apk" + File.separator;
		final String apkPath = dir + "update_" + version + ".apk";
		String savePath = isPatch ? dir + "update_" + version + ".patch" : apkPath;
		int id = AppHttpDownLoadController.getInstance().addTask(url, savePath, new HttpDownload.DownLoadListener() {
			@Override
			public void onDownloadProgress(HttpDownloadMode task, int progress) {
				PublicEvent.getInstance().callLuaEvent(methodName, AppHttpDownLoadController.toJson(task.getId(), "progress", progress), UPDATE_PROGRESS);
			}

			@Override
			public void onDownloadResult(HttpDownloadMode task, int result) {
				if (result != HttpDownload.RESULT_SUCCESS) {
					PublicEvent.getInstance().callLuaEvent(methodName, "download failed " + result, UPDATE_FAILED);
				} else if (isPatch) {
					ApkMerge.getInstance().execute(task.getSaveFilePath(), apkPath, new ApkMerge.MergeListener() {
						@Override
						public void success(String path) {
							installApk(methodName, path);
						}

						@Override
						public void failed(String error) {
							PublicEvent.getInstance().callLuaEvent(methodName, error, UPDATE_FAILED);
						}
					});
				} else {
					installApk(methodName, task.getSaveFilePath());
				}
			}
		});
		PublicEvent.getInstance().callLuaEvent(methodName, AppHttpDownLoadController.toJson(id, "progress", 0), UPDATE_PROGRESS);
	}

	private void installApk(String methodName, String apkPath) {
		File file = new File(apkPath);
		Uri uri;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
			uri = FileProvider.getUriForFile(AppActivity.mActivity, AppActivity.mActivity.getApplicationContext().getPackageName() + ".provider", file);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			uri = Uri.fromFile(file);
		}
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		if (startActivity(intent)) {
			PublicEvent.getInstance().callLuaEvent(methodName, apkPath, UPDATE_SUCCESS);
		} else {
			PublicEvent.getInstance().callLuaEvent(methodName, "no installer", UPDATE_FAILED);
		}
	}

	private boolean startActivity(Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			AppActivity.mActivity.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	public void updateGoogleApp(String methodName) {
		openApplicationMarket(AppActivity.mActivity.getPackageName());
	}

	/**
	 * Opens the store page of the package, or its web page when no store app handles it.
	 */
	public void openApplicationMarket(String packageName) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
		if (intent.resolveActivity(AppActivity.mActivity.getPackageManager()) == null) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
		}
		startActivity(intent);
	}

	public void openLinkBySystem(String url) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * The archives saved in the update path for the game and version, named
	 * "<gameId>_<version>_<part>.zip", in name order.
	 */
	public Vector<String> getSubGameZipList(int gameId, String version) {
		Vector<String> zips = new Vector<String>();
		final String prefix = gameId + "_" + version + "_";
		File[] files = new File(InitializationEvents.getInstance().getmUpdatePath()).listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (File file : files) {
				if (file.isFile() && file.getName().startsWith(prefix) && file.getName().endsWith(".zip")) {
					zips.add(file.getAbsolutePath());
				}
			}
		}
		return zips;
	}

	/**
	 * Unzips the archives; Lua gets sub_game_unzip_progress and then sub_game_unzip_result (status
	 * 1 on success, 0 on failure), each with the game id.
	 */
	public void beginUnZip(int gameId, Vector<String> zips) {
		new UnZipGameResource().execute(gameId, zips, new UnZipGameResource.UnzipListener() {
			@Override
			public void onUnzipResult(int gameId, int result) {
				PublicEvent.getInstance().callLuaEvent(UNZIP_RESULT, String.valueOf(gameId),
						result == UnZipGameResource.RESULT_SUCCESS ? 1 : 0);
			}

			@Override
			public void onUnzipProgress(int gameId, int progress) {
				PublicEvent.getInstance().callLuaEvent(UNZIP_PROGRESS, AppHttpDownLoadController.toJson(gameId, "progress", progress), 1);
			}
		});
	}
}
