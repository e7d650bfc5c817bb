// Stand-in for the Play Billing library's PurchaseHistoryRecord (com.android.billingclient:billing): a purchase the
// stand-in store recorded, owned or consumed.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseHistoryRecord {

	private final String originalJson;
	private final String signature;
	private final JSONObject json;

	PurchaseHistoryRecord(String originalJson, String signature) throws JSONException {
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

	public long getPurchaseTime() {
		return json.optLong("purchaseTime");
	}

	public String getPurchaseToken() {
		return json.optString("purchaseToken");
	}

	public List<String> getProducts() {
		return Collections.singletonList(json.optString("productId"));
	}

	public String getDeveloperPayload() {
		return json.optString("developerPayload");
	}

	public int getQuantity() {
		return json.optInt("quantity", 1);
	}
}
