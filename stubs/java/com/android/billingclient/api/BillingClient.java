// Stand-in for the Play Billing library's BillingClient (com.android.billingclient:billing). The Play
// Store is not on these machines: this client is a store of its own that answers unpaid. The
// connection succeeds; product details come from the catalogue file the system property
// "billing.catalogue" names (a JSON array of {"productId", "name", "title", "description",
// "formattedPrice", "priceAmountMicros", "priceCurrencyCode"}); a launched purchase ends as
// USER_CANCELED. Nothing is owned, so queries list none, consume answers ITEM_NOT_OWNED and the
// history is empty. Only test code may set the package-private hooks below. Every answer comes on
// the main thread, as the library's do.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingClient {

	public static final String CATALOGUE_PROPERTY = "billing.catalogue";

	public static final class BillingResponseCode {
		public static final int OK = 0;
		public static final int USER_CANCELED = 1;
		public static final int SERVICE_UNAVAILABLE = 2;
		public static final int DEVELOPER_ERROR = 5;
		public static final int ERROR = 6;
		public static final int ITEM_NOT_OWNED = 8;

		private BillingResponseCode() {
		}
	}

	public static final class ProductType {
		public static final String INAPP = "inapp";

		private ProductType() {
		}
	}

	/** A test's buyer who pays: hands back the paid purchase, which becomes owned. */
	interface Seller {
		Purchase sell(Context context, BillingFlowParams params, ProductDetails product);
	}

	/** Test hook: only a test sets a seller; without one every purchase ends unpaid. */
	static Seller seller;
	/** Test hook: the next this many consumes answer SERVICE_UNAVAILABLE. */
	static int unavailableConsumes;
	/** The account's owned purchases and its purchase history, shared by every client. */
	static final List<Purchase> owned = new ArrayList<Purchase>();
	static final List<PurchaseHistoryRecord> history = new ArrayList<PurchaseHistoryRecord>();

	public static final class Builder {
		private final Context context;
		private PurchasesUpdatedListener listener;

		Builder(Context context) {
			this.context = context;
		}

		public Builder setListener(PurchasesUpdatedListener listener) {
			this.listener = listener;
			return this;
		}

		public Builder enablePendingPurchases() {
			return this;
		}

		public BillingClient build() {
			return new BillingClient(context, listener);
		}
	}

	private final Context context;
	private final PurchasesUpdatedListener listener;
	private final Handler main = new Handler(Looper.getMainLooper());

	private BillingClient(Context context, PurchasesUpdatedListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public static Builder newBuilder(Context context) {
		return new Builder(context);
	}

	private static BillingResult result(int responseCode, String debugMessage) {
		return new BillingResult(responseCode, debugMessage);
	}

	public void startConnection(final BillingClientStateListener stateListener) {
		main.post(new Runnable() {
			@Override
			public void run() {
				stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
			}
		});
	}

	public void queryProductDetailsAsync(final QueryProductDetailsParams params,
			final ProductDetailsResponseListener detailsListener) {
		main.post(new Runnable() {
			@Override
			public void run() {
				List<ProductDetails> found = new ArrayList<ProductDetails>();
				try {
					String path = System.getProperty(CATALOGUE_PROPERTY);
					JSONArray catalogue = new JSONArray(path == null ? "[]"
							: new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
					// Unknown ids are left out, as the store does.
					for (QueryProductDetailsParams.Product product : params.getProductList()) {
						for (int i = 0; i < catalogue.length(); i++) {
							if (catalogue.getJSONObject(i).optString("productId").equals(product.getProductId())) {
								found.add(new ProductDetails(catalogue.getJSONObject(i)));
							}
						}
					}
				} catch (Exception e) {
					detailsListener.onProductDetailsResponse(result(BillingResponseCode.ERROR, "catalogue: " + e), found);
					return;
				}
				detailsListener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), found);
			}
		});
	}

	/**
	 * Opens the (absent) purchase screen: answers OK at once, then the purchase ends through the
	 * PurchasesUpdatedListener.
	 */
	public BillingResult launchBillingFlow(Activity activity, final BillingFlowParams params) {
		final ProductDetails product = params.getProductDetails();
		if (product == null) {
			return result(BillingResponseCode.DEVELOPER_ERROR, "ProductDetails is required");
		}
		main.post(new Runnable() {
			@Override
			public void run() {
				Purchase purchase = seller == null ? null : seller.sell(context, params, product);
				if (purchase == null) {
					listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "purchase not paid"), null);
					return;
				}
				try {
					history.add(new PurchaseHistoryRecord(purchase.getOriginalJson(), purchase.getSignature()));
				} catch (JSONException e) {
					listener.onPurchasesUpdated(result(BillingResponseCode.ERROR, e.toString()), null);
					return;
				}
				owned.add(purchase);
				listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), Collections.singletonList(purchase));
			}
		});
		return result(BillingResponseCode.OK, "");
	}

	public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener purchasesListener) {
		main.post(new Runnable() {
			@Override
			public void run() {
				purchasesListener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), new ArrayList<Purchase>(owned));
			}
		});
	}

	public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener consumeListener) {
		main.post(new Runnable() {
			@Override
			public void run() {
				String token = params.getPurchaseToken();
				int code = BillingResponseCode.ITEM_NOT_OWNED;
				if (unavailableConsumes > 0) {
					unavailableConsumes--;
					code = BillingResponseCode.SERVICE_UNAVAILABLE;
				} else {
					for (Purchase purchase : owned) {
						if (purchase.getPurchaseToken().equals(token)) {
							owned.remove(purchase);
							code = BillingResponseCode.OK;
							break;
						}
					}
				}
				consumeListener.onConsumeResponse(result(code, code == BillingResponseCode.OK ? "" : "not consumed"), token);
			}
		});
	}

	public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params,
			final PurchaseHistoryResponseListener historyListener) {
		main.post(new Runnable() {
			@Override
			public void run() {
				historyListener.onPurchaseHistoryResponse(result(BillingResponseCode.OK, ""),
						new ArrayList<PurchaseHistoryRecord>(history));
			}
		});
	}
}
