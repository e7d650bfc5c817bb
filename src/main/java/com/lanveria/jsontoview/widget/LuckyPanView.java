/*
 * Draws named sectors around a wheel. It spins the whole view with a rotation animation so that a
 * chosen sector ends under the top. setData replaces the names and redraws. luckyStart uses the
 * same sector width as onDraw, keeps isStart true during the three-second spin and calls the stop
 * listener at its end.
 */
package com.lanveria.jsontoview.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Prize wheel: one sector per prize, clockwise from the top, where the pointer is.
 */
public class LuckyPanView extends View {
	/**
	 * Sectors alternate between these two colors by index.
	 */
	private static final int[] COLORS = { 0xFFFFC300, 0xFFF17E01 };
	private List<String> names = new ArrayList<String>();
	private boolean isStart;
	private LuckStopListener listener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF rect = new RectF();

	public LuckyPanView(Context context) {
		super(context);
	}

	/** The prizes' names. */
	public void setData(JSONArray data) {
		names.clear();
		for (int i = 0; i < data.length(); i++) {
			names.add(data.optString(i));
		}
		invalidate();
	}

	public boolean isStart() {
		return isStart;
	}

	/** Turns the wheel five times and more, to stop with the prize at index under the pointer. */
	public void luckyStart(int index) {
		// Example: 8 prizes give a sweep of 45. Index 2 ends at 2160 - 2.5 * 45 = 2047.5, which is
		// 247.5 modulo 360. That brings the sector's middle, drawn 112.5 clockwise from the top,
		// back to the top.
		float sweep = 360f / Math.max(names.size(), 1);
		// Starting from the angle modulo 360 keeps the rotation value from growing with each spin.
		float from = getRotation() % 360;
		float to = 360 * 6 - (index + 0.5f) * sweep;
		ObjectAnimator animator = ObjectAnimator.ofFloat(this, View.ROTATION, from, to);
		animator.setDuration(3000);
		animator.setInterpolator(new DecelerateInterpolator());
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				isStart = false;
				if (listener != null) {
					listener.stop();
				}
			}
		});
		isStart = true;
		animator.start();
	}

	public void setOnLuckStopListener(LuckStopListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = names.size();
		if (count == 0) {
			return;
		}
		// Size and text follow the smaller side, so the wheel is a circle in the view's top-left
		// square.
		float size = Math.min(getWidth(), getHeight());
		rect.set(0, 0, size, size);
		float sweep = 360f / count;
		paint.setTextSize(size / 14);
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < count; i++) {
			paint.setColor(COLORS[i % 2]);
			canvas.drawArc(rect, -90 + i * sweep, sweep, true, paint);
			double angle = Math.toRadians(-90 + (i + 0.5) * sweep);
			paint.setColor(0xFFFFFFFF);
			canvas.drawText(names.get(i), (float) (size / 2 + Math.cos(angle) * size / 3),
					(float) (size / 2 + Math.sin(angle) * size / 3), paint);
		}
	}

	public interface LuckStopListener {
		void stop();
	}
}
