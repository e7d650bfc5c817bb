// Stand-in for the Play Billing library's QueryPurchasesParams (com.android.billingclient:billing).
package com.android.billingclient.api;

public class QueryPurchasesParams {

	private final String productType;

	private QueryPurchasesParams(String productType) {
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

		public QueryPurchasesParams build() {
			return new QueryPurchasesParams(productType);
		}
	}
}
