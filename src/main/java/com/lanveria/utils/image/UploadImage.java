/*
 * Posts a file as multipart/form-data on a new thread and reports the result through a listener.
 * execute stores the request in fields of the shared instance and starts a thread that runs run().
 * run writes an "api" text part and a file part named by uploadType, then reads a 200 response as
 * JSON. Success depends on uploadType: "icon" needs data.result == 1 and returns data.icon, while
 * "upload" needs code == 1 and returns iconname. Every other outcome ends in failed, and run reads
 * the fields only when it executes, so they hold what the latest execute set.
 */
package com.lanveria.utils.image;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadImage implements Runnable {

	private UploadImageListener mListener;
	private String filePath, uploadUrl, uploadApi, uploadType;

	private static UploadImage uploadImage;

	/**
	 * Builds one text part; for key "api" this is "--*****", CRLF, the Content-Disposition line, a
	 * blank line, the value, and CRLF.
	 */
	private String addParam(String key, String value, final String prefix,
			final String boundary, final String endline) {
		String str = "";
		str += prefix + boundary + endline;
		str += "Content-Disposition: form-data; name=\"" + key + "\""
				+ endline;
		str += endline;
		str += value + endline;
		return str;
	}

	public interface UploadImageListener {
		public void failed(String error);

		public void success(String data);
	}

	public static UploadImage getInstance() {
		if (uploadImage == null) {
			uploadImage = new UploadImage();
		}
		return uploadImage;
	}

	public void execute(String filePath, String uploadUrl, String uploadApi,
			UploadImageListener mListener, String type) {
		this.filePath = filePath;
		this.uploadUrl = uploadUrl;
		this.uploadApi = uploadApi;
		this.mListener = mListener;
		// A null type defaults to "icon", which selects the icon reply format in run.
		this.uploadType = (type == null ? "icon" : type);
		new Thread(this).start();
	}

	@Override
	public void run() {
		HttpURLConnection con;
		try {
			FileInputStream fileInputStream;
			try {
				File file = new File(filePath);
				// A missing file is reported before any connection opens.
				fileInputStream = new FileInputStream(file);
			} catch (FileNotFoundException e) {
				if (mListener != null) {
					mListener.failed(e.getMessage());
				}
				return;
			}

			String endline = "\r\n";
			String prefix = "--";
			// This boundary must match both the Content-Type header and every delimiter line; the
			// final delimiter adds a trailing "--".
			String boundary = "*****";
			URL url = new URL(uploadUrl);
			con = (HttpURLConnection) url.openConnection();
			con.setConnectTimeout(10000);
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			con.setRequestMethod("POST");
			con.setRequestProperty("Connection", "Keep-Alive");
			con.setRequestProperty("Content-Type", "multipart/form-data;"
					+ "boundary=" + boundary);

			DataOutputStream dos = new DataOutputStream(con.getOutputStream());
			String params = addParam("api", uploadApi, "--", boundary, endline);
			// The api value is encoded as UTF-8, but writeBytes below keeps only the low byte of
			// each char, so header values written with it must be ASCII.
			dos.write(params.getBytes("UTF-8"));

			dos.writeBytes(prefix + boundary + endline);
			// The form field name comes from uploadType, while the filename is always "icon.jpg".
			dos.writeBytes("Content-Disposition: form-data; name=\""
					+ uploadType + "\";"
					+ "filename=\"icon.jpg\"" + "\r\n");
			dos.writeBytes("Content-Type: " + "application/octet-stream"
					+ "\r\n");
			dos.writeBytes("Content-Transfer-Encoding: " + "binary" + "\r\n");

			dos.writeBytes(endline);
			int bytesAvailable = fileInputStream.available();
			// Copies the file in chunks of at most 1 MiB (1048576 bytes), each sized from
			// available().
			int maxBufferSize = 1024 * 1024;
			int bufferSize = Math.min(bytesAvailable, maxBufferSize);
			byte[] buffer = new byte[bufferSize];

			// read file and write it into form...
			int bytesRead = fileInputStream.read(buffer, 0, bufferSize);

			// The copy stops when read returns 0 or -1.
			while (bytesRead > 0) {
				dos.write(buffer, 0, bytesRead);
				bytesAvailable = fileInputStream.available();
				bufferSize = Math.min(bytesAvailable, maxBufferSize);
				bytesRead = fileInputStream.read(buffer, 0, bufferSize);
			}

			// send multipart form data necesssary after file data...
			dos.writeBytes(endline);
			dos.writeBytes(prefix + boundary + prefix + endline);

			// close streams
			fileInputStream.close();
			dos.flush();
			dos.close();
		} catch (IOException e) {
			if (mListener != null) {
				mListener.failed(e.getMessage());
			}
			return;
		}
		try {
			// Reading the response code completes the request; any code other than 200 skips
			// parsing and falls through to the generic failure.
			int responseCode = con.getResponseCode();
			StringBuilder builder = new StringBuilder();
			if (responseCode == 200) {
				//获取输入流，读取服务器返回的信息
				InputStream stream = con.getInputStream();
				BufferedReader breader = new BufferedReader(new InputStreamReader(
						stream));
				String line = null;
				while ((line = breader.readLine()) != null) {
					builder.append(line);
				}
				breader.close();
				con.disconnect();
				//将服务器返回的json串转化为JSONObject进行解析
				JSONObject jObject = new JSONObject(builder.toString());
				// An "icon" reply without a "data" object throws JSONException; an "upload" reply
				// missing "code" reads as 0 and fails.
				if (uploadType.equals("icon")){
					JSONObject jData = jObject.getJSONObject("data");
					int result = jData.optInt("result");
					String icon = jData.optString("icon");
					if (result == 1) {
						if (mListener != null) {
							mListener.success(icon);
						}
						return;
					}

				}else if (uploadType.equals("upload")){
					int code = jObject.optInt("code");
					String imageName = jObject.optString("iconname");
					if (code == 1) {
						if (mListener != null) {
							mListener.success(imageName);
						}
						return;
					}

				}


			}
		} catch (IOException e) {
			if (mListener != null) {
				mListener.failed("parse response" + e.getMessage());
			}
			return;
		} catch (JSONException e) {
			// Unparseable JSON, or an "icon" reply without "data", is only logged and then
			// reported as the generic failure below.
			e.printStackTrace();
		}
		// Reached on a non-200 reply, a result or code other than 1, a type other than "icon" or
		// "upload", or a JSON error.
		if (mListener != null) {
			mListener.failed("未知原因");
		}
	}

}
