/*
 * Sends named game events to Facebook's app events logger. A lazily created shared instance holds
 * one logger, which initAdAnalytics builds from the game activity. Each public method only picks a
 * fixed event name and passes its map to logEvent, which copies every entry into a Bundle and logs
 * it.
 */
package com.lanveria.analytics;

import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.lanveria.made.AppActivity;

import java.util.Map;

/**
 * Reports the game's analytics events (register, login, play, pay...) through Facebook's app
 * events, each with the parameters its caller gives.
 */
public class AdAnalyticsController {

	private static AdAnalyticsController mController;

	private AppEventsLogger mLogger;

	public static AdAnalyticsController getInstance() {
		if (mController == null) {
			mController = new AdAnalyticsController();
		}
		return mController;
	}

	/**
	 * Creates the event logger for the game activity; events sent before this are dropped.
	 */
	public void initAdAnalytics() {
		// Built from AppActivity.mActivity, so that activity must exist first; calling this again
		// replaces the logger.
		mLogger = AppEventsLogger.newLogger(AppActivity.mActivity);
	}

	private void logEvent(String eventName, Map<String, ?> paramMap) {
		if (mLogger == null) {
			return;
		}
		Bundle params = new Bundle();
		for (Map.Entry<String, ?> entry : paramMap.entrySet()) {
			// Values always go in as strings through String.valueOf, so the number 5 arrives as
			// "5" and a null value as "null"; the map itself is iterated directly and must not be
			// null.
			params.putString(entry.getKey(), String.valueOf(entry.getValue()));
		}
		mLogger.logEvent(eventName, params);
	}

	public void registerAnalytics(Map<String, ?> paramMap) {
		logEvent("register", paramMap);
	}

	public void loginAnalytics(Map<String, ?> paramMap) {
		logEvent("login", paramMap);
	}

	public void playAnalytics(Map<String, ?> paramMap) {
		logEvent("play", paramMap);
	}

	public void payAnalytics(Map<String, ?> paramMap) {
		logEvent("pay", paramMap);
	}

	public void reCallAnalytics(Map<String, ?> paramMap) {
		logEvent("recall", paramMap);
	}

	public void logOutAnalytics(Map<String, ?> paramMap) {
		logEvent("logout", paramMap);
	}

	public void fbInviteAnalytics(Map<String, ?> paramMap) {
		logEvent("fb_invite", paramMap);
	}

	public void fbShareAnalytics(Map<String, ?> paramMap) {
		logEvent("fb_share", paramMap);
	}

	public void completeRegistrationAnalytics(Map<String, ?> paramMap) {
		logEvent("fb_mobile_complete_registration", paramMap);
	}

	public void playGameCountAnalytics(Map<String, ?> paramMap) {
		logEvent("play_game_count", paramMap);
	}

	public void purchaseCancel(Map<String, ?> paramMap) {
		logEvent("purchase_cancel", paramMap);
	}
}
