/*
 * Marks popup 13 as open or closed by setting StaticParameter.isLeftRelatedHuodongWindow whenever
 * HuodongPopuWindow calls markOpen.
 */
package com.solmelor.window;

import android.app.Activity;

import com.solmelor.data.StaticParameter;

/** Popup 13: related events. */
public class LeftRelatedHuodongPopuWindow extends HuodongPopuWindow {

	public LeftRelatedHuodongPopuWindow(Activity activity) {
		super(activity, 13);
	}

	@Override
	protected void markOpen(boolean open) {
		StaticParameter.isLeftRelatedHuodongWindow = open;
	}
}
