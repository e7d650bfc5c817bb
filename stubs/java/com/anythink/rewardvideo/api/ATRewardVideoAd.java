// Stand-in for the TopOn (AnyThink) ad SDK's ATRewardVideoAd: a plain ad network that fills every
// request. load ends in onRewardedVideoAdLoaded; show plays the ad (play start, play end, reward,
// closed), each posted on the main thread, and uses it up.
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.anythink.core.api.ATAdInfo;

import java.util.Map;

public class ATRewardVideoAd {

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final String mPlacementId;
	private ATRewardVideoListener mListener;
	private boolean mReady;

	public ATRewardVideoAd(Context context, String placementId) {
		mPlacementId = placementId;
	}

	public void setAdListener(ATRewardVideoListener listener) {
		mListener = listener;
	}

	public void setLocalExtra(Map<String, Object> extra) {
		Log.i("ATRewardVideoAd", mPlacementId + " extra " + extra);
	}

	public void load() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mReady = true;
				mListener.onRewardedVideoAdLoaded();
			}
		});
	}

	public boolean isAdReady() {
		return mReady;
	}

	public void show(Activity activity, String scenario) {
		mReady = false;
		Log.i("ATRewardVideoAd", "show " + mPlacementId + " for " + scenario);
		final ATAdInfo info = new ATAdInfo();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mListener.onRewardedVideoAdPlayStart(info);
			}
		});
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mListener.onRewardedVideoAdPlayEnd(info);
			}
		});
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mListener.onReward(info);
			}
		});
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mListener.onRewardedVideoAdClosed(info);
			}
		});
	}
}
