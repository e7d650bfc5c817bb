package com.lanveria.godsdk.callback;

import android.app.Activity;
import android.content.Intent;

/**
 * A plugin's hooks into the game activity's life cycle, reached through ActivityAgent.
 */
public interface ActivityLifeCycleListener {

    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
