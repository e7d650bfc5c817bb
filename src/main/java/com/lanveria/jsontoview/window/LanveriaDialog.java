/*
 * A dialog as large as its view: showFull leaves the window as it is, and showNormal sizes the
 * window to the width and height the base dialog holds.
 */
package com.lanveria.jsontoview.window;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lanveria.jsontoview.window.dialog.BaseLanveriaDialog;

import java.util.Map;

/**
 * A JSON dialog of its view's size.
 */
public class LanveriaDialog extends BaseLanveriaDialog {

	public LanveriaDialog(Context context, View view, Map<String, View> map) {
		super(context, view, map);
	}

	@Override
	public void showFull() {
	}

	@Override
	public void showNormal() {
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		p.width = width;
		p.height = height;
		// The new size applies only once the changed attributes are set back on the window.
		dialogWindow.setAttributes(p);
	}
}
