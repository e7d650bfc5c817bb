/*
 * Looks up the value at the path held in param within the current data, then passes it to one
 * share method on a new Android_Client. The channel is chosen by testing qq, wx, sms and fb in
 * that order, and each test also accepts any param that merely contains that substring, so the
 * first match wins. For example, a param containing both "qq" and "fb" shares to QQ. Nothing
 * happens for a null or blank param, a null lookup result, or a param that matches none of the
 * four.
 */
package com.lanveria.jsontoview.event.click;

import android.view.View;

import com.lanveria.jsontoview.client.Android_Client;
import com.lanveria.jsontoview.entity.FBEntity;
import com.lanveria.jsontoview.entity.QQEntity;
import com.lanveria.jsontoview.entity.WXEntity;
import com.lanveria.jsontoview.event.base.BaseOnClickListener;
import com.lanveria.jsontoview.util.AnalysisUtil;

public class SharedOnClickListener extends BaseOnClickListener {
	public SharedOnClickListener() {
		super();
	}
    @Override
    public void setParam(String param) {
		this.param = param;
	}
    @Override
    public void Click(View v) {
        if(param!=null&&!param.trim().equalsIgnoreCase("")){
	        String data =getCurrentData();
	        Android_Client client=new Android_Client();
	        Object obj_data =AnalysisUtil.get(param, data);
	        if(obj_data!=null){
	        	 //QQ分享
	            if("conf.spec_show.qq".equalsIgnoreCase(param)||param.contains("qq")){

	            	// The looked-up value is parsed from its string form into QQEntity, whose
	            	// fields become the arguments to shareToQQ.
	            	QQEntity qq=new QQEntity(obj_data.toString());
	            	client.shareToQQ(qq.type, qq.title, qq.summary, qq.url, qq.image_json);;

	            }
	            //微信分享
	            else if("conf.spec_show.wx".equalsIgnoreCase(param)||param.contains("wx")){
	            	WXEntity wx=new WXEntity(obj_data.toString());
	            	client.shareToWX(wx.way, wx.title, wx.image, wx.url);
	            }
	            //信息分享
	            else if("conf.spec_show.sms".equalsIgnoreCase(param)||param.contains("sms")){
	            	// The SMS share takes the raw string and does not parse it into an entity.
	            	client.shareToMessage(obj_data.toString());
	            }
	            //facebook分享
	            else if("conf.spec_show.fb".equalsIgnoreCase(param)||param.contains("fb")){
	            	// FBEntity parses the value the same way, and its title, description, content
	            	// URL and image URL go to shareToFB.
	            	FBEntity fb=new FBEntity(obj_data.toString());
	            	client.shareToFB(fb.title, fb.contentDes, fb.contentUrl, fb.ImageUrl);
	            }

	        }
        }
    }
}
