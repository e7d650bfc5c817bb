/*
 * Reports a click on the view it is set on as an ad click on its screen ad view.
 */
package com.anythink.basead.ui;

import android.view.View;

final class ScreenAdClickListener implements View.OnClickListener {
    final BaseScreenAdView screenAdView;

    ScreenAdClickListener(BaseScreenAdView screenAdView) {
        this.screenAdView = screenAdView;
    }

    @Override
    public final void onClick(View v) {
        BaseScreenAdView.notifyAdClicked(this.screenAdView);
    }
}
