/*
 * Turns a view's parsed action into a live listener. The class named in the action is made by
 * reflection with its no-argument constructor. If it is a BaseActionListener it is given the
 * action's param, its anim and, when a callback text is set, a call-back that hands that text to
 * Lua. It is then attached to the view. A class that can't be found or made is logged, and the
 * view gets no listener.
 */
package com.lanveria.jsontoview.action;

import android.view.View;
import android.widget.CompoundButton;

import com.lanveria.jsontoview.event.base.BaseActionListener;
import com.lanveria.jsontoview.util.L;
import com.solmelor.data.StaticParameter;

import java.lang.reflect.Method;

public class BaseActionHelper {
	private static final String TAG = "BaseActionHelper";

	/**
	 * Makes the action's listener and attaches it: a check listener to a compound button,
	 * otherwise as the click listener.
	 */
	public static void applyAction(View view, BaseAction action) {
		if (view == null || action == null || action.clazz == null) {
			return;
		}
		Object listener;
		try {
			listener = Class.forName(action.clazz).newInstance();
		} catch (Exception e) {
			L.e(TAG, "no listener " + action.clazz);
			return;
		}
		if (listener instanceof BaseActionListener) {
			BaseActionListener actionListener = (BaseActionListener) listener;
			actionListener.setParam(action.param);
			actionListener.setAnim(action.anim);
			// Without a callback text, setCallBack is never called.
			if (action.callback != null) {
				actionListener.setCallBack(luaCallBack(action.callback));
			}
		}
		// A listener of both kinds becomes the check listener on a compound button and the click
		// listener on any other view. A listener of neither kind is made and set up but attached
		// to nothing.
		if (listener instanceof CompoundButton.OnCheckedChangeListener && view instanceof CompoundButton) {
			((CompoundButton) view).setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) listener);
		} else if (listener instanceof View.OnClickListener) {
			view.setOnClickListener((View.OnClickListener) listener);
		}
	}

	/** Sends the text to the game's Lua call-back (StaticParameter.call_lua), as FullDialog does. */
	private static BaseActionListener.CallBack luaCallBack(final String text) {
		return new BaseActionListener.CallBack() {
			@Override
			public void start() {
				try {
					Class<?> clazz = Class.forName(StaticParameter.call_lua);
					Method method = clazz.getMethod(StaticParameter.call_lua_method, String.class, String.class);
					// The Lua class is made anew on each call. Any failure, from a missing class
					// or method to an error in the call, is only printed.
					method.invoke(clazz.newInstance(), StaticParameter.current_calllua_type, text);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}
}
