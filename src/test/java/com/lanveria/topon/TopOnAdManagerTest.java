package com.lanveria.topon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.anythink.banner.api.ATBannerView;
import com.lanveria.TestSupport;
import com.lanveria.capsasusun.GameActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TopOnAdManagerTest {

	@Test
	public void bannerIsPlacedOnceAtItsSizeAndHideReloadsIt() {
		GameActivity activity = TestSupport.startGame();
		FrameLayout container = activity.mOtherFrameLayout;
		activity.adManager.showBannerAd(600, 90, 1);
		activity.adManager.showBannerAd(300, 50, 2);
		assertEquals(1, container.getChildCount());
		ATBannerView banner = (ATBannerView) container.getChildAt(0);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) banner.getLayoutParams();
		assertEquals(600, params.width);
		assertEquals(90, params.height);
		assertEquals(Gravity.CENTER_HORIZONTAL, params.gravity);
		assertEquals(View.VISIBLE, banner.getVisibility());
		TestSupport.idleMain();
		assertEquals(1, banner.getChildCount());

		activity.adManager.hideBannerAd();
		assertEquals(View.GONE, banner.getVisibility());
		assertEquals(0, banner.getChildCount());
		// The closed banner leaves; the next show places a fresh, loaded one at its own size.
		assertEquals(0, container.getChildCount());
		TestSupport.idleMain();
		activity.adManager.showBannerAd(300, 50, 2);
		ATBannerView fresh = (ATBannerView) container.getChildAt(0);
		assertNotSame(banner, fresh);
		assertEquals(300, fresh.getLayoutParams().width);
		assertEquals(1, fresh.getChildCount());
	}

	@Test
	public void rewardedVideoReachesLua() throws Exception {
		TestSupport.grantPermissions();
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
		TestSupport.idleMain();
		final TopOnAdManager ads = controller.get().adManager;
		TestSupport.clearLua("showVideoAd");

		// Not JSON: nothing is sent.
		ads.showVideoAd("scene 1");
		assertEquals(-99, TestSupport.luaStatus("showVideoAd"));

		// The second call finds no ad ready (the first used it or started its load): -2 with its own param.
		ads.showVideoAd("{\"scene\":1,\"id\":\"a\"}");
		ads.showVideoAd("{\"scene\":1,\"id\":\"b\"}");
		assertEquals(-2, TestSupport.luaStatus("showVideoAd"));
		assertEquals("{\"scene\":1,\"id\":\"b\"}", TestSupport.luaResult("showVideoAd"));
		TestSupport.idleMain();

		// A ready ad plays for the scene's scenario; start, end and finish are reported.
		TestSupport.clearLua("showVideoAd");
		ShadowLog.clear();
		ads.showVideoAd("{\"scene\":2,\"id\":\"c\"}");
		assertTrue(ShadowLog.getLogsForTag("ATRewardVideoAd").get(0).msg.endsWith("for YOUR_TOPON_SCENARIO_ID_2"));
		List<String> events = playUntil(-1);
		assertEquals("[video_play_start 2, video_play_end 2, video_play_finish 2]", events.toString());
		assertEquals(0, TestSupport.luaStatus("showVideoAd"));
		assertEquals("{\"scene\":2,\"id\":\"c\"}", TestSupport.luaResult("showVideoAd"));

		// A reward earned while the game was in the background is reported on resume.
		TestSupport.clearLua("showVideoAd");
		ads.showVideoAd("{\"scene\":0,\"id\":\"d\"}");
		playUntil(3);
		assertEquals(-99, TestSupport.luaStatus("showVideoAd"));
		controller.pause().resume();
		assertEquals(0, TestSupport.luaStatus("showVideoAd"));
		assertEquals("{\"scene\":0,\"id\":\"d\"}", TestSupport.luaResult("showVideoAd"));
		TestSupport.idleMain();

		// No scene: the ready ad still plays and reports.
		TestSupport.clearLua("showVideoAd");
		ads.showVideoAd("{\"id\":\"e\"}");
		playUntil(-1);
		assertEquals(0, TestSupport.luaStatus("showVideoAd"));
	}

	/** Runs main-thread tasks one at a time (at most the given number, or until idle), collecting the ad events Lua got. */
	private static List<String> playUntil(int tasks) throws Exception {
		List<String> events = new ArrayList<String>();
		for (int i = 0; i != tasks && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			TestSupport.clearLua("adsEventsReport");
			shadowOf(Looper.getMainLooper()).runOneTask();
			String event = TestSupport.luaResult("adsEventsReport");
			if (event != null && !event.isEmpty()) {
				JSONObject json = new JSONObject(event);
				events.add(json.getString("eventName") + " " + json.getInt("scene"));
			}
		}
		return events;
	}
}
