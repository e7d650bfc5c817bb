package com.lanveria.jsontoview.widget;

import android.content.Context;
import android.os.SystemClock;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Text counting down to zero, as hh:mm:ss, once a second.
 */
public class CountdownView extends FrameLayout {
	private final TextView text;
	private long endTime;
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			show();
		}
	};

	public CountdownView(Context context) {
		super(context);
		text = new TextView(context);
		addView(text);
	}

	/** Counts down from the given number of seconds. */
	public void start(long seconds) {
		removeCallbacks(tick);
		endTime = SystemClock.uptimeMillis() + seconds * 1000;
		show();
	}

	private void show() {
		long left = Math.max(0, (endTime - SystemClock.uptimeMillis() + 999) / 1000);
		text.setText(String.format("%02d:%02d:%02d", left / 3600, left / 60 % 60, left % 60));
		if (left > 0) {
			postDelayed(tick, 1000);
		}
	}
}
