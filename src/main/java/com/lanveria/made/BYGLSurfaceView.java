package com.lanveria.made;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * GLSurfaceView whose GL thread is named "GLThread.Lua", the name AppGLSurfaceView.isGLThread
 * checks. Runnables given to queueEvent run on that thread in order.
 */
public class BYGLSurfaceView extends GLSurfaceView {

	private static final String GL_THREAD_NAME = "GLThread.Lua";

	public BYGLSurfaceView(Context context) {
		super(context);
	}

	public BYGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * setRenderer starts the GL thread; the first event it runs renames it, so everything queued
	 * afterwards sees the name.
	 */
	@Override
	public void setRenderer(Renderer renderer) {
		super.setRenderer(renderer);
		this.queueEvent(new Runnable() {
			@Override
			public void run() {
				Thread.currentThread().setName(GL_THREAD_NAME);
			}
		});
	}
}
