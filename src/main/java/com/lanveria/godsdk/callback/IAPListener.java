package com.lanveria.godsdk.callback;

/**
 * The game's listener for pay results, told the pMode that paid.
 */
public interface IAPListener {

    void onPaySuccess(CallbackStatus status, String pMode);

    void onPayFailed(CallbackStatus status, String pMode);
}
