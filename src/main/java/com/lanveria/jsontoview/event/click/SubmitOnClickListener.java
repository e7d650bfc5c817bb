/*
 * Reads a JSON param and optionally builds a submit URL from "url" and "tags". It then runs the
 * "verify" rules and either fetches from the URL, opens a dialog built from the current data while
 * fetching, or shows a plain dialog. In the data-dialog case, two asynchronous results meet in
 * handler: the dialog's ViewUtil (VIEWUTIL) and the network response (NEW_DATA). They may arrive
 * in either order. Any exception while parsing or handling the click is caught and logged.
 */
package com.lanveria.jsontoview.event.click;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.lanveria.jsontoview.event.NetworkCallBack;
import com.lanveria.jsontoview.event.base.BaseOnClickListener;
import com.lanveria.jsontoview.factory.ThreadPoolFactory;
import com.lanveria.jsontoview.holder.DialogViewHolder;
import com.lanveria.jsontoview.task.NetWorkRunnable;
import com.lanveria.jsontoview.tool.ViewUtil;
import com.lanveria.jsontoview.util.Config;
import com.lanveria.jsontoview.util.L;
import com.lanveria.jsontoview.window.LanveriaDialog;
import com.solmelor.data.StaticParameter;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * param示例：
 * {
 * 	'lastData'':true,
 * 		"tags":[{
 *        		"key":"theme",
 *        		"value ":"hf"
 *     		},{
 *        		"key":"device",
 *        		"value":"ios"
 *     		}],
 *     "verify":[
 * 				 {
 *     				"tip":"请确认年龄！",
 *					"check":"11",
 *					"check ":""
 * 				 }
 * 			  ],
 *     "url":"cms_upload ",
 *     "dialog":"new_exchange_advice.json ",
 *     "close":true
 * }
 */
public class SubmitOnClickListener extends BaseOnClickListener {
    private static final String TAG = "SubmitOnClickListener";
    /**
     * These are the message codes for handler: NEW_DATA carries a response string and VIEWUTIL
     * carries a ViewUtil.
     */
    public static final int NEW_DATA = 1;
    public static final int VIEWUTIL = 2;

    @Override
    public void Click(View v) {
        if (param == null || param.trim().equalsIgnoreCase("")) return;
        try {
            JSONObject json_param = new JSONObject(param);
            // optBoolean returns false for a missing key, so the current data is read only when
            // "lastData" is explicitly true.
            boolean lastData = json_param.optBoolean("lastData");
            JSONArray tags_jsons = json_param.optJSONArray("tags");
            // optString returns an empty string for a missing key, which the later empty check
            // treats as no URL.
            String _url = json_param.optString("url");
            String dialog = json_param.optString("dialog");
            boolean closeDialog = json_param.optBoolean("close");
            JSONArray verify = json_param.optJSONArray("verify");
            View rootView = v.getRootView();
            if (rootView != null) {
                /**提交数据*/
                String data = null;
                if (lastData) {
                    data = getCurrentData();
                }
                String url = null;
                /**拼接url*/
                if (_url != null && !"".equalsIgnoreCase(_url)) {
                    // Config.get_submit combines the path with the key/value map that getMapData
                    // builds from "tags"; without a usable "url", url stays null.
                    url = Config.get_submit(_url, getMapData(tags_jsons));
                }
                // Verification runs before any dialog is closed or opened, so a failed check
                // leaves the screen as it was.
                if (!verify(verify)) return;
                if (closeDialog) {
                    closeDialog();
                }

                // With a dialog name and non-empty data, the dialog is built from the data and a
                // fetch starts. With a dialog name but no data, showNormalDialog gets the URL and
                // callBack. With no dialog name, only the fetch runs.
                if (dialog != null && !"".equalsIgnoreCase(dialog)) {
                    if (data != null && !"".equalsIgnoreCase(data)) {
                        new ViewUtil().createView_Data(context, dialog, data, DialogViewHolder.class, new ViewUtil.LoadViewOnListener() {
                            @Override
                            public void loadSuccess(ViewUtil viewUtil, View dialogView, HashMap<String, View> viewpaths) {
                                new LanveriaDialog(context, dialogView, viewpaths).show();
                                // The loaded ViewUtil is posted rather than used here so that
                                // handler can pair it with the fetch result.
                                Message msg=handler.obtainMessage();
                                msg.what=VIEWUTIL;
                                msg.obj=viewUtil;
                                handler.sendMessage(msg);
                            }


                            @Override
                            public void loadFailure(String message) {
                                if(message!=null&&!TextUtils.isEmpty(message)){
                                    // Load errors are forwarded to StaticParameter.handler with
                                    // code 3, the same code this package uses for other
                                    // user-facing messages.
                                    Message msg= StaticParameter.handler.obtainMessage();
                                    msg.what=3;
                                    msg.obj=message;
                                    StaticParameter.handler.sendMessage(msg);
                                }

                            }
                        });
                        // The fetch starts right after the dialog load is requested, so either
                        // result may reach handler first.
                        getServiceData(url);
                    } else {
                        showNormalDialog(dialog, url, callBack);
                    }
                } else {
                    getServiceData(url);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            L.i(TAG, "param错误");
        }
    }

    /**
     * Runs a NetWorkRunnable for url on the shared thread pool; success posts the response as
     * NEW_DATA to handler, and failure is ignored.
     */
    public void getServiceData(String url) {
        NetWorkRunnable run = new NetWorkRunnable(url, new NetworkCallBack() {

            @Override
            public void loadJsonDataSuccess(String data) {
                Message msg=handler.obtainMessage();
                msg.what=NEW_DATA;
                msg.obj=data;
                handler.sendMessage(msg);
            }

            @Override
            public void loadJsonDataFailure() {
            }

        });
        ThreadPoolFactory.getThreadPool().execute(run);
    }
    /**
     * The handler is bound to the thread that constructs this listener. data and viewUtil persist
     * across messages until both are set; setStaticData then applies the pair and both are cleared.
     */
    public Handler handler=new Handler(){
        ViewUtil viewUtil= null;
        String data=null;
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case NEW_DATA:
                  // A second NEW_DATA arriving before any VIEWUTIL replaces the earlier unpaired
                  // response.
                  data = msg.obj.toString();
                    break;
                case VIEWUTIL:
                    viewUtil= (ViewUtil) msg.obj;
                    break;
                default:
                    break;
            }
            // For example, if NEW_DATA comes first, data waits here; when VIEWUTIL arrives, both
            // are set, setStaticData runs, and the reset leaves the handler ready for the next
            // click.
            if(data!=null&&viewUtil!=null){
                viewUtil.setStaticData(data);
                data=null;
                viewUtil=null;
            }
            super.handleMessage(msg);
        }
    };
    @Override
    public void setParam(String param) {
		this.param = param;
    }
}
