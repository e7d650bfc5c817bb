/*
 * Sets up a JavaScript-enabled web view that keeps navigation inside itself. Console messages
 * carry data from the page to the game, an injected object lets the page close the view, and the
 * back key walks the history before closing. close is the only exit path: it may report the URL
 * once, then hides the view, clears its history and detaches it.
 */
package com.lanveria.events;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanveria.made.AppActivity;
import com.lanveria.platform.interactive.PublicEvent;

import org.json.JSONObject;

/**
 * The web view EventsController.loadEvent shows. The page's console messages holding a
 * {"clientSdk": {...}} object go to EventsController.callLua (openLink, openGooglePlay, else
 * eventJump to Lua); JavascriptInterface.closePage() and back with no history close the view. With
 * the callback status set, closing also sends Lua "eventJump" {"target":"closeWebView","desc":url}.
 */
public class EventWebView extends WebView {

	private boolean callbackStatus;

	public EventWebView(Context context) {
		super(context);
		WebSettings settings = getSettings();
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setJavaScriptEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading every URL here and returning true keeps links inside this view rather
				// than handing them to another app.
				view.loadUrl(url);
				return true;
			}
		});
		setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				String msg = consoleMessage.message();
				// Only messages mentioning clientSdk are parsed. One that is not valid JSON or
				// lacks that object throws and is logged, and the message still goes on to the
				// default handler.
				if (msg.contains("clientSdk")) {
					try {
						EventsController.getInstance().callLua("eventJump",
								new JSONObject(msg).getJSONObject("clientSdk").toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return super.onConsoleMessage(consoleMessage);
			}
		});
		addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void closePage() {
				// JavaScript interface methods run off the UI thread, so closing is moved to the
				// UI thread before the view is touched.
				AppActivity.mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						close();
					}
				});
			}
		}, "JavascriptInterface");
		setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode != KeyEvent.KEYCODE_BACK) {
					return false;
				}
				// Only ACTION_DOWN acts, but returning true for the matching key-up as well keeps
				// that back press from reaching anything else.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (canGoBack()) {
						goBack();
					} else {
						close();
					}
				}
				return true;
			}
		});
	}

	public void setCallbackStatus(boolean status) {
		callbackStatus = status;
	}

	public void close() {
		if (callbackStatus) {
			// Cleared before sending, so a second close does not report again until
			// setCallbackStatus(true) is called.
			callbackStatus = false;
			PublicEvent.getInstance().callLuaEvent("eventJump",
					"{\"target\":\"closeWebView\",\"desc\":" + JSONObject.quote(getUrl()) + "}", 1);
		}
		setVisibility(View.GONE);
		clearHistory();
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
	}
}
