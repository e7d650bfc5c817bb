// Stand-in for the Facebook SDK's GraphRequest: an HTTP GET of a graph path with the access token.
// The base URL is the system property facebook.graph.url (default: Facebook's graph host).
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class GraphRequest {
	public static final String GRAPH_URL_PROPERTY = "facebook.graph.url";

	public interface Callback {
		void onCompleted(GraphResponse response);
	}

	private final AccessToken accessToken;
	private final String graphPath;
	private final Callback callback;

	private GraphRequest(AccessToken accessToken, String graphPath, Callback callback) {
		this.accessToken = accessToken;
		this.graphPath = graphPath;
		this.callback = callback;
	}

	public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
		return new GraphRequest(accessToken, graphPath, callback);
	}

	/** Runs the request on a background thread and hands the response to the callback on the main thread. */
	public void executeAsync() {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final GraphResponse response = executeAndWait();
				if (callback != null) {
					main.post(new Runnable() {
						@Override
						public void run() {
							callback.onCompleted(response);
						}
					});
				}
			}
		}).start();
	}

	public GraphResponse executeAndWait() {
		HttpURLConnection connection = null;
		try {
			String url = System.getProperty(GRAPH_URL_PROPERTY, "https://graph.facebook.com") + "/" + graphPath;
			if (accessToken != null) {
				url += "?access_token=" + URLEncoder.encode(accessToken.getToken(), "UTF-8");
			}
			connection = (HttpURLConnection) new URL(url).openConnection();
			int code = connection.getResponseCode();
			InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
			String body = read(in);
			if (code >= 400) {
				return new GraphResponse(body, new FacebookRequestError());
			}
			return new GraphResponse(body, null);
		} catch (IOException e) {
			return new GraphResponse(null, new FacebookRequestError());
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static String read(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
