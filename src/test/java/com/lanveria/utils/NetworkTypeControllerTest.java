/*
 * Checks that a connectivity broadcast makes the game report the new network type to Lua only
 * while the activity is started. A change that arrives while the activity is stopped goes
 * unreported, and reporting works again after restart and resume.
 */
package com.lanveria.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanveria.TestSupport;
import com.lanveria.capsasusun.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkTypeControllerTest {

	/** Switches the active network and broadcasts the change, as the system does. */
	private static void changeTo(GameActivity activity, int type) {
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
		// The old getNetWorkState record is cleared before the broadcast, so a status of -99
		// afterwards means nothing was reported.
		TestSupport.clearLua("getNetWorkState");
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		TestSupport.idleMain();
	}

	@Test
	public void connectivityChangeReachesLuaWhileTheActivityIsStarted() {
		TestSupport.grantPermissions();
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
		TestSupport.idleMain();
		GameActivity activity = controller.get();

		changeTo(activity, ConnectivityManager.TYPE_WIFI);
		TestSupport.waitFor(() -> TestSupport.luaStatus("getNetWorkState") == NetUtil.NETWORK_WIFI);

		controller.pause().stop();
		changeTo(activity, ConnectivityManager.TYPE_MOBILE);
		// While the activity is stopped, the MOBILE change is not reported and the status stays at
		// -99.
		assertEquals(-99, TestSupport.luaStatus("getNetWorkState"));

		controller.restart().resume();
		// The same MOBILE change is broadcast again after resume, and this time it reaches Lua.
		changeTo(activity, ConnectivityManager.TYPE_MOBILE);
		TestSupport.waitFor(() -> TestSupport.luaStatus("getNetWorkState") == NetUtil.NETWORK_MOBILE);
	}
}
