package com.lanveria.capsasusun;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.lanveria.facebook.Facebook;
import com.lanveria.godsdk.core.ActivityAgent;
import com.lanveria.login.LoginController;
import com.lanveria.made.AppActivity;
import com.lanveria.pay.GodController;
import com.lanveria.push.GcmPushController;
import com.lanveria.utils.image.ImageSelector;

public class GameActivity extends AppActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isActivityInit = initApplicationView(R.layout.activity_game);
		// The flag passed to receiveFbInviteIntent is false when called from onCreate and true
		// from onNewIntent, when the activity already exists.
		GcmPushController.getInstance().receiveGcmIntent(getIntent());
		GcmPushController.getInstance().receiveFbInviteIntent(getIntent(), false);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		GcmPushController.getInstance().receiveFbInviteIntent(intent, true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		GodController.getInstance().releaseGod();
	}

	@Override
	protected void init() {
		super.init();
		LoginController.getInstance().initLoginController();
		LoginController.getInstance().initGuestAccountBackup();
		GodController.getInstance().initGodSdk();
		// Plays the boot video on the boot surface. On completion it marks boot finished and moves
		// focus to the game surface.
		new BootLoader(mBootSurfaceView, "bootloader.mp4", new BootLoader.BootListener() {


			@Override
			public void complete() {
				isBootFinish = true;
				mSurfaceView.requestFocus();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 将android.app.Activity的onActivityResult方法过程回调传递给com.lanveria.facebook.Facebook.send2Callback方法
		if (requestCode == Facebook.FB_LOGIN_REQUEST_CODE ||
				requestCode == Facebook.FB_SHARE_REQUEST_CODE ||
				requestCode == Facebook.FB_GAME_REQUEST_REQUEST_CODE) {
			Facebook.getInstance().send2Callback(requestCode,resultCode,data);
		}
		ActivityAgent.onActivityResult(this,requestCode,resultCode,data);
		if (resultCode == RESULT_OK) {

			try {
				switch (requestCode) {
					// 1001 and 1004 save a picked image from data, 1003 saves the camera photo,
					// and 1002 starts cropping. A null selector is skipped.
					case 1001:
						if (ImageSelector.getInstance().localImage != null) {
							ImageSelector.getInstance().localImage.saveBitmap(data, 1001);
						}
						break;
					case 1004:
						if (ImageSelector.getInstance().localImage != null) {
							ImageSelector.getInstance().localImage.saveBitmap(data, 1004);
						}
						break;
					case 1003:
						if (ImageSelector.getInstance().cameraImage != null) {
							ImageSelector.getInstance().cameraImage.saveBitmap();
						}
						break;
					case 1002:
						if (ImageSelector.getInstance().cameraImage != null) {
							ImageSelector.getInstance().cameraImage.doCropPhoto();
						}
						break;

				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				Toast.makeText(this, "Upload failed,please try again",Toast.LENGTH_LONG).show();
			}

		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
