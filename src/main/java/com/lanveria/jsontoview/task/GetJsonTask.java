/*
 * Fetches JSON text for a URL on whatever thread runs it, keeps a disk copy through BaseDiskCache,
 * and hands the text (or null on failure) to a JsonFileCallBack. run() prefixes relative addresses
 * with StaticParameter.json_path and sends a GET conditioned on the date of the cached ".json"
 * file. On 304 or any other non-200 code it answers from that file. A missing file, or a failed
 * download with no usable copy, hands control to net(), an unconditional GET that saves and
 * returns the body. convertIsToByteArray is the stream reader both paths share.
 */
package com.lanveria.jsontoview.task;

import android.content.Context;
import android.os.Message;
import android.os.SystemClock;

import com.lanveria.jsontoview.cache.imp.BaseDiskCache;
import com.lanveria.jsontoview.util.Constants;
import com.lanveria.jsontoview.util.L;
import com.solmelor.data.StaticParameter;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * 功 能：根据传进来的json地址实现获取json文件数据功能<br>
 */
public class GetJsonTask implements Runnable {
	private String real_jsonUrl;
	private Context mContext;
	private static final String TAG = "GetJsonNetTask";
	/**
	 * Receives the JSON text, or null when nothing could be obtained.
	 */
	private JsonFileCallBack callBack;//json回掉接口

	/**
	 * @param real_jsonUrl
	 * 真实地址
	 * @param context
	 * @param callBack
	 */
	public GetJsonTask(String real_jsonUrl, Context context, JsonFileCallBack callBack) {
		this.real_jsonUrl = real_jsonUrl;
		mContext = context;
		this.callBack = callBack;
	}

