/*
 * Downloads a file on its own thread and can resume a partial one. It looks up the
 * HttpDownloadMode task for its id in AppHttpDownLoadController and asks the server only for the
 * bytes after those already on disk. It writes the body into the file through a RandomAccessFile
 * and reports progress and a final result through DownLoadListener. Cancellation is read from the
 * task before each buffer is read.
 */
package com.lanveria.network;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpDownload implements Runnable {

	private DownLoadListener mListener;

	static final String HTTP_DOWNLOAD_RESULT = "http_download_result";
	static final String HTTP_DOWNLOAD_PROGRESS = "http_download_progress";

	public static final int RESULT_SUCCESS = 1;
	private static final int RESULT_CANCEL = 2;
	private static final int RESULT_FAILED = 3;

	private int downloadId;
	

	/**
	 * The existing file length is the resume offset. A missing file gets its parent directories
	 * and an empty file created and yields 0, as does any exception.
	 */
	private long getDownloadedFileSize(String savePath) {
		try {

			File file = new File(savePath);
			if (file.exists()) {
				return file.length();
			} else {
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
				file.createNewFile();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * For 200 this is the Content-Length. For 206 it is the total after "/" in Content-Range, e.g.
	 * "bytes 500-999/1000" gives 1000. Any other code or unparsable header gives 0.
	 */
	private int getServerFileLength(int responseCode, HttpURLConnection con) {
		if (responseCode == 200) {
			return con.getContentLength();
		} else if (responseCode == 206) {
			String contentRange = con.getHeaderField("Content-Range");
			if (!TextUtils.isEmpty(contentRange)) {
				String[] temp = contentRange.split("/");
				if (temp.length == 2) {
					try {
						return Integer.valueOf(temp[1]);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		return 0;
	}

	/**
	 * Stores the id and listener that run reads, then starts the download on a new thread.
	 */
	public void execute(int id, DownLoadListener listener) {
		this.downloadId = id;
		this.mListener = listener;
		
		new Thread(this).start();
	}
	
	@Override
	public void run(){
		InputStream is = null;
		RandomAccessFile fileRaf = null;
		HttpURLConnection con = null;
		HttpDownloadMode task = AppHttpDownLoadController.getInstance().getTask(downloadId);
		try {
			URL u = new URL(task.getDownloadUrl());
			con = (HttpURLConnection) u.openConnection();
			con.setConnectTimeout(task.getTimeout());
			// The read timeout is fixed at 10 s, while the connect timeout comes from the task.
			con.setReadTimeout(10000);
			con.setDoInput(true);

			con.setRequestMethod("GET");
			con.setRequestProperty("Accept", "*/*");
			con.setRequestProperty("Connection", "Keep-Alive");
			// Asks for no content encoding, so lengths and byte ranges count the same bytes that
			// land in the file.
			con.setRequestProperty("Accept-Encoding", "identity");

			long fileSize = getDownloadedFileSize(task.getSaveFilePath());
			if (fileSize > 0) {
				con.setRequestProperty("Range", "bytes=" + fileSize + "-");
			}
			con.connect();
			int responseCode = con.getResponseCode();

			if (responseCode == 200 || responseCode == 206) {
				long needSize = getServerFileLength(responseCode, con);
				// The file is already complete, e.g. 1000 bytes on disk against a total of 1000,
				// so success is reported without reading the body.
				if (fileSize == needSize) {
					mListener.onDownloadProgress(task, 100);
					mListener.onDownloadResult(task,RESULT_SUCCESS);
				} else {
					is = con.getInputStream();
					fileRaf = new RandomAccessFile(task.getSaveFilePath(), "rw");
					// A 200 carries the whole body, so the file starts again from its first byte.
					if (responseCode == 200) {
						fileSize = 0;
						fileRaf.setLength(0);
					}
					fileRaf.seek(fileSize);

					int perLength = 0;
					byte[] buffer = new byte[8192];
					long time = System.currentTimeMillis();
					// The task is looked up again on every pass so that a cancel made elsewhere
					// stops the loop before the next read.
					while (!AppHttpDownLoadController.getInstance().getTask(downloadId).isCanceled()) {
						int length = is.read(buffer);
						if (length <= 0) {
							break;
						}
						fileRaf.write(buffer, 0, length);
						fileSize += length;
						// Whole-number percent of the total, e.g. 500 of 1000 bytes gives 50. The
						// 100l keeps the product in long. An unknown total gives 0.
						perLength = needSize > 0 ? (int) (100l * fileSize / needSize) : 0;
						long now = System.currentTimeMillis();
						// Progress is sent at 100% or when more than the task's timer period has
						// passed since the last report.
						if (perLength == 100 || now - time > task.getTimerPeriod()) {
							mListener.onDownloadProgress(task, perLength);
							time = now;
						}
					}
					// Cancellation takes precedence. Otherwise it is success only if the count
					// reached exactly 100, or, with an unknown total, the body ended.
					mListener.onDownloadResult(task,task.isCanceled()?RESULT_CANCEL:(perLength == 100 || needSize <= 0?RESULT_SUCCESS:RESULT_FAILED));
				}
			} else if (responseCode == 416) {
				mListener.onDownloadProgress(task, 100);
				mListener.onDownloadResult(task, RESULT_SUCCESS);
			}else
			{
				mListener.onDownloadResult(task, RESULT_FAILED);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mListener.onDownloadResult(task, RESULT_FAILED);
		} finally {
			if (fileRaf != null) {
				try {
					fileRaf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (con != null) {
				con.disconnect();
			}
		}
	}

	/**
	 * Both callbacks are invoked on the download thread, not the caller's.
	 */
	public interface DownLoadListener
	{
		public void onDownloadProgress(final HttpDownloadMode task, final int progress);
		public void onDownloadResult(final HttpDownloadMode task, final int result);
	}
}
