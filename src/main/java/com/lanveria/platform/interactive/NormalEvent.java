/*
 * Native handlers that the Lua side calls by name, each routing one request to a platform
 * controller singleton: login and logout, Facebook share and invite, updates, downloads, image
 * pick and upload, HTTP, exit. Most handlers first read their argument string through
 * PublicEvent.getParam, which looks it up in the dictionary named after the method. Work that
 * reads the GL surface runs through runOnGlCallback, view and toast work runs on the UI thread,
 * and hand-offs back toward Lua go through runOnLuaThread. All of them depend on the static
 * AppActivity.mActivity already being set.
 */
package com.lanveria.platform.interactive;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Parcelable;
import android.util.Log;
import android.widget.Toast;

import com.lanveria.CommonController;
import com.lanveria.capsasusun.R;
import com.lanveria.events.EventsController;
import com.lanveria.facebook.Facebook;
import com.lanveria.made.AppAccelerometer;
import com.lanveria.made.AppActivity;
import com.lanveria.made.AppMediaController;
import com.lanveria.made.AppSoundController;
import com.lanveria.network.AppHttpDownLoadController;
import com.lanveria.network.AppHttpRequestController;
import com.lanveria.network.volley.VolleyController;
import com.lanveria.update.UpdateController;
import com.lanveria.utils.NetUtil;
import com.lanveria.utils.NetworkTypeController;
import com.lanveria.utils.ScreenShot;
import com.lanveria.utils.SdUtil;
import com.lanveria.utils.ZXingUtils;
import com.lanveria.utils.image.ImageSelector;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONException;
import org.json.JSONObject;

public class NormalEvent {
	/**
	 * Shared instance, created lazily on the first getInstance call; every later call returns the
	 * same object.
	 */
	private static NormalEvent mEvent = null;

	public static NormalEvent getInstance() {
		if (mEvent == null)
			mEvent = new NormalEvent();
		return mEvent;
	}

	public void LoginType(String methodName) {
		String param = PublicEvent.getInstance().getParam(methodName);
		Log.e("sps", "logintype====="+param);
		CommonController.getInstance().getCommonInterface().Login(param);
	}

	public void LogoutType(String methodName) {
		String param = PublicEvent.getInstance().getParam(methodName);
		Log.e("sps", "LogoutType===="+param);
		CommonController.getInstance().getCommonInterface().Logout(param);
	}

