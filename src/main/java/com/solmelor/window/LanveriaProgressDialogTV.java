/*
 * Shows a loading dialog whose view tree is built in code: a full-size RelativeLayout backdrop
 * holding a centred vertical column of an image and the loading text. show() and dismiss() act
 * only while the weakly held Activity exists and is not finishing, and show() then sizes the
 * window from a per-band base size. The Back key closes one popup window chosen by StaticParameter
 * flags, dismisses the dialog, and calls the onCancelListener.
 */
package com.solmelor.window;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmelor.base.JSONParseLayout;
import com.solmelor.common.AnimationExecuter;
import com.solmelor.data.StaticParameter;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class LanveriaProgressDialogTV extends AlertDialog implements View.OnClickListener {
	private WeakReference<Activity> weaker;
	
	private Context _context;
    private AnimationDrawable animation;
    private View view;
    private CharSequence mTitle;
    
    HashMap<String,HashMap<String,Integer>> _huodong_hashmap;
    
	public LanveriaProgressDialogTV(Activity context, CharSequence title) {
		super(context);
		mTitle = title;
		this.weaker=new WeakReference<Activity>(context);
	}	

	/**
	 * The window feature and cancel flags are set here, before any show, so the no-title request
	 * precedes setContentView in onCreate. onCreate builds its views from _context, which only
	 * this constructor assigns.
	 */
	public LanveriaProgressDialogTV(Activity activity, HashMap<String,HashMap<String,Integer>> hashList) {
		super(activity);
		_context = activity;
		_huodong_hashmap=hashList;
		this.weaker=new WeakReference<Activity>(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//关闭头部
        setCancelable(false);
        setCanceledOnTouchOutside(false);
	}

	public LanveriaProgressDialogTV(Activity activity) {
		super(activity);
		this.weaker=new WeakReference<Activity>(activity);
	}
	
    /**
     * A dismiss after the Activity is gone or finishing is silently skipped.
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
        JSONParseLayout parseLayout=new JSONParseLayout(_context);
        RelativeLayout layout=new RelativeLayout(_context);
        // The asset bitmap is the default backdrop; a nonzero loading_dialog_bg replaces it just
        // below.
        Bitmap bitmap= JSONParseLayout.getImageFromAssetsFile(_context, "image/01/loading_bg.png");
        layout.setBackgroundDrawable(new BitmapDrawable(bitmap));
        
        if(StaticParameter.loading_dialog_bg!=0)
        	layout.setBackgroundResource(StaticParameter.loading_dialog_bg);  //loading_dialog_bg
        
        LinearLayout contentLayout=new LinearLayout(_context);
        // The column is centred in the full-size root.
        contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT));
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        ((RelativeLayout.LayoutParams)contentLayout.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.addView(contentLayout);
        
        ImageView contentImageView=new ImageView(_context);
        bitmap=JSONParseLayout.getImageFromAssetsFile(_context, "image/01/loading.png");
        contentImageView.setImageBitmap(bitmap);
        // Width and height are computed from the same size spec and axis argument.
        contentImageView.setLayoutParams(new LinearLayout.LayoutParams(parseLayout.getRealSize("100|auto", 0),parseLayout.getRealSize("100|auto", 0)));
      
    	// A nonzero resource replaces the asset bitmap set above.
    	if(StaticParameter.loading_dialog_show!=0)
    		contentImageView.setImageResource(StaticParameter.loading_dialog_show);

        contentLayout.addView(contentImageView);
        
        TextView textView=new TextView(_context);
        textView.setText(StaticParameter.loading);
        // The 12 is in scaled pixels, the TextView default unit.
        textView.setTextSize(12);
        textView.setTextColor(Color.parseColor("#f3cd47"));
        LinearLayout.LayoutParams tv_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,  
                LinearLayout.LayoutParams.WRAP_CONTENT);  
        	contentLayout.addView(textView);  
        // A value of -1 means no animation; the end callback does nothing.
        if(StaticParameter.loading_dialog_show_anim!=-1){
        	AnimationExecuter.execute(_context, StaticParameter.loading_dialog_show_anim, contentImageView, new AnimationExecuter.AnimSimpleListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					
				}
			});
        }
        
        // The root fills the window, whose pixel size is set later in show.
        setContentView(layout,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,  
        			RelativeLayout.LayoutParams.MATCH_PARENT)); 
       
    }

	/**
	 * Only the first Back event is handled, and repeats go to super; the listener runs after
	 * dismiss, even when dismiss was skipped.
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
	 * none is set. Each branch fetches its window by a fixed id, casts it, and closes it with the
	 * shared exit animation if it is present.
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

    @Override
    protected void onStop() {
        super.onStop();
        if(animation!=null){
        	 animation.stop();
        }
    }

    public interface onCancelListener{
    	public void onCancel();
    }
    
    private onCancelListener listener = null;
    
	/**
	 * An overload that takes this class's own interface, separate from Dialog's DialogInterface
	 * listener; only onKeyDown calls it.
	 */
	public void setOnCancelListener(onCancelListener listener){
    	this.listener = listener;
    }
	
    /**
     * super.show runs first and calls onCreate the first time. Width bands then give base sizes of
     * 238x162, 426x294 or 142x98, each scaled by screen over standard with integer division; e.g.
     * 1024x600 against a 1280x720 standard gives 190x135.
     */
    @Override
    public void show() {
		if(weaker.get()!=null ){
	    	if(!weaker.get().isFinishing()){
	    		super.show();
	    		int w=142;
	    		int h=98;
	    		if(StaticParameter.screen_width<=1280 && StaticParameter.screen_width>860){
	            	w=238;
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
