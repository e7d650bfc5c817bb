/*
 * Drives one banner and one rewarded video ad and reports their outcomes to Lua through
 * PublicEvent. The single instance is built on the first getInstance, which starts the ad SDK,
 * creates and loads the banner, then creates and loads the video. Listener callbacks update the
 * status fields and the reward flag. showBannerAd and showVideoAd record a scene that tags later
 * adsEventsReport events. Lua learns a video result through its showVideoAd event: 0 after a
 * reward, -1 when playback fails and -2 when no ad was ready.
 */
package com.lanveria.topon;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.anythink.banner.api.ATBannerListener;
import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.applovin.sdk.AppLovinSdk;
import com.lanveria.admobile.util.JSONUtil;
import com.lanveria.made.AppActivity;
import com.lanveria.platform.interactive.PublicEvent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TopOnAdManager {

	private static TopOnAdManager instance;

	private final String unitIdBanner = "YOUR_TOPON_BANNER_PLACEMENT_ID";
	private final String unitIdVideo = "YOUR_TOPON_VIDEO_PLACEMENT_ID";
	private final String[] scenarios = { "YOUR_TOPON_SCENARIO_ID_0", "YOUR_TOPON_SCENARIO_ID_1",
			"YOUR_TOPON_SCENARIO_ID_2", "YOUR_TOPON_SCENARIO_ID_3", "YOUR_TOPON_SCENARIO_ID_4" };

	/**
	 * Load states of the banner; status_video uses the same values.
	 */
	private final int STATUS_NOT_LOADED = -1;
	private final int STATUS_LOADING = 0;
	private final int STATUS_LOADED = 1;

	private final Context mContext;
	private ATBannerView mBannerView;
	private int status_banner = STATUS_NOT_LOADED;

	private ATRewardVideoAd mVideoAd;
	private int status_video = STATUS_NOT_LOADED;

	private int bannerAdScene = -1;
	private int videoAdScene = -1;

	/**
	 * Raw JSON string from the last show, echoed back to Lua with each video result.
	 */
	private String videoAdParam = "";

	/**
	 * Set by onReward, then read and reset in checkVideoRewardResult when the ad closes.
	 */
	private boolean videoRewardFlag = false;

	/**
	 * initBannerAd must run before loadBannerAd, which calls loadAd on mBannerView.
	 */
	private TopOnAdManager(Context context) {
		mContext = context;
		AppLovinSdk.initializeSdk(context);
		initBannerAd();
		loadBannerAd();
		initVideoAd();
	}

	/**
	 * The context is used only by the first call; later calls get the existing instance.
	 */
	public static synchronized TopOnAdManager getInstance(Context context) {
		if (instance == null) {
			instance = new TopOnAdManager(context);
		}
		return instance;
	}

	private FrameLayout getContainerView() {
		return AppActivity.mActivity.mOtherFrameLayout;
	}

	/**
	 * Does nothing if a banner already exists, so showBannerAd and hideBannerAd can call it
	 * freely.
	 */
	private synchronized void initBannerAd() {
		if (mBannerView == null) {
			mBannerView = new ATBannerView(mContext);
			mBannerView.setPlacementId(unitIdBanner);
			mBannerView.setBannerAdListener(new ATBannerListener() {
				@Override
				public void onBannerAutoRefreshFail(AdError adError) {
					reportEvent("banner_refresh_fail", bannerAdScene);
					String errorCode = adError.getCode();
					reportError("banner", errorCode);
				}

				@Override
				public void onBannerAutoRefreshed(ATAdInfo entity) {

				}

				@Override
				public void onBannerClicked(ATAdInfo entity) {

				}

				@Override
				public void onBannerClose(ATAdInfo entity) {
					// A close is handled as a hide, which destroys this view and loads a
					// replacement.
					hideBannerAd();
				}

				@Override
				public void onBannerFailed(AdError adError) {
					reportEvent("banner_load_fail", bannerAdScene);
					String errorCode = adError.getCode();
					reportError("banner", errorCode);
				}

				@Override
				public void onBannerLoaded() {
					status_banner = STATUS_LOADED;
				}

				@Override
				public void onBannerShow(ATAdInfo entity) {

				}
			});
		}
	}

	private void initVideoAd() {
		mVideoAd = new ATRewardVideoAd(mContext, unitIdVideo);
		mVideoAd.setAdListener(new ATRewardVideoListener() {
			@Override
			public void onReward(ATAdInfo entity) {
				videoRewardFlag = true;
			}

			@Override
			public void onRewardedVideoAdClosed(ATAdInfo entity) {
				// The next ad is requested before the result is reported, so a following show can
				// find one ready.
				loadVideoAd();
				checkVideoRewardResult();
			}

			@Override
			public void onRewardedVideoAdFailed(AdError adError) {
				status_video = STATUS_NOT_LOADED;
				// Load failures carry scene -1, since no show is involved.
				reportEvent("video_load_fail", -1);
				String errorCode = adError.getCode();
				reportError("video", errorCode);
			}

			@Override
			public void onRewardedVideoAdLoaded() {
				status_video = STATUS_LOADED;
			}

			@Override
			public void onRewardedVideoAdPlayClicked(ATAdInfo entity) {

			}

			@Override
			public void onRewardedVideoAdPlayEnd(ATAdInfo entity) {
				reportEvent("video_play_end", videoAdScene);
			}

			@Override
			public void onRewardedVideoAdPlayFailed(AdError adError,
					ATAdInfo entity) {
				PublicEvent.getInstance().callLuaEvent("showVideoAd",
						videoAdParam, -1);
				reportEvent("video_play_fail", videoAdScene);
				String errorCode = adError.getCode();
				reportError("video", errorCode);
			}

			@Override
			public void onRewardedVideoAdPlayStart(ATAdInfo entity) {
				reportEvent("video_play_start", videoAdScene);
			}
		});
		loadVideoAd();
	}

	/**
	 * Destroys the banner, takes it out of its container and starts loading a fresh one, which the
	 * next showBannerAd attaches.
	 */
	public void hideBannerAd() {
		if (mBannerView != null) {
			mBannerView.setVisibility(View.GONE);
			mBannerView.removeAllViews();
			mBannerView.destroy();
			getContainerView().removeView(mBannerView);
			mBannerView = null;
			status_banner = STATUS_NOT_LOADED;
			initBannerAd();
			loadBannerAd();
		}
	}

	private boolean isBannerLoaded() {
		return status_banner == STATUS_LOADED;
	}

	public void loadBannerAd() {
		// While LOADING this asks the view to load again; only a loaded banner is skipped.
		if (status_banner != STATUS_LOADED) {
			mBannerView.loadAd();
			status_banner = STATUS_LOADING;
		}
	}

	private void loadVideoAd() {
		Map<String, Object> map = new HashMap<String, Object>();
		// The same fixed extras are attached before every load.
		map.put("user_id", "0");
		map.put("user_custom_data", "0");
		mVideoAd.setLocalExtra(map);

		mVideoAd.load();
	}

	/**
	 * Sends, for example, {"type":"banner","code":<the ad error code>} as adsErrorReport.
	 */
	private void reportError(String type, String code) {
		JSONObject jsonRet = new JSONObject();
		try {
			jsonRet.putOpt("type", type);
			jsonRet.putOpt("code", code);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		PublicEvent.getInstance().callLuaEvent("adsErrorReport",
				jsonRet.toString());
	}

	private void reportEvent(String eventName, int scene) {
		JSONObject jsonRet = new JSONObject();
		try {
			jsonRet.putOpt("eventName", eventName);
			jsonRet.putOpt("scene", scene);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		PublicEvent.getInstance().callLuaEvent("adsEventsReport",
				jsonRet.toString());
	}

	/**
	 * Runs on close. A reward seen since the last close sends code 0 and video_play_finish, then
	 * resets the flag. Otherwise only video_play_cancel is reported, and Lua gets no showVideoAd
	 * event.
	 */
	public synchronized void checkVideoRewardResult() {
		if (videoRewardFlag) {
			PublicEvent.getInstance().callLuaEvent("showVideoAd", videoAdParam,
					0);
			videoRewardFlag = false;
			reportEvent("video_play_finish", videoAdScene);
		} else {
			reportEvent("video_play_cancel", videoAdScene);
		}
	}

	public void showBannerAd(int width, int height, int scene) {
		// A banner destroyed by hideBannerAd is recreated here.
		if (mBannerView == null) {
			initBannerAd();
		}
		bannerAdScene = scene;
		// The banner is attached once. Width, height and gravity are applied only on that first
		// attach, so later sizes are ignored until hideBannerAd makes a fresh banner.
		if (mBannerView.getParent() == null) {
			getContainerView().addView(mBannerView);
			FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams) mBannerView
					.getLayoutParams();
			fl.width = width;
			fl.height = height;
			fl.gravity = Gravity.CENTER_HORIZONTAL;
			mBannerView.setLayoutParams(fl);
		}
		mBannerView.setVisibility(View.VISIBLE);
		if (!isBannerLoaded()) {
			loadBannerAd();
		}
	}

	public void showVideoAd(final String param) {
		// If param is not JSON nothing happens and Lua gets no reply. A missing scene becomes -1.
		JSONObject jsonRet = JSONUtil.parse(param);
		if (jsonRet != null) {
			int scene = jsonRet.optInt("scene", -1);
			if (mVideoAd.isAdReady()) {
				videoAdScene = scene;
				videoAdParam = param;
				// scene indexes scenarios. Without a scene in 0..4 the ad shows with no scenario.
				String scenario = scene >= 0 && scene < scenarios.length ? scenarios[scene] : "";
				mVideoAd.show(AppActivity.mActivity, scenario);
			} else {
				loadVideoAd();
				// The -2 reply goes through the Lua thread; the load started above can make a
				// later call find an ad ready.
				AppActivity.mActivity.runOnLuaThread(new Runnable() {
					@Override
					public void run() {
						PublicEvent.getInstance().callLuaEvent("showVideoAd",
								param, -2);
					}
				});

			}
		}
	}

}
