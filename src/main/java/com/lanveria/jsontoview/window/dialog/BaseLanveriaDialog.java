/*
 * Common base for these dialogs. The constructor attaches a content view, wires its close button
 * and the Back key, and then hands off to the subclass through other(). Because the constructor
 * calls overridable methods, subclass overrides run before the subclass's own constructor body and
 * field initializers. show() calls showFull() and then showNormal() before displaying. dismiss()
 * resets the screen, runs the optional callback and removes the view from ViewPoolFactory.
 */
package com.lanveria.jsontoview.window.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.lanveria.jsontoview.Main;
import com.lanveria.jsontoview.event.base.BaseActionListener;
import com.lanveria.jsontoview.factory.ViewPoolFactory;
import com.lanveria.jsontoview.holder.DialogViewHolder;
import com.lanveria.jsontoview.tool.DynamicView;
import com.lanveria.jsontoview.tool.ViewUtil;
import com.lanveria.jsontoview.util.L;
import com.lanveria.jsontoview.window.DialogListener.BaseInterface;
import com.solmelor.data.StaticParameter;

import java.util.Map;

/**
 * 所有dlg的父类
 * 在此类统一置窗口位置
 */
public abstract class BaseLanveriaDialog extends Dialog implements BaseInterface {

    private static final String TAG = "BaseLanveriaDialog";

    public BaseLanveriaDialog(Context context, View view, Map<String, View> mMapEdit) {
        // Uses a full-screen theme with no title bar; the subclass then sets the window size in
        // showFull() or showNormal().
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.context = context;
        this.view = view;
        this.mMapEdit = mMapEdit;
        // Order matters. init() attaches the view that init_dialog_cancel() and other() look up.
        // setOnKeyListener() runs before other(), so a listener set in other() replaces it.
        init();
        init_dialog_cancel();
        setOnKeyListener();
        other();
    }
    
    private void init_dialog_cancel(){
        // The view's tag must be a DialogViewHolder with a dialog_cancel view. A null or different
        // tag, or a missing button, throws and is swallowed, leaving the dialog with no cancel
        // button.
        try{
            ((DialogViewHolder) view.getTag()).dialog_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }catch (Exception e){}
    }

    

    @Override
    public void dismiss(){
    	super.dismiss();

        // Runs on every dismiss, whether it comes from the cancel button, Back or a subclass.
        Main.init_screen(context, -1);
        if(callBack!=null){

            callBack.start();
        }
        if (view != null){
            ViewPoolFactory.getInstance().remove(view);
        }
        System.gc();
    }

    

    protected Context context;
    protected View view;
    protected Map<String, View> mMapEdit;//编辑框管理器
    protected int width;
    protected int height;
    protected ViewUtil viewUtil;
    
    public Map<String, View> getMap(){
    	
    	
    	return mMapEdit;
    }
    
    public View getView(){
    	
    	
    	return view;
    }
    
    public ViewUtil getViewUtil(){
    	
        
        return viewUtil;
    }

    /**
     * Holds the base Back listener; a subclass that installs its own listener leaves this field
     * pointing at the base one.
     */
    public DialogInterface.OnKeyListener onKeyListener;

    /**
     * 监听按键关闭窗口
     */
    @Override
    public void setOnKeyListener() {
        super.setOnKeyListener(onKeyListener = new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Any Back key-down closes the dialog. This is needed because init() made the
                // dialog non-cancelable, so the system will not close it.
                if(event.getAction() == KeyEvent.ACTION_DOWN){
                    if(keyCode == KeyEvent.KEYCODE_BACK){
                        dismiss();
                        return true;
                    }
                }
                return false;
            }
        });
    }


    public void setCallBack(BaseActionListener.CallBack callBack) {
        this.callBack = callBack;
    }

    public void setViewUtil(ViewUtil viewUtil) {
        this.viewUtil = viewUtil;
    }

    protected BaseActionListener.CallBack callBack;


    protected void init(){
        if(view==null){
            return;
        }
        // measure(0,0) passes a zero UNSPECIFIED spec on both axes, so width and height hold the
        // size the view itself asks for.
        view.measure(0,0);
        L.i(TAG, "Dialog宽：" + view.getMeasuredWidth() + "  高：" + view.getMeasuredHeight());
        height = view.getMeasuredHeight();
        width = view.getMeasuredWidth();

        //去掉标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature above must come before addContentView below, as Android requires.
        // With cancel and outside touch off, only the cancel button, Back handling or code can
        // close the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        //去掉背景
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        
        // A view can have only one parent, so it is detached first; removeAllViews also drops any
        // sibling views in that parent.
        ViewGroup group = (ViewGroup)this.view.getParent();
        if (group != null){
        	group.removeAllViews();
        }
        addContentView(this.view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Lets code that holds any view in this tree reach this dialog through the root view's
        // dialog_tag.
        this.view.getRootView().setTag(DynamicView.dialog_tag, this);
        //将这个Dialog加入到static的list中
        if (StaticParameter.listDialog != null) {
            StaticParameter.listDialog.add(this);
        }
    }

    @Override
    public void show() {
        // Both size hooks run on every show; a subclass fills the one it uses and leaves the other
        // empty.
        showFull();
        showNormal();
        super.show();
    }

    /**
     * other是为了空出一个方法，有啊需要进行相应操作但没办法一概而论的方法可以放在这里
     */
    @Override
    public void other() {

    }
}
