package com.lanveria.jsontoview.event.base;

import android.app.Dialog;

/**
 * A click listener that knows the dialog its view is shown in.
 */
public interface ActionListener extends BaseActionListener {
	Dialog getDialog();

	void closeDialog();
}
