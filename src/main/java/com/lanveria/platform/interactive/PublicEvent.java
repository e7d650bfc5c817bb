/*
 * Bridges Java and Lua through dictionaries held by AppActivity. getParam and getIntParam read
 * arguments that Lua stored under the method's own dictionary. The callLuaEvent overloads write
 * the method name into the "LuaEventCall" dictionary, write the result code and string into the
 * method's dictionary, and then invoke the Lua function "event_call". The writes must come before
 * call_lua so Lua can read them. Calls made on the GL thread run at once; calls from any other
 * thread are posted to the Lua thread.
 */
package com.lanveria.platform.interactive;

import com.lanveria.made.AppActivity;

public class PublicEvent {

	private static PublicEvent publicEvent;

	public static PublicEvent getInstance() {
		if (publicEvent == null) {
			publicEvent = new PublicEvent();
		}
		return publicEvent;
	}

	/**
	 * lua注册的方法
	 */
	public static final String LUA_EVENT_INVOKE = "event_call";
	private static final String LUA_EVENT_METHOD_NAME = "LuaEventCall";
	public static final String LUA_EVENT_RESULT = "CallResult";
	public static final String LUA_EVENT_PARAM_POSTFIX = "_param";
	public static final String LUA_EVENT_RESULT_POSTFIX = "_result";
	public static final String LUA_EVENT_CALL_BACK_ID = "event_call_back_id";

	/**
	 * callLuaEvent 参数介绍 String param1 , 这里是方法名称,也是调用lua方法里的字典名称 String paramResult
	 * , 这里是调用lua方法里的字典返回结果名称 int callResult, 调用结果状态码
	 */
	public void callLuaEvent(final String methodName,
			final String paramResult, final int callResult) {
		// Uses the caller's result code, and the result string is written even when it is null.
		if (AppActivity.mActivity.checkIsGlThread()) {
			luaEventWithFailedResult(methodName, paramResult, callResult, null);
		} else {
			AppActivity.mActivity.runOnLuaThread(new Runnable() {
				@Override
				public void run() {
					luaEventWithFailedResult(methodName, paramResult,
							callResult, null);
				}
			});
		}
	}

	public void callLuaEvent(final String methodName,
			final String paramResult, final int callResult,
			final String callBackID) {
		if (AppActivity.mActivity.checkIsGlThread()) {
			luaEventWithFailedResult(methodName, paramResult, callResult,
					callBackID);
		} else {
			AppActivity.mActivity.runOnLuaThread(new Runnable() {
				@Override
				public void run() {
					luaEventWithFailedResult(methodName, paramResult,
							callResult, callBackID);
				}
			});
		}
	}

	public void callLuaEvent(final String methodName,
			final String paramResult) {
		// The result code is derived, not passed in, and comes from luaEventNotFailedResult.
		if (AppActivity.mActivity.checkIsGlThread()) {
			luaEventNotFailedResult(methodName, paramResult);
		} else {
			AppActivity.mActivity.runOnLuaThread(new Runnable() {
				@Override
				public void run() {
					luaEventNotFailedResult(methodName, paramResult);
				}
			});
		}
	}

	/**
	 * A non-null result gives code 1 and stores the string. For example, ("getUUID", "abc") sets
	 * CallResult=1 and getUUID_result="abc" in the getUUID dictionary. A null result gives code 0
	 * and writes no string.
	 */
	private void luaEventNotFailedResult(String methodName, String paramResult) {
		AppActivity.mActivity.dict_set_string(LUA_EVENT_METHOD_NAME,
				LUA_EVENT_METHOD_NAME, methodName);
		if (paramResult != null) {
			AppActivity.mActivity.dict_set_int(methodName, LUA_EVENT_RESULT, 1);
			AppActivity.mActivity.dict_set_string(methodName, methodName
					+ LUA_EVENT_RESULT_POSTFIX, paramResult);
		} else {
			AppActivity.mActivity.dict_set_int(methodName, LUA_EVENT_RESULT, 0);
		}
		AppActivity.mActivity.call_lua(LUA_EVENT_INVOKE);
	}

	private void luaEventWithFailedResult(String methodName,
			String paramResult, int callResult, String callBackID) {
		AppActivity.mActivity.dict_set_string(LUA_EVENT_METHOD_NAME,
				LUA_EVENT_METHOD_NAME, methodName);
		AppActivity.mActivity.dict_set_int(methodName, LUA_EVENT_RESULT,
				callResult);
		AppActivity.mActivity.dict_set_string(methodName, methodName
				+ LUA_EVENT_RESULT_POSTFIX, paramResult);
		// The callback id is stored under event_call_back_id only when one is given.
		if (callBackID != null) {
			AppActivity.mActivity.dict_set_string(methodName,
					LUA_EVENT_CALL_BACK_ID, callBackID);
		}
		AppActivity.mActivity.call_lua(LUA_EVENT_INVOKE);
	}

	/**
	 * lua调用的方法
	 * 
	 * @param methodName
	 *            Lua 字典名称,与调用lua 方法名称一致
	 */
	public String getParam(final String methodName) {
		// For example, methodName "consumePurchase" reads the key "consumePurchase_param" from the
		// "consumePurchase" dictionary.
		return AppActivity.mActivity.dict_get_string(methodName, methodName
				+ LUA_EVENT_PARAM_POSTFIX);
	}

	public int getIntParam(final String methodName) {
		// Unlike getParam, the key is the bare method name, and -1 is returned when it is absent.
		return AppActivity.mActivity.dict_get_int(methodName, methodName, -1);
	}

}
