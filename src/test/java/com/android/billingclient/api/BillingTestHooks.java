package com.android.billingclient.api;

import android.content.Context;
import android.util.Base64;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** Test-side reach into the Play Billing stand-in: only tests may pay, or make the store fail. */
public final class BillingTestHooks {

	private BillingTestHooks() {
	}

	/** While true, a launched purchase is paid, signed and owned. */
	public static void setPaying(boolean paying) {
		BillingClient.seller = !paying ? null : new BillingClient.Seller() {
			@Override
			public Purchase sell(Context context, BillingFlowParams params, ProductDetails product) {
				try {
					JSONObject json = new JSONObject();
					String token = UUID.randomUUID().toString();
					json.put("orderId", "GPA." + token.substring(0, 8));
					json.put("packageName", context.getPackageName());
					json.put("productId", product.getProductId());
					json.put("purchaseTime", System.currentTimeMillis());
					json.put("purchaseState", 0);
					json.put("purchaseToken", token);
					json.put("obfuscatedAccountId", params.getObfuscatedAccountId());
					json.put("obfuscatedProfileId", params.getObfuscatedProfileId());
					json.put("quantity", 1);
					String originalJson = json.toString();
					// The store signs the purchase JSON; its SHA-256 digest stands for the signature.
					String signature = Base64.encodeToString(MessageDigest.getInstance("SHA-256")
							.digest(originalJson.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
					return new Purchase(originalJson, signature);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		};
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
		BillingClient.seller = null;
		BillingClient.unavailableConsumes = 0;
		BillingClient.owned.clear();
		BillingClient.history.clear();
	}
}
