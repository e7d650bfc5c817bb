/*
 * Forwards Lua payment requests: callPay passes the argument stored under the method's name to the
 * common interface's Pay, and consumePurchase reads the fixed "consumePurchase" key.
 */
package com.lanveria.platform.interactive;

import android.util.Log;

import com.lanveria.CommonController;
import com.lanveria.pay.GodController;

public class PayEvent {
	private static PayEvent mEvent = null;

	public static PayEvent getInstance() {
		if (mEvent == null)
			mEvent = new PayEvent();
		return mEvent;
	}

	public void callPay(String methodName) {
		String param = PublicEvent.getInstance().getParam(methodName);
		Log.d("Pay", "Pay"+param);
		CommonController.getInstance().getCommonInterface().Pay(param);
	}
	
	public void consumePurchase() {
		String param = PublicEvent.getInstance().getParam("consumePurchase");
		GodController.getInstance().consumePurchase(param);
	}

}
