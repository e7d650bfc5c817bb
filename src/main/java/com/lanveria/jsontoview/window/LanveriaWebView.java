package com.lanveria.jsontoview.window;

import android.content.Context;

import com.lanveria.jsontoview.widget.BaseWebView;

/**
 * The web view a view JSON's "WebView" makes (ViewMapping).
 */
public class LanveriaWebView extends BaseWebView {
	public LanveriaWebView(Context context) {
		super(context);
	}
}
