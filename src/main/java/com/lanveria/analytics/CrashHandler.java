package com.lanveria.analytics;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Handler for uncaught exceptions: opens CrashActivity with the stack trace as its "error" extra,
 * then ends the process.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";

	private final Context mContext;

	public CrashHandler(Context context) {
		mContext = context.getApplicationContext();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		String error = Log.getStackTraceString(ex);
		Log.e(TAG, error);
		Intent intent = new Intent(mContext, CrashActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra("error", error);
		mContext.startActivity(intent);
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
