package com.lanveria.godsdk.callback;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The outcome the SDK and its plugins report: main and sub status, a message and extras.
 */
public class CallbackStatus {

    private int mMainStatus;
    private int mSubStatus;
    private String mMsg;
    private Map<String, Object> mExtras;

    public static CallbackStatus obtain() {
        return new CallbackStatus();
    }

    public int getMainStatus() {
        return mMainStatus;
    }

    public void setMainStatus(int mainStatus) {
        mMainStatus = mainStatus;
    }

    public int getSubStatus() {
        return mSubStatus;
    }

    public void setSubStatus(int subStatus) {
        mSubStatus = subStatus;
    }

    public String getMsg() {
        return mMsg;
    }

    public void setMsg(String msg) {
        mMsg = msg;
    }

    public void setExtras(Map<String, Object> extras) {
        mExtras = extras;
    }

    /**
     * JSON of the statuses, the message and the extras, since the game hands it to Lua as text.
     */
    @Override
    public String toString() {
        JSONObject object = new JSONObject();
        try {
            object.put("mainStatus", mMainStatus);
            object.put("subStatus", mSubStatus);
            object.put("msg", mMsg);
            if (mExtras != null) {
                object.put("extras", new JSONObject(mExtras));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }
}
