package com.lanveria.jsontoview.event.base;

/**
 * A listener that a view JSON's "action" attaches (see DynamicView).
 */
public interface BaseActionListener {
	void setParam(String param);

	void setAnim(String anim);

	void setCallBack(CallBack callBack);

	/** Run when the dialog the listener opened closes. */
	interface CallBack {
		void start();
	}
}
