/*
 * When a compound button becomes checked, finds the view tagged with param anywhere under the
 * button's root view. It hides every child of that view's parent and then shows the tagged view,
 * switching between siblings like tabs. Unchecking, a null or blank param, or a missing tagged
 * view leaves everything unchanged. setAnim and setCallBack ignore their input.
 */
package com.lanveria.jsontoview.event.select;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.lanveria.jsontoview.event.base.BaseActionListener;
import com.lanveria.jsontoview.tool.DynamicView;

public class SelectListener implements CompoundButton.OnCheckedChangeListener,
		BaseActionListener {
	private static final String TAG="SelectListener";

	@Override
	public void setAnim(String anim) {

	}

	/**
	 * DynamicView.createView sets this to each activity that views are built for.
	 */
	public static Activity context =DynamicView.context;

	public SelectListener() {
	}
	public  String param;
	@Override
	public void setParam(String param) {
		this.param=param;
	}
	@Override
	public void setCallBack(BaseActionListener.CallBack callBack) {
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(isChecked){
			View rootView=buttonView.getRootView();
			if(rootView!=null){
				if ((param == null || param.trim().equalsIgnoreCase(""))) {
					return;
				}
				// findViewWithTag compares tags with equals and returns the first match in the
				// tree.
				View rview=rootView.findViewWithTag(param);
				if(rview!=null){
					ViewGroup parent_layout= (ViewGroup) rview.getParent();
					if(parent_layout!=null){
						int count=parent_layout.getChildCount();
						// This loop also hides the target, which is shown again right after the
						// loop.
						for (int i = 0; i < count; i++) {
							View childView=parent_layout.getChildAt(i);
							childView.setVisibility(View.GONE);
						}
					}
					rview.setVisibility(View.VISIBLE);
				}
			}
		}
	}
}
