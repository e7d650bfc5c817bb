package com.lanveria.jsontoview.util;

import android.app.Dialog;

import com.solmelor.data.StaticParameter;

import java.util.ArrayList;

public class Constants {
	/** Directory, in the app's cache, of the view files fetched from the server. */
	public static final String JSON_CACHE_FILE = "jsontoview";

	/** Closes every JSON dialog still open. */
	public static void close() {
		for (Dialog dialog : new ArrayList<Dialog>(StaticParameter.listDialog)) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
		StaticParameter.listDialog.clear();
	}
}
