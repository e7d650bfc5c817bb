/*
 * Robolectric tests of NormalEvent calls that act on the device: reporting the network state to
 * Lua, deleting a file whose path is passed as a Lua parameter, and sending the installed APK to a
 * Bluetooth share target. Each call runs through TestSupport.onGl. Results are read back from what
 * TestSupport recorded for Lua, from the file system, or from Robolectric's shadow toast and
 * started-activity queue.
 */
package com.lanveria.platform.interactive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;

import com.lanveria.TestSupport;
import com.lanveria.capsasusun.GameActivity;
import com.lanveria.utils.NetUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class NormalEventDeviceTest {

	/**
	 * Sets the active network and clears the old getNetWorkState record so a stale status cannot
	 * pass. It then returns the status that NormalEvent reported.
	 */
	private static int networkState(GameActivity activity, NetworkInfo info) {
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
		TestSupport.clearLua("getNetWorkState");
		TestSupport.onGl(new Runnable() {
			@Override
			public void run() {
				NormalEvent.getInstance().getNetWorkState();
			}
		});
		return TestSupport.luaStatus("getNetWorkState");
	}

	private static NetworkInfo connected(int type) {
		return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED);
	}

	@Test
	public void netWorkStateReachesLua() {
		GameActivity activity = TestSupport.startGame();
		assertEquals(NetUtil.NETWORK_WIFI, networkState(activity, connected(ConnectivityManager.TYPE_WIFI)));
		assertEquals(NetUtil.NETWORK_MOBILE, networkState(activity, connected(ConnectivityManager.TYPE_MOBILE)));
		// A null active network maps to NETWORK_NONE.
		assertEquals(NetUtil.NETWORK_NONE, networkState(activity, null));
	}

	@Test
	public void deleteFileRemovesTheParamFile() throws Exception {
		GameActivity activity = TestSupport.startGame();
		File file = new File(activity.getFilesDir(), "old.zip");
		new FileOutputStream(file).close();
		// deleteFile takes the parameter key, not the path, so the path is stored under that key
		// first.
		TestSupport.setParam("deleteFile", file.getAbsolutePath());
		TestSupport.onGl(new Runnable() {
			@Override
			public void run() {
				NormalEvent.getInstance().deleteFile("deleteFile");
			}
		});
		assertFalse(file.exists());
	}

	private static void addShareTarget(ShadowPackageManager pm, String packageName, String name) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = name;
		pm.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("*/*"), info);
	}

	private static void sendApk() {
		TestSupport.onGl(new Runnable() {
			@Override
			public void run() {
				NormalEvent.getInstance().openBluetoothAndSendApk();
			}
		});
		// idleMain runs the work posted to the main thread, such as the toast or the activity
		// start, before the test asserts.
		TestSupport.idleMain();
	}

	@Test
	public void apkGoesToBluetoothShareTargetElseToast() {
		GameActivity activity = TestSupport.startGame();
		ShadowPackageManager pm = shadowOf(activity.getPackageManager());
		addShareTarget(pm, "com.example.mail", "com.example.mail.Compose");
		sendApk();
		// With only a non-Bluetooth target, a toast is shown and no activity is started.
		assertEquals("Can't find bluetooth", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		addShareTarget(pm, "com.android.bluetooth", "com.android.bluetooth.opp.BluetoothOppLauncherActivity");
		sendApk();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		// Once the Bluetooth app is present, a chooser wraps a SEND intent that is pinned to
		// com.android.bluetooth and carries the installed APK as a file URI stream.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.android.bluetooth", send.getPackage());
		assertEquals(Uri.fromFile(new File(activity.getApplicationInfo().sourceDir)),
				send.getParcelableExtra(Intent.EXTRA_STREAM));
		// A device stops a file:// URI that leaves the app when the manifest targets 24 or later.
		if (activity.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.N) {
			// With this policy on, prepareToLeaveProcess throws for an exposed file URI, so the
			// test fails wherever a device would stop the chooser.
			StrictMode.enableDeathOnFileUriExposure();
		}
		// migrateExtraStreamToClipData moves the stream into ClipData, as the system does before
		// starting the activity. prepareToLeaveProcess then runs the exposure check on it.
		chooser.migrateExtraStreamToClipData(activity);
		chooser.prepareToLeaveProcess(activity);
	}
}
