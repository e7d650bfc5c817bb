/*
 * Shows a loading dialog whose layout comes from a JSON layout file picked by screen width, with
 * its child views restyled from StaticParameter settings. show() and dismiss() act only while the
 * weakly held Activity exists and is not finishing, and show() then sizes the window from a
 * per-band base size. The cancel button and the Back key both run cancelRequest, which closes one
 * popup window chosen by StaticParameter flags, and then dismiss. Only the Back key also calls the
 * onCancelListener.
 */
package com.solmelor.window;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmelor.base.JSONParseLayout;
import com.solmelor.common.AnimationExecuter;
import com.solmelor.data.StaticParameter;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class LanveriaProgressDialog extends AlertDialog implements View.OnClickListener {
	private WeakReference<Activity> weaker;
	
	private Context _context;
	private Button loadingCancel;
    private ImageView mImageView;
    private AnimationDrawable animation;
    private int width,height;
    private View view;
    private TextView mTipsView;
    private CharSequence mTitle;
    
    HashMap<String,HashMap<String,Integer>> _huodong_hashmap;
    
	public LanveriaProgressDialog(Activity context, CharSequence title,HashMap<String,HashMap<String,Integer>> hashList) {
		super(context);
		_context = context;
		mTitle = title;
		_huodong_hashmap=hashList;
		this.weaker= new WeakReference<Activity>(context);
	}	

	public LanveriaProgressDialog(Activity activity, HashMap<String,HashMap<String,Integer>> hashList) {
		super(activity);
		_context = activity;
		_huodong_hashmap=hashList;
		this.weaker= new WeakReference<Activity>(activity);
	}

	public LanveriaProgressDialog(Activity activity) {
		super(activity);
		_context = activity;
		this.weaker= new WeakReference<Activity>(activity);
	}

	/**
	 * requestWindowFeature must come before dialog.show(), because onCreate runs inside the first
	 * show and sets the content view.
	 */
	public static  LanveriaProgressDialog show(Activity context,
            CharSequence title) {
        LanveriaProgressDialog dialog = new LanveriaProgressDialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//关闭头部
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.mTitle = title;
        
        dialog.show();
        return dialog;
	}
	
    /**
     * A dismiss after the Activity is gone or finishing is silently skipped, and the dialog stays
     * as it is.
     */
    @Override
    public void dismiss() {
		if(weaker.get()!=null ){
	    	if(!weaker.get().isFinishing()){
	    		super.dismiss();
	    	}
	    }
		
	}

	@Override
    public void onClick(View v) {
        cancelRequest();
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Bands: 861–1280 uses res/01, 1281–1920 uses res/03, and anything else (860 or less, or
        // above 1920) uses res/02; e.g. a width of 1080 picks res/01.
        String loadingPath="res/01/loading.json";
        
        if(StaticParameter.screen_width<=1280 && StaticParameter.screen_width>860){
        	loadingPath="res/01/loading.json";
        }else if(StaticParameter.screen_width<=1920 && StaticParameter.screen_width>1280){
        	loadingPath="res/03/loading.json";
        }else{
        	loadingPath="res/02/loading.json";
        }
        
        view = new JSONParseLayout(_context).decodeJSONLayout(loadingPath);
        
        	// The root is cast to RelativeLayout and its children are taken by index: 0 backdrop
        	// image, 1 animated image, 2 cancel button, 3 tips text, so the JSON layout must keep
        	// this order.
        	ImageView imageView=(ImageView) ((RelativeLayout)view).getChildAt(0);
        	
        	// A value of 0 means no override and leaves the JSON's drawable in place; the same
        	// rule holds for the other resource settings below.
        	if(StaticParameter.loading_dialog_bg!=0)
        		imageView.setBackgroundResource(StaticParameter.loading_dialog_bg);  //loading_dialog_bg
        	
        	mImageView = (ImageView) ((RelativeLayout)view).getChildAt(1);
        	mTipsView=(TextView) ((RelativeLayout)view).getChildAt(3);
        	if(StaticParameter.loading_dialog_show!=0)
        		mImageView.setImageResource(StaticParameter.loading_dialog_show);

        	
        	// For this appid both images are centred, the tips are hidden, and the animated image
        	// becomes 320 design units scaled per axis; e.g. a 1920x1080 screen with a 1280x720
        	// standard gives 480x480.
        	if(StaticParameter.appid.equalsIgnoreCase("9302")){
        		RelativeLayout.LayoutParams lp= (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        		imageView.setLayoutParams(lp);
        		
        		lp= (RelativeLayout.LayoutParams) mImageView.getLayoutParams();
        		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        		lp.setMargins(0, 0, 0, 0);
        		
        		lp.width=StaticParameter.screen_width*320/StaticParameter.standard_width;
        		lp.height=StaticParameter.screen_height*320/StaticParameter.standard_height;
	           	mImageView.setLayoutParams(lp);
        		
        		
        		mTipsView.setVisibility(View.GONE);
            }
        	
        	// A value of -1 means no animation; the end callback does nothing.
        	if(StaticParameter.loading_dialog_show_anim!=-1){
            	AnimationExecuter.execute(_context, StaticParameter.loading_dialog_show_anim, mImageView, new AnimationExecuter.AnimSimpleListener() {
    				@Override
    				public void onAnimationEnd(Animation animation) {
    					
    				}
    			});
            }
	          
            loadingCancel=	(Button) ((RelativeLayout)view).getChildAt(2);
        	if(StaticParameter.loading_button_bg!=0)
        		loadingCancel.setBackgroundResource(StaticParameter.loading_button_bg);
        	loadingCancel.setVisibility(StaticParameter.is_show_loading_cancel ? View.VISIBLE : View.GONE);
        	loadingCancel.setOnClickListener(this);
        setContentView(view);
       
    }

	/**
	 * Only the first Back event is handled, and repeats fall through to super; the listener is
	 * called after dismiss, even when dismiss was skipped.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
        	cancelRequest();
            dismiss();
            if(null != listener){
            	listener.onCancel();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	
	/**
	 * Flags are tested in order and only the first true one acts, with the last branch used when
	 * none is set. Each branch fetches its window from PopupwindowManager by a fixed id, casts it
	 * to the expected class, and closes it with the shared exit animation if it is present.
	 */
	private void cancelRequest(){
		if(StaticParameter.isHuodongWindow){
			HuodongPopuWindow _huodong= (HuodongPopuWindow) PopupwindowManager.getInstance().getPopupWindow(11);
	        if (_huodong != null) {
	        	_huodong.close(StaticParameter.huodong_anim_out);
	        }
		}else if (StaticParameter.isLeftHuodongWindow){
			LeftHuodongPopuWindow _huodong= (LeftHuodongPopuWindow) PopupwindowManager.getInstance().getPopupWindow(14);
	        if (_huodong != null) {
	        	_huodong.close(StaticParameter.huodong_anim_out);
	        }
		}else if (StaticParameter.isLeftRelatedHuodongWindow){
			LeftRelatedHuodongPopuWindow _huodong= (LeftRelatedHuodongPopuWindow) PopupwindowManager.getInstance().getPopupWindow(13);
	        if (_huodong != null) {
	        	_huodong.close(StaticParameter.huodong_anim_out);
	        }
		}else{
			 SubHuodongPopuWindow _huodong= (SubHuodongPopuWindow) PopupwindowManager.getInstance().getPopupWindow(12);
		        if (_huodong != null) {
		        	_huodong.close(StaticParameter.huodong_anim_out);
		        }
		}
	}

	@Override
    public void onStart(){
        super.onStart();
    }

    /**
     * mImageView is assigned in onCreate, so onStop relies on onCreate having run; clearing it
     * drops any view animation started there.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if(animation!=null){
        	 animation.stop();
        }
        mImageView.clearAnimation();
        mImageView.setAnimation(null);
    }

    public interface onCancelListener{
    	public void onCancel();
    }
    
    private onCancelListener listener = null;
    
	/**
	 * An overload that takes this class's own interface, separate from Dialog's DialogInterface
	 * listener; only the Back-key path calls it.
	 */
	public void setOnCancelListener(onCancelListener listener){
    	this.listener = listener;
    }
	
	/**
	 * Touches views built in onCreate, so the dialog must have been shown once.
	 */
	public void setVisible(boolean isVisible){
		view.setVisibility(isVisible?View.VISIBLE:View.GONE);
		mImageView.setVisibility(isVisible?View.VISIBLE:View.GONE);
		mTipsView.setVisibility(isVisible?View.VISIBLE:View.GONE);
		loadingCancel.setVisibility(isVisible?View.VISIBLE:View.GONE);
	}
	
    /**
     * super.show runs first so the window exists. Width bands then give base sizes of 250x162,
     * 426x294 or 142x98, each scaled by screen over standard with integer division; e.g. a
     * 1024x600 screen with a 1280x720 standard falls in the first band and gives 200x135.
     */
    @Override
    public void show() {
		if(weaker.get()!=null){
	    	if(!weaker.get().isFinishing()){
	    		super.show();
	    		int w=142;
	    		int h=98;
	    		if(StaticParameter.screen_width<=1280 && StaticParameter.screen_width>860){
	            	w=250;
	            	h=162;

	            }else if(StaticParameter.screen_width<=1920 && StaticParameter.screen_width>1280){
	            	w=426; 
	            	h=294;
	            	
	            }else{
	            	w=142;
	            	h=98;
	            }
	    		
	    		  Window dialogWindow = getWindow();// 对话框的window
	              WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 先获得已有属性
			      lp.height=h*StaticParameter.screen_height/StaticParameter.standard_height;
			      lp.width=w*StaticParameter.screen_width/StaticParameter.standard_width;
			      dialogWindow.setAttributes(lp);
	    	}
	    }
		
	}
    
}
