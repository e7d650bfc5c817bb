package com.lanveria.jsontoview.event;

/**
 * Outcome of a request made with NetWorkRunnable; called on the pool thread.
 */
public interface NetworkCallBack {
	void loadJsonDataSuccess(String data);

	void loadJsonDataFailure();
}
