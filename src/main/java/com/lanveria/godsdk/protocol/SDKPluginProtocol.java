package com.lanveria.godsdk.protocol;

import android.app.Activity;

import com.lanveria.godsdk.callback.ActivityLifeCycleListener;
import com.lanveria.godsdk.callback.SDKListener;

import java.util.Map;

/**
 * A plugin GodSDK creates from its settings file. It gives its parts by type (IAP for payment).
 */
public interface SDKPluginProtocol {

    enum PluginType {
        SDK, IAP
    }

    boolean initSDK(Activity activity, Map<String, String> gameInfo, SDKListener listener);

    Object getPluginByType(PluginType pluginType) throws Exception;

    ActivityLifeCycleListener getActivityLifeCycleListener();

    boolean isQuitRequired();

    void quit(Activity activity, SDKListener listener);

    void release(Activity activity);
}
