package com.lanveria.godsdk.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lanveria.godsdk.callback.SDKListener;
import com.lanveria.godsdk.protocol.IAPPluginProtocol;
import com.lanveria.godsdk.protocol.SDKPluginProtocol;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The pay SDK core. Which plugin serves which pMode is read from the asset godsdk_plugins.json, a
 * list of {"pMode":..., "class":...}.
 */
public class GodSDK {

    private static final String PLUGINS_FILE = "godsdk_plugins.json";

    /**
     * The gameInfo key under which each plugin gets its activity request code.
     */
    private static final String REQUEST_CODE = "requestCode";

    private static GodSDK mGodSDK;

    private final Debugger mDebugger = new Debugger("GodSDK");
    private final List<SDKPluginProtocol> mPlugins = new ArrayList<>();
    private SDKListener mSDKListener;

    public interface IGodSDKIterator<T> {
        boolean hasNext();

        T next();
    }

    /**
     * Logs while debug mode is on.
     */
    public static class Debugger {
        private final String mTag;
        boolean mDebugMode;

        Debugger(String tag) {
            mTag = tag;
        }

        public void d(String msg) {
            if (mDebugMode) Log.d(mTag, msg);
        }

        public void i(String msg) {
            if (mDebugMode) Log.i(mTag, msg);
        }

        public void w(String msg) {
            if (mDebugMode) Log.w(mTag, msg);
        }

        public void e(String msg) {
            if (mDebugMode) Log.e(mTag, msg);
        }
    }

    public static GodSDK getInstance() {
        if (mGodSDK == null) {
            mGodSDK = new GodSDK();
        }
        return mGodSDK;
    }

    public static void runOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public Debugger getDebugger() {
        return mDebugger;
    }

    public void setDebugMode(boolean debugMode) {
        mDebugger.mDebugMode = debugMode;
    }

    public void setSDKListener(SDKListener listener) {
        mSDKListener = listener;
    }

    List<SDKPluginProtocol> getPlugins() {
        return new ArrayList<>(mPlugins);
    }

    /**
     * Creates each plugin of the settings file and initialises it with the game's SDK listener. The
     * game's iterator hands over the activity request codes the plugins may use (one each, in
     * gameInfo under REQUEST_CODE), apart from the game's own; their results come back through
     * ActivityAgent. Each IAP plugin is recorded under its pMode. Returns whether any plugin
     * initialised.
     */
    public boolean initSDK(Activity activity, IGodSDKIterator<Integer> requestCodes) {
        mPlugins.clear();
        GodSDKIAP.getInstance().clearPlugins();
        try {
            InputStream in = activity.getAssets().open(PLUGINS_FILE);
            JSONArray entries = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            in.close();
            for (int i = 0; i < entries.length() && requestCodes.hasNext(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                SDKPluginProtocol plugin = (SDKPluginProtocol) Class.forName(entry.getString("class")).getDeclaredConstructor().newInstance();
                Map<String, String> gameInfo = new HashMap<>();
                gameInfo.put(REQUEST_CODE, String.valueOf(requestCodes.next()));
                if (plugin.initSDK(activity, gameInfo, mSDKListener)) {
                    mPlugins.add(plugin);
                    Object iap = plugin.getPluginByType(SDKPluginProtocol.PluginType.IAP);
                    if (iap instanceof IAPPluginProtocol) {
                        GodSDKIAP.getInstance().addPlugin(entry.getString("pMode"), (IAPPluginProtocol) iap);
                    }
                }
            }
        } catch (Exception e) {
            mDebugger.e("initSDK failed: " + e);
        }
        return !mPlugins.isEmpty();
    }

    /**
     * Hands the quit to the plugins that need one.
     */
    public void quit(Activity activity) {
        for (SDKPluginProtocol plugin : getPlugins()) {
            if (plugin.isQuitRequired()) {
                plugin.quit(activity, mSDKListener);
            }
        }
    }

    /**
     * Releases every plugin and forgets them, so no pMode is served until the next initSDK.
     */
    public void release(Activity activity) {
        for (SDKPluginProtocol plugin : getPlugins()) {
            plugin.release(activity);
        }
        mPlugins.clear();
        GodSDKIAP.getInstance().clearPlugins();
    }
}
