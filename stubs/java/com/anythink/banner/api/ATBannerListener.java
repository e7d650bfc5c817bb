// Stand-in for the TopOn (AnyThink) ad SDK's ATBannerListener: banner ad events.
package com.anythink.banner.api;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

public interface ATBannerListener {

	void onBannerAutoRefreshFail(AdError adError);

	void onBannerAutoRefreshed(ATAdInfo entity);

	void onBannerClicked(ATAdInfo entity);

	void onBannerClose(ATAdInfo entity);

	void onBannerFailed(AdError adError);

	void onBannerLoaded();

	void onBannerShow(ATAdInfo entity);
}
