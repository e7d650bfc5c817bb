/*
 * Base click handler for views built from JSON layouts: onClick records the clicked view, resets
 * resultVerify, drops clicks that TimeUtil.isFastClick rejects, plays the animations named in
 * anim, then calls the subclass's Click. Most helpers, including getDialog, getRootView,
 * getMapData, verify and the animation methods, start from mCurrentView, so they depend on onClick
 * having run. The show*Dialog methods build a view through ViewUtil on the static context and wrap
 * it in a LanveriaDialog or FullDialog. closeDialog and exit keep StaticParameter.listDialog in
 * step with dismissed dialogs, and toasts go through StaticParameter.handler as what = 3.
 */
package com.lanveria.jsontoview.event.base;

import android.animation.Animator;
import android.app.Activity;
import android.app.Dialog;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lanveria.jsontoview.holder.DialogViewHolder;
import com.lanveria.jsontoview.tool.DynamicView;
import com.lanveria.jsontoview.tool.ViewUtil;
import com.lanveria.jsontoview.util.Constants;
import com.lanveria.jsontoview.util.TimeUtil;
import com.lanveria.jsontoview.util.VerifyTool;
import com.lanveria.jsontoview.window.LanveriaDialog;
import com.lanveria.jsontoview.window.LanveriaProgressDialog;
import com.lanveria.jsontoview.window.FullDialog;
import com.lanveria.jsontoview.window.dialog.BaseLanveriaDialog;
import com.solmelor.data.StaticParameter;
import com.nostra13.universalimageloader.utils.L;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/** 监听基类 所有的监听器只需去实现自己的Click函数。 */
public abstract class BaseOnClickListener implements View.OnClickListener,ActionListener {

    private static final String TAG = "BaseOnClickListener";
    /**
     * Reset to true at the start of every click, before the fast-click check, so a value left by
     * an earlier click never carries over.
     */
    protected boolean resultVerify = true;

    /**
     * Read once from DynamicView.context when the class is initialized; it is the Context used for
     * the dialogs, the exit toast and downloads.
     */
    public static Activity context = DynamicView.context;

	/**
	 * Settings stored by each subclass's setParam; each subclass splits it on '|' in its own
	 * layout.
	 */
	protected  String param;
	/**
	 * Tag of the view to animate, or several tags joined by '|'; null or empty means no animation
	 * on click.
	 */
	protected  String anim;

	public  BaseActionListener.CallBack callBack;

	/** 记录当前点击事件拥有的控件 */
	protected View mCurrentView;

	/**
	 * @param anim 设置控件的动画
	 */
	@Override
	public void setAnim(String anim){
		this.anim = anim;
	}

	/**
	 * 设置控件的回调函数
	 * @param callBack 父类设置回调函数
	 */
	@Override
	public void setCallBack(BaseActionListener.CallBack callBack){
		this.callBack = callBack;
	}

	/**
	 * 点击的响应函数，由子类实现
	 * @param view
	 */
	public abstract  void Click(View view);

	@Override
	public void onClick(View v) {
		// Stored first because getDialog, getRootView and the animation lookup all start from this
		// view.
		mCurrentView = v;
		resultVerify = true;
		// A click rejected here is ignored entirely, with no animation and no Click call.
		if (TimeUtil.isFastClick()) {
		    return;
		}
		startAnimation();
		Click(v);
	}

	/**
	 * 关闭当前的dialog
	 */
	@Override
	public void closeDialog(){
		Dialog dialog = getDialog();
		if(dialog != null){
			dialog.dismiss();
			// Removing the last tracked dialog also calls Constants.close(); a dialog not in the
			// list is dismissed but leaves the list untouched.
			if(StaticParameter.listDialog != null){
				if(StaticParameter.listDialog.contains(dialog)){
					if(StaticParameter.listDialog.size() == 1){
						StaticParameter.listDialog.remove(dialog);
						Constants.close();
					}else{
						StaticParameter.listDialog.remove(dialog);
					}
				}
			}
		}
	}
	
	public void exit() {
		// Unless is_close_huodong is set, closing needs two calls within 2000 ms: calls at 0 ms
		// and 1500 ms close, while calls at 0 ms and 2500 ms only show close_webview_toast twice.
		if (!StaticParameter.is_close_huodong) {
			if ((System.currentTimeMillis() - StaticParameter.keyTime) > 2000) {
				StaticParameter.keyTime = System.currentTimeMillis();
				Toast.makeText(context, StaticParameter.close_webview_toast, Toast.LENGTH_SHORT).show();
			} else {
				closeDialog();
				Constants.close();
			}
		}else{
			closeDialog();
			Constants.close();
		}
	}

	/**
	 * 获取当前的dialog
	 * @return Dialog
     */
	@Override
	public Dialog getDialog(){
		Dialog dialog = null;
		if(mCurrentView != null){
			try{
				// The root view holds its dialog under DynamicView.dialog_tag; a missing tag gives
				// null, and a tag of another type fails the cast and also gives null.
				dialog = (Dialog) mCurrentView.getRootView().getTag(DynamicView.dialog_tag);
			}catch(Exception ex){

			}
		}
		return dialog;
	}

