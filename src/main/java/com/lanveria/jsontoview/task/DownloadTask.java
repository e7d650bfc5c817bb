/*
 * Streams a URL into a file on a pool thread and posts each change of percent to the main thread.
 * execute touches the bar before starting, so it belongs on the main thread. stop only raises a
 * flag, which the read loop, the progress posts and the final post all check. After the transfer,
 * run deletes the file unless the whole body was read, then posts one outcome: success, or failure
 * unless stopped.
 */
package com.lanveria.jsontoview.task;

import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanveria.jsontoview.factory.ThreadPoolFactory;

import java.io.FileOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL into a file on a pool thread, showing the percentage in the bar and the text.
 * The callback runs on the main thread; a stopped or failed download leaves no file.
 */
public class DownloadTask implements Runnable {
	private String url;
	private ProgressBar progressBar;
	private TextView textView;
	private File file;
	private CallBack callBack;
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Volatile so the pool thread sees a stop set from the main thread.
	 */
	private volatile boolean stopped;

	public DownloadTask(String url, ProgressBar progressBar, TextView textView, File file, CallBack callBack) {
		this.url = url;
		this.progressBar = progressBar;
		this.textView = textView;
		this.file = file;
		this.callBack = callBack;
	}

	public void execute() {
		progressBar.setMax(100);
		progress(0);
		ThreadPoolFactory.getThreadPool().execute(this);
	}

	/** Ends the download at its next read; stop() is called back when stopBack is set. */
	public void stop(boolean stopBack) {
		stopped = true;
		if (stopBack) {
			callBack.stop();
		}
	}

	@Override
	public void run() {
		boolean done = false;
		FileOutputStream out = null;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// A non-200 answer reads nothing and ends as a failure.
			if (!stopped && conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				long total = conn.getContentLength();
				long read = 0;
				InputStream in = conn.getInputStream();
				out = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				int lastPercent = 0;
				for (int n; !stopped && (n = in.read(buffer)) != -1;) {
					out.write(buffer, 0, n);
					read += n;
					// Example: 40960 of 81920 bytes gives 50. Without a Content-Length (total -1)
					// the percent stays 0 until the final 100.
					int percent = total > 0 ? (int) (read * 100 / total) : 0;
					if (percent != lastPercent) {
						lastPercent = percent;
						post(percent);
					}
				}
				in.close();
				// A stop midway counts as not done, so the partial file is deleted.
				done = !stopped;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		if (!done) {
			file.delete();
		}
		final boolean success = done;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (success) {
					progress(100);
					callBack.success();
				} else if (!stopped) {
					callBack.failure();
				}
			}
		});
	}

	private void post(final int percent) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!stopped) {
					progress(percent);
				}
			}
		});
	}

	private void progress(int percent) {
		progressBar.setProgress(percent);
		textView.setText(percent + "%");
	}

	public interface CallBack {
		void success();

		void stop();

		void failure();
	}
}
