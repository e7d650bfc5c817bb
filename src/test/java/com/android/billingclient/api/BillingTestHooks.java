package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/** Test-side reach into the Play Billing stand-in: only tests may pay, or make the store fail. */
public final class BillingTestHooks {

	private BillingTestHooks() {
	}

	/** While true, a launched purchase is paid and owned. */
	public static void setPaying(boolean paying) {
		BillingClient.paying = paying;
	}

	/** The next count consumes answer SERVICE_UNAVAILABLE. */
	public static void failConsumes(int count) {
		BillingClient.unavailableConsumes = count;
	}

	public static int failuresLeft() {
		return BillingClient.unavailableConsumes;
	}

	public static List<String> ownedTokens() {
		List<String> tokens = new ArrayList<String>();
		for (Purchase purchase : BillingClient.owned) {
			tokens.add(purchase.getPurchaseToken());
		}
		return tokens;
	}

	public static void reset() {
		BillingClient.paying = false;
		BillingClient.unavailableConsumes = 0;
		BillingClient.owned.clear();
		BillingClient.history.clear();
	}
}