	/**
	 * 获取页面的根view
	 * @return View view对象
     */
	public View getRootView(){
		View rootView = null;
		if(mCurrentView != null){
			rootView = mCurrentView.getRootView();
		}
		return rootView;
	}

	/**
	 *  获取控件内保存的静态数据
	 * @return  Json 静态数据
     */
	public String getCurrentData(){
		BaseLanveriaDialog lanveriaDialog =null;
		Dialog dialog = getDialog();
		String data = null;
		if(dialog != null){
			// Assumes the dialog is a BaseLanveriaDialog; data exists only when a ViewUtil was
			// attached, which showNormalDialog does but the assets and data variants here do not.
			lanveriaDialog = (BaseLanveriaDialog) dialog;
		}
		if(lanveriaDialog != null){
			ViewUtil viewUtil = lanveriaDialog.getViewUtil();
			if(viewUtil != null){
				data = viewUtil.getStaticData();
			}
		}
		return data;
	}

	/**
	 * 启动动画
	 * @param tag 需要启动动画的控件的tag
     */
	public void startAnimation(String tag){
		// The view must hold an Animator under key 2130837513 and a Boolean running flag under key
		// 2130837512; the flag stops a second start while it plays.
		final View anim_view = getRootView().findViewWithTag(tag);
		if(anim_view != null){
			Animator animation = (Animator) anim_view.getTag(2130837513);
			boolean isRunning = (Boolean) anim_view.getTag(2130837512);
			if(animation != null && !isRunning){
				// The one-shot listener clears the running flag at the end and removes itself, so
				// listeners do not pile up on the shared Animator.
				animation.addListener(new AnimSimpleListener() {

					@Override
					public void onAnimationEnd(Animator animation) {
						animation.removeListener(this);
						anim_view.setTag(2130837512, false);
					}
				});
				animation.start();
				anim_view.setTag(2130837512, true);
			}
		}
	}


	/**
	 * dialog 显示自己的常驻dialog
	 * @param nmodule 控件的Name 获取JSON数据
	 * @param cmodule 控件的Name 获取控件模块
	 * @param callback
	 */
	public void showNormalDialog(String nmodule, String cmodule, final BaseActionListener.CallBack callback) {
		ViewUtil viewUtil = new ViewUtil();
		// On success the dialog receives the callback and this ViewUtil, which getCurrentData
		// later reads; on failure the message becomes a toast.
		viewUtil.createView(context, nmodule, cmodule, DialogViewHolder.class, new ViewUtil.LoadViewOnListener() {

			@Override
			public void loadSuccess(ViewUtil viewUtil, View view, HashMap<String, View> mapNeedCodeView) {
				LanveriaDialog lanveriaDialog = new LanveriaDialog(context, view, mapNeedCodeView);
				lanveriaDialog.show();
				lanveriaDialog.setCallBack(callback);
				lanveriaDialog.setViewUtil(viewUtil);
			}

			@Override
			public void loadFailure(String msg) {
				showToast(msg);
			}
		});
	}

	/**
	 * 通过assets中的模块显示dialog
	 * @param nmodule
	 * @param cmodule
	 * @param callback
	 */
	public void showNormalDialogByAssets(String nmodule, String cmodule, final BaseActionListener.CallBack callback) {
		ViewUtil viewUtil = new ViewUtil();
		// Layout comes from the app's assets; unlike showNormalDialog, the ViewUtil is not
		// attached to the dialog.
		viewUtil.createViewAssets(context, nmodule, cmodule, DialogViewHolder.class, new ViewUtil.LoadViewOnListener() {

			@Override
			public void loadSuccess(ViewUtil viewUtil, View view, HashMap<String, View> mapNeedCodeView) {
				LanveriaDialog lanveriaDialog = new LanveriaDialog(context, view, mapNeedCodeView);
				lanveriaDialog.show();
				lanveriaDialog.setCallBack(callback);
			}

			@Override
			public void loadFailure(String msg) {
				showToast(msg);
			}
		});
	}

	/**
	 * 通过传入的数据显示dialog
	 * @param nmodule
	 * @param data
	 * @param callback
	 */
	public void showNormalDialogByData(String nmodule, String data, final BaseActionListener.CallBack callback) {
		ViewUtil viewUtil = new ViewUtil();
		// Builds the view from nmodule with the given data string instead of a second module name.
		viewUtil.createView_Data(context, nmodule, data, DialogViewHolder.class, new ViewUtil.LoadViewOnListener() {

			@Override
			public void loadSuccess(ViewUtil viewUtil, View view, HashMap<String, View> mapNeedCodeView) {
				LanveriaDialog lanveriaDialog = new LanveriaDialog(context, view, mapNeedCodeView);
				lanveriaDialog.show();
				lanveriaDialog.setCallBack(callback);
			}

			@Override
			public void loadFailure(String msg) {
				showToast(msg);
			}
		});
	}

