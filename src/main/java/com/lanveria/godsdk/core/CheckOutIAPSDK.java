/*
 * Connects a BillingClient to the SDK's IAP plugin protocol. pay launches the purchase screen for
 * a product found among the details cached by loadProductList, and pay outcomes reach the
 * IAPListener through onPayFailed or onPaySuccess. The special methods loadProductList,
 * consumePurchaseWithToken, queryPurchases and queryPurchaseHistoryAsync tag the caller's map with
 * methodName and check the client and connection flag. They then call an async billing API, write
 * results back into the same map, and report through responseSpecialMethod to the
 * SpecialMethodListener. setBillingClient and updateConnectedState(true) must run before the
 * special methods, and loadProductList must succeed before pay can find a product.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.IAPListener;
import com.lanveria.godsdk.callback.SpecialMethodListener;
import com.lanveria.godsdk.protocol.IAPPluginProtocol;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps one BillingClient, a connection flag, two listeners, the cached product details and a
 * consume retry counter as instance state shared by every call on this object.
 */
public class CheckOutIAPSDK implements IAPPluginProtocol {

    /**
     * Pay-mode value returned by getPmode and passed with every pay success or failure callback,
     * so listeners see the same value the protocol reports.
     */
    private static final String P_MODE = "12";

    /**
     * One counter for the whole instance, reset to 4 after a successful consume, after
     * ITEM_NOT_OWNED and after retries run out.
     */
    private int mRetryConsumeLimit = 4;
    /**
     * Set by pay or setIAPListenerBeforePay only while still null, so the first non-null listener
     * stays for the object's life.
     */
    private IAPListener mPayListener;
    /**
     * Set by whichever special method first arrives with this field null; later listeners are
     * ignored and every special method result goes to this one.
     */
    private SpecialMethodListener mSpecialMethodListener;
    /**
     * Supplied from outside through setBillingClient; this class only uses the client and never
     * builds or connects it.
     */
    private BillingClient mBillingClient;
    /**
     * Mirrors the state reported through updateConnectedState; each special method requires it
     * true, while pay only checks that the client is non-null.
     */
    private boolean mIsConnected;
    /**
     * Cache of the last successful product details query; pay looks products up here, so it is
     * empty until loadProductList succeeds, and each successful load replaces it wholesale.
     */
    private List<ProductDetails> mProductDetailsList = new ArrayList<>();

