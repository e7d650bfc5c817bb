package com.lanveria.made;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Hands surface events, frames, touches, keys and the lifecycle to the engine. Every native call is
 * made on the GL thread.
 */
public class AppRenderer implements GLSurfaceView.Renderer {

	private static final long NANOS_PER_SECOND = 1000000000L;
	private static final double DEFAULT_INTERVAL = 1.0 / 60;

	/** Seconds between frames; frames come no faster than this. */
	private static double sAnimationInterval = DEFAULT_INTERVAL;

	private long mLastFrameNanos;

	public static void setAnimationInterval(double interval) {
		sAnimationInterval = interval;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		nativeInit(AppActivity.mScreenWidth, AppActivity.mScreenHeight);
		mLastFrameNanos = System.nanoTime();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		nativeOnSurfaceChanged(width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// GLSurfaceView draws as fast as the display allows; a longer interval waits out the rest of
		// the frame time before drawing.
		if (sAnimationInterval > DEFAULT_INTERVAL) {
			long wait = (long) (sAnimationInterval * NANOS_PER_SECOND) - (System.nanoTime() - mLastFrameNanos);
			if (wait > 0) {
				try {
					Thread.sleep(wait / 1000000, (int) (wait % 1000000));
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
		mLastFrameNanos = System.nanoTime();
		nativeRender();
		AppActivity.mActivity.onGLCallBack(gl);
	}

	/**
	 * Runs input on the GL thread, after what is already queued there.
	 */
	public void queueTouchEvent(Runnable event) {
		AppActivity.mActivity.runOnLuaThread(event);
	}

	public void handleActionDown(int id, float x, float y, long time) {
		nativeTouchesBegin(id, x, y, time);
	}

	public void handleActionUp(int id, float x, float y, long time) {
		nativeTouchesEnd(id, x, y, time);
	}

	public void handleActionMove(int[] ids, float[] xs, float[] ys, long[] times) {
		nativeTouchesMove(ids, xs, ys, times);
	}

	public void handleActionCancel(int[] ids, float[] xs, float[] ys, long[] times) {
		nativeTouchesCancel(ids, xs, ys, times);
	}

	public void handleKeyDown(int keyCode) {
		nativeKeyDown(keyCode);
	}

	public void handleOnPause() {
		nativeOnPause();
	}

	public void handleOnResume() {
		nativeOnResume();
	}

	private static native void nativeInit(int width, int height);
	private static native void nativeOnSurfaceChanged(int width, int height);
	private static native void nativeRender();
	private static native void nativeTouchesBegin(int id, float x, float y, long time);
	private static native void nativeTouchesEnd(int id, float x, float y, long time);
	private static native void nativeTouchesMove(int[] ids, float[] xs, float[] ys, long[] times);
	private static native void nativeTouchesCancel(int[] ids, float[] xs, float[] ys, long[] times);
	private static native boolean nativeKeyDown(int keyCode);
	private static native void nativeOnPause();
	private static native void nativeOnResume();
}
