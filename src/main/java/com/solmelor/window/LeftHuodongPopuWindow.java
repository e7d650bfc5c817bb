/*
 * Marks popup 14 as open or closed by setting StaticParameter.isLeftHuodongWindow whenever
 * HuodongPopuWindow calls markOpen.
 */
package com.solmelor.window;

import android.app.Activity;

import com.solmelor.data.StaticParameter;

/** Popup 14: events at the left. */
public class LeftHuodongPopuWindow extends HuodongPopuWindow {

	public LeftHuodongPopuWindow(Activity activity) {
		super(activity, 14);
	}

	@Override
	protected void markOpen(boolean open) {
		StaticParameter.isLeftHuodongWindow = open;
	}
}