    @Override
    public void pay(Activity activity, String params, IAPListener iapListener) {
        // 请注意，您必须传入一个 Activity 引用。否则，您无法从支付界面返回应用
        if (mPayListener == null) {
            // A different listener passed to a later pay call is ignored, and results still go to
            // the one stored first.
            mPayListener = iapListener;
        }
        try {
            // Example params: {"productId":"p1","orderId":"o1","uid":"u1"}. getString throws
            // JSONException when productId or orderId is missing, which lands in the catch and
            // reports failure 20103/20103.
            JSONObject object = new JSONObject(params);
            /**
             * 采用JSON格式传入参数
             * 商品ID（productId）
             * 订单号（orderId）
             * uid 玩家Id 等
             * 当有其他参数时需要添加进去
             */
            String productId = object.getString("productId");

            GodSDK.getInstance().getDebugger().d("CheckOutIAPSDK pay productId : " + productId);

            // 获取orderId参数
            String orderId = object.getString("orderId");
            // 获取uid参数
            String uid = object.optString("uid");
            // uid and selectedOfferToken are optional; optString yields an empty string when
            // either key is absent, and that empty value is what the builders receive.
            String selectedOfferToken = object.optString("selectedOfferToken","");

            // 遍历查询可用商品列表
            ProductDetails target = null;
            // Linear scan with no break, so if the cache held the same id twice the last match
            // wins; with no match target stays null, which is why the product must have been
            // loaded first.
            for (ProductDetails pd : mProductDetailsList) {
                if (productId.equals(pd.getProductId())) {
                    target = pd;
                }
            }

            // 声明一个商品列表
            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                    new ArrayList<>();
            // 添加当前要购买的商品
            productDetailsParamsList.add(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(target)
                            .setOfferToken(selectedOfferToken)
                            .build()
            );

            // 构造拉起支付界面的请求参数
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    // 商品列表
                    .setProductDetailsParamsList(productDetailsParamsList)
                    // 混淆账号ID（uid参数）
                    .setObfuscatedAccountId(uid)
                    // 混淆配置文件ID（orderId参数）
                    .setObfuscatedProfileId(orderId)
                    .build();

            // Only the client reference is checked here, not mIsConnected; a non-OK code from
            // launchBillingFlow becomes a pay failure carrying that billing code as the sub
            // status.
            if (mBillingClient != null) {
                // 调起支付
                BillingResult billingResult =
                        mBillingClient.launchBillingFlow(activity, billingFlowParams);
                int responseCode = billingResult.getResponseCode();
                String debugMessage = billingResult.getDebugMessage();
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    GodSDK.getInstance().getDebugger().d("CheckOutIAPSDK BillingClient 成功调起支付界面," + debugMessage);
                } else {
                    // 因BillingClient 调起支付界面失败, 设置为购买失败
                    onPayFailed(20100, responseCode,
                            "BillingClient 调起支付界面失败 : " + responseCode + ", msg: " + debugMessage);
                }
            } else {
                // 因BillingClient为null 而无法调起支付界面, 设置为购买失败
                onPayFailed(20100, 20103, "BillingClient is null !!!");
            }
        } catch (JSONException e) {
            GodSDK.getInstance().getDebugger().e("CheckOutIAPSDK params error: " + e);
            // Parsing errors are logged and reported with the exception text as the message.
            onPayFailed(20103, 20103, e.toString());
        }
    }

    /**
     * 加载商品列表
     *
     * @param params          方法钩子调用传入的参数Map
     * @param specialMethodListener 方法调用结果监听器
     */
    public void loadProductList(Map<String, Object> params, SpecialMethodListener specialMethodListener) {
        GodSDK.getInstance().getDebugger().d("call specialMethod loadProductList..");
        if (mSpecialMethodListener == null) {
            mSpecialMethodListener = specialMethodListener;
        }
        // A null map returns with only a log line, since there is no map to hand back to the
        // listener.
        if (params == null) {
            GodSDK.getInstance().getDebugger().e("do specialMethod loadProductList Fail,the params map is null");
            return;
        }

        // The methodName tag lets the shared listener tell which special method a result answers;
        // the caller's map must therefore accept put.
        params.put("methodName", "loadProductList");

        // The cast requires a String value under productIdList; any other type throws
        // ClassCastException.
        String productIdStr = (String) params.get("productIdList");
        if (productIdStr == null) {
            GodSDK.getInstance().getDebugger().e("do specialMethod loadProductList Fail,the params is error");
            responseSpecialMethod(30100, 30100,
                    "do specialMethod loadProductList Fail,the params is error", params);
            return;
        }

        // Example: "gem_small,gem_big" gives two ids; split does not trim, so "a, b" yields " b"
        // with a leading space, and an empty string yields one empty id.
        String[] productIdArray = productIdStr.split(",");
        List<String> productIdList = Arrays.asList(productIdArray);

        // startLoad repeats this same client and connection check and failure report before it
        // issues the query.
        if (mBillingClient != null && mIsConnected) {
            startLoad(productIdList, params);
        } else {
            String errorMsg = "call specialMethod loadProductList failed "
                    + ": BillingClient is null or service unConnected !";
            GodSDK.getInstance().getDebugger().e(errorMsg);
            responseSpecialMethod(30100, 30100, errorMsg, params);
        }
    }

    private void startLoad(List<String> productIdList, Map<String, Object> params) {

        // Every id is queried as a one-time (INAPP) product, whatever type the product actually
        // has.
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (String id : productIdList) {
            productList.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(id)
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build()
            );
        }

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        if (mBillingClient != null && mIsConnected) {
            // The answer arrives later through the listener; params is captured and is filled in
            // and reported from processLoadedResult.
            mBillingClient.queryProductDetailsAsync(
                    queryProductDetailsParams,
                    new ProductDetailsResponseListener() {
                        // 查询完成的监听回调
                        @Override
                        public void onProductDetailsResponse(
                                BillingResult billingResult,
                                List<ProductDetails> productDetailsList) {

                            processLoadedResult(billingResult, productDetailsList, params);
                        }
                    }
            );
        } else {
            String errorMsg = "call specialMethod loadProductList failed "
                    + ": BillingClient is null or service unConnected !";
            GodSDK.getInstance().getDebugger().e(errorMsg);
            responseSpecialMethod(30100, 30100, errorMsg, params);
        }
    }

    private void processLoadedResult(BillingResult result,
                                     List<ProductDetails> productDetailsList,
                                     Map<String, Object> params) {
        // A null result returns after a warning without notifying the listener.
        if (result == null) {
            GodSDK.getInstance().getDebugger().w("queryProductDetailsAsync finished , result is null !");
            return;
        }

        GodSDK.getInstance().getDebugger().d("queryProductDetailsAsync finished ...");

        int responseCode = result.getResponseCode();
        String debugMessage = result.getDebugMessage();
        // 成功，更新商品的可用列表
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            if (productDetailsList != null) {
                // Replacing the cache here is what makes the queried products findable by pay.
                mProductDetailsList = productDetailsList;
                try {
                    List<JSONObject> productList = new ArrayList<>();
                    // 映射商品信息到jsonObject对象
                    for (ProductDetails productDetail : productDetailsList) {
                        JSONObject productDetailsJson = new JSONObject();
                        //商品ID
                        productDetailsJson.put("productId", productDetail.getProductId());
                        //商品类型
                        productDetailsJson.put("productType", productDetail.getProductType());
                        //商品描述
                        productDetailsJson.put("description", productDetail.getDescription());
                        //商品名称
                        productDetailsJson.put("name", productDetail.getName());
                        // Price fields come from the one-time offer details; priceAmountMicros is
                        // the price times one million, so 0.99 arrives as 990000.
                        JSONObject oneTimePurchaseOfferDetailsJsonObject = new JSONObject();
                        // 商品一次性购买的属性
                        ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails
                                = productDetail.getOneTimePurchaseOfferDetails();
                        oneTimePurchaseOfferDetailsJsonObject.put("formattedPrice",
                                oneTimePurchaseOfferDetails.getFormattedPrice());
                        oneTimePurchaseOfferDetailsJsonObject.put("priceAmountMicros",
                                oneTimePurchaseOfferDetails.getPriceAmountMicros());
                        oneTimePurchaseOfferDetailsJsonObject.put("priceCurrencyCode",
                                oneTimePurchaseOfferDetails.getPriceCurrencyCode());
                        productDetailsJson.put("oneTimePurchaseOfferDetails", oneTimePurchaseOfferDetailsJsonObject);
                        productDetailsJson.put("subscriptionOfferDetails", productDetail.getSubscriptionOfferDetails());
                        productDetailsJson.put("title", productDetail.getTitle());
                        productList.add(productDetailsJson);
                    }
                    // The list goes into params as a List of JSONObject, not a string, and is
                    // reported with main status 30000 and the billing response code as sub status.
                    params.put("productDetailsList", productList);

                    responseSpecialMethod(30000, responseCode, "call specialMethod loadProductList callback Success.", params);
                } catch (Exception e) {
                    GodSDK.getInstance().getDebugger().e("processQueryResult JsonException: e -> " + e.getMessage());
                }
            } else {
                // A null list with an OK code is only logged, and the cache keeps its previous
                // contents.
                GodSDK.getInstance().getDebugger().w("processQueryResult productDetailsList"
                        + " not found -> " + productDetailsList);
            }
        } else {
            GodSDK.getInstance().getDebugger().e("call specialMethod loadProductList callback Failed."
                    + "查询失败" + "," + "错误码: " + responseCode + ",错误信息: " + debugMessage);
            // A non-OK query reports failure with the billing response code as sub status and
            // leaves the cached list unchanged.
            responseSpecialMethod(30100, responseCode,
                    "call specialMethod loadProductList callback Failed." + "错误信息: " + debugMessage, params);
        }
    }

    /**
     * 确认交易，请确保调用该方法的商品类型为消耗性商品
     *
     * @param params          方法钩子调用传入的参数Map
     * @param specialMethodListener 方法调用结果监听器
     */
    public void consumePurchaseWithToken(Map<String, Object> params, SpecialMethodListener specialMethodListener) {
        GodSDK.getInstance().getDebugger().d("call specialMethod consumePurchaseWithToken ...");
        if (mSpecialMethodListener == null) {
            mSpecialMethodListener = specialMethodListener;
        }
        if (params == null) {
            GodSDK.getInstance().getDebugger().e("call specialMethod consumePurchaseWithToken" + " failed, params map is null");
            return;
        }

        params.put("methodName", "consumePurchaseWithToken");

        String purchaseToken = (String) params.get("purchaseToken");
        // TextUtils.isEmpty rejects both a null and an empty token.
        if (TextUtils.isEmpty(purchaseToken)) {
            String errorMsg = "call specialMethod consumePurchaseWithToken" + " failed:purchaseToken is empty !";
            GodSDK.getInstance().getDebugger().d(errorMsg);
            responseSpecialMethod(30100, 30100, errorMsg,params);
            return;
        }

        if (mBillingClient != null && mIsConnected) {
            startConsume(purchaseToken, params);
        } else {
            String errorMsg = "call specialMethod consumePurchaseWithToken"
                    + " failed:BillingClient is null or service unConnected !";
            GodSDK.getInstance().getDebugger().d(errorMsg);
            responseSpecialMethod(30100, 30100, errorMsg,params);
        }
    }

    /**
     * Called first from consumePurchaseWithToken and again from its own callback for each retry,
     * so it re-checks the client and connection on every attempt.
     */
    private void startConsume(String purchaseToken, Map<String, Object> params) {
        if (mBillingClient != null && mIsConnected) {
            // 构造请求参数
            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchaseToken)
                    .build();

            mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {

                @Override
                public void onConsumeResponse(BillingResult billingResult,
                                              String purchaseToken) {

                    int responseCode = billingResult.getResponseCode();
                    String debugMessage = billingResult.getDebugMessage();
                    if (responseCode == BillingClient.BillingResponseCode.OK) {
                        // Success resets the counter so the next consume starts with a full set of
                        // retries; the token echoed by the library is written back into params.
                        mRetryConsumeLimit = 4;
                        params.put("purchaseToken", purchaseToken);
                        responseSpecialMethod(30000, responseCode, "call specialMethod consumePurchaseWithToken successful", params);
                    } else if (responseCode == BillingClient.BillingResponseCode.ITEM_NOT_OWNED) {
                        mRetryConsumeLimit = 4;
                        GodSDK.getInstance().getDebugger().e("call specialMethod consumePurchaseWithToken callback Failed."
                                + "确认交易失败" + "," + "令牌为: " + purchaseToken + " 的交易已经被确认无需再次确认" + "," + "错误码: " + responseCode + ",错误信息: " + debugMessage);
                        responseSpecialMethod(30100, responseCode, "call specialMethod consumePurchaseWithToken callback Failed."
                                + "确认交易失败" + "," + "错误码: " + responseCode + ",错误信息 : " + debugMessage, params);
                    } else {
                        // Post-decrement trace from 4: checks 4, 3, 2 and 1 pass, giving four
                        // retries after the first attempt; the fifth failure checks 0, fails, and
                        // leaves the counter at -1 until the reset below.
                        if (mRetryConsumeLimit-- > 0) {
                            GodSDK.getInstance().getDebugger().e("call specialMethod consumePurchaseWithToken callback Failed."
                                    + "确认交易失败,尝试重新确认" + "," + "错误码: " + responseCode + ",错误信息: " + debugMessage);
                            // The retry reuses the same params map and token, and its outcome
                            // arrives through a new listener; only the final outcome reaches
                            // responseSpecialMethod.
                            startConsume(purchaseToken, params);
                        } else {
                            {
                                // Resetting before reporting gives the next consume call its four
                                // retries again.
                                mRetryConsumeLimit = 4;
                                GodSDK.getInstance().getDebugger().e("call specialMethod consumePurchaseWithToken callback Failed."
                                        + "确认交易次数超过限制!");
                                responseSpecialMethod(30100, responseCode,
                                        "call specialMethod consumePurchaseWithToken callback Failed."
                                                + "确认交易次数超过限制!", params);
                            }
                        }
                    }
                }
            });
        } else {
            String errorMsg = "call specialMethod consumePurchaseWithToken"
                    + " failed, BillingClient is null or service unConnected !";
            GodSDK.getInstance().getDebugger().e(errorMsg);
            responseSpecialMethod(30100, 30100, errorMsg + " ",params);
        }
    }

    /**
     * 查询玩家未确认的交易
     *
     * @param params          方法钩子调用传入的参数Map
     * @param specialMethodListener 方法调用结果监听器
     */
    public void queryPurchases(Map<String, Object> params, SpecialMethodListener specialMethodListener) {
        GodSDK.getInstance().getDebugger().d("call specialMethod queryPurchases..");
        if (mSpecialMethodListener == null) {
            mSpecialMethodListener = specialMethodListener;
        }
        if (params == null) {
            GodSDK.getInstance().getDebugger().e("call specialMethod queryPurchases failed,the params map is null");
            return;
        }

        params.put("methodName", "queryPurchases");

        if (mBillingClient != null && mIsConnected) {
            // startquery dereferences mBillingClient without its own check, so this null and
            // connection check must stay in front of it.
            startquery(params);
        } else {
            String errorMsg = "call specialMethod queryPurchases"
                    + " failed:BillingClient is null or service unConnected !";
            GodSDK.getInstance().getDebugger().e(errorMsg);
            responseSpecialMethod(30100, 30100, errorMsg,params);
        }
    }

    private void startquery(Map<String, Object> params) {
        // Only one-time (INAPP) purchases are requested.
        mBillingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                        // The billing response code is not inspected; a non-null list, even an
                        // empty one, is reported as success 30000/30000, while a null list is only
                        // logged.
                        if (purchases == null) {
                            GodSDK.getInstance().getDebugger().d("call specialMethod queryPurchases: null purchase list ...");
                        } else {
                            GodSDK.getInstance().getDebugger().d("call specialMethod queryPurchases: purchase list ...");

                            // Example: one purchased item gives
                            // {"isQuery":true,"result":[{"signature":...,"originalJson":{...}}]},
                            // which the listener receives as its string form.
                            JSONObject purchasesJsonArray = getPurchasesDetails(purchases,true);

                            params.put("purchasesDetails", purchasesJsonArray.toString());

                            responseSpecialMethod(30000, 30000, "call specialMethod queryPurchases successful", params);
                        }
                    }
                }
        );
    }

    //将交易信息以jsonObject的形式返回
    private JSONObject getPurchasesDetails(List<Purchase> purchases, boolean isQuery) {
        // Builds one object in which isQuery marks where the purchases came from and result holds
        // only purchases in the PURCHASED state; null or pending entries are skipped.
        JSONObject callbackJsonObject = new JSONObject();
        JSONArray callbackJsonArray = new JSONArray();
        try {
            //是否为查询到的交易信息,true是查询到的,false是新支付成功的
            callbackJsonObject.put("isQuery", isQuery);
            for (Purchase purchase : purchases) {
                if (purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    JSONObject purchaseResult = new JSONObject();
                    //签名对
                    purchaseResult.put("signature", purchase.getSignature());
                    //校验详情
                    purchaseResult.put("originalJson", new JSONObject(purchase.getOriginalJson()));
                    // originalJson is parsed into a nested object rather than kept as a string; if
                    // a parse fails, the catch returns the object built so far, which then lacks
                    // the result key.
                    callbackJsonArray.put(purchaseResult);
                }
            }
            callbackJsonObject.put("result", callbackJsonArray);
        } catch (JSONException e) {
            GodSDK.getInstance().getDebugger().d("getPurchasesDetails JSONException: " + e);
        }

        return callbackJsonObject;
    }

    /**
     * 获取指定类型的订单历史记录
     *
     * @param params                方法钩子调用传入的参数Map
     * @param specialMethodListener 方法调用结果监听器
     */
    public void queryPurchaseHistoryAsync(Map<String, Object> params, SpecialMethodListener specialMethodListener) {
        GodSDK.getInstance().getDebugger().d("call specialMethod queryPurchaseHistoryAsync..");
        if (mSpecialMethodListener == null) {
            mSpecialMethodListener = specialMethodListener;
        }
        if (params == null) {
            GodSDK.getInstance().getDebugger().e("call specialMethod queryPurchaseHistoryAsync failed,the params map is null");
            return;
        }

        params.put("methodName", "queryPurchaseHistoryAsync");

        if (mBillingClient != null && mIsConnected) {
            // History is fetched for one-time products only, and each record is copied field by
            // field into a plain map so the listener receives no billing library types.
            mBillingClient.queryPurchaseHistoryAsync(QueryPurchaseHistoryParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                    new PurchaseHistoryResponseListener() {
                        @Override
                        public void onPurchaseHistoryResponse(BillingResult billingResult,  List<PurchaseHistoryRecord> purchasesHistoryList) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                ArrayList<Map<String, Object>> purchaseHistoryRecordList = new ArrayList<>();
                                // An OK response with no records yields an empty list in params,
                                // still reported as success.
                                for (PurchaseHistoryRecord purchaseHistoryRecord : purchasesHistoryList) {

                                    Map<String, Object> purchaseHistoryRecordMap = new HashMap<>();
                                    purchaseHistoryRecordMap.put("originalJson",purchaseHistoryRecord.getOriginalJson());
                                    purchaseHistoryRecordMap.put("purchaseTime",purchaseHistoryRecord.getPurchaseTime());
                                    purchaseHistoryRecordMap.put("signature",purchaseHistoryRecord.getSignature());
                                    purchaseHistoryRecordMap.put("purchaseToken",purchaseHistoryRecord.getPurchaseToken());
                                    purchaseHistoryRecordMap.put("products",purchaseHistoryRecord.getProducts());
                                    purchaseHistoryRecordMap.put("developerPayload",purchaseHistoryRecord.getDeveloperPayload());
                                    purchaseHistoryRecordMap.put("quantity",purchaseHistoryRecord.getQuantity());
                                    purchaseHistoryRecordList.add(purchaseHistoryRecordMap);
                                }
                                params.put("purchaseHistoryRecordList", purchaseHistoryRecordList);
                                responseSpecialMethod(30000, 30000, "call specialMethod queryPurchaseHistoryAsync successful", params);
                            } else {
                                // Both status codes are 30100 here; the billing response code and
                                // debug message travel only inside the text.
                                responseSpecialMethod(30100, 30100,
                                        "call specialMethod queryPurchaseHistoryAsync failed,errorCode: "
                                                + billingResult.getResponseCode() + ",errorMsg: " + billingResult.getDebugMessage(), params);
                            }
                        }
                    });
        }
    }

    /**
     * 在支付前提前传入 IAPListener
     *
     * @param params          方法钩子调用传入的参数Map
     * @param specialMethodListener 方法调用结果监听器
     */
    public void setIAPListenerBeforePay(Map<String, Object> params, SpecialMethodListener specialMethodListener) {
        // The listener travels inside the params map under iapListener and must be an IAPListener;
        // as in pay, it is kept only when none is set yet.
        if (params != null && params.containsKey("iapListener")) {
            IAPListener iapListener = (IAPListener) params.get("iapListener");
            if (mPayListener == null) {
                mPayListener = iapListener;
            }
        } else {
            GodSDK.getInstance().getDebugger().e("call specialMethod setIAPListenerBeforePay failed, params iapListener is null !");
        }
    }

    /**
     * Shared exit for every special method: the status is built inside a runnable handed to
     * GodSDK.runOnMainThread, and main code 30000 selects onCallSuccess while any other value
     * selects onCallFailed, both given the same params map.
     */
    public void responseSpecialMethod(final int mainStatus, final int subStatus, final String msg, final Map<String, Object> params) {

        GodSDK.runOnMainThread(new Runnable() {

            @Override
            public void run() {

                // The listener is read inside the runnable, so one stored after this call but
                // before the runnable runs still gets the result; with none stored the result is
                // dropped.
                if (mSpecialMethodListener == null) {
                    return;
                }

                CallbackStatus status = CallbackStatus.obtain();
                status.setMainStatus(mainStatus);
                status.setSubStatus(subStatus);
                status.setMsg(msg);

                if (mainStatus == 30000) {
                    mSpecialMethodListener.onCallSuccess(status, params);
                } else {
                    mSpecialMethodListener.onCallFailed(status, params);
                }
            }
        });
    }

    /**
     * Reports a completed payment with fixed codes 20000/20000, the given text as message and
     * P_MODE as pay mode, through the main-thread runner.
     */
    public void onPaySuccess(final String callbackResult) {

        GodSDK.runOnMainThread(new Runnable() {

            @Override
            public void run() {

                if (mPayListener == null) {
                    return;
                }

                CallbackStatus status = CallbackStatus.obtain();
                status.setMainStatus(20000);
                status.setSubStatus(20000);
                status.setMsg(callbackResult);

                mPayListener.onPaySuccess(status, P_MODE);
            }
        });
    }

    /**
     * Every pay failure in this class goes through here, with its main and sub codes passed on
     * unchanged.
     */
    public void onPayFailed(final int mainStatus, final int subStatus, final String msg) {

        GodSDK.runOnMainThread(new Runnable() {

            @Override
            public void run() {

                if (mPayListener == null) {
                    return;
                }
                CallbackStatus status = CallbackStatus.obtain();
                status.setMainStatus(mainStatus);
                status.setSubStatus(subStatus);
                status.setMsg(msg);

                mPayListener.onPayFailed(status, P_MODE);
            }
        });
    }

    // 是否需要在使用前进行登录验证
    @Override
    public String isLoginRequired() {
        return null;
    }

    // 支付方式
    @Override
    public String getPmode() {
        // The same constant handed to every pay callback, so protocol queries and callbacks agree.
        return P_MODE;
    }

    // 设置BillingClient 对象
    public void setBillingClient(BillingClient billingClient) {
        // Only the first non-null client is stored; later calls cannot replace it, even with a
        // newly built client.
        if (mBillingClient == null) {
            mBillingClient = billingClient;
        }
    }

    // 设置BillingClient 连接状态
    public void updateConnectedState(boolean isConnected) {
        // Must be set true once the client connects, or every special method reports the
        // unconnected failure; pay does not read this flag.
        mIsConnected = isConnected;
    }
}
