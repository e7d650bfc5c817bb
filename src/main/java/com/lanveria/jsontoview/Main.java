package com.lanveria.jsontoview;

import android.content.Context;
import android.util.DisplayMetrics;

import com.solmelor.data.StaticParameter;

public class Main {

	/**
	 * Takes the screen size the dialogs are laid out with from the display, as it is now (the
	 * game may have turned); orientation -1 keeps the display's orientation.
	 */
	public static void init_screen(Context context, int orientation) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		StaticParameter.screen_width = dm.widthPixels;
		StaticParameter.screen_height = dm.heightPixels;
	}
}
