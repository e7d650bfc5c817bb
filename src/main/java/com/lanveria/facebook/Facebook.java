/*
 * Bridges the Facebook Android SDK to the game's script side: it logs users in, looks up app
 * requests, sends game invites and shares links or photos, and reports results through
 * PublicEvent.callLuaEvent with status 1 on success and 0 or -1 on failure. One shared instance
 * holds the callbackManager, the cached user_token and the share dialog. initFacebook must run
 * first, and the activity must pass its results to send2Callback, or no SDK callback fires. A
 * lookup that finds no token calls auth with a code, and a successful login resumes that step. SDK
 * work is posted to the UI thread, and login tokens are sent on the script thread.
 */
package com.lanveria.facebook;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lanveria.CommonController;
import com.lanveria.made.AppActivity;
import com.lanveria.platform.interactive.PublicEvent;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.gamingservices.GameRequestDialog;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Facebook {
    /**
     * Created on the first getInstance call and shared afterwards; every field below lives on this
     * one instance.
     */
    private static Facebook mFacebook;
    /**
     * Set by initFacebook. auth, invite and the share dialog register their callbacks on it, and
     * send2Callback passes activity results to it, so send2Callback throws NullPointerException if
     * initFacebook has not run.
     */
    private CallbackManager callbackManager;
    public static int FB_LOGIN_REQUEST_CODE = 64206;
    public static int FB_SHARE_REQUEST_CODE = 64207;
    public static int FB_GAME_REQUEST_REQUEST_CODE = 64210;

    /**
     * Built on the first share after initFacebook and reused until the next initFacebook sets it
     * back to null.
     */
    private ShareDialog shareDialog;
    // 分享回调使用最近一次分享请求的参数
    private String shareMethodName;
    private String shareCallBackId;
    /**
     * Token used for graph requests; null makes a lookup log in first. Set by login success,
     * loginFb and the token tracker; cleared by logout and by login errors.
     */
    private AccessToken user_token;
    private boolean isGetAllFriend;
    private boolean isGetAllFbFriend;
    private AccessTokenTracker mTokenTracker;
    /**
     * Ids from the last invite lookup, kept so that auth(5) can rerun the same lookup after login.
     */
    private String[] fbRequestId;
    // Set while the one fresh login after an authorization error runs.
    private boolean authRetried;
    private static final String FB_LOGIN_KEY = "FBLogin";

    /**
     * Rebuilt by initFacebook with a "limit" entry of "300", stored as a string.
     */
    private Bundle inviteFriendParam;

    public static Facebook getInstance() {
        if (mFacebook == null) {
            mFacebook = new Facebook();
        }
        return mFacebook;
    }

    /**
     * Facebook 登录授权，成功后按 request_code 继续对应的操作
     *
     * @param request_code 请求code
     */
    private void auth(final int request_code) {
        AppActivity.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Registered again on every auth() call, on the UI thread before the login is
                // started, so the result from send2Callback reaches this request's callback.
                LoginManager.getInstance().registerCallback(
                        callbackManager, new FacebookCallback<LoginResult>() {
                            @Override
                            public void onSuccess(LoginResult loginResult) {
                                // Cached before the switch so that the resumed lookups (codes 3
                                // and 5) find a token and do not start another login.
                                user_token = loginResult.getAccessToken();
                                authRetried = false;
                                // Code 1 comes from loginFb, 3 from the reward lookup and 5 from
                                // the invite lookup; any other code only caches the token.
                                switch (request_code) {
                                    case 1:
                                        sendLoginResult2Lua(user_token);
                                        break;

                                    case 3:
                                        getAllRequestsForReward();
                                        break;

                                    case 5:
                                        getAllRequestsForFbInvite(fbRequestId);
                                        break;

                                    default:
                                        break;
                                }
                            }

                            @Override
                            public void onCancel() {
                                // Cleared so that a later login error gets its one retry again.
                                authRetried = false;
                                Toast.makeText(AppActivity.mActivity, "Login Facebook dibatalkan", Toast.LENGTH_SHORT).show();
                                PublicEvent.getInstance().
                                        callLuaEvent(FB_LOGIN_KEY, "Login Facebook dibatalkan", 0);
                            }

                            @Override
                            public void onError(FacebookException exception) {
                                // Cleared so the next lookup starts a new login instead of using a
                                // token that failed.
                                user_token = null;

                                // Only authorization errors get a retry, and only one: the first
                                // sets authRetried, so an error on the retry takes the else
                                // branch. Other error types are reported as failures at once.
                                if (exception instanceof FacebookAuthorizationException && !authRetried) {
                                    authRetried = true;
                                    logout();
                                    // Retries once with the same request_code so the pending step
                                    // (send token, reward lookup, invite lookup) still runs after the
                                    // fresh login. logout() and auth() both post to the UI thread,
                                    // so the logout runs before the new login starts. An error on
                                    // that retry is reported as a failed login.
                                    auth(request_code);
                                } else {
                                    authRetried = false;
                                    // Same message and status 0 as a cancel, but without the
                                    // toast.
                                    PublicEvent.getInstance().
                                            callLuaEvent(FB_LOGIN_KEY, "Login Facebook dibatalkan", 0);
                                }
                            }
                        });

                // Asks only for the public_profile permission.
                LoginManager.getInstance().logInWithReadPermissions(
                        AppActivity.mActivity,
                        Arrays.asList("public_profile"));
            }
        });
    }

    private void sendLoginResult2Lua(final AccessToken accessToken) {
        // A null token sends no event, so the script side gets no reply for this call.
        if (accessToken == null) {
            return;
        }

        // The token string is read on the calling thread; the script-thread task receives only the
        // string.
        final String token = accessToken.getToken();
        AppActivity.mActivity.runOnLuaThread(new Runnable() {
            @Override
            public void run() {
                PublicEvent.getInstance().
                        callLuaEvent(FB_LOGIN_KEY, token, 1);
            }
        });
    }

    private void setupTokenTracker() {
        mTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                // While tracking is on, keeps user_token equal to the SDK's current token,
                // including null after a logout.
                user_token = currentAccessToken;
            }
        };
    }

    /**
     * Finds the first request that belongs to this app, whose id contains one of the given ids,
     * and whose data starts with "chessInvite". The text after the first # is sent with status 1.
     */
    public void getAllRequestsForFbInvite(final String[] id) {
        // Stored before the null check, so a null argument also clears the saved ids.
        fbRequestId = id;
        if (id == null) {
            return;
        }
        if (user_token == null) {
            // After login, case 5 reruns this lookup with the ids saved in fbRequestId.
            auth(5);
            return;
        }

        AppActivity.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GraphRequest.newGraphPathRequest(
                        user_token,           //AccessToken
                        "me/apprequests",       //resource
                        new GraphRequest.Callback() {
                            @Override
                            public void onCompleted(GraphResponse response) {
                                // A graph error reports status 0 and ends the lookup.
                                if (response.getError() != null) {
                                    Log.e("getAllRequests", "getAllRequests error");
                                    PublicEvent.getInstance().
                                            callLuaEvent("getAllRequestsForFbInvite", "error to get request", 0);
                                    return;
                                } else {
                                    try {
                                        // getJSONArray throws if "data" is missing, and the catch
                                        // then reports "data parse wrong" with status 0.
                                        JSONObject jsonObject = new JSONObject(response.getRawResponse());
                                        JSONArray array = jsonObject.getJSONArray("data");
                                        if (array == null || array.length() == 0) {
                                            Log.e("getAllRequests", "getAllRequests request no data");
                                            PublicEvent.getInstance().
                                                    callLuaEvent("getAllRequestsForFbInvite", "do not have request data", 0);
                                            return;
                                        }
                                        for (int index = 0; index < array.length(); index++) {
                                            JSONObject item = array.optJSONObject(index);
                                            // An item without an "application" object or its "id"
                                            // throws and ends the whole loop in the catch, not
                                            // just that item.
                                            JSONObject appJson = item.getJSONObject("application");
                                            String appId = appJson.getString("id");

                                            String data = item.optString("data");
                                            String request_id = item.optString("id");
                                            // Example: data "chessInvite#room7" splits into
                                            // ["chessInvite", "room7"], and "room7" is sent. Data
                                            // "chessInvite" with no # gives one element, so
                                            // content[1] throws on a match and is reported as
                                            // "data parse wrong".
                                            String[] content = data.split("#");
                                            String action = content[0];

                                            Boolean isActiveRequest = false;
                                            // Matches against this call's ids, even if a later call
                                            // replaced fbRequestId. Matching is by substring: an id
                                            // counts if it appears anywhere inside the request id.
                                            for (int i = 0; i < id.length; i++) {
                                                // Example: ids {"123"} and a request_id of "123_456"
                                                // match because "123_456" contains "123".
                                                if (request_id.contains(id[i])) {
                                                    isActiveRequest = true;
                                                    break;
                                                }
                                            }

                                            // All three checks must hold. The first match sends
                                            // one event and stops the loop. If no item matches, no
                                            // event is sent.
                                            if (appId.equals(CommonController.getInstance().getCommonInterface().getFbAppID())
                                                    && isActiveRequest && action.equals("chessInvite")) {
                                                PublicEvent.getInstance().
                                                        callLuaEvent("getAllRequestsForFbInvite", content[1], 1);
                                                break;
                                            }
                                        }
                                    } catch (Exception e) {
                                        Log.e("getAllRequests", "data was wrong");
                                        PublicEvent.getInstance().
                                                callLuaEvent("getAllRequestsForFbInvite", "data parse wrong", 0);
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                ).executeAsync();
            }
        });
    }

    public void getAllRequestsForReward() {
        // Without a token this logs in first, like the invite lookup; auth(3) resumes it.
        if (user_token == null) {
            auth(3);
            return;
        }

        AppActivity.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GraphRequest.newGraphPathRequest(
                        user_token,           //AccessToken
                        "me/apprequests",       //resource
                        new GraphRequest.Callback() {
                            @Override
                            public void onCompleted(GraphResponse response) {
                                // Graph errors are reported with status 0, as in the invite
                                // lookup.
                                if (response.getError() != null) {
                                    Log.e("getAllRequests", "getAllRequests error");
                                    PublicEvent.getInstance().
                                            callLuaEvent("getAllRequestsForReward", "error to get request", 0);
                                    return;
                                } else {
                                    try {
                                        JSONObject jsonObject = new JSONObject(response.getRawResponse());
                                        JSONArray array = jsonObject.getJSONArray("data");
                                        // An empty list is reported with status 0 and its own
                                        // message.
                                        if (array == null || array.length() == 0) {
                                            Log.e("getAllRequests", "getAllRequests request no data");
                                            PublicEvent.getInstance().
                                                    callLuaEvent("getAllRequestsForReward", "do not have request data", 0);
                                            return;
                                        }
                                        for (int index = 0; index < array.length(); index++) {
                                            JSONObject item = array.optJSONObject(index);
                                            JSONObject appJson = item.getJSONObject("application");
                                            String appId = appJson.getString("id");
                                            String data = item.optString("data");

                                            // Only the app id is checked here. The first request
                                            // from this app sends its raw data string with status
                                            // 1 and ends the loop. If none match, no event is
                                            // sent.
                                            if (appId.equals(CommonController.getInstance().getCommonInterface().getFbAppID())) {
                                                String requestId = item.optString("id");
                                                String created_time = item.optString("created_time");
                                                String message = item.optString("message");
                                                String rewardId = item.optString("data");

                                                // If "from" is absent this is null, and the sender
                                                // is left empty.
                                                JSONObject fromJson = item.optJSONObject("from");

                                                String fromId = fromJson == null ? "" : fromJson.optString("id");
                                                String fromName = fromJson == null ? "" : fromJson.optString("name");

                                                PublicEvent.getInstance().
                                                        callLuaEvent("getAllRequestsForReward", data, 1);
                                                break;
                                            }
                                        }
                                    } catch (Exception e) {
                                        Log.e("getAllRequests", "data was wrong");
                                        PublicEvent.getInstance().
                                                callLuaEvent("getAllRequestsForReward", "data parse wrong", 0);
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                ).executeAsync();
            }
        });
    }

    /**
     * Must run before auth, invite, share or send2Callback, because they all use callbackManager.
     */
    public void initFacebook() {
        // Turns on the SDK's automatic logging of app events.
        FacebookSdk.setAutoLogAppEventsEnabled(true);

        callbackManager = CallbackManager.Factory.create();
        // A new activity gets a new callbackManager, so the share dialog is made again for both.
        shareDialog = null;
        inviteFriendParam = new Bundle();
        inviteFriendParam.putString("limit", "300");
        // Both flags start false again on every init.
        isGetAllFriend = false;
        isGetAllFbFriend = false;
    }

    public void invite(final String methodName, String data, String title, String message, boolean includeAppUsers) {
        // A null or empty title becomes "Invite"; the message and data are passed on unchanged.
        String inviteTitle = TextUtils.isEmpty(title) ? "Invite" : title;

        GameRequestContent content = new GameRequestContent.Builder()
                .setTitle(inviteTitle)
                .setMessage(message)
                .setData(data)
                .setFilters(includeAppUsers ? null : GameRequestContent.Filters.APP_NON_USERS)
                .build();

        GameRequestDialog gameRequestDialog = new GameRequestDialog(AppActivity.mActivity);
        // Each call builds a new dialog and callback, so results go to this call's methodName.
        gameRequestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                PublicEvent.getInstance().
                        callLuaEvent(methodName, result.getRequestId() + "", 1);
            }

            @Override
            public void onCancel() {
                PublicEvent.getInstance().
                        callLuaEvent(methodName, "cancel", 0);
            }

            @Override
            public void onError(FacebookException error) {
                PublicEvent.getInstance().
                        callLuaEvent(methodName, error.getMessage(), 0);
            }
        });
        gameRequestDialog.show(content);
    }

    public void loginFb() {
        AppActivity.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A token the SDK already holds is sent at once with no login screen. Otherwise
                // auth(1) sends the token after a successful login.
                if (AccessToken.getCurrentAccessToken() != null) {
                    user_token = AccessToken.getCurrentAccessToken();
                    sendLoginResult2Lua(user_token);
                } else {
                    auth(1);
                }
            }
        });
    }

    public void logout() {
        AppActivity.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The SDK logout runs only when a token exists, but user_token is cleared either
                // way. Both happen when the posted task runs, not when logout returns.
                if (AccessToken.getCurrentAccessToken() != null) {
                    LoginManager.getInstance().logOut();
                }
                user_token = null;
            }
        });
    }

    public void send2Callback(int requestCode, int resultCode, Intent data) {
        // Passes the activity result to callbackManager, which hands it on to the login, invite
        // and share callbacks registered on it.
        callbackManager.onActivityResult(requestCode,
                resultCode, data);
    }

    public void shareToFaceBook(final String methodName, Bitmap bitmap) {
        // The share settings are a JSON string stored in PublicEvent under methodName. Text that
        // cannot be parsed goes to the catch and is reported with -1.
        String jsonStr = PublicEvent.getInstance().getParam(methodName);
        try {

            JSONObject jsonObject = new JSONObject(jsonStr);

            // Missing keys give an empty string from optString and 0 from optInt, so a missing
            // shareContentWay takes the link path.
            String contentLink = jsonObject.optString("contentURL");
            String contentTitle = jsonObject.optString("contentTitle");
            String imageLink = jsonObject.optString("imageURL");
            String contentDescript = jsonObject.optString("contentDescription");
            final String callBackId = jsonObject.optString("event_call_back_id");
            int contentWay = jsonObject.optInt("shareContentWay");

            shareMethodName = methodName;
            shareCallBackId = callBackId;

            if (shareDialog == null) {
                shareDialog = new ShareDialog(AppActivity.mActivity);
                // The dialog and its callback are created once per initFacebook and reused. The callback reads
                // shareMethodName and shareCallBackId when it fires, so they must be assigned
                // before show() on every call.
                shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        PublicEvent.getInstance().
                                callLuaEvent(shareMethodName, result.toString(), 1, shareCallBackId);
                    }

                    @Override
                    public void onCancel() {
                        PublicEvent.getInstance().
                                callLuaEvent(shareMethodName, "cancel share", 0, shareCallBackId);
                    }

                    @Override
                    public void onError(FacebookException error) {
                        PublicEvent.getInstance().
                                callLuaEvent(shareMethodName, error.getMessage(), -1, shareCallBackId);
                    }
                });
            }

            // Only 2 shares the bitmap as a photo; any other value, including 0, shares
            // contentLink as a link.
            if (contentWay == 2) {
                SharePhoto photo = new SharePhoto.Builder()
                        .setBitmap(bitmap)
                        .build();
                SharePhotoContent content = new SharePhotoContent.Builder()
                        .addPhoto(photo)
                        .build();
                // If the photo dialog cannot be shown, -1 is reported through the three-argument
                // call, without shareCallBackId.
                if (ShareDialog.canShow(SharePhotoContent.class)) {
                    shareDialog.show(content);
                } else {
                    PublicEvent.getInstance().callLuaEvent(methodName, "not install fb", -1);
                }
            } else {
                // The link path calls show without a canShow check; only contentLink goes into the
                // content.
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(contentLink))
                        .build();

                shareDialog.show(content);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // Parse errors are also reported without the callback id, because callBackId is read
            // from the JSON that failed.
            PublicEvent.getInstance().callLuaEvent(methodName, "share param wrong", -1);
        }
    }

    public void startWatch() {
        // The tracker is made on the first call, and tracks from then on.
        if (mTokenTracker == null) {
            setupTokenTracker();
        }
        // startTracking runs on every call, including repeat calls while tracking is already on.
        mTokenTracker.startTracking();
    }

    public void stopWatch() {
        // Before any startWatch there is nothing to stop.
        if (mTokenTracker != null) {
            mTokenTracker.stopTracking();
        }
    }
}
