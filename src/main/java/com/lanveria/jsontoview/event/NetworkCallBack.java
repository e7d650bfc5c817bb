package com.lanveria.jsontoview.event;

/**
 * Outcome of a request made with NetWrokRunnable; called on the pool thread.
 */
public interface NetworkCallBack {
	void loadJsonDataSuccess(String data);

	void loadJsonDataFailure();
}
