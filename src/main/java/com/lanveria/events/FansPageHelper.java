/*
 * Shows a full-screen browsing panel over the activity's overlay frame layout, with a localized
 * title, previous/next buttons, an exit control and a loading progress bar. Callers take the
 * shared object from getInstance, call loadView to inflate and attach the panel, then call
 * loadUrl, which needs the WebView that loadView creates. The back key and the previous button
 * walk back through the page history and close the panel once none is left. A global-layout
 * listener registered in loadView scrolls the layout to keep the WebView above the soft keyboard,
 * and close unregisters it.
 */
package com.lanveria.events;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanveria.capsasusun.R;
import com.lanveria.made.AppActivity;

import java.util.Locale;

public class FansPageHelper implements View.OnClickListener
{
	/**
	 * Created lazily on the first getInstance call and reused by every later call.
	 */
	private static FansPageHelper mHelper;

	private View fansPageView;
	private RelativeLayout fans_page_layout;
	private RelativeLayout exitBtn;
	private TextView fansPageTitle;
	private Button goBackBtn;
	private Button goForwardBtn;
	private WebView fansWebView;
	private ProgressBar mProgress;
	private float layoutScale;
	/**
	 * Largest keyboard overlap seen so far, in pixels; it returns to 0 once the visible frame
	 * reaches the layout's bottom again.
	 */
	private float keyboardHeight = 0;
	/**
	 * Kept so that close can remove the same listener object that loadView added.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
	private static final int WEBVIEW_WIDTH=430;
	private static final int WEBVIEW_HEIGHT=640;
	/**
	 * Each label array is indexed 0 for language "zh", 1 for "in" and 2 for any other language.
	 */
	private static final String[] titleText={"粉絲頁","Fans Page","Fans Page"};
	private static final String[] goBackText={"上一页","Sebelum","Previous"};
	private static final String[] goForwardText={"下一页","Berikutnya","next"}; 
	public FansPageHelper()
	{
		final String language = Locale.getDefault().getLanguage();
	}

	public static FansPageHelper getInstance()
	{
		if (mHelper == null)
		{
			mHelper = new FansPageHelper();
		}
		return mHelper;
	}

	/**
	 * Computes the smaller of width/480 and height/800 once and caches it; for a 1080x1920 screen,
	 * 2.25 and 2.4 give 2.25, so getScale(100) returns 225. The negated test also recomputes while
	 * the cache is NaN.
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
	 * Does nothing when no panel is attached; clearing fansPageView lets the next loadView build a
	 * fresh panel.
	 */
	public void close()
	{
		if (fansPageView != null)
		{
			AppActivity.mActivity.mOtherFrameLayout.removeView(fansPageView);
			AppActivity.mActivity.mOtherFrameLayout.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
			fansPageView = null;
		}
	}
	
