/*
 * Relays the dispatcher's shown and finished events to the screen ad view it was built with.
 */
package com.anythink.basead.ui;

import com.anythink.basead.AdEventDispatcher;

final class ScreenAdCallback implements AdEventDispatcher.Callback {
    final BaseScreenAdView screenAdView;

    ScreenAdCallback(BaseScreenAdView screenAdView) {
        this.screenAdView = screenAdView;
    }

    @Override
    public final void onAdShown() {
        BaseScreenAdView.notifyAdShown(this.screenAdView);
    }

    @Override
    public final void onAdFinished() {
        // The view runs its own finish handling before the finish listener is notified.
        this.screenAdView.handleAdFinished();
        this.screenAdView.finishListener.notifyFinished();
    }
}
