/*
 * Slides the clicked view's parent horizontally over 500 ms, toggling it between two positions. A
 * param of "left" or "right" sets the direction of each move, and any other param does nothing.
 * The distance is the parent's measured width minus the button's measured width. Click flips
 * isOpen and clears canClick as soon as the slide starts, and the animation's end sets canClick
 * again, so clicks during a slide are ignored.
 */
package com.lanveria.jsontoview.event.click;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import com.lanveria.jsontoview.event.base.BaseOnClickListener;

public class ToggleOnClickListener extends BaseOnClickListener {
	private static final String TAG = "NewViewOnClickListener";
	/**
	 * isOpen flips on every accepted click. canClick blocks further clicks until the running
	 * animation ends.
	 */
	private boolean isOpen = false;
	private boolean canClick = true;
	@Override
    public void setParam(String param) {
		this.param = param;
	}

	/**
	 * Animates a float from start to end and writes each frame's value into the content's x
	 * position.
	 */
	private void doAnimation(float start, float end,
			final View content ) {

		ValueAnimator va = ValueAnimator.ofFloat(start,
				end);
		va.setDuration(500);
		va.start();
		va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {

				float currentValue = (Float) valueAnimator.getAnimatedValue();
				content.setX(currentValue);
			}
		});
		
		va.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator arg0) {
			}
			@Override
			public void onAnimationEnd(Animator arg0) {
				// Accepts clicks again once the slide finishes.
				canClick = true;
			}
			@Override
			public void onAnimationCancel(Animator arg0) {
			}
			@Override
			public void onAnimationRepeat(Animator arg0) {
			}
		});
	}

	private void open_left(View btn, View content) {
		if (isOpen) {
			// measure(0, 0) passes UNSPECIFIED specs, so the measured width is the content's
			// wanted width rather than its laid-out width.
			content.measure(0, 0);

			// For example, content 400 wide with an 80-wide button gives a shift of 320 pixels.
			int layout_width = content.getMeasuredWidth()
					- btn.getMeasuredWidth();

			float start_x = content.getX();

			// With "left", the first click (isOpen false) moves the content right by layout_width,
			// and the next click moves it back left by the same amount.
			doAnimation(start_x, start_x - layout_width, content);

		} else {
			content.measure(0, 0);
			
			int layout_width = content.getMeasuredWidth()
					- btn.getMeasuredWidth();
			float start_x = content.getX();

			doAnimation(start_x, start_x + layout_width, content);
		}
		
	}

	private void open_right(View btn, View content) {

		if (isOpen) {
			content.measure(0, 0);

			int layout_width = content.getMeasuredWidth()
					- btn.getMeasuredWidth();

			float start_x = content.getX();

			// open_right mirrors open_left: its first click moves the content left, and its second
			// moves it back right.
			doAnimation(start_x, start_x + layout_width, content );
		} else {

			content.measure(0, 0);
			int layout_width = content.getMeasuredWidth()
					- btn.getMeasuredWidth();
			float start_x = content.getX();

			doAnimation(start_x, start_x - layout_width, content);
		}
	
	}

	@Override
	public void Click(View view) {
		String obj_param = param;
		ViewGroup content = (ViewGroup) view.getParent();
		if ("left".equalsIgnoreCase(obj_param)&&canClick) {
			open_left(view, content);
			// isOpen is flipped only after open_left has read it, so the branch taken reflects the
			// state before this click.
			isOpen = !isOpen;
			canClick = false;
		}

		if ("right".equalsIgnoreCase(obj_param)&&canClick) {
			
			open_right(view, content);
			isOpen = !isOpen;
			canClick = false;
		}
		
	}

}
