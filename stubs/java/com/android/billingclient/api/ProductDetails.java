// Stand-in for the Play Billing library's ProductDetails (com.android.billingclient:billing): one entry of the stand-in's
// product catalogue (see BillingClient).
package com.android.billingclient.api;

import java.util.List;

import org.json.JSONObject;

public class ProductDetails {

	private final JSONObject product;

	ProductDetails(JSONObject product) {
		this.product = product;
	}

	public String getProductId() {
		return product.optString("productId");
	}

	public String getProductType() {
		return BillingClient.ProductType.INAPP;
	}

	public String getName() {
		return product.optString("name");
	}

	public String getTitle() {
		return product.optString("title");
	}

	public String getDescription() {
		return product.optString("description");
	}

	public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
		return new OneTimePurchaseOfferDetails();
	}

	/** One-time products have no subscription offers. */
	public List<Object> getSubscriptionOfferDetails() {
		return null;
	}

	public final class OneTimePurchaseOfferDetails {

		public String getFormattedPrice() {
			return product.optString("formattedPrice");
		}

		public long getPriceAmountMicros() {
			return product.optLong("priceAmountMicros");
		}

		public String getPriceCurrencyCode() {
			return product.optString("priceCurrencyCode");
		}
	}
}
