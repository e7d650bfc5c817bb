package com.lanveria.godsdk.callback;

/**
 * The game's listener for plugin init and quit.
 */
public interface SDKListener {

    void onInitSuccess(CallbackStatus status);

    void onInitFailed(CallbackStatus status);

    void onQuitSuccess(CallbackStatus status);

    void onQuitCancel(CallbackStatus status);
}
