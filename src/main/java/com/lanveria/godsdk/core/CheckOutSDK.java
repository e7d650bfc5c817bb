/*
 * Wraps the Play Billing client as an SDK plugin and routes its results into the IAP plugin
 * object. initSDK builds a single BillingClient and starts connecting. A successful setup marks
 * the connection, tells the IAP plugin and posts a one-time init callback on the main thread. A
 * disconnect clears that flag and reconnects at once. Live purchase updates and the owned-purchase
 * query run on each resume both become JSON through getPurchasesDetails and are passed to the IAP
 * plugin's success or failure callbacks.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.lanveria.godsdk.callback.ActivityLifeCycleListener;
import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.SDKListener;
import com.lanveria.godsdk.protocol.SDKPluginProtocol;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckOutSDK implements SDKPluginProtocol{

    /**
     * Created once in the constructor. The billing listeners report to it, and getPluginByType
     * returns it for IAP.
     */
    private final CheckOutIAPSDK mCheckOutIAPSDK;
    private ActivityLifeCycleListener mActivityLifeCycleListener;
    private BillingClient mBillingClient;
    /**
     * Set true only by a setup that returns OK, and false on disconnect. queryPurchases checks it,
     * so a query before setup completes does nothing.
     */
    private boolean isConnected;
    /**
     * Holds the caller's listener only until the init callback is delivered, after which
     * onInitSuccess sets it to null.
     */
    private SDKListener mSdkListener;

    private PurchasesUpdatedListener mPurchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
            int responseCode = billingResult.getResponseCode();
            GodSDK.getInstance().getDebugger().d("connection: onPurchasesUpdated ,responseCode = " + responseCode);
            // An OK result with a null list does not take this branch. It falls to the last branch
            // and is reported as failure 20100, with OK's response code passed alongside.
            if (responseCode == BillingClient.BillingResponseCode.OK && list != null){
                // isQuery false marks this as a live purchase result, unlike the resume-time
                // query, which passes true.
                JSONObject callbackPayResult = getPurchasesDetails(list,false);
                mCheckOutIAPSDK.onPaySuccess(callbackPayResult.toString());
            }else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED){
                mCheckOutIAPSDK.onPayFailed(20101,responseCode, "用户取消支付!!!");
            }else {
                mCheckOutIAPSDK.onPayFailed(20100,responseCode, "其它错误原因,错误码 :" + responseCode);
            }

        }
    };
    private BillingClientStateListener mBillingClientStateListener = new BillingClientStateListener() {
        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            // A setup result other than OK is ignored: the connected flag is not set, no init
            // callback is sent, and no retry starts.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                GodSDK.getInstance().getDebugger().d("connection: onBillingSetupFinished , result success ...");
                isConnected = true;
                mCheckOutIAPSDK.updateConnectedState(true);
                onInitSuccess();
            }
        }

        @Override
        public void onBillingServiceDisconnected() {
            GodSDK.getInstance().getDebugger().d("connection: onBillingServiceDisconnected ,start reconnecting service ...");
            isConnected = false;
            mCheckOutIAPSDK.updateConnectedState(false);
            // Reconnects with this same listener. If it succeeds, onBillingSetupFinished runs
            // again and calls onInitSuccess, but once the listener has been cleared no second init
            // callback goes out.
            if (mBillingClient != null){
                mBillingClient.startConnection(mBillingClientStateListener);
            }
        }
    };

    public CheckOutSDK(){
        GodSDK.getInstance().getDebugger().i("CheckOutSDK constructor");
        mCheckOutIAPSDK = new CheckOutIAPSDK();
        mActivityLifeCycleListener = new ActivityLifeCycleListener() {
            @Override
            public void onCreate(Activity activity) {

            }

            @Override
            public void onStart(Activity activity) {

            }

            @Override
            public void onRestart(Activity activity) {

            }

            // Re-check owned purchases each time the activity comes back to the foreground
            @Override
            public void onResume(Activity activity) {
                queryPurchases();
            }

            @Override
            public void onPause(Activity activity) {

            }

            @Override
            public void onStop(Activity activity) {

            }

            @Override
            public void onDestroy(Activity activity) {

            }

            @Override
            public void onNewIntent(Activity activity, Intent intent) {

            }

            @Override
            public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

            }

            public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

            }
        };
    }

    private void queryPurchases(){
        // Before the first successful setup this does nothing, so a resume that arrives early
        // reports no purchases.
        if (isConnected && mBillingClient != null){
            GodSDK.getInstance().getDebugger().d("queryPurchases INAPP ...");
            mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                    // The BillingResult code is not checked here. Any non-null list is forwarded
                    // as a success, even an empty one, which gives {"isQuery":true,"result":[]}.
                    if (list == null){
                        GodSDK.getInstance().getDebugger().d("queryPurchases: null purchase list ...");
                    }else{
                        GodSDK.getInstance().getDebugger().d("queryPurchases: purchase list ...");
                        JSONObject purchasesDetails = getPurchasesDetails(list,true);
                        mCheckOutIAPSDK.onPaySuccess(purchasesDetails.toString());
                    }
                }
            });
        }
    }

    /**
     * Builds {"isQuery":flag,"result":[{"signature":...,"originalJson":{...}},...]}. For example,
     * one purchased item and one pending item give a result array with one entry.
     */
    private JSONObject getPurchasesDetails(List<Purchase> purchaseList,boolean isQuery){
        JSONObject callbackJsonObject = new JSONObject();
        JSONArray callbackJsonArray = new JSONArray();
        try {
            callbackJsonObject.put("isQuery",isQuery);
            for (Purchase purchase : purchaseList){
                // Only purchases in the PURCHASED state are included. Pending purchases, which are
                // enabled on the client, stay out until they complete.
                if (purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
                    JSONObject purchaseResult = new JSONObject();
                    purchaseResult.put("signature",purchase.getSignature());
                    // originalJson is parsed into a nested object, not stored as a string. If
                    // parsing fails, the catch below runs, "result" is never added, and the
                    // returned object holds only isQuery.
                    purchaseResult.put("originalJson",new JSONObject(purchase.getOriginalJson()));
                    callbackJsonArray.put(purchaseResult);
                }
            }
            callbackJsonObject.put("result",callbackJsonArray);

        } catch (JSONException e) {
            GodSDK.getInstance().getDebugger().d("getPurchasesDetails JSONException: " + e);
        }
        return callbackJsonObject;
    }

    @Override
    public boolean initSDK(Activity activity, Map<String, String> gameInfo, SDKListener listener) {
        GodSDK.getInstance().getDebugger().d("initSDK: chcekout sdk ...");
        // Only the first listener is kept while one is pending. After the init callback clears it,
        // a later initSDK call can store a new one.
        if (mSdkListener == null){
            mSdkListener = listener;
        }
        if (mBillingClient == null){
            // Built once, using the activity as the context. Later initSDK calls reuse this client
            // but still call startConnection again.
            mBillingClient = BillingClient.newBuilder(activity).setListener(mPurchasesUpdatedListener).enablePendingPurchases().build();
        }
        // Gives the IAP plugin the same client, so its purchase calls share this connection and
        // the update listener above.
        mCheckOutIAPSDK.setBillingClient(mBillingClient);
        mBillingClient.startConnection(mBillingClientStateListener);
        return true;
    }

    @Override
    public Object getPluginByType(PluginType pluginType) throws Exception {
        // Any plugin type other than IAP or SDK returns null.
        switch (pluginType){
            case IAP:
                return mCheckOutIAPSDK;
            case SDK:
                return this;
            default:
                return null;
        }
    }

    @Override
    public ActivityLifeCycleListener getActivityLifeCycleListener() {
        return mActivityLifeCycleListener;
    }

    @Override
    public boolean isQuitRequired() {
        return false;
    }

    @Override
    public void quit(Activity activity, SDKListener listener) {

    }

    @Override
    public void release(Activity activity) {

    }

    private void onInitSuccess() {
        // The init callback is posted through GodSDK.runOnMainThread rather than run inside the
        // billing setup listener. The listener is also read and cleared inside the posted
        // runnable.
        GodSDK.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (mSdkListener != null){
                    Map<String,Object> map = new HashMap<>();
                    map.put("channel","checkout");
                    CallbackStatus status = CallbackStatus.obtain();
                    // Success is reported as main status 0 and sub status 0, with the channel name
                    // "checkout" in the extras.
                    status.setMainStatus(0);
                    status.setSubStatus(0);
                    status.setMsg("checkout_sdk");
                    status.setExtras(map);
                    mSdkListener.onInitSuccess(status);
                }
                // The init callback is delivered only once
                mSdkListener = null;
            }
        });
    }
}
