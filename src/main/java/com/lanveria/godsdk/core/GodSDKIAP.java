/*
 * Routes payments and named plugin calls to the IAP plugin registered for a pMode. GodSDK fills
 * and empties the pMode map during init and release. requestPay and callSpecialMethod look the
 * plugin up there and fall back to failure callbacks with fixed codes when none is found. The map
 * keeps insertion order, but getSupportingPmodes hands out an unordered copy.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;

import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.IAPListener;
import com.lanveria.godsdk.callback.SpecialMethodListener;
import com.lanveria.godsdk.protocol.IAPPluginProtocol;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Payment through the IAP plugins GodSDK recorded, by pMode.
 */
public class GodSDKIAP {

    private static GodSDKIAP mGodSDKIAP;

    private final GodSDK.Debugger mDebugger = new GodSDK.Debugger("GodSDKIAP");
    private final Map<String, IAPPluginProtocol> mPlugins = new LinkedHashMap<>();
    private IAPListener mIAPListener;

    public static GodSDKIAP getInstance() {
        if (mGodSDKIAP == null) {
            mGodSDKIAP = new GodSDKIAP();
        }
        return mGodSDKIAP;
    }

    public void setIAPListener(IAPListener listener) {
        mIAPListener = listener;
    }

    public void setDebugMode(boolean debugMode) {
        mDebugger.mDebugMode = debugMode;
    }

    void addPlugin(String pMode, IAPPluginProtocol plugin) {
        // A later plugin with the same pMode replaces the earlier one under that key.
        mPlugins.put(pMode, plugin);
    }

    void clearPlugins() {
        mPlugins.clear();
    }

    public Set<String> getSupportingPmodes() {
        return new HashSet<>(mPlugins.keySet());
    }

    /**
     * Runs the pMode's IAP plugin's public method methodName(Map, SpecialMethodListener). With no
     * such plugin or method, or when it throws, the listener (if any) gets onCallFailed 30100.
     */
    @SuppressWarnings("unchecked")
    public void callSpecialMethod(String pMode, String methodName, Map<String, ?> params, SpecialMethodListener listener) {
        IAPPluginProtocol plugin = mPlugins.get(pMode);
        try {
            if (plugin == null) {
                throw new IllegalStateException("no IAP plugin for pMode " + pMode);
            }
            // The plugin's runtime class must have a public method taking exactly (Map,
            // SpecialMethodListener); getMethod also finds inherited public ones. An exception
            // thrown inside it arrives wrapped in an InvocationTargetException and takes the
            // failure path below.
            plugin.getClass().getMethod(methodName, Map.class, SpecialMethodListener.class).invoke(plugin, params, listener);
        } catch (Exception e) {
            mDebugger.e("callSpecialMethod " + methodName + " failed: " + e);
            if (listener != null) {
                CallbackStatus status = CallbackStatus.obtain();
                status.setMainStatus(30100);
                status.setSubStatus(30100);
                status.setMsg(e.toString());
                // The caller's params are handed back as they are, cast to Map<String, Object>.
                listener.onCallFailed(status, (Map<String, Object>) params);
            }
        }
    }

    /**
     * The pMode's plugin pays, reporting to the IAP listener; with no plugin for it, that listener
     * gets onPayFailed 20100.
     */
    public void requestPay(Activity activity, String params, String pMode) {
        IAPPluginProtocol plugin = mPlugins.get(pMode);
        if (plugin != null) {
            // The plugin reports success or failure to mIAPListener itself; when there is no
            // plugin and no listener set, nothing is reported.
            plugin.pay(activity, params, mIAPListener);
        } else if (mIAPListener != null) {
            CallbackStatus status = CallbackStatus.obtain();
            status.setMainStatus(20100);
            status.setSubStatus(20100);
            status.setMsg("no IAP plugin for pMode " + pMode);
            mIAPListener.onPayFailed(status, pMode);
        }
    }
}
