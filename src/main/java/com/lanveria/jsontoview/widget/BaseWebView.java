package com.lanveria.jsontoview.widget;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Web view of the JSON dialogs: scripts on, links open inside it.
 */
public class BaseWebView extends WebView {
	public BaseWebView(Context context) {
		super(context);
		getSettings().setJavaScriptEnabled(true);
		getSettings().setDomStorageEnabled(true);
		setWebViewClient(new WebViewClient());
	}
}
