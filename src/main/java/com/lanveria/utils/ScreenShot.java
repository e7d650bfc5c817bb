package com.lanveria.utils;

import android.graphics.Bitmap;

import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

public class ScreenShot {

	/**
	 * The w x h pixels at x, y of the current GL surface as a top-down Bitmap, or null when they
	 * can't be read.
	 */
	public static Bitmap createBitmapFromGLSurface(int x, int y, int w, int h, GL10 gl) {
		int[] bitmapBuffer = new int[w * h];
		int[] bitmapSource = new int[w * h];
		IntBuffer intBuffer = IntBuffer.wrap(bitmapBuffer);
		intBuffer.position(0);
		try {
			gl.glReadPixels(x, y, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, intBuffer);
			if (gl.glGetError() != GL10.GL_NO_ERROR) {
				return null;
			}
			// GL rows run bottom-up and each int holds RGBA bytes; Bitmap wants top-down ARGB.
			for (int i = 0; i < h; i++) {
				int offset1 = i * w;
				int offset2 = (h - i - 1) * w;
				for (int j = 0; j < w; j++) {
					int texturePixel = bitmapBuffer[offset1 + j];
					int blue = (texturePixel >> 16) & 0xff;
					int red = (texturePixel << 16) & 0x00ff0000;
					bitmapSource[offset2 + j] = (texturePixel & 0xff00ff00) | red | blue;
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			return null;
		}
		return Bitmap.createBitmap(bitmapSource, w, h, Bitmap.Config.ARGB_8888);
	}
}
