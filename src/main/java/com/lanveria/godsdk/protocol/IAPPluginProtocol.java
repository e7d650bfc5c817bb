package com.lanveria.godsdk.protocol;

import android.app.Activity;

import com.lanveria.godsdk.callback.IAPListener;

/**
 * A plugin's payment part. Its public methods (Map, SpecialMethodListener) are the special methods
 * GodSDKIAP.callSpecialMethod runs by name.
 */
public interface IAPPluginProtocol {

    void pay(Activity activity, String params, IAPListener iapListener);

    String isLoginRequired();

    String getPmode();
}
