/*
 * Loads a computed URL into a webview tagged push_window and sizes its window to the static screen
 * size when shown. The base constructor runs setOnKeyListener() before other(), so the Back
 * listener exists before the webview is looked up.
 */
package com.lanveria.jsontoview.window;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lanveria.jsontoview.util.L;
import com.lanveria.jsontoview.widget.BaseWebView;
import com.lanveria.jsontoview.window.dialog.BaseLanveriaDialog;
import com.solmelor.data.LanveriaAPI;
import com.solmelor.data.StaticParameter;

import java.util.Map;

public class PushDialog extends BaseLanveriaDialog {
	

	private static final String TAG="PushDialog";
	public PushDialog(Context context, View view, Map<String, View> map) {
		super(context, view, map);
	}

	/**
	 * No initializer, so the value other() sets while the base constructor runs survives; an
	 * initializer would run afterwards and reset it.
	 */
	BaseWebView lanveriaWebView;

	@Override
	public void showFull() {
	    
	}

	@Override
	public void showNormal() {
		// show() calls showFull(), which is empty here, and then this method, so these dimensions
		// are the ones applied.
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
        p.height = StaticParameter.screen_height; // 高度设置为屏幕的
	    p.width = StaticParameter.screen_width; // 宽度设置为屏幕的
	    L.i(TAG, "PushDialog的宽高:"+StaticParameter.screen_height+" :  "+StaticParameter.screen_width);
	    dialogWindow.setAttributes(p);
	}

	@Override
	public void setOnKeyListener(){
		// Called from the base constructor before other() assigns lanveriaWebView, so the field is
		// read when a key arrives, not here. Without the webview, keys fall through to the dialog,
		// which init() made non-cancelable, so Back then does not close it.
		super.setOnKeyListener(new DialogInterface.OnKeyListener(){

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if(lanveriaWebView != null && event.getAction() == KeyEvent.ACTION_DOWN){
					if(keyCode == KeyEvent.KEYCODE_BACK && lanveriaWebView.canGoBack()){
						lanveriaWebView.goBack();
						return true;
					}else if(keyCode == KeyEvent.KEYCODE_BACK && !lanveriaWebView.canGoBack()){
						lanveriaWebView.clearHistory();
						lanveriaWebView.clearCache(true);
						lanveriaWebView.clearView();
						dismiss();
						return true;
					}
				}
			
			return false;

		}});
	}

	@Override
	public void other() {
		LanveriaAPI.LanveriaData lanveriaData = LanveriaAPI.getInstance(context).getLanveriaData(context);
    	String aPIUrl = lanveriaData.getAPIUrl();
    	String serializeUrl = 
    			lanveriaData.getSerializeUrl();
    	// The URL is the static related_url followed by the API and serialize URLs. If no view
    	// carries the push_window tag, nothing is loaded.
    	String url = StaticParameter.related_url + aPIUrl + serializeUrl;
    	lanveriaWebView = (BaseWebView)view.findViewWithTag("push_window");
    	L.i(TAG, "强退活动地址："+url);
    	if(null != lanveriaWebView){
    		lanveriaWebView.loadUrl(url);
    		
    	}
    	
	}
	
}
