// Stand-in for the Play Billing library's QueryPurchaseHistoryParams (com.android.billingclient:billing).
package com.android.billingclient.api;

public class QueryPurchaseHistoryParams {

	public static Builder newBuilder() {
		return new Builder();
	}

	public static final class Builder {
		public Builder setProductType(String productType) {
			return this;
		}

		public QueryPurchaseHistoryParams build() {
			return new QueryPurchaseHistoryParams();
		}
	}
}