	//加载url
	public void loadUrl(String url){
		// Needs loadView to have run first, since fansWebView is assigned only there; focus goes
		// to the WebView so its key listener receives the back key.
		fansWebView.loadUrl(url);
		fansWebView.setFocusable(true);
        fansWebView.setFocusableInTouchMode(true);
        fansWebView.requestFocus();
	}
	public FansPageHelper loadView()
	{
		FrameLayout.LayoutParams paramsFull = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		fansPageView = LayoutInflater.from(AppActivity.mActivity).inflate(R.layout.fans_page_view,null);
		fansPageView.setLayoutParams(paramsFull);
		
		fans_page_layout =(RelativeLayout)fansPageView.findViewById(R.id.fans_page_layout);
		// Returning true consumes every touch that reaches the root layout, so it never passes
		// through to views under the panel.
		fans_page_layout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return true;
			}
		});
		//标题部分
		fansPageTitle=(TextView)fansPageView.findViewById(R.id.fans_page_title);
		// The language is read for each label, picking the Chinese, Indonesian or English entry.
		fansPageTitle.setText("zh".equals(Locale.getDefault().getLanguage())?titleText[0]:"in".equals(Locale.getDefault().getLanguage())?titleText[1]:titleText[2]);
		goBackBtn=(Button)fansPageView.findViewById(R.id.fans_page_goBack);
		goBackBtn.setText("zh".equals(Locale.getDefault().getLanguage())?goBackText[0]:"in".equals(Locale.getDefault().getLanguage())?goBackText[1]:goBackText[2]);
		goBackBtn.setOnClickListener(this);
		goForwardBtn=(Button)fansPageView.findViewById(R.id.fans_page_goForward);
		goForwardBtn.setText("zh".equals(Locale.getDefault().getLanguage())?goForwardText[0]:"in".equals(Locale.getDefault().getLanguage())?goForwardText[1]:goForwardText[2]);
		goForwardBtn.setOnClickListener(this);
		exitBtn = (RelativeLayout)fansPageView.findViewById(R.id.fans_page_exit);
		exitBtn.setOnClickListener(this);
		mProgress = (ProgressBar) fansPageView.findViewById(R.id.fans_page_progress);
		
		fansWebView = (WebView) fansPageView.findViewById(R.id.fans_page_webView);
		WebSettings settings = fansWebView.getSettings();
		// A wide viewport with overview mode makes pages render at their own width and then zoom
		// out to fit.
		settings.setUseWideViewPort(true);
	    settings.setLoadWithOverviewMode(true);
	    settings.setSupportZoom(true);
	    settings.setJavaScriptEnabled(true);
		fansWebView.setWebViewClient(new MyWebViewClient());
		
		fansWebView.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
		       // At 100 the bar is hidden; any lower value makes it visible again and updates its
		       // position.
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
		});
		
		fansWebView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// On ACTION_DOWN the back key goes back in history or closes the panel; the
				// matching ACTION_UP is also consumed so it never reaches the activity.
				if (keyCode == KeyEvent.KEYCODE_BACK && (event.getAction() == KeyEvent.ACTION_DOWN)) {
					if (fansWebView != null && fansWebView.canGoBack()) {
						fansWebView.goBack();
					} else {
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
            	// Overlap is the layout height minus the visible frame's bottom: with height 1920
            	// and bottom 1200 it is 720, and a WebView at y=100 and 1700 tall scrolls by
            	// 100+1700-1200 = 600.
            	final Rect r = new Rect();  
            	AppActivity.mActivity.mOtherFrameLayout.getWindowVisibleDisplayFrame(r);  
                final int screenHeight = AppActivity.mActivity.mOtherFrameLayout.getHeight();
                final int heightDifference = screenHeight - r.bottom;
                final float height = heightDifference;
                
                // Scrolling happens only when the overlap grows, so repeated layout passes at the
                // same keyboard height leave the scroll alone.
                if(height > keyboardHeight) {
                	keyboardHeight = height;
                	int location[] = new int[2];
                	fansWebView.getLocationInWindow(location);
                	fans_page_layout.scrollTo(0, location[1] + fansWebView.getHeight() - r.bottom + 0);
                }
                // Once the overlap returns to 0 after a keyboard was seen, the scroll is reset.
                if (keyboardHeight > 0 && heightDifference == 0) {
                	keyboardHeight = 0;
                	fans_page_layout.scrollTo(0, 0);
                }
           }
        }); 
		
		// Returns the shared instance so callers can chain loadUrl.
		return mHelper;
	}

	@Override
	public void onClick(View v)
	{
		// Exit always closes; previous closes only when there is no history; next does nothing
		// when there is no forward history.
		int id = v.getId();
		if (id == R.id.fans_page_exit)
		{
			close();
		}
		else if(id == R.id.fans_page_goBack){
			if (fansWebView != null && fansWebView.canGoBack()) {
				fansWebView.goBack();
			} else {
				close();
			}
		}
		else if(id == R.id.fans_page_goForward){
			if (fansWebView != null && fansWebView.canGoForward()) {
				fansWebView.goForward();
			}
		}
	}
	
	 /**
	  * Every link is loaded in this same WebView, and returning true stops the default handling;
	  * the page callbacks only call through to the base class.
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
		   }
		   
		   @Override
		   public void onPageStarted(WebView view, String url, Bitmap favicon) {
		       super.onPageStarted(view, url, favicon);
		   }
	 }
	 
}
