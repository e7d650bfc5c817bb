/*
 * Shows an events-server page full screen in a popup with a JavaScript-enabled web view;
 * subclasses pass their own id and override markOpen. show() dismisses any popup already stored
 * under the same id, clears every open flag, marks its own, registers with PopupwindowManager,
 * loads the page and shows a loading dialog that onPageFinished or dismiss() hides. close() runs
 * an optional animation before dismiss().
 */
package com.solmelor.window;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;

import com.solmelor.common.AnimationExecuter;
import com.solmelor.data.StaticParameter;

/**
 * The events popup (id 11), and the base of the SDK's other popups: a page of the events server in
 * a web view, with the loading dialog shown until the page has loaded. The page may call
 * JavascriptInterface.callLua(json), which reaches the Lua receiver set in StaticParameter, and
 * JavascriptInterface.closePage().
 */
public class HuodongPopuWindow extends PopupWindow {

	protected final Activity mActivity;
	private final int mId;
	private final WebView mWebView;
	private LanveriaProgressDialog mLoading;

	public HuodongPopuWindow(Activity activity) {
		this(activity, 11);
	}

	protected HuodongPopuWindow(Activity activity, int id) {
		super(activity);
		mActivity = activity;
		mId = id;
		mWebView = new WebView(activity);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		mWebView.setWebViewClient(new WebViewClient() {
			// Every link opens in this same web view instead of going to a browser.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				hideLoading();
			}
		});
		mWebView.addJavascriptInterface(new PageBridge(), "JavascriptInterface");
		setContentView(mWebView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		// Unless dialog_color_transparent is set, the area behind the page is dimmed with
		// 0x99000000, which is black at 60% alpha.
		setBackgroundDrawable(new ColorDrawable(StaticParameter.dialog_color_transparent ? Color.TRANSPARENT
				: 0x99000000));
	}

	/** Marks this kind of popup as the open one, for the loading dialog's cancel. */
	protected void markOpen(boolean open) {
		StaticParameter.isHuodongWindow = open;
	}

	public void show(String url) {
		PopupWindow old = PopupwindowManager.getInstance().getPopupWindow(mId);
		if (old != null) {
			old.dismiss();
		}
		// All three flags are reset before this popup's own flag is set, so no flag left by
		// another popup kind stays true.
		StaticParameter.isHuodongWindow = false;
		StaticParameter.isLeftHuodongWindow = false;
		StaticParameter.isLeftRelatedHuodongWindow = false;
		markOpen(true);
		PopupwindowManager.getInstance().put(mId, this);
		showAtLocation(mActivity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		mWebView.loadUrl(url);
		mLoading = new LanveriaProgressDialog(mActivity, null);
		mLoading.show();
	}

	/** Closes with the animation (an AnimationExecuter type), -1 for none. */
	public void close(int anim) {
		if (anim == -1) {
			dismiss();
			return;
		}
		AnimationExecuter.execute(mActivity, anim, mWebView, new AnimationExecuter.AnimSimpleListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				dismiss();
			}
		});
	}

	@Override
	public void dismiss() {
		super.dismiss();
		hideLoading();
		// Only the instance still registered under the id unregisters and clears its flag, so
		// dismissing an older popup that show() replaced does not undo the newer one.
		if (PopupwindowManager.getInstance().getPopupWindow(mId) == this) {
			PopupwindowManager.getInstance().remove(mId, this);
			markOpen(false);
		}
	}

	private void hideLoading() {
		if (mLoading != null) {
			mLoading.dismiss();
			mLoading = null;
		}
	}

	class PageBridge {
		@JavascriptInterface
		public void callLua(final String json) {
			// JavaScript calls arrive on a web view thread, so the work is moved to the UI thread.
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						// The Lua receiver is found by reflection on each call: the named class is
						// created with its no-argument constructor, and the named method gets the
						// current type and the page's JSON; any failure is only logged.
						Class<?> clazz = Class.forName(StaticParameter.call_lua);
						clazz.getMethod(StaticParameter.call_lua_method, String.class, String.class)
								.invoke(clazz.newInstance(), StaticParameter.current_calllua_type, json);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

		@JavascriptInterface
		public void closePage() {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					close(StaticParameter.huodong_anim_out);
				}
			});
		}
	}
}
