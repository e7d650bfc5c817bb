/*
 * Robolectric tests that call InitializationEvents on the GL thread and read back the
 * android_app_info dictionary it gives to Lua. Each test first starts the game and sets up device
 * state: the package signature, the active network, the GCM preference, the campaign referrer and
 * the guest backup file. Only then does it call initLuaConfig, so each value must be in place
 * before the call. Calling initLuaConfig again rebuilds the dictionary, which is how later changes
 * such as an invalidated referrer become visible. Other tests check the storage paths built from
 * sys string values, the referrer saved by the application's onCreate and the advertising id saved
 * when the activity starts.
 */
package com.lanveria.platform.interactive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.installreferrer.api.InstallReferrerClient;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.lanveria.TestSupport;
import com.lanveria.capsasusun.GameActivity;
import com.lanveria.capsasusun.LanveriaApplication;
import com.lanveria.login.LoginController;
import com.lanveria.made.AppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class InitializationEventsTest {

	/** Writes the guest backup that LoginController reads. */
	private static void writeBackup(String json) throws Exception {
		// BASE_PATH is read by reflection as a static field with get(null), so the file lands
		// where LoginController reads it. mkdirs creates the hidden folder in a fresh sandbox.
		Field basePath = LoginController.class.getDeclaredField("BASE_PATH");
		basePath.setAccessible(true);
		File file = new File(basePath.get(null) + "/.IDLA/.guest.lua");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(json.getBytes("UTF-8"));
		out.close();
	}

	/**
	 * This is the preference file that the application's onCreate saves the install referrer into.
	 * AppActivity.mActivity is static, so a game must be started before this is called.
	 */
	private static SharedPreferences campaign() {
		return AppActivity.mActivity.getSharedPreferences("lobby-google-campaign", 0);
	}

	private static void initLuaConfig() {
		TestSupport.onGl(new Runnable() {
			@Override
			public void run() {
				InitializationEvents.initLuaConfig();
			}
		});
	}

	/**
	 * Reads one key of the android_app_info dictionary that initLuaConfig fills.
	 */
	private static String info(String key) {
		return TestSupport.dict("android_app_info", key);
	}

	@Test
	public void initLuaConfigWritesAppInfo() throws Exception {
		GameActivity activity = TestSupport.startGame();
		String pkg = activity.getPackageName();
		// A fixed four-byte signature makes the expected signature string further down a constant.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(pkg).signatures =
				new Signature[] { new Signature(new byte[] { 1, 2, 3, 4 }) };
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// The GCM id comes from the preference file named after the package plus _gcm_config,
		// under the key gcm_id.
		activity.getSharedPreferences(pkg + "_gcm_config", 0).edit().putString("gcm_id", "gcm-7").commit();
		campaign().edit().putString("referrer", "utm_source=ads").commit();
		// A backup with a non-empty uuid is passed through unchanged as the uuid entry.
		writeBackup("{\"uuid\":\"backup-uuid\"}");

		initLuaConfig();

		assertEquals(activity.getPackageManager().getPackageInfo(pkg, 0).versionName, info("version_name"));
		assertEquals(pkg, info("packages"));
		assertEquals(activity.getFilesDir().toString(), info("files_path"));
		assertEquals(activity.getBasePath() + "/." + pkg, info("rootPath"));
		assertEquals(Locale.getDefault().getLanguage(), info("lang"));
		assertEquals("WIFI", info("netType"));
		assertEquals("12:DA:DA:1F:FF:4D:47:87:AD:E3:33:31:47:20:2C:3B:44:3E:37:6F", info("signature"));
		assertEquals(LoginController.getSSAID(activity), info("ssaid"));
		assertTrue(info("ssaid").matches("[0-9a-f]{32}"));
		// Here gapleUUID only needs to be non-empty; the next test checks that it stays the same
		// across rebuilds.
		assertTrue(info("gapleUUID").length() > 0);
		assertEquals("gcm-7", info("gcm_id"));
		assertEquals("backup-uuid", info("uuid"));
		assertEquals("utm_source=ads", info("referrer"));
	}

	@Test
	public void emptyBackupUuidIsReplacedAndInvalidatedReferrerIsEmpty() throws Exception {
		TestSupport.startGame();
		campaign().edit().putString("referrer", "utm_source=ads").commit();
		// An empty uuid in the backup is not used; the dictionary gets a fresh 32-character
		// lowercase hex value instead.
		writeBackup("{\"uuid\":\"\"}");
		initLuaConfig();
		String gaple = info("gapleUUID");
		assertTrue(info("uuid").matches("[0-9a-f]{32}"));
		assertEquals("utm_source=ads", info("referrer"));

		TestSupport.onGl(new Runnable() {
			@Override
			public void run() {
				// After referrerInvalidated, a rebuilt dictionary reports an empty referrer, even
				// though the campaign preference still held utm_source=ads.
				NormalEvent.getInstance().referrerInvalidated();
			}
		});
		initLuaConfig();
		assertEquals("", info("referrer"));
		assertEquals(gaple, info("gapleUUID"));
	}

	@Test
	public void resourceStorePathsComeFromSysValues() throws Exception {
		TestSupport.startGame();
		// sysSetString is private and static, so it is invoked by reflection with a null receiver.
		// Any failure is rethrown as an AssertionError so that it fails the test from inside the
		// runnable.
		final Method sysSetString = AppActivity.class.getDeclaredMethod("sysSetString", String.class, String.class);
		sysSetString.setAccessible(true);
		TestSupport.onGl(new Runnable() {
			@Override
			public void run() {
				try {
					sysSetString.invoke(null, "storage_images", "/data/images");
					sysSetString.invoke(null, "storage_audio", "");
					sysSetString.invoke(null, "storage_update", "/data/update");
				} catch (Exception e) {
					throw new AssertionError(e);
				}
				InitializationEvents.getInstance().setAppResourceStorePath();
			}
		});
		// A non-empty value gets a trailing slash (/data/images becomes /data/images/). An empty
		// value stays empty instead of turning into a lone slash.
		assertEquals("/data/images/", InitializationEvents.getInstance().getmImagePath());
		assertEquals("", InitializationEvents.getInstance().getmAudioPath());
		assertEquals("/data/update/", InitializationEvents.getInstance().getmUpdatePath());
	}

	@Test
	public void installReferrerIsStoredOnceAtApplicationStart() {
		// onCreate is called directly on the existing application to simulate three launches, each
		// with a different referrer property.
		LanveriaApplication app = (LanveriaApplication) RuntimeEnvironment.getApplication();
		SharedPreferences prefs = app.getSharedPreferences("lobby-google-campaign", 0);
		try {
			prefs.edit().clear().commit();
			// In this build InstallReferrerClient takes the referrer from a system property, so
			// clearing the property means no referrer is available.
			System.clearProperty(InstallReferrerClient.REFERRER_PROPERTY);
			app.onCreate();
			TestSupport.idleMain();
			assertEquals("", prefs.getString("referrer", ""));

			System.setProperty(InstallReferrerClient.REFERRER_PROPERTY, "utm_source=first");
			app.onCreate();
			TestSupport.idleMain();
			assertEquals("utm_source=first", prefs.getString("referrer", ""));

			// A later launch keeps the first saved value: utm_source=first stays and
			// utm_source=second is dropped.
			System.setProperty(InstallReferrerClient.REFERRER_PROPERTY, "utm_source=second");
			app.onCreate();
			TestSupport.idleMain();
			assertEquals("utm_source=first", prefs.getString("referrer", ""));
		} finally {
			// The property is cleared in finally so it cannot leak into other tests that run in
			// the same JVM.
			System.clearProperty(InstallReferrerClient.REFERRER_PROPERTY);
		}
		TestSupport.startGame();
		initLuaConfig();
		assertEquals("utm_source=first", info("referrer"));
	}

	@Test
	public void advertisingIdIsStoredAtActivityStart() {
		final String id = "gaid-" + UUID.randomUUID();
		// A random id ensures that a value left over from an earlier run cannot satisfy the wait.
		System.setProperty(AdvertisingIdClient.ID_PROPERTY, id);
		try {
			TestSupport.startGame();
			// The gaid entry appears some time after start, so the test polls with waitFor instead
			// of asserting at once.
			TestSupport.waitFor(() -> id.equals(info("gaid")));
		} finally {
			System.clearProperty(AdvertisingIdClient.ID_PROPERTY);
		}
	}
}
