// Stand-in for the Play Billing library's BillingFlowParams (com.android.billingclient:billing).
package com.android.billingclient.api;

import java.util.List;

public class BillingFlowParams {

	private final List<ProductDetailsParams> productDetailsParamsList;
	private final String obfuscatedAccountId;
	private final String obfuscatedProfileId;

	private BillingFlowParams(Builder builder) {
		productDetailsParamsList = builder.productDetailsParamsList;
		obfuscatedAccountId = builder.obfuscatedAccountId;
		obfuscatedProfileId = builder.obfuscatedProfileId;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	/** The product of the first entry, or null. */
	ProductDetails getProductDetails() {
		return productDetailsParamsList == null || productDetailsParamsList.isEmpty() ? null
				: productDetailsParamsList.get(0).productDetails;
	}

	String getObfuscatedAccountId() {
		return obfuscatedAccountId;
	}

	String getObfuscatedProfileId() {
		return obfuscatedProfileId;
	}

	public static final class Builder {
		private List<ProductDetailsParams> productDetailsParamsList;
		private String obfuscatedAccountId;
		private String obfuscatedProfileId;

		public Builder setProductDetailsParamsList(List<ProductDetailsParams> productDetailsParamsList) {
			this.productDetailsParamsList = productDetailsParamsList;
			return this;
		}

		public Builder setObfuscatedAccountId(String obfuscatedAccountId) {
			this.obfuscatedAccountId = obfuscatedAccountId;
			return this;
		}

		public Builder setObfuscatedProfileId(String obfuscatedProfileId) {
			this.obfuscatedProfileId = obfuscatedProfileId;
			return this;
		}

		public BillingFlowParams build() {
			return new BillingFlowParams(this);
		}
	}

	public static class ProductDetailsParams {

		private final ProductDetails productDetails;

		private ProductDetailsParams(ProductDetails productDetails) {
			this.productDetails = productDetails;
		}

		public static Builder newBuilder() {
			return new Builder();
		}

		public static final class Builder {
			private ProductDetails productDetails;

			public Builder setProductDetails(ProductDetails productDetails) {
				this.productDetails = productDetails;
				return this;
			}

			/**
			 * One-time products have no offers to choose from.
			 */
			public Builder setOfferToken(String offerToken) {
				// This stub drops the offer token; in the Play Billing library the builder keeps
				// it and sends it with the purchase flow.
				return this;
			}

			public ProductDetailsParams build() {
				return new ProductDetailsParams(productDetails);
			}
		}
	}
}
