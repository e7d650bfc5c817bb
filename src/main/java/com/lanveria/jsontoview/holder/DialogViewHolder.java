package com.lanveria.jsontoview.holder;

import android.view.View;

/**
 * Views of a dialog the dialog code needs, filled by DynamicView from the views of the same tag.
 */
public class DialogViewHolder {
	/** Closes the dialog. */
	public View dialog_cancel;
}
