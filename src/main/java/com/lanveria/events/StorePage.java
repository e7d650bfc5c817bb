/*
 * Shows a full-screen store page in a WebView over the activity's overlay frame layout and reports
 * back to Lua when the user leaves it. As with the fans page, getInstance returns the shared
 * object, loadView builds and attaches the panel, loadUrl loads a page, and close detaches the
 * panel. Here close also destroys the WebView, pages skip the cache, and page scripts can show
 * toasts through an object named "AndroidFunction". Leaving by the exit button, or by the back key
 * with no history left, sends the Lua event "returnStore" before closing.
 */
package com.lanveria.events;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lanveria.capsasusun.R;
import com.lanveria.made.AppActivity;
import com.lanveria.platform.interactive.PublicEvent;

import java.util.Locale;

public class StorePage implements View.OnClickListener
{
	/**
	 * Created lazily on the first getInstance call and reused afterwards.
	 */
	private static StorePage mHelper;

	private View fansPageView;
	private RelativeLayout fans_page_layout;
	private Button exitBtn;
	private WebView fansWebView;
	private ProgressBar mProgress;
	private float layoutScale;
	/**
	 * Largest keyboard overlap seen, in pixels; it is reset to 0 when the overlap disappears.
	 */
	private float keyboardHeight = 0;
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
	private static final int WEBVIEW_WIDTH=720;
	private static final int WEBVIEW_HEIGHT=1280;
	public StorePage()
	{
		final String language = Locale.getDefault().getLanguage();
	}

	public static StorePage getInstance()
	{
		if (mHelper == null)
		{
			mHelper = new StorePage();
		}
		return mHelper;
	}

	/**
	 * Caches the smaller of width/480 and height/800; for 720x1280, 1.5 and 1.6 give 1.5, so
	 * getScale(10) returns 15.
	 */
	private int getScale(final int init)
	{
		if (!(layoutScale > 0))
		{
			final float scaleX = AppActivity.mScreenWidth / 480f;
			final float scaleY = AppActivity.mScreenHeight / 800f;
			layoutScale = (scaleX > scaleY) ? scaleY : scaleX;
		}
		return (int) (init * layoutScale);
	}
	/**
	 * Destroys the WebView after detaching it, so loadView must run again before the next loadUrl.
	 */
	public void close()
	{
		if (fansPageView != null)
		{
			AppActivity.mActivity.mOtherFrameLayout.removeView(fansPageView);
			AppActivity.mActivity.mOtherFrameLayout.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
			fansPageView = null;
			fansWebView.destroy();
		}
	}
	
