/*
 * Checks the analytics side of a failed payment. A broken pay call must log a purchase_cancel app
 * event that carries the status codes and error message of the failure.
 */
package com.lanveria.analytics;

import static org.junit.Assert.assertEquals;

import com.facebook.appevents.AppEventsLogger;
import com.lanveria.TestSupport;
import com.lanveria.platform.interactive.PayEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdAnalyticsControllerTest {

	@Test
	public void payFailureRecordsPurchaseCancelWithStatuses() {
		TestSupport.startGame();
		// The param has no closing brace, so it is not a complete JSON object, and callPay has to
		// take its failure path.
		TestSupport.setParam("callPay", "{\"pMode\":\"12\"");
		// Only events logged after this index belong to this call, which is why the event is later
		// read at index before.
		final int before = AppEventsLogger.EVENTS.size();
		TestSupport.onGl(new Runnable() {
			@Override
			public void run() {
				PayEvent.getInstance().callPay("callPay");
			}
		});
		TestSupport.waitFor(() -> AppEventsLogger.EVENTS.size() > before);
		AppEventsLogger.Event event = AppEventsLogger.EVENTS.get(before);
		assertEquals("purchase_cancel", event.name);
		assertEquals("20100", event.params.getString("MainStatus"));
		assertEquals("-2", event.params.getString("SubStatus"));
		assertEquals("支付参数异常", event.params.getString("ErrorMsg"));
	}
}
