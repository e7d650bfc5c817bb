/*
 * Sends HTTP requests through one shared Volley queue and reports each outcome to the Lua side
 * through PublicEvent. getJsonData fetches a URL as text and also passes the result to a caller's
 * listener. loadImage reads its JSON parameters from PublicEvent, downloads a bitmap and saves it
 * under the image path from InitializationEvents. The Lua event name in both is the methodName
 * argument. The constructor builds the queue from AppActivity.mActivity, so that activity must be
 * set before the first getInstance call.
 */
package com.lanveria.network.volley;

import android.graphics.Bitmap;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lanveria.admobile.util.JSONUtil;
import com.lanveria.made.AppActivity;
import com.lanveria.platform.interactive.InitializationEvents;
import com.lanveria.platform.interactive.PublicEvent;
import com.lanveria.utils.NetUtil;
import com.lanveria.utils.SdUtil;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class VolleyController {
    /**
     * Created on the first getInstance call and returned unchanged by every later call.
     */
    private static VolleyController mVolleyController;
    /**
     * Shared by both request methods; created once in the constructor and never replaced.
     */
    private RequestQueue mVolleyQueue;
    private VolleyImageCache mImageCache;


    public VolleyController() {
        // Volley.newRequestQueue needs a Context, so AppActivity.mActivity must already be
        // non-null here.
        mVolleyQueue = Volley.newRequestQueue(AppActivity.mActivity);
        mImageCache = new VolleyImageCache();
    }

    public static VolleyController getInstance() {
        if (mVolleyController == null) {
            mVolleyController = new VolleyController();
        }
        return mVolleyController;
    }

    /**
     * success is 1 when a non-empty body arrived and 0 otherwise; json carries the body or an
     * error text.
     */
    public interface RequestListener {
        void complete(int success, String json);
    }

    public void getJsonData(String url, final String methodName, final RequestListener listener) {
        // With no connection nothing is queued and neither the listener nor Lua is called, so the
        // caller receives no reply at all.
        if (NetUtil.isNetworkConnected(AppActivity.mActivity)) {
            StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // An empty body counts as a failure, like a transport error, so Lua sees
                    // status 0 with a fixed message instead of an empty string.
                    if (response != null && !response.isEmpty()) {
                        // Lua is notified first, then the Java listener, with the same payload and
                        // status.
                        PublicEvent.getInstance().callLuaEvent(methodName, response, 1);
                        listener.complete(1, response);
                    } else {
                        PublicEvent.getInstance().callLuaEvent(methodName, "response was null or space ", 0);
                        listener.complete(0, "response was null or space ");
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Throwable.getMessage can be null, in which case null is passed on as the
                    // payload to both Lua and the listener.
                    PublicEvent.getInstance().callLuaEvent(methodName, error.getMessage(), 0);
                    listener.complete(0, error.getMessage());
                }
            });
            mVolleyQueue.add(stringRequest);
        }
    }

    /**
     * methodName is both the key for reading this call's parameters from PublicEvent and the name
     * of the Lua event that receives the result.
     */
    public void loadImage(final String methodName) {
        final String data = PublicEvent.getInstance().getParam(methodName);
        if (data != null && !data.isEmpty()) {
            // JSON parsing and queuing run on the UI thread.
            AppActivity.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(data);
                        // optString returns an empty string instead of throwing when ImageName or
                        // ImageUrl is absent.
                        final String imageName = jsonObject.optString("ImageName");
                        String imageUrl = jsonObject.optString("ImageUrl");
                        Log.d("imageUrl", "imageUrl   " + imageUrl);
                        // A maximum width and height of 0 request the image without scaling, and
                        // RGB_565 stores two bytes per pixel with no alpha channel.
                        ImageRequest imageRequest = new ImageRequest(imageUrl,
                                new Response.Listener<Bitmap>() {
                                    @Override
                                    public void onResponse(Bitmap response) {
                                        if (response != null) {
                                            Log.d("loadImage", "onResponse bitmap success" + imageName);
                                            // Only a successful save is reported; if saveBitmap
                                            // returns false, no Lua event is sent for this image.
                                            if (SdUtil.saveBitmap(InitializationEvents.getInstance().getmImagePath(), imageName, response)) {
                                                Log.d("loadImage", "onResponse file success" + imageName);
                                                Map<String, Object> map = new TreeMap<String, Object>();
                                                map.put("ImageName", imageName);
                                                map.put("success", true);
                                                PublicEvent.getInstance().callLuaEvent(methodName, JSONUtil.mapToJson(map), 1);
                                            }

                                            if (null != response) {
                                                // The bitmap is recycled once the save attempt is
                                                // over, so it must not be used after this point.
                                                response.recycle();
                                            }

                                        }
                                    }
                                },
                                0, 0,
                                Bitmap.Config.RGB_565,
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        Map<String, Object> map = new TreeMap<String, Object>();
                                        map.put("ImageName", imageName);
                                        map.put("success", false);
                                        // The failure is carried in the payload's success field;
                                        // the event status argument stays 1, as in the success
                                        // case.
                                        PublicEvent.getInstance().callLuaEvent(methodName, JSONUtil.mapToJson(map), 1);
                                    }
                                });
                        // With caching off, each call downloads the image again.
                        imageRequest.setShouldCache(false);
                        mVolleyQueue.add(imageRequest);
                    } catch (JSONException e1) {
                        // A parameter string that is not valid JSON is only printed, and Lua gets
                        // no event for this methodName.
                        e1.printStackTrace();
                    }
                }
            });
        }
    }
}