	//加载url
	public void loadUrl(String url){
		// Requires fansWebView from loadView; focus lets the back-key listener receive key events.
		fansWebView.loadUrl(url);
		fansWebView.setFocusable(true);
        fansWebView.setFocusableInTouchMode(true);
        fansWebView.requestFocus();
	}
	public StorePage loadView()
	{
		FrameLayout.LayoutParams paramsFull = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		fansPageView = LayoutInflater.from(AppActivity.mActivity).inflate(R.layout.store_page_view,null);
		fansPageView.setLayoutParams(paramsFull);
		RelativeLayout.LayoutParams params;
		
		fans_page_layout =(RelativeLayout)fansPageView.findViewById(R.id.fans_page_layout);
		exitBtn = (Button)fansPageView.findViewById(R.id.fans_page_exit);
		params = (RelativeLayout.LayoutParams) exitBtn.getLayoutParams();
		
		exitBtn.setOnClickListener(this);
		mProgress = (ProgressBar) fansPageView.findViewById(R.id.fans_page_progress);
		fansWebView = (WebView) fansPageView.findViewById(R.id.fans_page_webView);
		params = (RelativeLayout.LayoutParams) fansWebView.getLayoutParams();
		// getScale(0) is 0 for any scale, so all four WebView margins are set to 0.
		int margin = getScale(0);
		params.topMargin = margin;
		params.bottomMargin = margin;
		// A transparent background lets the layout behind show through until the page paints.
		fansWebView.setBackgroundColor(Color.TRANSPARENT);
		params.leftMargin = margin;
		params.rightMargin = margin;
		WebSettings settings = fansWebView.getSettings();
		settings.setUseWideViewPort(true);
	    settings.setLoadWithOverviewMode(true);
	    settings.setSupportZoom(true);
	    settings.setJavaScriptEnabled(true);
	    // LOAD_NO_CACHE fetches every page from the network instead of the cache.
	    settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
	    
		fansWebView.setWebViewClient(new MyWebViewClient());
	    fansWebView.setWebChromeClient(new WebChromeClient());

		// Page scripts can call AndroidFunction.showToast(text).
		fansWebView.addJavascriptInterface(new JsApi(), "AndroidFunction");
		
		fansWebView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Back on ACTION_DOWN goes back in history; with no history it tells Lua first and
				// then closes; ACTION_UP of back is also consumed.
				if (keyCode == KeyEvent.KEYCODE_BACK && (event.getAction() == KeyEvent.ACTION_DOWN)) {
					if (fansWebView != null && fansWebView.canGoBack()) {
						fansWebView.goBack();
					} else {
						PublicEvent.getInstance().callLuaEvent("returnStore", "something", 1);	
						close();
					}
					return true;
				} else if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
		
		AppActivity.mActivity.mOtherFrameLayout.addView(fansPageView);
		
		//软键盘弹出处理
		AppActivity.mActivity.mOtherFrameLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
            	// Overlap is the layout height minus the visible frame's bottom; the layout
            	// scrolls so the WebView's bottom lines up with the visible bottom, and the scroll
            	// resets when the overlap returns to 0.
            	final Rect r = new Rect();  
            	AppActivity.mActivity.mOtherFrameLayout.getWindowVisibleDisplayFrame(r);  
                final int screenHeight = AppActivity.mActivity.mOtherFrameLayout.getHeight();
                final int heightDifference = screenHeight - r.bottom;
                final float height = heightDifference;
                
                // Only a growing overlap triggers a scroll, so later layout passes at the same
                // height leave the scroll alone.
                if(height > keyboardHeight) {
                	keyboardHeight = height;
                	int location[] = new int[2];
                	fansWebView.getLocationInWindow(location);
                	fans_page_layout.scrollTo(0, location[1] + fansWebView.getHeight() - r.bottom + 0);
                }
                if (keyboardHeight > 0 && heightDifference == 0) {
                	keyboardHeight = 0;
                	fans_page_layout.scrollTo(0, 0);
                }
           }
        }); 
		
		// Returns the shared instance so loadUrl can be chained.
		return mHelper;
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if (id == R.id.fans_page_exit)
		{
			// The exit button always sends the event before closing.
			PublicEvent.getInstance().callLuaEvent("returnStore", "something", 1);	
			close();
		}
	}
	
	// exposed to page scripts as "AndroidFunction"
	class JsApi {         
		  @JavascriptInterface
		  public void showToast (String text){       
			  	Toast toast = Toast.makeText(AppActivity.mActivity,
			  					text, Toast.LENGTH_SHORT);
			  	// The toast is centered on screen instead of at its default position.
			  	toast.setGravity(Gravity.CENTER, 0, 0);
			  	toast.show();
		  } 
	}
	
	/**
	 * Links stay inside this WebView; the progress bar is shown when each page starts loading and
	 * removed from layout when it finishes.
	 */
	class MyWebViewClient extends WebViewClient {
		   @Override
		   public boolean shouldOverrideUrlLoading(WebView view, String url) {
		       view.loadUrl(url);
		       return true;
		   }
		   
		   @Override
		   public void onPageFinished(WebView view, String url) {
			  super.onPageFinished(view, url);
			  mProgress.setVisibility(View.GONE);
		   }
		   
		   @Override
		   public void onPageStarted(WebView view, String url, Bitmap favicon) {
		       super.onPageStarted(view, url, favicon);
		       mProgress.setVisibility(View.VISIBLE);
		   }
	 }
	 
}
