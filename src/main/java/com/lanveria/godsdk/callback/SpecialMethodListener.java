package com.lanveria.godsdk.callback;

import java.util.Map;

/**
 * Told the outcome of an IAP plugin's special method, with the params map the method filled in.
 */
public interface SpecialMethodListener {

    void onCallSuccess(CallbackStatus status, Map<String, Object> params);

    void onCallFailed(CallbackStatus status, Map<String, Object> params);
}
