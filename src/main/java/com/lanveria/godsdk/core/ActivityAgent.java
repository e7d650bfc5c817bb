/*
 * Forwards resume and activity-result events from the game activity to the plugins GodSDK kept
 * after init, skipping any plugin with no life-cycle listener. Each loop runs over a copy of the
 * plugin list, so a listener that triggers release does not disturb the loop.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;
import android.content.Intent;

import com.lanveria.godsdk.callback.ActivityLifeCycleListener;
import com.lanveria.godsdk.protocol.SDKPluginProtocol;

/**
 * Hands the game activity's life-cycle events to each plugin's ActivityLifeCycleListener.
 */
public class ActivityAgent {

    public static void onResume(Activity activity) {
        for (SDKPluginProtocol plugin : GodSDK.getInstance().getPlugins()) {
            ActivityLifeCycleListener listener = plugin.getActivityLifeCycleListener();
            if (listener != null) {
                listener.onResume(activity);
            }
        }
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (SDKPluginProtocol plugin : GodSDK.getInstance().getPlugins()) {
            ActivityLifeCycleListener listener = plugin.getActivityLifeCycleListener();
            if (listener != null) {
                listener.onActivityResult(activity, requestCode, resultCode, data);
            }
        }
    }
}