	/**
	 * 文 件InputStream to Byte[] <br>
	 * @param is
	 * 输入流文件
	 */
	public byte[] convertIsToByteArray(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] b = new byte[1024];
		int length;
		try {
			while ((length = is.read(b)) != -1) {
				bos.write(b, 0, length);
			}
			bos.flush();
			return bos.toByteArray();
		} finally {
			try {
				bos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 根据json地址从网络获取数据 <br>
	 * @param link_cache :文件缓存类的一个实例
	 */
	public  void net(BaseDiskCache link_cache) {
		L.i(TAG, "请求json文件地址为：" + this.real_jsonUrl);
		HttpURLConnection httpConn = null;
		InputStream is = null;
		try {
			URL url = new URL(this.real_jsonUrl);
			httpConn = (HttpURLConnection) url.openConnection();
			httpConn.setRequestMethod("GET");
			httpConn.setConnectTimeout(5000);
			httpConn.setReadTimeout(5000);
			// getLastModified connects and returns 0 when the server sends no Last-Modified
			// header; that value is what save receives.
			long lastModified = httpConn.getLastModified();
			if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				is = httpConn.getInputStream();
				byte[] link_mData = convertIsToByteArray(is);
				if (link_cache.save(this.real_jsonUrl,link_mData, lastModified)) {
					if (callBack != null) {
						callBack.call(new String(link_mData));
					}
				} else {
					L.i(TAG, "json缓存失败");
					if (callBack != null) {
						callBack.call(new String(link_mData));
					}
				}
			} else {
				L.i(TAG, "获取json文件数据失败,响应码:" + httpConn.getResponseCode());
				if (callBack != null) {
					callBack.call(null);
				}
			}
		} catch (SocketTimeoutException e2) {
			Message toast_msg = StaticParameter.handler.obtainMessage();
			toast_msg.obj = StaticParameter.network_bad_toast;
			toast_msg.what = 3;
			StaticParameter.handler.sendMessage(toast_msg);
			if (callBack != null) {
				callBack.call(null);
			}
			L.i(TAG, "网络请求超时");
		} catch (IOException e) {
			if (callBack != null) {
				callBack.call(null);
			}
			L.i(TAG, "文件异常");
		} finally {
			if (httpConn != null) {
				httpConn.disconnect();
			}
		}
	}


	@Override
	public void run() {
		L.d(TAG, "GetJsonTask的real_jsonUrl为:" + real_jsonUrl);
		if (this.real_jsonUrl != null&& !this.real_jsonUrl.startsWith("http://") && !this.real_jsonUrl.startsWith("https://")) {
			L.d(TAG, "如果real_jsonUrl不为空且不是以http://或https://开头则添加前缀:"+ StaticParameter.json_path);
			this.real_jsonUrl = StaticParameter.json_path + this.real_jsonUrl;
		}
		L.d(TAG, "经过判断后的real_jsonUrl地址为:" + this.real_jsonUrl);
		BaseDiskCache cache = new BaseDiskCache(Constants.JSON_CACHE_FILE);
		File link_file = cache.get(real_jsonUrl);
		// The cached body is read from the cache entry's path plus ".json"; the 304 path and the
		// fallback paths all read this file.
		File data_file = new File(link_file.getAbsolutePath() + ".json");
		BufferedInputStream buffer_is = null;
		InputStream is = null;
		HttpURLConnection httpConn = null;
		try {
			// lastModified() is 0 when the file does not exist, and a zero If-Modified-Since is
			// not sent, so the first run makes a plain GET.
			long lastmodi = data_file.lastModified();
			L.i(TAG, "请求json文件地址为：" + this.real_jsonUrl);
			// The current thread's time in milliseconds is appended as a query string, so the
			// requested URL differs from the key passed to cache.save.
			URL url = new URL(this.real_jsonUrl + "?" + SystemClock.currentThreadTimeMillis());

			httpConn = (HttpURLConnection) url.openConnection();
			httpConn.setRequestMethod("GET");
			httpConn.setConnectTimeout(5000);
			httpConn.setReadTimeout(5000);
			httpConn.setIfModifiedSince(lastmodi);
			if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				long lastModified = httpConn.getLastModified();
				is = httpConn.getInputStream();
				/**
				 * InputStream转byte[];
				 */
				byte[] link_mData = convertIsToByteArray(is);
				/**
				 * 增加回掉接口给调用者链接数据
				 */
				if (cache.save(this.real_jsonUrl, link_mData, lastModified)) {
					L.d(TAG, "json缓存成功");
				} else {
					L.i(TAG, "json缓存失败");
				}
				if (callBack != null) {
					callBack.call(new String(link_mData));// 回掉接口给调用者返回链接数据
				}
			} else if (httpConn.getResponseCode() == HttpURLConnection.HTTP_NOT_MODIFIED) {
				L.i(TAG, "服务器资源与本地一致");
				buffer_is = new BufferedInputStream(new FileInputStream(data_file));
				byte[] link_mData = convertIsToByteArray(buffer_is);
				if (callBack != null) {
					if (link_mData.length <= 0) {
						callBack.call(null);
					} else {
						callBack.call(new String(link_mData));
					}
				}
			} else {
				buffer_is = new BufferedInputStream(new FileInputStream(data_file));
				byte[] link_mData = convertIsToByteArray(buffer_is);
				if (callBack != null) {
					if (link_mData.length <= 0) {
						callBack.call(null);
					} else {
						callBack.call(new String(link_mData));
					}
				}
			}
		} catch (FileNotFoundException e1) {
			L.i(TAG, "json本地未找到，需要从网络中获取");
			net(cache);
		} catch (IOException e) {
			// buffer_is still null means the error came from the network rather than from reading
			// the local file, so a non-empty cached copy is served instead.
			if (buffer_is == null && data_file.length() > 0) {
				L.i(TAG, "json网络请求失败，使用本地缓存json文件");
				try {
					buffer_is = new BufferedInputStream(new FileInputStream(data_file));
					byte[] link_mData = convertIsToByteArray(buffer_is);
					if (callBack != null) {
						callBack.call(new String(link_mData));
					}
					return;
				} catch (IOException e3) {
				}
			}
			// Reached when the local copy is empty, absent or unreadable; only a successful delete
			// leads to net(), otherwise the caller gets null.
			L.i(TAG, "json本地文件可能有错误，删除本地缓存json文件重新下载");
			boolean result = false;
			if (data_file.exists()) {
				result = data_file.delete();
				if (result) {
					net(cache);
				}
			}
			if (!result && callBack != null) {
				callBack.call(null);
			}
		} finally {
			if (httpConn != null) {
				httpConn.disconnect();
			}
			if (buffer_is != null) {
				try {
					buffer_is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			System.gc();
		}
	}


	/**
	 * Implemented by callers; call runs synchronously on the thread executing run().
	 */
	public interface JsonFileCallBack {
		public void call(String jsondata);
	}

}
