package com.solmelor.window;

import android.app.Activity;

/** Popup 12: one event's page. */
public class SubHuodongPopuWindow extends HuodongPopuWindow {

	public SubHuodongPopuWindow(Activity activity) {
		super(activity, 12);
	}

	@Override
	protected void markOpen(boolean open) {
		// Popup 12 has no flag: the loading dialog cancels it when no other is marked.
	}
}