	/**
	 * 展示全屏视图
	 * @param nmodule 展示的view名字
	 * @param cmodule
	 * @param dialog_callback
     */
	public void showFullDialog(String nmodule, String cmodule, final BaseActionListener.CallBack dialog_callback) {
		// Shown before loading and dismissed on both the success and failure paths.
		LanveriaProgressDialog.show();
		ViewUtil viewUtil = new ViewUtil();
		viewUtil.createView(context, nmodule, cmodule, DialogViewHolder.class, new ViewUtil.LoadViewOnListener() {

			@Override
			public void loadSuccess(ViewUtil viewUtil, View view, HashMap<String, View> mapNeedCodeView) {
				LanveriaProgressDialog.dismiss();
				FullDialog fullDialog = new FullDialog(context, view, mapNeedCodeView,viewUtil);
				fullDialog.show();
				fullDialog.setCallBack(dialog_callback);
			}

			@Override
			public void loadFailure(String msg) {
				LanveriaProgressDialog.dismiss();
				showToast(msg);
			}
		});
	}

	/**
	 *  展示Toast
	 * @param message
     */
	public void showToast(String message) {
		// Null or empty messages are dropped.
		if (message != null && !TextUtils.isEmpty(message)) {
			Message msg1 = StaticParameter.handler.obtainMessage();
			msg1.what = 3;
			msg1.obj = message;
			StaticParameter.handler.sendMessage(msg1);
		}
	}

	/**
	 *  获取指定控件的Tag 的值，输出为map
	 * @param cellId
	 * @return  Map
     */
	public Map<String,String> getMapData(JSONArray cellId){
		// Each tag in cellId is looked up under the root view and read by view type; tags with no
		// view add no entry.
		if(cellId == null)return null;
		Map<String,String> map = new HashMap<String, String>();
		try {
			for(int i=0;i<cellId.length();i++){
				String key = cellId.getString(i);
				View currentEditText =getRootView().findViewWithTag(key);

				if(currentEditText != null){
					
					// CompoundButton is tested before TextView because it is itself a TextView;
					// e.g. tags ["name","agree"] with agree unchecked give only {name=typed text}.
					if (currentEditText instanceof CompoundButton) {
						// 只记录勾选的状态
						CompoundButton box = (CompoundButton) currentEditText;
						if(box.isChecked()){
							map.put(key,String.valueOf(true));
						}
					}else if (currentEditText instanceof TextView) {
						String value1 = ((TextView) currentEditText).getText().toString();
						map.put(key,value1);
					} else if (currentEditText instanceof RadioGroup) {
						// 处理RadioGroup 类
						RadioGroup group = (RadioGroup)currentEditText;
						// With nothing checked the id is -1, no button is found and no entry is
						// added.
						RadioButton radioButton = (RadioButton) group.findViewById(group.getCheckedRadioButtonId());
						if(radioButton != null){
							String result = radioButton.getText().toString().trim();
							if(result != null){
								map.put(key, result);
							}
						}
					}
				}
			}
		}catch (Exception e){
			// Any exception, such as having no root view, discards the partial map.
			map = null;
			return map;
		}
		
		return map;
	}

	public void startAnimation() {
		if (anim != null && !"".equalsIgnoreCase(anim) && getRootView() != null) {
			L.i(TAG, "执行动画：4"+anim);

			// "a|b" starts the animations tagged a and b in turn; a single tag is used unsplit.
			if (anim.contains("|")) {
				String[] data = anim.split("\\|");
				if (data != null) {
					for (String tag : data) {
						startAnimation(tag);
					}
				}
			}else{
				startAnimation(anim);
			}
		}
	}
	
	/**
	 * 默认的通用动画监听简单类
	 */
	public class AnimSimpleListener implements Animator.AnimatorListener{
		@Override
		public void onAnimationCancel(Animator animator) {
			
		}

		@Override
		public void onAnimationEnd(Animator animator) {
			
		}

		@Override
		public void onAnimationRepeat(Animator animator) {
			
		}

		@Override
		public void onAnimationStart(Animator animator) {
			
		}
	}
	
	public boolean verify(JSONArray verify){
		// Each tag naming an EditText is checked by VerifyTool, which receives the result so far
		// and returns the new one; other tags are skipped.
		if (verify == null || verify.length()<=0) return true;
		boolean result = true;
		VerifyTool verifyTool = new VerifyTool();
		View currentView = getRootView();
		try {
			for(int i=0;i<verify.length();i++){
				String verifyId = verify.getString(i);
				View currentEditText = currentView.findViewWithTag(verifyId);
				if(currentEditText == null || !(currentEditText instanceof EditText)){
					continue;
				}
				String value = ((EditText) currentEditText).getText().toString();
				result = verifyTool.verify(result, verifyId, (EditText)currentEditText, value, true);
			}
		} catch (Exception e) {
			// Any exception, such as having no root view, fails the whole check.
			result = false;
		}
		return result;
	}
}
