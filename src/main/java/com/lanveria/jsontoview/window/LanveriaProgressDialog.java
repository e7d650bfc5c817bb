package com.lanveria.jsontoview.window;

import com.lanveria.jsontoview.event.base.BaseOnClickListener;

/**
 * The loading dialog while a full view loads: the SDK's (com.solmelor.window), one at a time.
 */
public class LanveriaProgressDialog {
	private static com.solmelor.window.LanveriaProgressDialog dialog;

	public static void show() {
		dismiss();
		dialog = new com.solmelor.window.LanveriaProgressDialog(BaseOnClickListener.context, null);
		dialog.show();
	}

	public static void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
