/*
 * Builds a full-screen web overlay from event_layout and adds it to the activity's
 * mOtherFrameLayout. loadView must run before loadUrl, because it is the only place that creates
 * the WebView and its views. The page's console messages act as commands: JSON under a "clientSdk"
 * key opens a link, opens the app market, or is forwarded to Lua as "eventJump". A page can also
 * close itself through the closePage bridge, which posts to a handler so that close runs on the
 * handler's thread. The back key steps back through history first, and closes the overlay once no
 * history is left.
 */
package com.lanveria.events;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.lanveria.capsasusun.R;
import com.lanveria.made.AppActivity;
import com.lanveria.platform.interactive.PublicEvent;
import com.lanveria.update.UpdateController;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class EventWebPage {

	/* 变量部分 */
	private static EventWebPage mHelper = null;
	private View eventRelativeView;
	private WebView eventWeb;
	private Button exitBtn;
	private ProgressBar mProgress;

	/**
	 * All views stay null until loadView runs, so close before then does nothing.
	 */
	public EventWebPage() {
		Locale.getDefault().getLanguage();
	}

	/**
	 * A Handler made with no Looper argument binds to the thread that constructs EventWebPage.
	 * closePage posts here because JavaScript bridge calls do not arrive on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			System.out.println("liyco get handleMessage");
			super.handleMessage(msg);
			// Only message code 1 closes the page; any other code is ignored.
			if (msg.what == 1) {
				System.out.println("liyco do close()");
				close();
			}

		}
	};

	/*
	 * 接口实现部分
	 */
	public static EventWebPage getInstance() {
		if (mHelper == null) {
			mHelper = new EventWebPage();
		}
		return mHelper;
	}

	public void close() {
		System.out.println("liyco enter close func");
		// The guard uses eventWeb, which only loadView sets. The overlay is detached from the
		// frame layout before the WebView is destroyed.
		if (eventWeb != null) {
			AppActivity.mActivity.mOtherFrameLayout
					.removeView(eventRelativeView);
			eventRelativeView = null;
			eventWeb.destroy();
		}

	}

	/**
	 * Focus is requested so that the back-key listener set in loadView receives key events.
	 */
	public void loadUrl(String url) {
		eventWeb.loadUrl(url);
		eventWeb.setFocusable(true);
		eventWeb.setFocusableInTouchMode(true);
		eventWeb.requestFocus();
	}

	/**
	 * Returns the shared instance rather than this, so the result is only non-null after
	 * getInstance has run.
	 */
	public EventWebPage loadView() {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		// The view is inflated without a parent, so its fill-parent layout params are set
		// explicitly on the next line.
		eventRelativeView = LayoutInflater.from(AppActivity.mActivity).inflate(
				R.layout.event_layout, null);
		eventRelativeView.setLayoutParams(params);
		exitBtn = (Button) eventRelativeView.findViewById(R.id.exit_btn);

		exitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				close();
			}
		});
		mProgress = (ProgressBar) eventRelativeView
				.findViewById(R.id.event_page_progress);
		eventWeb = (WebView) eventRelativeView.findViewById(R.id.event_web);
		WebSettings mWebSettings = eventWeb.getSettings();
		mWebSettings.setUseWideViewPort(true);
		mWebSettings.setLoadWithOverviewMode(true);
		mWebSettings.setSupportZoom(true);
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		eventWeb.setBackgroundColor(AppActivity.mActivity.getResources()
				.getColor(R.color.webBgColor));
		// Zero alpha makes the WebView background fully transparent, so the page draws over the
		// game.
		eventWeb.getBackground().setAlpha(0);
		eventWeb.setWebViewClient(new MyWebViewClient());
		// Page scripts reach the bridge as JavascriptInterface.closePage().
		eventWeb.addJavascriptInterface(new JsClosePage(),
				"JavascriptInterface");
		eventWeb.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the bar is hidden; any lower value shows it again and sets it. For
				// example, a new load reporting 10 after a finished one makes the bar visible at
				// 10.
				if (newProgress == 100) {
					mProgress.setVisibility(View.INVISIBLE);
				} else {
					if (View.INVISIBLE == mProgress.getVisibility()) {
						mProgress.setVisibility(View.VISIBLE);
					}
					mProgress.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTouchIconUrl(WebView view, String url,
					boolean precomposed) {
				super.onReceivedTouchIconUrl(view, url, precomposed);
			}

			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				String msg = consoleMessage.message();
				// The message must parse as a JSON object whose "clientSdk" value is an object
				// with "target" and "desc". For example, target "openLink" with a non-empty desc
				// opens desc in the system browser, while an empty desc does nothing. A parse
				// error is printed and ignored.
				if (msg.contains("clientSdk")) {
					Log.i("监测到特定规则", msg);
					try {
						JSONObject js = new JSONObject(msg);
						js = js.getJSONObject("clientSdk");
						String target = js.optString("target");
						if (target.equals("openLink")) {
							String openLinkStr = js.optString("desc");
							if (!TextUtils.isEmpty(openLinkStr)) {
								UpdateController.getInstance().openLinkBySystem(
										openLinkStr);
							}
						} else if (target.equals("openGooglePlay")) {
							String openGooglePlayStr = js.optString("desc");
							if (!TextUtils.isEmpty(openGooglePlayStr)) {
								UpdateController.getInstance()
										.openApplicationMarket(
												openGooglePlayStr);
							}
						} else {
							// Any other target, including a missing one, sends the inner clientSdk
							// object as text to Lua "eventJump" with status 1, then closes the
							// overlay.
							PublicEvent.getInstance().callLuaEvent("eventJump",
									js.toString(), 1);
							close();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Every message, command or not, still goes on to the default console handling.
				return super.onConsoleMessage(consoleMessage);
			}

		});

		eventWeb.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					// Back events are always consumed, but only the key-down acts, so one press is
					// not handled twice.
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						if (eventWeb != null && eventWeb.canGoBack()) {
							eventWeb.goBack();
						} else {
							close();
						}
					}
					return true;
				}
				return false;
			}

		});
		AppActivity.mActivity.mOtherFrameLayout.addView(eventRelativeView);
		return mHelper;
	}

	/**
	 * JavaScript bridge object whose only method hands the close off to the handler instead of
	 * touching views from the bridge thread.
	 */
	class JsClosePage {
		@JavascriptInterface
		public void closePage() {
			System.out.println("liyco use closePage");
			System.out.println("liyco send handleMessage");
			Message message = handler.obtainMessage();
			message.what = 1;
			handler.sendMessage(message);
		}
	}

	class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true after loading the URL here keeps every navigation inside this WebView
			// instead of handing it to another app.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
	}

}
