/*
 * Checks AnalyticsEvent's ad analytics events and Lua error reports. report stores the Lua
 * parameter, runs reportAdAnalytics on the GL thread, and reads any new entry from the recording
 * AppEventsLogger.EVENTS list, sorting its parameters by key so the text is stable. The error test
 * fills the activity's track list past its limit and reads the crash report that reportLuaError
 * writes under the CrashReport log tag.
 */
package com.lanveria.platform.interactive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.facebook.appevents.AppEventsLogger;
import com.lanveria.TestSupport;
import com.lanveria.capsasusun.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsEventTest {

	/** Runs reportAdAnalytics on the GL thread with the param as Lua sets it; the event it logged, or null. */
	private static String report(String param) {
		TestSupport.setParam("reportAdAnalytics", param);
		// Only events logged by this call count, from index before onward; an unchanged size means
		// nothing was logged.
		int before = AppEventsLogger.EVENTS.size();
		TestSupport.onGl(new Runnable() {
			@Override
			public void run() {
				AnalyticsEvent.getInstance().reportAdAnalytics("reportAdAnalytics");
			}
		});
		if (AppEventsLogger.EVENTS.size() == before) {
			return null;
		}
		AppEventsLogger.Event event = AppEventsLogger.EVENTS.get(before);
		// TreeMap sorts the keys, so "udid" comes before "uid" in the expected text.
		TreeMap<String, Object> params = new TreeMap<String, Object>();
		for (String key : event.params.keySet()) {
			params.put(key, event.params.get(key));
		}
		return event.name + " " + params;
	}

	@Test
	public void adAnalyticsReportEachTypeWithItsParameters() {
		TestSupport.startGame();
		// Types 1 to 10 each give one event name. Type 4 adds the amount and currency, and type 10
		// passes eventName as custom.
		assertEquals("register {udid=d-1, uid=7}", report("{\"type\":1,\"uid\":7,\"udid\":\"d-1\"}"));
		assertEquals("login {uid=7}", report("{\"type\":2,\"uid\":7}"));
		assertEquals("play {uid=7}", report("{\"type\":3,\"uid\":7}"));
		assertEquals("pay {currencyCode=USD, pay_money=1.99, uid=7}",
				report("{\"type\":4,\"uid\":7,\"amount\":1.99,\"unit\":\"USD\"}"));
		assertEquals("recall {uid=7}", report("{\"type\":5,\"uid\":7}"));
		assertEquals("logout {uid=7}", report("{\"type\":6,\"uid\":7}"));
		assertEquals("fb_invite {uid=7}", report("{\"type\":7,\"uid\":7}"));
		assertEquals("fb_share {uid=7}", report("{\"type\":8,\"uid\":7}"));
		assertEquals("fb_mobile_complete_registration {uid=7}", report("{\"type\":9,\"uid\":7}"));
		assertEquals("play_game_count {custom=win_10, uid=7}",
				report("{\"type\":10,\"uid\":7,\"eventName\":\"win_10\"}"));

		// An unknown type, a missing type and text that is not JSON each log nothing.
		assertEquals(null, report("{\"type\":11,\"uid\":7}"));
		assertEquals(null, report("{\"uid\":7}"));
		assertEquals(null, report("not json"));
	}

	@Test
	public void luaErrorGoesWithUserVersionsAndLastFiftyTracks() {
		GameActivity activity = TestSupport.startGame();
		// 52 tracks go into a 50-entry list, so the two oldest, t0 and t1, are dropped and t2 is
		// first.
		for (int i = 0; i < 52; i++) {
			AnalyticsEvent.getInstance().recordTrack("t" + i);
		}
		assertEquals(50, activity.tracks.size());
		assertEquals("t2", activity.tracks.get(0));

		ShadowLog.clear();
		reportLuaError("{\"title\":\"LuaError\",\"summary\":\"bad arg\",\"stack\":\"main.lua:3\",\"versionInfo\":\"1.2\"}");
		// Without a uid, no report is written.
		assertTrue(ShadowLog.getLogsForTag("CrashReport").isEmpty());

		reportLuaError("{\"uid\":\"42\",\"title\":\"LuaError\",\"summary\":\"bad arg\",\"stack\":\"main.lua:3\","
				+ "\"versionInfo\":\"1.2\"}");
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("CrashReport");
		assertEquals(1, logs.size());
		String report = logs.get(0).msg;
		assertEquals(Log.ERROR, logs.get(0).type);
		// The report carries category 6, the uid, versionInfo as versions, and tracks t2 to t51,
		// each after a newline, ending with the title, summary and stack.
		assertTrue(report, report.contains("category 6 user 42 userData {versions=1.2}"));
		StringBuilder tracks = new StringBuilder();
		for (int i = 2; i < 52; i++) {
			tracks.append("\nt").append(i);
		}
		assertTrue(report, report.contains("extra {tracks=" + tracks + "}"));
		assertTrue(report, report.endsWith("LuaError: bad arg\nmain.lua:3"));
	}

	/** Lua calls it on the GL thread; the report is made on the UI thread. */
	private static void reportLuaError(final String json) {
		TestSupport.onGl(new Runnable() {
			@Override
			public void run() {
				AnalyticsEvent.getInstance().reportLuaError(json);
			}
		});
		// Drains the main looper so the report posted to the UI thread is logged before the
		// checks.
		TestSupport.idleMain();
	}
}