	/**
	 * The JSON argument holds shareMethod, shareUrl, language and shareImgPath. When shareImgPath
	 * is empty and a screenshot is captured, a 480x625 share card is composed on the UI thread and
	 * passed to Facebook on the Lua thread. Otherwise the image file at shareImgPath is shared
	 * directly on the GL thread.
	 */
	public void callMergeAndShareToFb(final String methodName) {
		AppActivity.mActivity.runOnGlCallback(new AppActivity.GLCallBack() {
			@Override
			public void run(GL10 gl) {
				String param = PublicEvent.getInstance().getParam(methodName);
				try {
					JSONObject jsonObject = new JSONObject(param);
					final String shareMethod = jsonObject.optString("shareMethod");
					final String shareUrl = jsonObject.optString("shareUrl");
					final String language = jsonObject.optString("language");
					final String shareImgPath = jsonObject.optString("shareImgPath");
					// The framebuffer is read inside the GL callback because reading GL pixels
					// needs the GL context; the capture spans the whole screen from (0,0).
					final Bitmap screenShot = ScreenShot.createBitmapFromGLSurface(0, 0, AppActivity.mScreenWidth, AppActivity.mScreenHeight, gl);
					// If the capture fails while shareImgPath is empty, the else branch checks new
					// File(""), which does not exist, so nothing is shared.
					if (screenShot != null && shareImgPath.equals("")) {
						AppActivity.mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Bitmap bottomPng = BitmapFactory.decodeResource(AppActivity.mActivity.getResources(), R.drawable.share_bg);
								Bitmap qrPng = ZXingUtils.createQRImage(shareUrl, 103, 103);
								Bitmap middlePng = BitmapFactory.decodeResource(AppActivity.mActivity.getResources(), R.drawable.share_screenshot);
								Bitmap topPng = BitmapFactory.decodeResource(AppActivity.mActivity.getResources(), R.drawable.share_top);
								Bitmap iconPng = BitmapFactory.decodeResource(AppActivity.mActivity.getResources(), CommonController.getInstance().getCommonInterface().getShareIcon());
								Bitmap languagePng = null;
								// Only zh_HK and id_ID have their own banner; every other value,
								// including an absent key (optString gives ""), uses share_en.
								if (language.equals("zh_HK")) {
									languagePng = BitmapFactory.decodeResource(AppActivity.mActivity.getResources(), R.drawable.share_hk);
								} else if (language.equals("id_ID")) {
									languagePng = BitmapFactory.decodeResource(AppActivity.mActivity.getResources(), R.drawable.share_id);
								} else {
									languagePng = BitmapFactory.decodeResource(AppActivity.mActivity.getResources(), R.drawable.share_en);
								}
								// Layers are drawn in order, and each later layer covers the
								// earlier ones: the background fills the canvas, the screenshot is
								// scaled into the 312x520 box at (86,15), and then the middle and
								// top frames are drawn over the whole canvas. The QR code goes in
								// a 97x97 box at (374,522), the icon in a 72x72 box at (290,545),
								// and the banner in a 292x126 box at (0,498). A null source rect
								// scales each whole bitmap into its box.
								Bitmap newBitmap = Bitmap.createBitmap(480, 625, bottomPng.getConfig());
								Canvas canvas = new Canvas(newBitmap);
								Rect bottomRect = new Rect(0, 0, 480, 625);
								canvas.drawBitmap(bottomPng, null, bottomRect, null);
								Rect middleRect = new Rect(86, 15, 86 + 312, 15 + 520);
								canvas.drawBitmap(screenShot, null, middleRect, null);
								canvas.drawBitmap(middlePng, null, bottomRect, null);
								canvas.drawBitmap(topPng, null, bottomRect, null);
								canvas.drawBitmap(qrPng, null, new Rect(374, 522, 374 + 97, 522 + 97), null);
								canvas.drawBitmap(iconPng, null, new Rect(290, 545, 290 + 72, 545 + 72), null);
								canvas.drawBitmap(languagePng, null, new Rect(0, 498, 292, 624), null);
								final Bitmap shareBmp = newBitmap;
								// shareBmp is handed to the Lua thread and is not recycled here.
								// The source bitmaps recycled below are no longer needed, because
								// drawing copied their pixels into newBitmap.
								AppActivity.mActivity.runOnLuaThread(new Runnable() {
									@Override
									public void run() {
										Facebook.getInstance().shareToFaceBook(shareMethod, shareBmp);
									}
								});
								recycleBitmap(bottomPng);
								recycleBitmap(qrPng);
								recycleBitmap(middlePng);
								recycleBitmap(topPng);
								recycleBitmap(iconPng);
								recycleBitmap(screenShot);
							}
						});
					} else {
						File file = new File(shareImgPath);
						if (file.exists()) {
							Bitmap shareBmp = BitmapFactory.decodeFile(shareImgPath);
							Facebook.getInstance().shareToFaceBook(shareMethod, shareBmp);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Reads the fixed key "callSubGameUnZip" rather than a passed name. A missing gameId becomes 0
	 * through optInt. Unzipping starts only when the version's zip list is non-empty.
	 */
	public void callSubGameUnZip() {
		String param = PublicEvent.getInstance().getParam("callSubGameUnZip");
		try {
			JSONObject jsonObject = new JSONObject(param);
			int gameId = jsonObject.optInt("gameId");
			String version = jsonObject.optString("version");
			Vector<String> zipPath = UpdateController.getInstance().getSubGameZipList(gameId, version);
			if (zipPath.size() > 0) {
				UpdateController.getInstance().beginUnZip(gameId, zipPath);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除文件
	 */
	public void deleteFile(final String methodName) {
		String filePath = PublicEvent.getInstance().getParam(methodName);
		SdUtil.deleteFile(filePath);
	}

	/**
	 * 下载图片
	 */
	public void downLoadImage(String methodName) {
		// methodName is ignored; the request always uses the "DownLoadImage" key.
		VolleyController.getInstance().loadImage("DownLoadImage");
	}

	/**
	 * Sdk初始化
	 */
	public void eventInit(String methodName) {
		EventsController.getInstance().initEventSdk(methodName);
	}

	/**
	 * Sdk展示
	 */
	public void eventShowEvents() {
		AppActivity.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				EventsController.getInstance().eventShowEvents();
			}
		});
	}

	public void callCancelDownload(final String methodName) {
		// The task id is stored under methodName + "_id". The default of -1 means no id was
		// recorded, so nothing is removed.
		int id = AppActivity.mActivity.dict_get_int(methodName, methodName + "_id", -1);
		if (id != -1) {
			AppHttpDownLoadController.getInstance().removeTask(id);
		}
	}

	public void exitGame() {
		NetworkTypeController.getInstance().unregisterNetworkReceiver();
		AppAccelerometer.getInstance().disableAccelerometer();
		AppMediaController.getInstance().releaseMediaController();
		AppSoundController.getInstance().releaseSoundController();
		if (AppActivity.mActivity != null) {
			AppActivity.mActivity.finish();
		}
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * http 请求
	 */
	public void httpPost() {
		// Mode 0 is used for POST and mode 1 (httpGet) for GET.
		AppHttpRequestController.getInstance().Execute(0);
	}

	public void httpGet() {
		AppHttpRequestController.getInstance().Execute(1);
	}

	/**
	 * b must be non-null; an already recycled bitmap is skipped.
	 */
	public void recycleBitmap(Bitmap b) {
		if (!b.isRecycled()) {
			b.recycle();
		}
	}

	public void getUUID() {
		CommonController.getInstance().getCommonInterface().getUUID();
	}

	public void writeUserPreference() {
		CommonController.getInstance().getCommonInterface().writeUserPreference();
	}

	/**
	 * The selection type comes from getIntParam, which defaults to -1, and the target dictionary
	 * name comes from getParam. Only types 1, 2 and 3 are forwarded; any other value, including a
	 * missing one, does nothing.
	 */
	public void selectImage(final String methodName) {
		final int type = PublicEvent.getInstance().getIntParam(methodName);
		final String dictName = PublicEvent.getInstance().getParam(methodName);
		AppActivity.mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (type == 1) {
					ImageSelector.getInstance().executeChooseImage(methodName, dictName, 1);
				} else if (type == 2) {
					ImageSelector.getInstance().executeChooseImage(methodName, dictName, 2);
				} else if (type == 3) {
					ImageSelector.getInstance().executeChooseImage(methodName, dictName, 3);
				}
			}
		});
	}

	/**
	 * Reads the JSON keys ImageName, Api and Url, then starts the upload on the UI thread, passing
	 * null as the last argument.
	 */
	public void uploadImage(final String uploadAction) {
		String param = PublicEvent.getInstance().getParam(uploadAction);
		try {
			JSONObject jsonObject = new JSONObject(param);
			final String imageName = jsonObject.optString("ImageName");
			final String Api = jsonObject.optString("Api");
			final String Url = jsonObject.optString("Url");
			AppActivity.mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ImageSelector.getInstance().upLoadImage(uploadAction, imageName, Url, Api, null);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void fbShare(final String methodName) {
		Facebook.getInstance().shareToFaceBook(methodName, null);
	}

	public void updateApp(final String methodName) {
		UpdateController.getInstance().executeUpdate(methodName);
	}
	
	public void updateGoogleApp(final String methodName) {
		UpdateController.getInstance().updateGoogleApp(methodName);
	}

	/**
	 * A null or empty argument does nothing. inRoom is true only when the value is exactly 1, and
	 * a missing value defaults to 0.
	 */
	public void inviteByFacebook() {
		String param = PublicEvent.getInstance().getParam("inviteByFacebook");
		if (null != param && !param.isEmpty()) {
			try {
				JSONObject jsonParam = new JSONObject(param);
				final String mid = jsonParam.optString("mid");
				final String title = jsonParam.optString("title");
				final String msg = jsonParam.optString("msg");
				final int inRoom = jsonParam.optInt("inRoom", 0);
				AppActivity.mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Facebook.getInstance().invite("inviteByFacebook", mid, title, msg, inRoom == 1);
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void getAllRequestsForReward() {
		Facebook.getInstance().getAllRequestsForReward();
	}
	
	/**
	 * Sets the "invalidated" flag once; later calls see true and skip the write. commit() writes
	 * synchronously.
	 */
	public void referrerInvalidated() {
		SharedPreferences prefs = AppActivity.mActivity.getSharedPreferences("lobby-google-campaign", Context.MODE_PRIVATE);
		if (prefs != null && !prefs.getBoolean("invalidated", false)) {
			SharedPreferences.Editor edit = prefs.edit();
			edit.putBoolean("invalidated", true);
			edit.commit();
		}
	}

	/**
	 * Shares the installed APK (sourceDir) through the first ACTION_SEND handler whose package or
	 * class name contains "bluetooth", ignoring case.
	 */
	public void openBluetoothAndSendApk() {
		// Lua calls this on the GL thread, which has no looper for a toast, so it runs on the UI thread.
		AppActivity.mActivity.runOnUiThread(new Runnable() { @Override public void run() {
		String filePath = AppActivity.mActivity.getApplicationInfo().sourceDir;
		File file = new File(filePath);
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("*/*");
		PackageManager pm = AppActivity.mActivity.getPackageManager();
		List<ResolveInfo> resolveInfos = pm.queryIntentActivities(share, 0);
		// When no activity handles ACTION_SEND at all, nothing happens and no toast is shown.
		if (!resolveInfos.isEmpty()) {
			boolean include = false;
			List<Intent> bluetoothIntentList = new ArrayList<Intent>();
			for (ResolveInfo info : resolveInfos) {
				if (info.activityInfo.packageName.toLowerCase().contains("bluetooth") || info.activityInfo.name.toLowerCase().contains("bluetooth")) {
					include = true;
					Intent bluetoothIntent = new Intent(android.content.Intent.ACTION_SEND);
					bluetoothIntent.setType("*/*");
					bluetoothIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
					bluetoothIntent.setPackage(info.activityInfo.packageName);
					bluetoothIntentList.add(bluetoothIntent);
					// The break keeps at most one Bluetooth target, so after remove(0) the list is
					// empty and EXTRA_INITIAL_INTENTS gets an empty array.
					break;
				}
			}
			if (!include) {
				Toast.makeText(AppActivity.mActivity, "Can't find bluetooth", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = Intent.createChooser(bluetoothIntentList.remove(0), "Select app to share");
				if (intent == null) {
					return;
				}
				intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, bluetoothIntentList.toArray(new Parcelable[] {}));
				try {
					AppActivity.mActivity.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(AppActivity.mActivity, "Can't find share component to share", Toast.LENGTH_SHORT).show();
				}
			}
		}
		}});
	}

	public void getNetWorkState() {
		int state = NetUtil.getNetWorkState(AppActivity.mActivity);
		// The network state is passed as the integer result code, and "getNetWorkState" is the
		// result string.
		PublicEvent.getInstance().callLuaEvent("getNetWorkState", "getNetWorkState", state);
	}
}
