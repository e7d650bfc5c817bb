/*
 * Fetches a URL's body as UTF-8 text on the calling thread. It reports the result once, after the
 * connection is closed.
 */
package com.lanveria.jsontoview.task;

import com.lanveria.jsontoview.event.NetworkCallBack;
import com.lanveria.jsontoview.util.L;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GET of a URL; the body of a 200 answer goes to loadJsonDataSuccess, anything else to
 * loadJsonDataFailure.
 */
public class NetWorkRunnable implements Runnable {
	private static final String TAG = "NetWorkRunnable";
	private String url;
	private NetworkCallBack callBack;

	public NetWorkRunnable(String url, NetworkCallBack callBack) {
		this.url = url;
		this.callBack = callBack;
	}

	@Override
	public void run() {
		String data = null;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			// Any other status leaves data null, as does any exception, so both end in
			// loadJsonDataFailure.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) != -1;) {
					out.write(buffer, 0, n);
				}
				in.close();
				// The whole body is collected before decoding, so multi-byte characters split
				// across reads stay whole.
				data = out.toString("UTF-8");
			}
		} catch (Exception e) {
			L.i(TAG, "request failed: " + url);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		// With no call-back the request is still made, and its result is dropped.
		if (callBack != null) {
			if (data != null) {
				callBack.loadJsonDataSuccess(data);
			} else {
				callBack.loadJsonDataFailure();
			}
		}
	}
}
