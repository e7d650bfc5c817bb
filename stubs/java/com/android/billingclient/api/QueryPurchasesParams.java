// Stand-in for the Play Billing library's QueryPurchasesParams (com.android.billingclient:billing).
package com.android.billingclient.api;

public class QueryPurchasesParams {

	public static Builder newBuilder() {
		return new Builder();
	}

	public static final class Builder {
		public Builder setProductType(String productType) {
			return this;
		}

		public QueryPurchasesParams build() {
			return new QueryPurchasesParams();
		}
	}
}
