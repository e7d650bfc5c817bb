/*
 * Runs HTTP requests whose parameters a script side leaves in a key/value store on AppActivity
 * under the name "http_request_<id>", and writes each result back to the same store before raising
 * a Lua event. Execute reads the parameters, schedules a delayed timeout Message on the activity's
 * handler, records the Message in requestList, and starts an HttpRequest thread. The response
 * callback and handleTimeout both try to remove that id from requestList. Only the caller that
 * removes it writes step, error, code and ret and calls Lua, so a request reports either its
 * response or its timeout, not both.
 */
package com.lanveria.network;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;

import com.lanveria.made.AppActivity;

public class AppHttpRequestController {
	/**
	 * Single shared controller, created on the first getInstance call.
	 */
	private static AppHttpRequestController mAppHttpRequestController;
	
	private final static String HTTP_REQUEST_EXECUTE	= "http_request_execute";
	private final static String HTTP_REQUEST_RESPONSE	= "event_http_response";
	private final static String HTTP_REQUEST_RESPONSE_	= "event_http_response_";
	private final static String RESPONSE_POSTFIX		= "http_response";
	
	private final static String ERROR_POSTFIX			= "error";
	private final static String RET_POSTFIX				= "ret";
	private final static String STEP_POSTFIX			= "step";
	private final static String RESPONSE_CODE_POSTFIX	= "code";
	
	/**
	 * Step value written to a request's dict once it has finished, by either the response or the
	 * timeout path.
	 */
	private final static int HTTP_REQUEST_FINISH		= 3;

	/**
	 * Public so HttpRequest reads the same Bundle keys; they double as field names inside each
	 * request's dict.
	 */
	public final static String ID_POSTFIX 		= "id";
	public final static String DATA_POSTFIX 	= "data";
	public final static String URL_POSTFIX 		= "url";
	public final static String EVENT_POSTFIX 	= "event";
	public final static String TIMEOUT_POSTFIX 	= "timeout";
	
	private String data;
	private String event;
	private String url;
	private int timeOut;

	
	//<ID , Message>
	private SparseArray<Message> requestList = new SparseArray<Message>();
	
	/**
	 * Lock for every read and write of requestList, because responses arrive on HttpRequest
	 * threads and timeouts on the handler's thread.
	 */
	private static Object synRequestList = new Object();
	
	private void addRequest(int id , Message msg)
	{
		synchronized (synRequestList) 
		{
			requestList.put(id, msg);
		}
	}
	
	/**
	 * Returns the pending Message and drops it, or null if the id is absent. A null tells the
	 * caller that the other path has already reported this request.
	 */
	private Message removeRequest(int id)
	{
		Message msg = null;
		synchronized (synRequestList) 
		{
			if(requestList.indexOfKey(id)!=-1)
			{
				msg = requestList.get(id);
				requestList.remove(id);
			}
		}
		return msg;
	}
	
	public static  AppHttpRequestController getInstance()
	{
		if(mAppHttpRequestController==null)
		{
			mAppHttpRequestController = new AppHttpRequestController();
		}
		
		return mAppHttpRequestController;
	}
	
