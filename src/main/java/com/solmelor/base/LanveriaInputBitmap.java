package com.solmelor.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/** An image from assets as a drawable, scaled to width x height unless they are 0. */
public class LanveriaInputBitmap extends BitmapDrawable {

	public LanveriaInputBitmap(Context context, int width, int height, String path) {
		super(context.getResources(), scale(JSONParseLayout.getImageFromAssetsFile(context, path), width, height));
	}

	private static Bitmap scale(Bitmap bitmap, int width, int height) {
		if (bitmap == null || width <= 0 || height <= 0) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
