/*
 * Keeps one registry of the popups that are showing, keyed by popup id. Popups in this package
 * register and unregister themselves through put and remove, and tests look them up with
 * getPopupWindow.
 */
package com.solmelor.window;

import android.widget.PopupWindow;

import java.util.HashMap;

/** The SDK's open popups by id: 11 events, 12 one event, 13 related events, 14 left events. */
public class PopupwindowManager {

	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static PopupwindowManager mInstance;
	private final HashMap<Integer, PopupWindow> mWindows = new HashMap<Integer, PopupWindow>();

	public static PopupwindowManager getInstance() {
		if (mInstance == null) {
			mInstance = new PopupwindowManager();
		}
		return mInstance;
	}

	public PopupWindow getPopupWindow(int id) {
		return mWindows.get(id);
	}

	void put(int id, PopupWindow window) {
		mWindows.put(id, window);
	}

	/**
	 * Removes the entry only if it still holds this same window. A closing popup therefore cannot
	 * drop a newer popup that has since been registered under the same id.
	 */
	void remove(int id, PopupWindow window) {
		if (mWindows.get(id) == window) {
			mWindows.remove(id);
		}
	}
}
