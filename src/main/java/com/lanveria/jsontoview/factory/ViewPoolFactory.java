package com.lanveria.jsontoview.factory;

import android.view.View;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Views already built from a view JSON, by the JSON's name, so reopening a view reuses it.
 */
public class ViewPoolFactory {
	private static ViewPoolFactory instance;
	private Map<String, View> pool = new HashMap<String, View>();

	public static synchronized ViewPoolFactory getInstance() {
		if (instance == null) {
			instance = new ViewPoolFactory();
		}
		return instance;
	}

	public View getView(String name) {
		return pool.get(name);
	}

	public void putView(String name, View view) {
		if (view != null) {
			pool.put(name, view);
		}
	}

	/** Drops every entry holding this view. */
	public void remove(View view) {
		Iterator<Map.Entry<String, View>> it = pool.entrySet().iterator();
		while (it.hasNext()) {
			if (it.next().getValue() == view) {
				it.remove();
			}
		}
	}
}
