// Stand-in for the Play Billing library's Purchase (com.android.billingclient:billing): a completed purchase the
// stand-in store recorded, as its purchase JSON and signature.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

	public static final class PurchaseState {
		public static final int PURCHASED = 1;

		private PurchaseState() {
		}
	}

	private final String originalJson;
	private final String signature;
	private final JSONObject json;

	public Purchase(String originalJson, String signature) throws JSONException {
		this.originalJson = originalJson;
		this.signature = signature;
		this.json = new JSONObject(originalJson);
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}

	/** The stand-in store keeps completed purchases only. */
	public int getPurchaseState() {
		return PurchaseState.PURCHASED;
	}

	String getPurchaseToken() {
		return json.optString("purchaseToken");
	}
}
