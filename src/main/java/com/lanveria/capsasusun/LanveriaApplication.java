package com.lanveria.capsasusun;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.multidex.MultiDexApplication;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerClient.InstallReferrerResponse;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.anythink.core.api.ATSDK;
import com.lanveria.CommonController;
import com.lanveria.CommonInterface;
import com.lanveria.analytics.CrashHandler;
import com.lanveria.facebook.Facebook;
import com.lanveria.godsdk.core.GodSDK;
import com.lanveria.login.LoginController;
import com.lanveria.made.AppAccelerometer;
import com.lanveria.made.AppActivity;
import com.lanveria.made.AppMediaController;
import com.lanveria.made.AppSoundController;
import com.lanveria.pay.GodController;
import com.lanveria.platform.interactive.NormalEvent;
import com.lanveria.push.GcmPushController;
import com.lanveria.utils.NetworkTypeController;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * The shared interface is installed first, before the referrer, crash reporting and ad SDKs start,
 * because CrashActivity's restart reads the game activity class from it.
 */
public class LanveriaApplication extends MultiDexApplication {

	InstallReferrerClient referrerClient;

	private void initBugly() {
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		String appId = getString(R.string.bugly_app_id);
		CrashReport.initCrashReport(getApplicationContext(), appId, false);
	}

	private void initCommonInterface() {
		CommonInterface commonInterface = new CommonInterface() {

			@Override
			public void writeUserPreference() {
				LoginController.getInstance().writeUserPreference();
				LoginController.getInstance().setSusunData();
			}

			@Override
			public void share(int type, String json) {
				// Type 10 shares to Facebook and 11 merges then shares. Any other type does
				// nothing.
				switch (type) {
				case 10:
					NormalEvent.getInstance().fbShare("shareToFaceBook");
					break;
				case 11:
					NormalEvent.getInstance().callMergeAndShareToFb("callMergeAndShareToFb");
					break;
				default:
					break;
				}
			}

			@Override
			public void Pay(String json) {
				GodController.getInstance().godPay(json);
			}

			@Override
			public String getUUIDAndSetBackup() {//获取当前UUID并设置备份路径
				return LoginController.getInstance().getUUIDAndSetBackup();
			}

			@Override
			public String getLuaUpdatePath() {
				return LoginController.PATH_UPDATE_LUA;
			}

			@Override
			public String getFbAppID() {
				return getApplicationContext().getString(R.string.fb_app_id);
			}

			@Override
			public void ExitGame(String json) {
				// json must not be null. "oppoGameExit" hands exit to GodSDK. Any other value
				// releases network, sensor, media and sound, finishes the activity and kills the
				// process.
				if(json.equals("oppoGameExit")) {
					GodSDK.getInstance().quit(AppActivity.mActivity);
				}else {
					NetworkTypeController.getInstance().unregisterNetworkReceiver();
					AppAccelerometer.getInstance().disableAccelerometer();
					AppMediaController.getInstance().releaseMediaController();
					AppSoundController.getInstance().releaseSoundController();
					// mActivity is null if the game activity never started. The process is killed
					// either way.
					if(AppActivity.mActivity != null) {
						AppActivity.mActivity.finish();
					}
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			}

			@Override
			public void Logout(String json) {
				if(json.equals("FBLogin")) {
					Facebook.getInstance().logout();
				}
			}

			@Override
			public void Login(String json) {
				final int loginFacebook = 0;
				final int loginWeChat = 1;
				final int loginGuest = 2;
				final int loginOppo = 3;
				int type = -1;
				// json must not be null, since a switch on a null string throws. Only "FBLogin"
				// (login 2) and "guestLogin" (login 1) act. The local codes differ from the values
				// passed to login.
				switch (json) {
				case "FBLogin":
					type = loginFacebook;
					break;
				case "wechatLogin":
					type = loginWeChat;
					break;
				case "guestLogin":
					type = loginGuest;
					break;
				case "oppoLogin":
					type = loginOppo;
					break;
				default:
					break;
				}
				switch (type) {
				case loginFacebook:
					LoginController.getInstance().login(LoginController.LOGIN_TYPE_FB);
					break;
				case loginGuest:
					LoginController.getInstance().login(LoginController.LOGIN_TYPE_LOCAL);
					break;				
				}
			}

			@Override
			public String getExtraResPath() {
				return LoginController.PATH_EXTRA_RESOURCE;
			}

			@Override
			public Class<?> getGameActivityClass() {
				return GameActivity.class;
			}

			@Override
			public int getShareIcon() {
				return R.drawable.share_icon;
			}

			@Override
			public void fbJump() {
				GcmPushController.getInstance().checkFbJump();
			}

			@Override
			public String getBackupData() {
				return LoginController.getInstance().getBackupData();
			}

			@Override
			public void gcmJump() {
				GcmPushController.getInstance().checkGcmJump();
			}

			@Override
			public void getUUID() {
				LoginController.getInstance().getUUID();
			}
		};
		CommonController.getInstance().setCommonInterface(commonInterface);
	}


	private void initReferrer() {
		// The referrer is fetched only while the stored value is empty. An empty referrer returned
		// by the service therefore triggers another fetch on the next launch.
		String savedReferrer = getSharedPreferences("lobby-google-campaign", Context.MODE_PRIVATE).getString("referrer", "");
		//统计google推荐人，只在尚未保存时获取一次
		if(TextUtils.isEmpty(savedReferrer)) {
			referrerClient = InstallReferrerClient.newBuilder(this).build();
			referrerClient.startConnection(new InstallReferrerStateListener() {
				@Override
				public void onInstallReferrerServiceDisconnected() {
				}
		
				@Override
				public void onInstallReferrerSetupFinished(int responseCode) {
					// Only OK stores anything. Other responses and a RemoteException leave the
					// preference empty, so the next launch retries.
					switch (responseCode) {
						case InstallReferrerResponse.OK:
							// Connection established.
							try {
								//得到install_result
								String referrer = referrerClient.getInstallReferrer().getInstallReferrer();
								SharedPreferences.Editor edit = getSharedPreferences("lobby-google-campaign", Context.MODE_PRIVATE).edit();
								edit.putString("referrer", referrer);
								// apply writes in the background without blocking the callback.
								edit.apply();
							} catch (RemoteException e) {
								e.printStackTrace();
							}
							break;
					}
					referrerClient.endConnection();
				}
			});
		}
	}

	private void initTopOn() {
		ATSDK.init(this, "YOUR_TOPON_APP_ID", "YOUR_TOPON_APP_KEY");
		ATSDK.integrationChecking(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		initCommonInterface();
		initReferrer();
		initBugly();
		initTopOn();
	}
};
