/*
 * Shows a full-screen dialog whose content view holds a webview tagged sdk_webview. The base
 * constructor calls other() here, and other() installs a Back handler that steps back through the
 * webview history and dismisses the dialog once no history is left. show() sizes the window from
 * the static screen size. Each focus regain after the first refreshes the attached ViewUtil.
 * dismiss() passes a userRefresh target by reflection to a class and method named in
 * StaticParameter.
 */
package com.lanveria.jsontoview.window;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.lanveria.jsontoview.tool.ViewUtil;
import com.lanveria.jsontoview.util.L;
import com.lanveria.jsontoview.widget.BaseWebView;
import com.lanveria.jsontoview.window.dialog.BaseLanveriaDialog;
import com.solmelor.data.LanveriaAPI;
import com.solmelor.data.StaticParameter;

import java.lang.reflect.Method;
import java.util.Map;

/**
 *全屏dialog
 */
public class FullDialog extends BaseLanveriaDialog {

    private static final String TAG="ContentDialog";

    /**
     * Skips the refresh on the first focus gain, which comes when the dialog is first shown; this
     * initializer runs only after the base constructor returns, so the flag is still true at that
     * point.
     */
    private boolean isFirst=true;

    public FullDialog(Context context, View view, Map<String, View> map, ViewUtil viewUtil) {
        super(context, view, map);
        // Assigned only after the base constructor has already run init() and other(), so viewUtil
        // is still null during those calls.
        this.viewUtil=viewUtil;
    }
    /**
     * Set by other() while the base constructor runs. It has no initializer, so that value
     * survives; an initializer here would run after the super call and reset it.
     */
    BaseWebView lanveriaWebView;


    @Override
    public void dismiss(){
        // The base dismiss runs first (screen reset, callback, view pool removal), then the
        // refresh notice below.
        super.dismiss();
        try {
        	
        	//刷新head
        	if(StaticParameter.is_toast_show){
        		Toast.makeText(StaticParameter._context, "{\"target\":\"userRefresh\"}", Toast.LENGTH_LONG).show();
        	}
        	// Loads the class named by call_lua and finds its public (String, String) method named
        	// call_lua_method. It calls that method on a fresh no-argument instance with the
        	// current type and the userRefresh JSON. Any failure, such as a missing class or
        	// method, is only printed.
        	String type = StaticParameter.current_calllua_type;
			Class<?> clazz = Class
					.forName(StaticParameter.call_lua);
			Method method = clazz.getMethod(StaticParameter.call_lua_method, new Class[]{String.class, String.class});
			method.invoke(clazz.newInstance(), new Object[]{type, "{\"target\":\"userRefresh\"}"});
		} catch (Exception e) {
			e.printStackTrace();
		}
        
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Example: on first show focus is true and isFirst is true, so there is no refresh; when
        // another window covers the dialog and then leaves, focus is true again and refresh runs.
        if(hasFocus&&!isFirst&&viewUtil!=null){
            viewUtil.refresh();
        }
        isFirst=false;
    }

    @Override
    public void showFull() {
        // The base show() calls this before showNormal(), which is empty here, so these dimensions
        // are the ones applied.
        Window dialogWindow = getWindow();
	    WindowManager.LayoutParams p = dialogWindow.getAttributes();
	    p.height = StaticParameter.screen_height; // 高度设置为屏幕的
	    p.width = StaticParameter.screen_width; // 宽度设置为屏幕的
	    dialogWindow.setAttributes(p);
        L.i(TAG, "ContentDialog的宽高:"+StaticParameter.screen_height+" :  "+StaticParameter.screen_width);
    }

    @Override
    public void showNormal() {

    }

    @Override
    public void other() {
    	LanveriaAPI.LanveriaData lanveriaData = LanveriaAPI.getInstance(context).getLanveriaData(context);
    	String aPIUrl = lanveriaData.getAPIUrl();
    	String serializeUrl = 
    			lanveriaData.getSerializeUrl();
    	
    	// The URL is only built and logged here; this dialog does not load it.
    	String url = StaticParameter.related_url + aPIUrl + serializeUrl;
    	lanveriaWebView = (BaseWebView)view.findViewWithTag("sdk_webview");
    	if(null != lanveriaWebView){

    		// The listener set below replaces the base Back listener, which the base constructor
    		// installed just before calling other().
    		L.i(TAG, "强退活动地址："+url);
    		//监听返回键按钮
    		setOnKeyListener(new DialogInterface.OnKeyListener(){

    			@Override
    			public boolean onKey(DialogInterface dialog, int keyCode,
    					KeyEvent event) {
    				// Only key-down events are handled. Other keys return false and reach the
    				// dialog, which init() made non-cancelable.
    				if(lanveriaWebView != null && event.getAction() == KeyEvent.ACTION_DOWN){
    					L.i("ContentDialog", "监听返回按键：1");
    					if(keyCode == KeyEvent.KEYCODE_BACK && lanveriaWebView.canGoBack()){
    						L.i("ContentDialog", "监听返回按键：2");
    						lanveriaWebView.goBack();
    						return true;
    					}else if(keyCode == KeyEvent.KEYCODE_BACK && !lanveriaWebView.canGoBack()){
    						L.i("ContentDialog", "监听返回按键：3");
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
    }
}
