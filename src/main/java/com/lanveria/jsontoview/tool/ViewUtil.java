/*
 * Builds a screen from a JSON view description and fills it from JSON data. createView,
 * createViewAssets and createView_Data first look for a pooled view by name. If none is found, a
 * thread-pool task fetches the description and posts it to the handler as NEW_VIEW, where run
 * builds the view. Data arrives separately, from loadData or as an argument, and also passes
 * through the handler. Once both a view and data exist, refreshData resolves each dotted path in
 * the view's tag map and pushes the value into the matching child view.
 */
package com.lanveria.jsontoview.tool;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanveria.jsontoview.action.BaseAction;
import com.lanveria.jsontoview.action.BaseActionHelper;
import com.lanveria.jsontoview.adapter.CommonAdapter;
import com.lanveria.jsontoview.cache.imp.BaseDiskCache;
import com.lanveria.jsontoview.event.NetworkCallBack;
import com.lanveria.jsontoview.factory.ThreadPoolFactory;
import com.lanveria.jsontoview.factory.ViewPoolFactory;
import com.lanveria.jsontoview.task.GetJsonTask;
import com.lanveria.jsontoview.task.GetJsonTaskAssets;
import com.lanveria.jsontoview.task.NetWorkRunnable;
import com.lanveria.jsontoview.util.Constants;
import com.lanveria.jsontoview.util.L;
import com.lanveria.jsontoview.util.NetWorkUtil;
import com.lanveria.jsontoview.widget.CountdownView;
import com.lanveria.jsontoview.widget.LuckyPanView;
import com.solmelor.data.LanveriaAPI;
import com.solmelor.data.StaticParameter;
import com.facebook.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 通过json创建view的工具类
 * 
 */
