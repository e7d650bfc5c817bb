package com.solmelor.common;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/** Runs the SDK's view animations: the types below, or any other value as an anim resource id. */
public class AnimationExecuter {

	public static final int FADE_IN = 0;
	public static final int FADE_OUT = 1;
	/** Turns forever, for the loading image. */
	public static final int SPIN = 2;

	public static void execute(Context context, int type, View view, AnimSimpleListener listener) {
		Animation anim;
		switch (type) {
		case FADE_IN:
			anim = new AlphaAnimation(0f, 1f);
			anim.setDuration(300);
			break;
		case FADE_OUT:
			anim = new AlphaAnimation(1f, 0f);
			anim.setDuration(300);
			break;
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

	public static abstract class AnimSimpleListener implements Animation.AnimationListener {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}
}
