/*
 * Connects the Lua layer to the GodSDK payment SDK. initGodSdk registers listeners, initializes
 * the SDK and sets isGodSupport from the supported payment modes. godPay checks that flag, then
 * asks the SDK for product details through loadProductList. specialMethodListener starts the real
 * payment when the matching product comes back. Purchases reported through onPaySuccess or a
 * queryPurchases call are packed by processPayResults into "originalJson@signature" strings for
 * the googlePayResult Lua event. Failures go to Lua under GodPay, to analytics and to a toast.
 */
package com.lanveria.pay;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lanveria.admobile.util.JSONUtil;
import com.lanveria.analytics.AdAnalyticsController;
import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.IAPListener;
import com.lanveria.godsdk.callback.SDKListener;
import com.lanveria.godsdk.callback.SpecialMethodListener;
import com.lanveria.godsdk.core.GodSDK;
import com.lanveria.godsdk.core.GodSDKIAP;
import com.lanveria.made.AppActivity;
import com.lanveria.platform.interactive.PublicEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GodController {
    private static final String TAG = "GodController";
    private static final String GOD_PAY = "GodPay";
    /**
     * Written only by initGodSdk, so godPay rejects every request until initialization has run and
     * found a payment mode.
     */
    private boolean isGodSupport;
    private static GodController helper;

    public GodController() {
    }

    public static GodController getInstance() {
        if (helper == null) {
            helper = new GodController();
        }
        return helper;
    }

    /**
     * god 支付回调
     */
    protected final IAPListener listener = new IAPListener() {

        @Override
        public void onPayFailed(CallbackStatus status, String pMode) {
            // godPay's parse-failure path passes null here; the placeholder keeps the equals calls
            // below from throwing.
            if (pMode == null) {
                pMode = "未知";
            }
            int mainStatus;
            int subStatus;
            String tips = "payment failed or canceled";
            // Lua receives "pMode,status" before the status remapping below, so a remapped 205
            // cancel still reaches Lua with its original codes.
            PublicEvent.getInstance().callLuaEvent(GOD_PAY, String.format("%s,%s", pMode, status), 0);
            GodSDK.getInstance().getDebugger().i("godpay  支付失败 pmode = " + pMode + status);
            if (pMode.equals("12")) {
                tips = "payment failed, may not installed google play";
            }
            if (status != null) {
                // In mode 205, a message containing UserCanceled is rewritten to 20101/20101
                // before the codes are sent to analytics.
                if (pMode.equals("205")) {
                    if (status.getMsg() != null && (status.getMsg().contains("UserCanceled"))) {
                        status.setMainStatus(20101);
                        status.setSubStatus(20101);
                    }
                }
                mainStatus = status.getMainStatus();
                subStatus = status.getSubStatus();

                // In mode 12, sub-status 7 starts a purchase query; any purchases found later
                // reach Lua as googlePayResult through specialMethodListener.
                if (pMode.equals("12") && subStatus == 7) {
                    queryPurchases();
                    tips = "payment failed, please try again later";
                }
                Map<String, String> map = new HashMap<String, String>();
                map.put("MainStatus", String.valueOf(mainStatus));
                map.put("SubStatus", String.valueOf(subStatus));
                map.put("ErrorMsg", status.getMsg() == null ? "" : status.getMsg());
                // Analytics is skipped when status is null, but the toast below is shown in every
                // failure case.
                AdAnalyticsController.getInstance().purchaseCancel(map);
            }
            Toast.makeText(AppActivity.mActivity, tips, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onPaySuccess(CallbackStatus status, String pMode) {
            GodSDK.getInstance().getDebugger().i("godpay 支付成功 pMode = " + pMode + status);
            // Only mode 12 is handled. The message must be JSON with isQuery and result; otherwise
            // the exception is printed and Lua gets nothing.
            if ("12".equals(pMode)) {
                String msg = status.getMsg();
                Log.d(TAG, "onPaySuccess:mode = " + pMode + ",callback msg = " + msg);
                try {
                    JSONObject purchasesObj = new JSONObject(msg);
                    boolean isQuery = purchasesObj.getBoolean("isQuery");
                    JSONArray result = purchasesObj.getJSONArray("result");
                    processPayResults(result, isQuery);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    private final SpecialMethodListener specialMethodListener = new SpecialMethodListener() {
        @Override
        public void onCallFailed(CallbackStatus callbackStatus, Map map) {
            // A missing map or key yields an empty name, which matches none of the branches.
            String methodName = (map == null || !map.containsKey("methodName")) ? "" : (String) map.get("methodName");
            Log.d(TAG, "onCallFailed , methodName : " + methodName + " msg : " + callbackStatus.getMsg());
            Log.d(TAG,"onCallFailed , map : " + JSONUtil.mapToJson(map));

            if ("consumePurchaseWithToken".equals(methodName)) {
                // map is non-null here because methodName could only match if it came from the
                // map.
                String purchaseToken = (String) map.get("purchaseToken");
                // Sub-status 8 is only logged as the token having already been confirmed; nothing
                // is sent to Lua.
                if (callbackStatus.getSubStatus() == 8) {
                    Log.e(TAG, "交易令牌为 : " + purchaseToken + " 的交易已经被确认");
                }
            }
        }

        @Override
        public void onCallSuccess(CallbackStatus callbackStatus, Map map) {


            String methodName = (map != null && map.containsKey("methodName")) ? (String) map.get("methodName") : "";
            Log.d(TAG, "onCallSuccess , methodName : " + methodName);
            if (null != map){
                Log.d(TAG,"onCallSuccess , map : " + new JSONObject(map));
            }

            // Consumption success is only logged; Lua gets no event for it.
            if ("consumePurchaseWithToken".equals(methodName)) {

                Log.d(TAG, " 交易令牌为: " + (String) map.get("purchaseToken") + " 的交易被确认成功");
            }

            if ("queryPurchases".equals(methodName)) {
                // Expected to hold the same JSON shape that onPaySuccess parses: an isQuery flag
                // and a result array.
                String purchasesDetails = (String) map.get("purchasesDetails");
                if (purchasesDetails != null) {
                    try {
                        JSONObject purchasesObj = new JSONObject(purchasesDetails);
                        boolean isQuery = purchasesObj.getBoolean("isQuery");
                        JSONArray result = purchasesObj.getJSONArray("result");
                        processPayResults(result, isQuery);
                    } catch (JSONException e) {
                        Log.d(TAG, "JSONException : " + e.toString());
                    }
                }

            }

            if ("loadProductList".equals(methodName)) {
                // Unchecked cast: the SDK is expected to put a List of JSONObject under this key.
                List<JSONObject> productDetailsList = (List<JSONObject>) map.get("productDetailsList");
                if (productDetailsList != null) {

                    // These keys are the ones godPay put into the map, so productIdList holds one
                    // product id that is compared by equality below.
                    String productIdList = (String) map.get("productIdList");
                    String orderId = (String) map.get("orderId");
                    String uid = (String) map.get("uid");
                    String pMode = (String) map.get("pMode");
                    try {
                        JSONObject productDetailsObj;
                        String productType;
                        String productId;
                        String name;
                        String description;
                        String title;
                        String formattedPrice;
                        Long priceAmountMicros;
                        String priceCurrencyCode;
                        // Each product is handled on its own. For a list of three with one match,
                        // one payment starts and two error toasts appear.
                        for (int i = 0; i < productDetailsList.size(); i++) {
                            productDetailsObj = productDetailsList.get(i);
                            productType = productDetailsObj.optString("productType");
                            productId = productDetailsObj.optString("productId");
                            name = productDetailsObj.optString("name");
                            title = productDetailsObj.optString("title");
                            description = productDetailsObj.optString("description");

                            JSONObject oneTimePurchaseOfferDetails = productDetailsObj.optJSONObject("oneTimePurchaseOfferDetails");
                            // If a product lacks oneTimePurchaseOfferDetails, optJSONObject
                            // returns null and this line throws. The catch below logs it, which
                            // also ends the loop.
                            formattedPrice = oneTimePurchaseOfferDetails.optString("formattedPrice");
                            priceAmountMicros = oneTimePurchaseOfferDetails.optLong("priceAmountMicros");
                            priceCurrencyCode = oneTimePurchaseOfferDetails.optString("priceCurrencyCode");

                            Log.d(TAG, "productId = " + productId + ",name = " + name + ",formattedPrice = " + formattedPrice + ",productType = "
                                    + productType + ",priceAmountMicros = " + priceAmountMicros + ",priceCurrencyCode = " + priceCurrencyCode
                                    + ",title = " + title + ",description = " + description);

                            // Payment starts only for the requested product and only when pMode,
                            // orderId and uid are all non-empty.
                            if (productDetailsObj.optString("productId").equals(productIdList) && (!TextUtils.isEmpty(pMode)) && (!TextUtils.isEmpty(orderId)) && (!TextUtils.isEmpty(uid))) {
                                // orderId and uid travel inside the product JSON handed to
                                // requestPay.
                                productDetailsObj.put("orderId", orderId);
                                productDetailsObj.put("uid", uid);
                                GodSDKIAP.getInstance().requestPay(AppActivity.mActivity, productDetailsObj.toString(), pMode);
                            } else {
                                Log.e(TAG, "参数获取失败，无法执行支付");
                                Toast.makeText(AppActivity.mActivity, "payment failed, please try again later", Toast.LENGTH_SHORT).show();
                            }
                        }

                    } catch (Exception e) {

                        Log.e(TAG, "e: " + e);
                    }
                }
            }
        }
    };

    private void processPayResults(JSONArray msg, boolean isQuery) {
        try {
            Log.d(TAG, "processPayResults result = " + msg);
            if (msg != null && msg.length() > 0) {
                String originalJson;
                String signature;
                JSONObject purchaseDetails;
                JSONArray purchaseListArray = new JSONArray();
                for (int i = 0; i < msg.length(); i++) {
                    // A non-object element throws ClassCastException, which the JSONException
                    // catch below does not handle.
                    purchaseDetails = (JSONObject) msg.get(i);
                    originalJson = purchaseDetails.optString("originalJson");
                    signature = purchaseDetails.optString("signature");
                    purchaseListArray.put(String.format("%s@%s", originalJson, signature));
                }
                if (purchaseListArray.length() > 0) {
                    PublicEvent.getInstance().callLuaEvent("googlePayResult", purchaseListArray.toString(), 1);
                }
            }
        } catch (JSONException e) {
            Log.d(TAG, "JSONException : " + e.toString());
        }
    }

    /**
     * Always mode 12 with empty parameters; the answer arrives in onCallSuccess under the
     * queryPurchases branch.
     */
    private void queryPurchases() {
        GodSDKIAP.getInstance().callSpecialMethod("12", "queryPurchases", new HashMap(), specialMethodListener);
    }

    public void consumePurchase(String purchaseToken) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("purchaseToken", purchaseToken);
        // The result is only logged by specialMethodListener, under the consumePurchaseWithToken
        // branch.
        GodSDKIAP.getInstance().callSpecialMethod("12", "consumePurchaseWithToken", params, specialMethodListener);
    }


    public void godPay(final String param) {
        // This early exit only reaches Lua with status 0; it shows no toast and sends nothing to
        // analytics.
        if (null == param || param.isEmpty() || !isGodSupport) {
            PublicEvent.getInstance().callLuaEvent(GOD_PAY, "数据为空或者god初始化失败", 0);
            return;
        }
        // Parsing and the loadProductList call run on the UI thread.
        AppActivity.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject payParamsObj = new JSONObject(param);
                    // getString throws on any missing key. The catch then sends a 20100/-2 status
                    // through onPayFailed with a null pMode, so Lua, analytics and a toast all see
                    // the failure.
                    String pMode = payParamsObj.getString("pMode");
                    Map<String, String> map = new HashMap<String, String>();
                    String productId = payParamsObj.getString("productId");
                    String uid = payParamsObj.getString("uid");
                    String orderId = payParamsObj.getString("orderId");
                    // The product id is stored under productIdList, the key the loadProductList
                    // branch reads back for matching.
                    map.put("productIdList", productId);
                    map.put("uid", uid);
                    map.put("orderId", orderId);
                    map.put("pMode", pMode);
                    /** 执行调用支付特殊接口的loadProductList，执行完毕后在回调中调用启动支付的接口 **/
                    GodSDKIAP.getInstance().callSpecialMethod(pMode, "loadProductList", map, specialMethodListener);
                } catch (Exception e) {
                    CallbackStatus status = CallbackStatus.obtain();
                    status.setMainStatus(20100);
                    status.setSubStatus(-2);
                    status.setMsg("支付参数异常");
                    listener.onPayFailed(status, null);
                    e.printStackTrace();
                }
            }
        });
    }

    public void initGodSdk() {
        SDKListener sdkListener = new SDKListener() {
            @Override
            public void onInitSuccess(CallbackStatus status) {
                // When initialization reports checkout_sdk, the same IAP listener is also handed
                // to mode 12 through setIAPListenerBeforePay.
                if ("checkout_sdk".equals(status.getMsg())) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("iapListener", listener);
                    //需要在支付前添加监听器的支付渠道在这里添加
                    GodSDKIAP.getInstance().callSpecialMethod("12", "setIAPListenerBeforePay", map, null);
                }

            }

            @Override
            public void onInitFailed(CallbackStatus status) {

            }

            @Override
            public void onQuitSuccess(CallbackStatus status) {

            }

            @Override
            public void onQuitCancel(CallbackStatus status) {

            }
        };
        /** 注册sdkListener监听事件 **/
        GodSDK.getInstance().setSDKListener(sdkListener);
        // Must be registered before initSDK so payment callbacks have a receiver from the start.
        GodSDKIAP.getInstance().setIAPListener(listener);
        /** 设置支付模块的debug模式 **/
        GodSDKIAP.getInstance().setDebugMode(true);
        /** 设置sdk的debug模式 **/
        GodSDK.getInstance().setDebugMode(true);
        /** 初始化SDK **/
        if (GodSDK.getInstance().initSDK(AppActivity.mActivity, new GodSDK.IGodSDKIterator<Integer>() {
            // Starts at 20000 and next pre-increments, so the iterator yields 20001 through 20100.
            // After 20100 is returned, hasNext reports false.
            private int i = 20000;

            @Override
            public boolean hasNext() {
                return i < 20100;
            }

            @Override
            public Integer next() {
                return ++i;
            }
        })) {
            // isGodSupport ends up true only when initSDK returned true and at least one payment
            // mode is reported.
            Set<String> supportingPmodes = GodSDKIAP.getInstance().getSupportingPmodes();
            if (null == supportingPmodes || supportingPmodes.isEmpty()) {
                //获取支持的支付渠道为空
                isGodSupport = false;
            } else {
                //获取支持的支付渠道不为空
                isGodSupport = true;
            }
        } else {
            isGodSupport = false;
        }

    }


    /**
     * After release, godPay still passes its isGodSupport check, because the flag is not reset
     * here.
     */
    public void releaseGod() {
        /** 释放sdk所有资源 **/
        GodSDK.getInstance().release(AppActivity.mActivity);
    }
}
