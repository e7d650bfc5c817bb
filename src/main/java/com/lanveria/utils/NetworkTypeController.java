/*
 * Sends the current network state to Lua through a broadcast receiver whenever a connectivity
 * broadcast arrives while the app's activity exists. initNetworkController builds the receiver and
 * has to run before registerNetworkReceiver, which binds it to the activity of that moment.
 * unregisterNetworkReceiver undoes that binding, and init calls it first, so a second init leaves
 * no older receiver registered.
 */
package com.lanveria.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.lanveria.made.AppActivity;
import com.lanveria.platform.interactive.PublicEvent;

/**
 * Tells Lua every connectivity change through the "getNetWorkState" event, with the state of
 * NetUtil.getNetWorkState as the call result.
 */
public class NetworkTypeController {
	private static NetworkTypeController mController;
	private BroadcastReceiver mReceiver;
	/**
	 * The context the receiver was registered with, null while it is unregistered; unregistering
	 * has to use this same context, and it also stops a second registration.
	 */
	private Context mRegisteredContext;

	public static NetworkTypeController getInstance() {
		if (mController == null) {
			mController = new NetworkTypeController();
		}
		return mController;
	}

	/**
	 * Makes the receiver for the current activity, dropping any earlier registration.
	 */
	public void initNetworkController() {
		unregisterNetworkReceiver();
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Broadcasts that arrive after the activity is gone are dropped.
				if (AppActivity.mActivity == null) {
					return;
				}
				int state = NetUtil.getNetWorkState(context);
				PublicEvent.getInstance().callLuaEvent("getNetWorkState", "getNetWorkState", state);
			}
		};
	}

	public void registerNetworkReceiver() {
		if (mReceiver == null || mRegisteredContext != null || AppActivity.mActivity == null) {
			return;
		}
		mRegisteredContext = AppActivity.mActivity;
		mRegisteredContext.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public void unregisterNetworkReceiver() {
		if (mRegisteredContext == null) {
			return;
		}
		try {
			mRegisteredContext.unregisterReceiver(mReceiver);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		mRegisteredContext = null;
	}
}