public class ViewUtil {
	/**
	 * json实际数目
	 */
	private String jsonData = null;
	/**
	 * Message codes for the handler; codes 1 and 3 are handled alike, and each replaces jsonData.
	 */
	private static final int JSON_REFRESH_DATA = 1;
	private static final int NEW_VIEW = 2;
	private static final int JSON_DATA = 3;
	private static final int JSON_DATA_FAILURE = 4;
	private final static String TAG = "ViewUtil";
	/**
	 * Used for drawable lookups and network checks, so it must be set by one of the create methods
	 * before loadData or refreshData run.
	 */
	private Activity mContext;
	private Class clazz;
	private String jsonViewName = null;
	private String jsonDataUrl = null;
	/**
	 * Root view that was built or taken from the pool; refreshData runs only once this is
	 * non-null.
	 */
	private View view;
	private LoadViewOnListener mListener;

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this ViewUtil, and
	 * every background callback posts here so view work runs on that thread.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) { // 1:新的数据，2：从assets或缓存中读取视图
			case JSON_REFRESH_DATA:
				jsonData = (String) msg.obj;
				break;
			case NEW_VIEW:
				jsonViewFile = (String) msg.obj;
				run(jsonViewFile);
				break;
			case JSON_DATA:
				jsonData = (String) msg.obj;
				break;
			case JSON_DATA_FAILURE:
				if (mListener != null) {
					mListener.loadFailure(StaticParameter.network_bad_toast);
				}
				break;
			default:
				break;
			}

			// Runs after every message, so data that arrives before the view waits in jsonData and
			// is applied when NEW_VIEW builds the view, and the reverse also holds.
			if (view != null && jsonData != null) {
				refreshData(jsonData, view);

			}

			super.handleMessage(msg);
		}
	};
	private String jsonViewFile = null;

	/**
	 * 根据远程json文件 动态生成view
	 * 
	 * @param json
	 */
	public void run(String json) {

		// A null description reports failure with an empty message; the log line runs only when a
		// listener is set.
		if (json == null) {
			if (mListener != null) {
				mListener.loadFailure("");
				L.i("json文件为空");
			}
			return;
		}
		JSONObject jsonObject = null;

		try {
			jsonObject = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
			if (mListener != null) {
				mListener.loadFailure(StaticParameter.loading_view_error);
			}
			// An unparseable description has its cached copy deleted so a later fetch does not
			// read it again.
			clearInvalidCache();
			jsonObject = null;
		}
		if (null != jsonObject) {
			// 生成视图,解析次数
			view = DynamicView.createView(null, mContext, jsonObject, null,
					clazz);

			// Pooled under jsonViewName, so later create calls with the same name reuse this view
			// instead of fetching again.
			ViewPoolFactory.getInstance().putView(jsonViewName, view);

			if (mListener != null) {
				if (view != null) {
					L.d(TAG, "加载view成功");
					// The tag under the fragment_fade_exit key is read as the map from data paths
					// to child views that refreshData consumes.
					mListener.loadSuccess(this, view, (HashMap<String, View>) view
							.getTag(R.animator.fragment_fade_exit));

				} else {
					mListener.loadFailure(StaticParameter.loading_view_error);
					clearInvalidCache();
				}
			}
		} else {
			L.e("json to view", "json转view失败");
		}
	}

	/**
	 * 清理无效缓存
	 */
	private void clearInvalidCache() {
		String url = null;
		// Full URLs are the cache key as they stand, and bare names get StaticParameter.json_path
		// in front; the file deleted is the disk cache's file for that key plus a ".json" suffix.
		if (jsonViewName.startsWith("http")) {
			url = jsonViewName;
		} else {
			url = StaticParameter.json_path + jsonViewName;
		}
		File jsonCacheFile = new BaseDiskCache(Constants.JSON_CACHE_FILE)
				.get(url);
		File invalidJsonFile = new File(jsonCacheFile.getAbsolutePath()
				+ ".json");
		if (invalidJsonFile.exists()) {
			L.i(TAG, "删除无效的缓存文件:" + invalidJsonFile.getAbsolutePath());
			invalidJsonFile.delete();
		}
	}

	// 解析字符串
	private Object analyse(String path, String data) {

		// Blank data yields null, so refreshData skips that entry.
		if (data == null || "".equalsIgnoreCase(data.trim())) {
			return null;
		}

		String[] names = null;
		int length = 1;
		// The path is split on dots into steps; for example, "list.0.title" gives three steps: the
		// key list, index 0, then the key title.
		if (path.contains(".")) {
			names = path.split("\\.");
			length = names.length;
		} else {
			names = new String[length];
			names[0] = path;
		}

		Object object = null;
		try {
			// Data may be a top-level object or array; null is returned only when both parses
			// fail.
			object = new JSONObject(data);
		} catch (Exception e1) {
			try {
				object = new JSONArray(data);
			} catch (JSONException e) {
				L.i(TAG, "json数据格式错误");
				e.printStackTrace();
				return null;
			}
			e1.printStackTrace();
		}

		// Once a step reaches a scalar, later steps match neither branch and the scalar is
		// returned.
		for (int i = 0; i < length; i++) {
			String name = names[i];
			try {
				if (object instanceof JSONObject) {
					// A key that is absent at this level leaves the current node unchanged, and
					// the walk moves on to the next step.
					if (((JSONObject) object).has(name)) {
						object = ((JSONObject) object).get(name);
					}
				} else if (object instanceof JSONArray) {
					// 下标无效时返回当前数组
					try {
						// A step on an array that is not a number, or is out of range, ends the
						// walk and returns the array itself.
						int position = Integer.parseInt(name);
						object = ((JSONArray) object).get(position);
					} catch (Exception e) {
						return object;
					}
				}

			} catch (Exception e) {
				L.i(TAG, "json格式错误");
				return null;
			}
		}

		return object;
	}

	/**
	 * 解析json并刷新view
	 * 
	 * @param data
	 * @param view
	 */
	@SuppressWarnings("unchecked")
	private void refreshData(String data, View view) {

		// Keys are dotted paths into the data; values are the child views those paths feed.
		HashMap<String, View> jsonMap = (HashMap<String, View>) view
				.getTag(R.animator.fragment_fade_exit);

		JSONObject jsonData;
		try {
			// The data must parse as a JSON object; if it does not, the outer catch logs the error
			// and nothing is refreshed.
			jsonData = new JSONObject(data);
			// 保存最新数据到缓存
			NetWorkUtil.recordNewOrOld(data);

			if (jsonMap != null && jsonMap.size() > 0) {
				for (Map.Entry<String, View> entry : jsonMap.entrySet()) {
					String key = entry.getKey();
					View view_sub = entry.getValue();

					JSONArray jsonArray = null;
					JSONObject jsonObject = null;
					if (key != null) {
						// Each key is resolved against the raw string, so the data is parsed again
						// for every entry.
						Object object = analyse(key, data);
						if (object == null) {
							continue;
						}
						if (object instanceof JSONArray) {
							jsonArray = (JSONArray) object;
						} else if (object instanceof JSONObject) {
							jsonObject = (JSONObject) object;
						}

						if (jsonArray != null) {
							// Precondition: list views carry a CommonAdapter; otherwise the cast
							// throws and the outer catch stops the whole refresh.
							if (view_sub instanceof AbsListView) {
								((CommonAdapter) ((AbsListView) view_sub)
										.getAdapter()).refreshData(jsonArray);

							} else if (view_sub instanceof RadioGroup) {
								if (jsonArray != null) {
									int childCount = ((RadioGroup) view_sub)
											.getChildCount();
									int jsonCount = jsonArray.length();
									int jsonIndex = 0;
									// Existing RadioButtons take array entries in order, and other
									// children are skipped without using an entry; e.g. children
									// [RadioButton, TextView, RadioButton] with ["a","b"] label
									// the buttons a and b.
									for (int j = 0; j < childCount; j++) {
										View itemView = ((RadioGroup) view_sub)
												.getChildAt(j);
										if (itemView instanceof RadioButton) {
											try {
												((RadioButton) itemView)
														.setText((jsonArray
																.get(jsonIndex)
																.toString()));
												if (jsonIndex < jsonCount) {
													jsonIndex++;
												}
											} catch (Exception e) {
											}
										}
									}
									// RadioGroup数据刷新
									if (childCount <= 0) {
										// A group with no children is filled from the array, using
										// the template stored on the group.
										createRadioButton(view_sub, jsonArray);
									}
								}
							} else if (view_sub instanceof LuckyPanView) {
								((LuckyPanView) view_sub).setData(jsonArray);
							}
						} else if (jsonObject != null) {
							if (jsonObject != null) {
								// 判断是否有action就设置
								if (jsonObject.has("action")) {
									// An "action" object is wrapped in a BaseAction and attached
									// to the child view.
									JSONObject actionJsonObj = jsonObject
											.optJSONObject("action");
									if (actionJsonObj != null) {
										BaseAction action = new BaseAction(
												actionJsonObj);
										BaseActionHelper.applyAction(view_sub,
												action);
									}
								}
								// 判断是否enable
								if (jsonObject.has("enable")) {
									Boolean isEnable = jsonObject
											.optBoolean("enable");
									view_sub.setEnabled(isEnable);
								}
								// 判断是否visible
								if (jsonObject.has("visible")) {
									Boolean isVisible = jsonObject
											.optBoolean("visible");
									// When visible is false the view is set to GONE, so it also
									// gives up its layout space.
									view_sub.setVisibility(isVisible ? View.VISIBLE
											: View.GONE);
								}
								// 判断是否有value
								if (jsonObject.has("value")) {
									Object obj = jsonObject.opt("value");
									// Follows the same per-type rules that apply to the scalar
									// values below.
									setDataStringType(view_sub, obj);
								}
							}
						} else {
							// 刷新数据
							String value = object.toString();
							if (view_sub instanceof ImageView) {
								if (!TextUtils.isEmpty(value.trim())) {
									ImageLoader loader = ImageLoader
											.getInstance();

									if (value.startsWith("http://")
											|| value.startsWith("https://")
											|| value.startsWith("assets://")) {
										loader.displayImage(value,
												(ImageView) view_sub);
									} else if (value
											.startsWith("drawable://")) {
										int index = value.indexOf("//");
										String icon = value.substring(
												index + 2, value.length());
										int resImg = mContext.getResources()
												.getIdentifier(
														icon,
														"drawable",
														mContext.getPackageName());
										loader.displayImage(
												"drawable://" + resImg,
												(ImageView) view_sub);

									} else {
										loader.displayImage(
												StaticParameter.CDN
														+ value,
												(ImageView) view_sub);
									}

								}
							} else if (view_sub instanceof TextView) {
								if (!TextUtils.isEmpty(value)) {
									String regex = "(http|ftp|https):\\/\\/[\\w\\-_]+(\\.[\\w\\-_]+)+([\\w\\-\\.,@?^=%&amp;:/~\\+#]*[\\w\\-\\@?^=%&amp;/~\\+#])?";
									boolean isWebsite = value.matches(regex);
									// A Button whose value is a URL keeps it as a tag under
									// openIMPage_id instead of showing it; every other case sets
									// the text.
									if (isWebsite) {
										if (view_sub instanceof Button) {
											view_sub.setTag(
													R.id.openIMPage_id, value);
										} else {
											((TextView) view_sub)
													.setText(value);
										}
									} else {
										((TextView) view_sub).setText(value);
									}
								}

							} else if (view_sub instanceof WebView) {
								LanveriaAPI.LanveriaData lanveriaData = LanveriaAPI.getInstance(
										StaticParameter._context)
										.getLanveriaData(StaticParameter._context);
								String securityParameters = lanveriaData
										.getAPIUrl()
										+ lanveriaData.getSerializeUrl();

								if (!TextUtils.isEmpty(value)
										&& value.startsWith("http://")) {
									value += securityParameters;
									((WebView) view_sub).loadUrl(value);
								}
							} else if (view_sub instanceof CountdownView) {
								if (!TextUtils.isEmpty(value)) {
									try {
										// The value must parse as a long, which is passed to
										// start; a non-numeric value is only logged.
										long countdownTime = Long
												.parseLong(value);
										((CountdownView) view_sub)
												.start(countdownTime);
									} catch (Exception e) {
										L.d(TAG, "时间错误");
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			L.i(TAG, "数据解析错误,数据不是json格式");
		}
	}

	/**
	 * 在RadioGroup中创建RadioButton
	 * 
	 * @param view
	 * @param jsonArray
	 */
	public void createRadioButton(View view, JSONArray jsonArray) {
		// The group is cleared before the template check, so a missing template or array leaves it
		// empty.
		try {
			((RadioGroup) view).removeAllViews();
			JSONObject tagObject = (JSONObject) view
					.getTag(R.animator.fragment_open_exit);
			if (jsonArray == null || tagObject == null) {
				return;
			}
			for (int i = 0; i < jsonArray.length(); i++) {

				// Each child is built from the template object stored on the group under the
				// fragment_open_exit key. It takes the next id from DynamicView.mCurrentId and its
				// index as a string tag.
				View child_view = DynamicView.createView(null, mContext,
						tagObject);
				child_view.setId(DynamicView.mCurrentId);
				child_view.setTag(i + "");
				DynamicView.mCurrentId++;
				child_view.setLayoutParams(new RadioGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));

				if (child_view instanceof TextView) {
					// Entries must be strings; any other entry throws, and the catch below stops
					// adding the remaining buttons.
					String childName = (String) jsonArray.get(i);
					((TextView) child_view).setText(childName);
				}
				if (child_view instanceof RadioButton) {
					// The first button starts checked.
					if (i == 0) {
						((RadioButton) child_view).setChecked(true);
					}
				}

				((RadioGroup) view).addView(child_view, i);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 创建view
	 * 
	 * @param context
	 * @param jsonViewName
	 * @param jsonDataUrl
	 * @param clz
	 * @param mListener
	 */
	public void createView(Activity context, final String jsonViewName,
			final String jsonDataUrl, Class clz,
			LoadViewOnListener mListener) {
		// These fields are overwritten on each call, so one ViewUtil tracks only the most recent
		// screen.
		this.mListener = mListener;
		this.mContext = context;
		this.clazz = clz;
		this.jsonViewName = jsonViewName;
		this.jsonDataUrl = jsonDataUrl;
		// A pooled view skips the description fetch; data is loaded again in both branches.
		view = ViewPoolFactory.getInstance().getView(jsonViewName);
		L.d(TAG, "creatView为:jsonViewName:" + jsonViewName + "--jsonDataUrl:"
				+ jsonDataUrl);
		if (view == null) {
			L.d(TAG, "no cache view");
			// With no network, both the description fetch and the data load are skipped.
			if (!StaticParameter.checkNetWorkInfo(context)) {
				if (this.mListener != null) {
					this.mListener.loadFailure(StaticParameter.check_network);
				}
			} else {
				GetJsonTask jsonTask = new GetJsonTask(jsonViewName, context,
						new GetJsonTask.JsonFileCallBack() {
							@Override
							public void call(String json) {
								Message msg = handler.obtainMessage();
								msg.what = NEW_VIEW;
								msg.obj = json;
								handler.sendMessage(msg);
							}
						});
				ThreadPoolFactory.getThreadPool().execute(jsonTask);

				L.d(TAG, "loadData为:" + jsonDataUrl);
				// Starts at the same time as the description fetch; the handler applies the data
				// once both have arrived, whichever comes last.
				loadData(jsonDataUrl);

			}
		} else {
			L.d(TAG, "have cache view");
			if (this.mListener != null) {
				this.mListener.loadSuccess(this, view, (HashMap<String, View>) view.getTag(R.animator.fragment_fade_exit));
			}
			loadData(jsonDataUrl);
		}
	}


	/**
	 * Same flow as createView, but it reads the description through GetJsonTaskAssets and has no
	 * network check up front; jsonFileName goes to loadData, which still checks the network, and
	 * jsonDataUrl is left as it was.
	 */
	public synchronized void createViewAssets(Activity context,
			final String jsonViewName, final String jsonFileName, Class clz,
			LoadViewOnListener mListener) {

		this.mListener = mListener;
		this.mContext = context;
		this.clazz = clz;
		this.jsonViewName = jsonViewName;
		view = ViewPoolFactory.getInstance().getView(jsonViewName);

		if (view == null) {

			GetJsonTaskAssets jsonTask = new GetJsonTaskAssets(jsonViewName,
					context, new GetJsonTaskAssets.JsonFileCallBack() {
						@Override
						public void call(String json) {
							Message msg = handler.obtainMessage();
							msg.what = ViewUtil.NEW_VIEW;
							msg.obj = json;
							handler.sendMessage(msg);
						}
					});
			ThreadPoolFactory.getThreadPool().execute(jsonTask);
			loadData(jsonFileName);
		} else {
			if (this.mListener != null) {
						this.mListener.loadSuccess(this, view, (HashMap<String, View>) view
								.getTag(R.animator.fragment_fade_exit));
			}
			loadData(jsonFileName);

		}
	}

	/***
	 * 静态数据页面
	 * 
	 * @param context
	 * @param jsonViewName
	 * @param jsonData
	 * @param clz
	 * @param mListener
	 */
	public void createView_Data(Activity context, final String jsonViewName,
			String jsonData, Class clz, LoadViewOnListener mListener) {
		this.mListener = mListener;
		this.mContext = context;
		this.clazz = clz;
		this.jsonViewName = jsonViewName;
		view = ViewPoolFactory.getInstance().getView(jsonViewName);
		if (view == null) {
			if (!StaticParameter.checkNetWorkInfo(context)) {
				if (this.mListener != null) {
					this.mListener.loadFailure(StaticParameter.check_network);
				}
			} else {
				GetJsonTask jsonTask = new GetJsonTask(jsonViewName, context,
						new GetJsonTask.JsonFileCallBack() {
							@Override
							public void call(String json) {
								Message msg = handler.obtainMessage();
								msg.what = NEW_VIEW;
								msg.obj = json;
								handler.sendMessage(msg);
							}
						});
				ThreadPoolFactory.getThreadPool().execute(jsonTask);

			}
		} else {
			if (this.mListener != null) {
				this.mListener.loadSuccess(this, view, (HashMap<String, View>) view
						.getTag(R.animator.fragment_fade_exit));
			}
		}
		// The given data is posted in every branch, so the handler stores it in jsonData and
		// applies it once a view exists.
		Message msg = handler.obtainMessage();
		msg.what = JSON_DATA;
		msg.obj = jsonData;
		handler.sendMessage(msg);
	}

	/**
	 * Returns the last data string that the handler or setStaticData stored, or null.
	 */
	public String getStaticData() {
		return jsonData;
	}

	/***
	 * 加载动态数据
	 * 
	 * @param jsonDataUrl
	 */
	public void loadData(final String jsonDataUrl) {
		// A null URL means the screen has no remote data to load.
		if (null == jsonDataUrl) {
			return;
		}
		if (!StaticParameter.checkNetWorkInfo(mContext)) {
			if (this.mListener != null) {
				this.mListener.loadFailure(StaticParameter.check_network);
			}
		} else {
			// Success posts JSON_REFRESH_DATA with the body; failure posts JSON_DATA_FAILURE,
			// which reports network_bad_toast to the listener.
			NetWorkRunnable netWorkRunnable = new NetWorkRunnable(jsonDataUrl,
					new NetworkCallBack() {
						@Override
						public void loadJsonDataSuccess(String data) {
							Message msg = handler.obtainMessage();
							msg.what = JSON_REFRESH_DATA;
							msg.obj = data;
							handler.sendMessage(msg);
						}

						@Override
						public void loadJsonDataFailure() {
							Message msg = handler.obtainMessage();
							msg.what = JSON_DATA_FAILURE;
							handler.sendMessage(msg);
						}
					});
			ThreadPoolFactory.getThreadPool().execute(netWorkRunnable);

		}
	}

	/**
	 * 刷新所有数据
	 */
	public void refresh() {
		L.i(TAG, "刷新数据");
		// Passes a null listener, which also replaces mListener, so this refresh and any later
		// handler messages report neither success nor failure.
		createView(mContext, jsonViewName, jsonDataUrl, clazz, null);
	}

	/**
	 * loadSuccess receives this ViewUtil, the root view and its path-to-view map, which is null
	 * when that tag was never set.
	 */
	public interface LoadViewOnListener {
		public void loadSuccess(ViewUtil viewUtil, View view,
				HashMap<String, View> hashMap);

		public void loadFailure(String msg);

	}

	/**
	 * 根据不同属性设置不同view
	 * 
	 * @param view
	 * @param obj
	 */
	public void setDataStringType(View view, Object obj) {
		// obj is turned into a string, so numbers and booleans reach the view as text; a null obj
		// changes nothing.
		if (obj == null) {
			return;
		}

		String value = obj.toString();

		if (view instanceof ImageView) {
			if (!TextUtils.isEmpty(value.trim())) {
				ImageLoader loader = ImageLoader.getInstance();
				if (value.startsWith("http://") || value.startsWith("https://") || value.startsWith("assets://")) {
					loader.displayImage(value, (ImageView) view);
				} else if (value.startsWith("drawable://")) {
					int index = value.indexOf("//");
					String icon = value.substring(index + 2, value.length());
					int resImg = mContext.getResources().getIdentifier(icon,
							"drawable", mContext.getPackageName());
					loader.displayImage("drawable://" + resImg,
							(ImageView) view);
				} else {
					loader.displayImage(StaticParameter.CDN + value,
							(ImageView) view);
				}
			}
		} else if (view instanceof TextView) {
			if (!TextUtils.isEmpty(value)) {
				String regex = "(http|ftp|https):\\/\\/[\\w\\-_]+(\\.[\\w\\-_]+)+([\\w\\-\\.,@?^=%&amp;:/~\\+#]*[\\w\\-\\@?^=%&amp;/~\\+#])?";
				boolean isWebsite = value.matches(regex);
				if (isWebsite) {
					if (view instanceof Button) {
						view.setTag(R.id.openIMPage_id, value);
					} else {
						((TextView) view).setText(value);
					}
				} else {
					((TextView) view).setText(value);
				}
			}

		} else if (view instanceof WebView) {
			LanveriaAPI.LanveriaData lanveriaData = LanveriaAPI.getInstance(
					StaticParameter._context).getLanveriaData(
					StaticParameter._context);
			String securityParameters = lanveriaData.getAPIUrl()
					+ lanveriaData.getSerializeUrl();

			if (!TextUtils.isEmpty(value) && value.startsWith("http://")) {
				value += securityParameters;
				((WebView) view).loadUrl(value);
			}
		} else if (view instanceof CountdownView) {
			if (!TextUtils.isEmpty(value)) {
				try {
					long countdownTime = Long.parseLong(value);
					((CountdownView) view).start(countdownTime);
				} catch (Exception e) {
					L.d(TAG, "时间错误");
				}
			}
		}
	}

	/**
	 * Stores the data and applies it at once; the view must already be built, because refreshData
	 * reads its tag.
	 */
	public void setStaticData(String jsonData) {
		this.jsonData = jsonData;
		refreshData(jsonData, view);
	}

}