	/**
	 * An id of 0 in the "http_request_execute" dict means there is nothing to send, so the method
	 * returns without scheduling anything. Otherwise, for example, id 7 reads its fields from
	 * "http_request_7".
	 */
	public void Execute(final int requestMethod)
	{
		final int requestId = AppActivity.mActivity.dict_get_int(HTTP_REQUEST_EXECUTE, ID_POSTFIX , 0);
		if(requestId == 0) return;
		
		final String strDictName = GetDictName(requestId);
		event = AppActivity.mActivity.dict_get_string(strDictName, EVENT_POSTFIX);
		timeOut = AppActivity.mActivity.dict_get_int(strDictName, TIMEOUT_POSTFIX , 0);
		url = AppActivity.mActivity.dict_get_string(strDictName, URL_POSTFIX);
		data = AppActivity.mActivity.dict_get_string(strDictName, DATA_POSTFIX);
		
		Log.d(" http request", "http request    :" + String.format("ID %d event:%s timeOut:%s URL:%s DATA:%s", requestId, event, timeOut, url, data));
		// Timeouts below one second are raised to 1000 ms, e.g. 300 becomes 1000. The same value
		// is the handler delay and, through the Bundle, HttpRequest's connect and socket timeout.
		if(timeOut<1000) timeOut=1000;
		
		Message msg = new Message();

		Bundle b = new Bundle();
		b.putInt(ID_POSTFIX, requestId);
		b.putString(EVENT_POSTFIX, event);
		b.putString(DATA_POSTFIX, data);
		b.putString(URL_POSTFIX, url);
		b.putInt(TIMEOUT_POSTFIX, timeOut);
		
		// timeout message, handled by handleTimeout
		msg.what = 2;
		msg.setData(b);

		AppActivity.mActivity.getHandlerInstance().sendMessageDelayed(msg, timeOut);
		
		// Registered before the thread starts. Otherwise a fast response would find no entry and
		// be dropped, and the request would end as a timeout.
		addRequest(requestId, msg);
		
		// requestMethod is passed through to HttpRequest, where METHOD_POST is 0 and METHOD_GET is
		// 1.
		new HttpRequest().execute(msg , new HttpRequest.RequestListener() 
		{
			@Override
			public void onResponse(Message msg , final int error , final String ret, final int code) 
			{
				if(msg != null)
				{
					final int id = msg.getData().getInt(ID_POSTFIX);
					final String eventName = msg.getData().getString(EVENT_POSTFIX);
					Log.d("http request", " http request id" + id);
					// The timeout has already reported this id, so the late response is discarded.
					if (removeRequest(id) == null) return;

					final String strDictName = GetDictName(id);
					// The dict writes and the Lua call are moved onto the Lua thread rather than
					// run on this network thread.
					AppActivity.mActivity.runOnLuaThread(new Runnable() {
						@Override
						public void run() {
							// Records in the "http_response" dict which id finished, so the Lua
							// handler can find that request's dict.
							AppActivity.mActivity.dict_set_int(RESPONSE_POSTFIX, ID_POSTFIX, id);
							AppActivity.mActivity.dict_set_int(strDictName, STEP_POSTFIX, HTTP_REQUEST_FINISH);
							AppActivity.mActivity.dict_set_int(strDictName, ERROR_POSTFIX, error);
							AppActivity.mActivity.dict_set_int(strDictName, RESPONSE_CODE_POSTFIX, code);
							AppActivity.mActivity.dict_set_string(strDictName, RET_POSTFIX, ret);

							// With eventName "login" the event becomes
							// "event_http_response_login". With no event name it stays
							// "event_http_response".
							String event = HTTP_REQUEST_RESPONSE;
							if(eventName != null) event += "_" + eventName;
							AppActivity.mActivity.call_lua(event);
						}
					 });
				}
			}
		},requestMethod);
	}
	
	private String GetDictName(int id)
	{
		return String.format("http_request_%d", id);
	}

	/**
	 * Reports the same fields as a response, but with error 1, code 0 and ret "timeout", and only
	 * if the response has not removed the id first.
	 */
	public void handleTimeout(Message msg) {
		Bundle b = msg.getData();
        
        final int id = b.getInt(ID_POSTFIX);
        final String eventName = b.getString(EVENT_POSTFIX);
        final String strDictName = GetDictName(id);

        if (removeRequest(id) != null)
        {
        	AppActivity.mActivity.runOnLuaThread(new Runnable() {
        		@Override
				public void run() {
					AppActivity.mActivity.dict_set_int(RESPONSE_POSTFIX, ID_POSTFIX, id);
					AppActivity.mActivity.dict_set_int(strDictName, STEP_POSTFIX, HTTP_REQUEST_FINISH);
					AppActivity.mActivity.dict_set_int(strDictName, ERROR_POSTFIX, 1);
					AppActivity.mActivity.dict_set_int(strDictName, RESPONSE_CODE_POSTFIX, 0);
					AppActivity.mActivity.dict_set_string(strDictName, RET_POSTFIX, "timeout");

					String event = HTTP_REQUEST_RESPONSE;
					if(eventName != null) event += "_" + eventName;
					AppActivity.mActivity.call_lua(event);
				}
	   		});
        }
	}
}
