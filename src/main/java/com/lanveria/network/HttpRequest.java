/*
 * Sends one HTTP POST or GET with Apache HttpClient on a new thread. The URL, body and timeout
 * come from the Bundle of the Message that AppHttpRequestController built. The status code, the
 * body or exception text, and an error flag go to RequestListener together with that same Message,
 * so the caller can match the reply to its request by id.
 */
package com.lanveria.network;

import android.os.Message;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class HttpRequest implements Runnable{
	
	private RequestListener mListener;
	private Message requestMsg;
	/**
	 * The constructor defaults this to POST; execute then overwrites it with the caller's choice.
	 */
	private int requestMethod;
	
	public static final int METHOD_POST = 0;
	public static final int METHOD_GET = 1;
	
	public HttpRequest() {
		this.requestMethod = METHOD_POST;
	}
	
	public void execute(Message msg , RequestListener listener , final int requestMethod) 
	{
		this.requestMsg = msg;
		this.mListener = listener;
		this.requestMethod = requestMethod;
		
		new Thread(this).start();
	}
	
	@Override
	public void run(){
		
		int responseCode = 0;
		int error = 0;
		boolean finished = false;
		String ret;
		HttpClient httpClient = null;

        BasicHttpParams parameters = new BasicHttpParams();
        // Timeout in milliseconds, applied to both connecting and socket reads. It is set in the
        // params here and again on the client's params below.
        int timeOut = requestMsg.getData().getInt(AppHttpRequestController.TIMEOUT_POSTFIX);
        HttpConnectionParams.setConnectionTimeout(parameters,  timeOut);
        HttpConnectionParams.setSoTimeout(parameters, timeOut);
        HttpConnectionParams.setSocketBufferSize(parameters, 8192);
            
      //屏蔽不必要的网络操作
      	  HttpConnectionParams.setTcpNoDelay(parameters, false);
      	  HttpConnectionParams.setStaleCheckingEnabled(parameters, false);
      	  // Redirects are not followed, so a 3xx status and its body come back as the result.
      	  HttpClientParams.setRedirecting(parameters, false);
            
        httpClient = new DefaultHttpClient(parameters); 

		try 
		{
			httpClient.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT,  timeOut);
			httpClient.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT,  timeOut);
			
			HttpUriRequest httpUriRequest;
	        HttpResponse httpResponse;


	        // Any value other than METHOD_POST, not only METHOD_GET, produces a GET.
	        if (requestMethod == METHOD_POST)
	        {
	        	// The data string is sent as a UTF-8 body labelled as form-encoded.
	        	httpUriRequest = new HttpPost(requestMsg.getData().getString(AppHttpRequestController.URL_POSTFIX));
	        	((HttpPost) httpUriRequest).setEntity(new StringEntity(requestMsg.getData().getString(AppHttpRequestController.DATA_POSTFIX), "UTF-8"));
	        	((HttpPost) httpUriRequest).addHeader("content-type", "application/x-www-form-urlencoded");
	        }else
	        {
	        	 httpUriRequest = new HttpGet(requestMsg.getData().getString(AppHttpRequestController.URL_POSTFIX));
	        }

			httpResponse = httpClient.execute(httpUriRequest);
			responseCode = httpResponse.getStatusLine().getStatusCode();
			// Status and body are returned for any status. Error stays 0 even for 4xx or 5xx, and
			// only exceptions set it.
			ret = EntityUtils.toString(httpResponse.getEntity());
			finished = true;
		} 
		catch (Exception e) {
			// On an exception the message text becomes ret. The code stays 0 unless the status was
			// read before the failure.
			error = 1;
			ret = e.toString();
			finished = true;
		}
		finally
		{
			// Shuts down the connections this client opened, on success and failure alike.
			httpClient.getConnectionManager().shutdown();
			// an Error escaped before a result was produced: report an empty response
			if (!finished)
				mListener.onResponse(requestMsg, error,"" , responseCode);
		}
		// Reached only when the try or catch completed. If an Error escaped, the finally block has
		// already reported and this line is skipped, so the listener is called once.
		mListener.onResponse(requestMsg, error, ret, responseCode);
	}
	
	/**
	 * Called on the request thread; msg is the Message passed to execute.
	 */
	public interface RequestListener
	{
		public void onResponse(Message msg , final int error , final String ret, final int code);
	}
}
