/*
 * Treats param as two parts split on "|": a result-page JSON URL and a lottery URL. A click
 * requests the lottery URL on the thread pool if the wheel is not spinning, and the response
 * arrives as message 1, whose "index" field starts the wheel. When the wheel stops, its listener
 * posts message 2, which builds a dialog from jsonViewUrl and the last response and gives it the
 * stored callback. A network failure posts StaticParameter.check_network to
 * StaticParameter.handler.
 */
package com.lanveria.jsontoview.event.useless;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.lanveria.jsontoview.R;
import com.lanveria.jsontoview.event.NetworkCallBack;
import com.lanveria.jsontoview.event.base.BaseActionListener;
import com.lanveria.jsontoview.event.base.BaseOnClickListener;
import com.lanveria.jsontoview.factory.ThreadPoolFactory;
import com.lanveria.jsontoview.holder.DialogViewHolder;
import com.lanveria.jsontoview.task.NetWorkRunnable;
import com.lanveria.jsontoview.tool.ViewUtil;
import com.lanveria.jsontoview.util.Config;
import com.lanveria.jsontoview.widget.LuckyPanView;
import com.lanveria.jsontoview.window.LanveriaDialog;
import com.solmelor.data.StaticParameter;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * param格式：结果页面json_url|抽奖接口url
 */
public class LotteryOnClickListener extends BaseOnClickListener {
	private static final String TAG = "LotteryOnClickListener";
	String jsonViewUrl = null;
	LuckyPanView mLuckyPanView;

	public LotteryOnClickListener() {
		super();
	}

	@Override
	public void setParam(String param) {
		this.param = param;
	}

	@Override
	public void Click(View view) {
		if(param==null){return;}
		String[] params = null;
		// The pipe is escaped because split takes a regular expression.
		params = param.split("\\|");
		String interfaceurl = null;
		// Without a "|", params[1] throws; the exception is swallowed and interfaceurl stays null.
		try {
			jsonViewUrl = params[0];
			interfaceurl = params[1];
		} catch (Exception e) {
		}
		// 获取tag转盘view
		View layout_rootview = (View) view
				.getTag(R.id.temp_flage_process_tag_click);
		// mLuckyPanView is a field, so when no tagged root is found, the wheel from an earlier
		// click is still used.
		if (layout_rootview != null) {
			mLuckyPanView = (LuckyPanView) layout_rootview
					.findViewWithTag("luckyPanView");
		}
		String submitUrl = Config.get_submit(interfaceurl, null);

		if (mLuckyPanView != null) {
			if (mLuckyPanView.isStart() == false) {
				// 启动转盘服务器获取数据
				NetWorkRunnable run = new NetWorkRunnable(submitUrl,
						new NetworkCallBack() {

							@Override
							public void  loadJsonDataFailure() {
								Message msg=StaticParameter.handler.obtainMessage();
								msg.what=3;
								msg.obj= StaticParameter.check_network;
								StaticParameter.handler.sendMessage(msg);
							}

							@Override
							public void loadJsonDataSuccess(String data) {
								if (data != null) {
									Message msg = handler.obtainMessage();
									msg.obj = data;
									msg.what = 1;
									handler.sendMessage(msg);
								}
							}
						});
				ThreadPoolFactory.getThreadPool().execute(run);
				// The button is marked selected once the request is started.
				view.setSelected(true);
			}
			// The stop listener is set on every click, even while the wheel spins, and replaces
			// any earlier one.
			mLuckyPanView.setOnLuckStopListener(new LuckyPanView.LuckStopListener() {
				@Override
				public void stop() {
					Message msg = handler.obtainMessage();
					msg.what = 2;
					handler.sendMessage(msg);
				}
			});
		}
	}
	/**
	 * back is kept so the result dialog built in message 2 can receive it.
	 */
	BaseActionListener.CallBack back;
	@Override
	public void setCallBack(BaseActionListener.CallBack callBack) {
		this.back=callBack;
		super.setCallBack(callBack);
	}
	final Handler handler = new Handler() {
		String data = null;
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				String str_data = msg.obj.toString();
				if (str_data != null) {
                    // The response is stored in the handler so message 2 can build the result page
                    // from it.
                    data = str_data;
					try {
						// index defaults to 0 when the response has no "index" field.
						int index = new JSONObject(str_data).optInt("index", 0);
						// isStart is checked again, so a response that arrives while the wheel is
						// already spinning does not restart it.
						if (mLuckyPanView != null
								&& mLuckyPanView.isStart() == false) {
							mLuckyPanView.luckyStart(index);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				break;
			case 2:
				// The dialog is built from the page at jsonViewUrl, filled with the most recent
				// response held in data.
				new ViewUtil().createView_Data(context, jsonViewUrl, data,
						DialogViewHolder.class,
						new ViewUtil.LoadViewOnListener() {

							@Override
							public void loadSuccess(ViewUtil viewUtil, View view,
									HashMap<String, View> viewpaths) {
								LanveriaDialog bDialog = new LanveriaDialog(
										context, view, viewpaths);
								bDialog.show();
								bDialog.setCallBack(back);
							}

                            @Override
                            public void loadFailure(String message) {

                            }

                        });
				break;
			default:
				break;
			}

		}
	};
}
