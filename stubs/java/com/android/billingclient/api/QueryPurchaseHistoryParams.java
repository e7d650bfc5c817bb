// Stand-in for the Play Billing library's QueryPurchaseHistoryParams (com.android.billingclient:billing).
package com.android.billingclient.api;

public class QueryPurchaseHistoryParams {

	private final String productType;

	private QueryPurchaseHistoryParams(String productType) {
		this.productType = productType;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	String getProductType() {
		return productType;
	}

	public static final class Builder {
		private String productType;

		public Builder setProductType(String productType) {
			this.productType = productType;
			return this;
		}

		public QueryPurchaseHistoryParams build() {
			return new QueryPurchaseHistoryParams(productType);
		}
	}
}
