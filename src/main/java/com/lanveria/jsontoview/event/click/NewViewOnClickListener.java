/*
 * Opens a full-screen view when clicked, with param holding the view name and a data source
 * separated by '|'. The second part goes through Config.get_submit before both go to
 * showFullDialog with the inherited callBack; a param without '|' leaves the second part null. A
 * null or blank param does nothing.
 */
package com.lanveria.jsontoview.event.click;

import android.view.View;

import com.lanveria.jsontoview.event.base.BaseOnClickListener;
import com.lanveria.jsontoview.util.Config;
import com.lanveria.jsontoview.util.L;

public class NewViewOnClickListener extends BaseOnClickListener {

    private static final String TAG = "NewViewOnClickListener";
    private String jsonViewName;
    private String jsonDataUrl;

    @Override
    public void setParam(String param) {
        this.param = param;
    }

    @Override
    public void Click(View v) {

        if (param != null && !param.trim().equalsIgnoreCase("")) {
            String[] data = param.split("\\|");
            jsonDataUrl = null;
            try {
                jsonViewName = data[0];
                jsonDataUrl = data[1];
                L.i(TAG, "切换页面 onClick-------" + jsonViewName + ":" + jsonDataUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
            jsonDataUrl = Config.get_submit(jsonDataUrl, null);
            showFullDialog(jsonViewName, jsonDataUrl, callBack);
        }
    }
}
