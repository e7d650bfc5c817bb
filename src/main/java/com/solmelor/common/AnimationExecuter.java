/*
 * Starts a view animation with the caller's listener. The SPIN type builds an endless, linear,
 * one-second rotation about the view's centre in code, and any other type is loaded as an
 * animation resource, so it has to be a valid resource id.
 */
package com.solmelor.common;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/** Runs the SDK's view animations: SPIN, or any other value as an anim resource id. */
public class AnimationExecuter {

	/** Turns forever, for the loading image. */
	public static final int SPIN = 2;

	public static void execute(Context context, int type, View view, AnimSimpleListener listener) {
		Animation anim;
		switch (type) {
		case SPIN:
			anim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			anim.setDuration(1000);
			anim.setRepeatCount(Animation.INFINITE);
			anim.setInterpolator(new LinearInterpolator());
			break;
		default:
			anim = AnimationUtils.loadAnimation(context, type);
		}
		anim.setAnimationListener(listener);
		view.startAnimation(anim);
	}

	/**
	 * Leaves only onAnimationEnd to implement; the popups use it to dismiss once their close
	 * animation ends.
	 */
	public static abstract class AnimSimpleListener implements Animation.AnimationListener {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}
}
