/*
 * Picks the EGL config for a GLES 2 surface with exactly 8 bits in each colour channel.
 * chooseConfig first asks findConfig for one with at least a 16-bit depth buffer and an 8-bit
 * stencil buffer, then for one with no such minimum, and throws when neither exists.
 */
package com.lanveria.made;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Chooses an RGBA8888 config that renders GLES 2, preferring one with a depth and stencil buffer.
 */
public class AppConfigChooser implements GLSurfaceView.EGLConfigChooser {

	/**
	 * The EGL_RENDERABLE_TYPE bit for OpenGL ES 2, which EGL10 does not define.
	 */
	private static final int EGL_OPENGL_ES2_BIT = 4;

	@Override
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
		EGLConfig config = findConfig(egl, display, 16, 8);
		if (config == null) {
			config = findConfig(egl, display, 0, 0);
		}
		if (config == null) {
			throw new IllegalArgumentException("no RGBA8888 GLES2 config");
		}
		return config;
	}

	private EGLConfig findConfig(EGL10 egl, EGLDisplay display, int depth, int stencil) {
		int[] attribs = {
				EGL10.EGL_RED_SIZE, 8,
				EGL10.EGL_GREEN_SIZE, 8,
				EGL10.EGL_BLUE_SIZE, 8,
				EGL10.EGL_ALPHA_SIZE, 8,
				EGL10.EGL_DEPTH_SIZE, depth,
				EGL10.EGL_STENCIL_SIZE, stencil,
				EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
				EGL10.EGL_NONE };
		int[] count = new int[1];
		// The first call passes no array and only counts the matches; zero matches gives null, so
		// chooseConfig can fall back.
		if (!egl.eglChooseConfig(display, attribs, null, 0, count) || count[0] <= 0) {
			return null;
		}
		EGLConfig[] configs = new EGLConfig[count[0]];
		egl.eglChooseConfig(display, attribs, configs, count[0], count);
		// eglChooseConfig also returns deeper configs; take the first with exactly 8 bits a colour.
		int[] value = new int[1];
		for (EGLConfig config : configs) {
			// A channel whose size cannot be read counts as 0, so that config is skipped.
			if (size(egl, display, config, EGL10.EGL_RED_SIZE, value) == 8
					&& size(egl, display, config, EGL10.EGL_GREEN_SIZE, value) == 8
					&& size(egl, display, config, EGL10.EGL_BLUE_SIZE, value) == 8
					&& size(egl, display, config, EGL10.EGL_ALPHA_SIZE, value) == 8) {
				return config;
			}
		}
		return null;
	}

	private int size(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute, int[] value) {
		return egl.eglGetConfigAttrib(display, config, attribute, value) ? value[0] : 0;
	}
}
