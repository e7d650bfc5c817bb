/*
 * Wraps a GL surface view that sets up an OpenGL ES 2 context with a custom config chooser and an
 * AppRenderer, then hands back-key, lifecycle and touch input to that renderer. Touch and key
 * input is copied on the UI thread into final locals and arrays, then posted as Runnables through
 * the renderer's queueTouchEvent. Pause and resume are posted through queueEvent instead. The
 * renderer's handlers therefore run later on the thread that drains those queues, not inside the
 * Android callbacks.
 */
package com.lanveria.made;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class AppGLSurfaceView extends BYGLSurfaceView{
	
	private AppRenderer mRenderer;
	private double mStartL = 0;

	
	public AppGLSurfaceView(Context context) {
		super(context);
		initSurfaceView();
	}
	
	public AppGLSurfaceView(Context context, AttributeSet attrs){
		super(context,attrs);
		initSurfaceView();
	}
	
	/**
	 * Both constructors call this, so every instance has a renderer before any input or lifecycle
	 * callback can reach it.
	 */
	private void initSurfaceView() {
		this.setFocusableInTouchMode(true);
		this.setEGLContextClientVersion(2);
		this.setEGLConfigChooser(new AppConfigChooser());
		this.getHolder().setKeepScreenOn(true);
        this.getHolder().setFormat(PixelFormat.RGBA_8888);
		mRenderer = new AppRenderer();
		this.setRenderer(mRenderer);
	}
	
	/**
	 * True only when the current thread's name exactly matches the given string; an empty name
	 * returns false early.
	 */
	public boolean isGLThread(){
		String threadName = Thread.currentThread().getName();
		if (threadName.length() == 0)
			return false;
		
		return (threadName.compareTo("GLThread.Lua") == 0);
	}
	
	/**
	 * Back is always consumed, even with no renderer, so default back handling never runs; other
	 * keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(final int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if (mRenderer != null) {
				mRenderer.queueTouchEvent(
					new Runnable() {
						public void run() {
							mRenderer.handleKeyDown(keyCode);
						}
					});
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
		// The superclass pause runs first, and the renderer's pause handler is queued behind it
		// rather than called directly.
		this.queueEvent(new Runnable() {
			@Override
			public void run() {
				if(mRenderer != null)
					mRenderer.handleOnPause();
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// With no renderer, setup is rerun from inside the queued Runnable instead of resuming.
		this.queueEvent(new Runnable() {
			@Override
			public void run() {
				if (mRenderer != null) {
					mRenderer.handleOnResume();
				} else {
					initSurfaceView();
				}
			}
		});
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// Every pointer's id, position and time is copied now because the Runnables run later,
		// after this call has returned. All entries of ts share the one event time.
		int n = event.getPointerCount();
		final int[]    ids = new int[n];
		final float[]  xs  = new float[n];
		final float[]  ys  = new float[n];
		final long[]   ts  = new long[n];

		for (int ii = 0; ii < n; ++ii) {
			ids[ii] = event.getPointerId(ii);
			xs[ii]  = event.getX(ii);
			ys[ii]  = event.getY(ii);
			ts[ii]  = event.getEventTime();
		}

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			// Only pointer 0 is reported for the first finger down; for example, a single tap
			// sends id, x and y from index 0.
			case MotionEvent.ACTION_DOWN: {
				final int    idDown = event.getPointerId(0);
				final float  xDown  = xs[0];
				final float  yDown  = ys[0];
				final long   tDown  = ts[0];

				if (mRenderer != null)
					mRenderer.queueTouchEvent(new Runnable() { public void run() {
						mRenderer.handleActionDown(idDown, xDown, yDown, tDown);
					}});
			}
			break;

			// Move sends all pointers at once, using the arrays captured above.
			case MotionEvent.ACTION_MOVE: {
				if (mRenderer != null)
					mRenderer.queueTouchEvent(new Runnable() { public void run() {
						mRenderer.handleActionMove(ids, xs, ys, ts);
					}});
			}
			break;

			case MotionEvent.ACTION_POINTER_DOWN: {
				// The action's upper bits, shifted down, give an index that is used both for
				// getX/getY and to look up the pointer id in ids.
				final int    idPointerDown    = event.getAction() >> MotionEvent.ACTION_POINTER_ID_SHIFT;
				final float  xPointerDown = event.getX(idPointerDown);
				final float  yPointerDown = event.getY(idPointerDown);
				final long   tPointerDown = event.getEventTime();

				if (mRenderer != null)
					mRenderer.queueTouchEvent(new Runnable() { public void run() {mRenderer.handleActionDown(ids[idPointerDown], xPointerDown, yPointerDown, tPointerDown);} });
			}
			break;

			// Up for the last finger reports index 0 only, mirroring ACTION_DOWN.
			case MotionEvent.ACTION_UP: {
				final int    idUp = event.getPointerId(0);
				final float  xUp  = xs[0];
				final float  yUp  = ys[0];
				final long   tUp  = ts[0];

				if (mRenderer != null)
					mRenderer.queueTouchEvent(new Runnable() { public void run() {mRenderer.handleActionUp(idUp, xUp, yUp, tUp);} });
			}
			break;

			case MotionEvent.ACTION_POINTER_UP:
			{
				final int    idPointerUp = event.getAction() >> MotionEvent.ACTION_POINTER_ID_SHIFT;
				final float  xPointerUp  = event.getX(idPointerUp);
				final float  yPointerUp  = event.getY(idPointerUp);
				final long   tPointerUp  = event.getEventTime();

				if (mRenderer != null)
					mRenderer.queueTouchEvent(new Runnable() { public void run() {
						mRenderer.handleActionUp(ids[idPointerUp], xPointerUp, yPointerUp, tPointerUp);}});
			}
			break;

			case MotionEvent.ACTION_CANCEL: {
				if (mRenderer != null)
					mRenderer.queueTouchEvent(
						new Runnable() { public void run() { 
							mRenderer.handleActionCancel(ids, xs, ys, ts);
						}});
			}
			break;

		}

		// Always true, so the view keeps receiving the rest of every gesture.
		return true;
	}
}
