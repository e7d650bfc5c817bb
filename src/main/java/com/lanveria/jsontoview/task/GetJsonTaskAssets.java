/*
 * Reads a file from the app's assets folder on the thread that runs it and passes its whole text,
 * or null on failure, to its own JsonFileCallBack.
 */
package com.lanveria.jsontoview.task;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class GetJsonTaskAssets implements Runnable {
	private Context mContext;
	private JsonFileCallBack callBack;// json回掉接口
	private String jsonFileName;

	/**
	 * @param file_path
	 * json文件地址，即assets资源文件夹下的文件名字：如data.json
	 * @param context
	 * @param callBack
	 */
	public GetJsonTaskAssets(String file_path, Context context, JsonFileCallBack callBack) {
		jsonFileName = file_path;
		mContext = context;
		this.callBack = callBack;
	}

	@Override
	public void run() {
		String result = null;
		InputStream inputStream = null;
		InputStreamReader inputReader = null;
		BufferedReader bufReader = null;
		StringBuilder builder = new StringBuilder();
		try {
			inputStream = mContext.getResources().getAssets().open(jsonFileName);
			inputReader = new InputStreamReader(inputStream);
			bufReader = new BufferedReader(inputReader);
			String line = "";
			// readLine strips line terminators and none are added back, so the text arrives as a
			// single line.
			while ((line = bufReader.readLine()) != null)
				builder.append(line);
			result = builder.toString();
			if (callBack != null) {
				callBack.call(result);
			}
		} catch (Exception e) {
			// Checking result keeps an exception thrown after a successful callback from also
			// reporting null.
			if (callBack != null && result == null) {
				callBack.call(null);
			}
			e.getMessage();
		} finally {
			// Closing the reader also closes the stream it wraps, so the later calls repeat an
			// earlier close; exceptions here are ignored.
			try {
				if (inputReader != null) {
					inputReader.close();
				}
				if (inputStream != null) {
					inputStream.close();
				}
				if (bufReader != null) {
					bufReader.close();
				}
			} catch (Exception e) {
				e.getMessage();
			}
		}
	}

	public interface JsonFileCallBack {
		void call(String jsondata);
	}
}
