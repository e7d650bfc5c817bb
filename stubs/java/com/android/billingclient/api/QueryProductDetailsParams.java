// Stand-in for the Play Billing library's QueryProductDetailsParams (com.android.billingclient:billing).
package com.android.billingclient.api;

import java.util.List;

public class QueryProductDetailsParams {

	private final List<Product> productList;

	private QueryProductDetailsParams(List<Product> productList) {
		this.productList = productList;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	List<Product> getProductList() {
		return productList;
	}

	public static final class Builder {
		private List<Product> productList;

		public Builder setProductList(List<Product> productList) {
			this.productList = productList;
			return this;
		}

		public QueryProductDetailsParams build() {
			return new QueryProductDetailsParams(productList);
		}
	}

	public static class Product {

		private final String productId;

		private Product(String productId) {
			this.productId = productId;
		}

		public static Builder newBuilder() {
			return new Builder();
		}

		String getProductId() {
			return productId;
		}

		public static final class Builder {
			private String productId;

			public Builder setProductId(String productId) {
				this.productId = productId;
				return this;
			}

			/**
			 * Every product of the stand-in's catalogue is one-time (inapp).
			 */
			public Builder setProductType(String productType) {
				return this;
			}

			public Product build() {
				return new Product(productId);
			}
		}
	}
}
