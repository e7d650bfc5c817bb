// Stand-in for the TopOn (AnyThink) ad SDK's ATRewardVideoListener: rewarded video events.
package com.anythink.rewardvideo.api;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

public interface ATRewardVideoListener {

	void onReward(ATAdInfo entity);

	void onRewardedVideoAdClosed(ATAdInfo entity);

	void onRewardedVideoAdFailed(AdError adError);

	void onRewardedVideoAdLoaded();

	void onRewardedVideoAdPlayClicked(ATAdInfo entity);

	void onRewardedVideoAdPlayEnd(ATAdInfo entity);

	void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo entity);

	void onRewardedVideoAdPlayStart(ATAdInfo entity);
}
