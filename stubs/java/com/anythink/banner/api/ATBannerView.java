// Stand-in for the TopOn (AnyThink) ad SDK's ATBannerView: a plain ad network that fills every
// request. loadAd puts a placeholder ad in the view and reports onBannerLoaded on the main thread;
// destroy drops the ad.
package com.anythink.banner.api;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ATBannerView extends FrameLayout {

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private String mPlacementId;
	private ATBannerListener mListener;
	private TextView mAd;

	public ATBannerView(Context context) {
		super(context);
	}

	public void setPlacementId(String placementId) {
		mPlacementId = placementId;
	}

	public void setBannerAdListener(ATBannerListener listener) {
		mListener = listener;
	}

	public void loadAd() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mAd == null) {
					mAd = new TextView(getContext());
					mAd.setText("Ad " + mPlacementId);
					mAd.setGravity(Gravity.CENTER);
					mAd.setBackgroundColor(Color.LTGRAY);
				}
				if (mAd.getParent() == null) {
					addView(mAd, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				}
				if (mListener != null) {
					mListener.onBannerLoaded();
				}
			}
		});
	}

	public void destroy() {
		mHandler.removeCallbacksAndMessages(null);
		if (mAd != null) {
			removeView(mAd);
			mAd = null;
		}
	}
}
