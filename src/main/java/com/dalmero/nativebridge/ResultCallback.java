/*
 * Receives every outcome from GameBaseApi as an api name plus a JSON string and routes it to the
 * app's listeners. Login replies go to the LoginCallback, logout replies to its logoutCallback,
 * and pay replies to the PayDoneCallback. Each listener slot holds one callback, set by GameSdk
 * before the matching request. init and track replies are only logged. Replies are parsed with
 * org.json, and a missing result object is reported as a failure.
 */
package com.dalmero.nativebridge;

import com.dalmero.base.GameBaseApiCallback;
import com.dalmero.comment.log.Logger;
import com.dalmero.nativebridge.listener.LoginCallback;
import com.dalmero.nativebridge.listener.PayDoneCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 响应参数和回调方法类
 */
public class ResultCallback implements GameBaseApiCallback {

    private LoginCallback loginCallback;
    private PayDoneCallback payDoneCallback;

    public void setLoginCallback(LoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    public void setPayDoneCallback(PayDoneCallback payDoneCallback) {
        this.payDoneCallback = payDoneCallback;
    }

    @Override
    public void onSdkCallback(String api, String result) {
        // Every reply is logged first; api names that match no branch are also logged as errors
        // below.
        Logger.d("GameBaseApi callback api:" + api + ",result:" + result);
        // init and track replies need no handling beyond the log line above.
        if ("init".equals(api)) {
        } else if ("login".equals(api)) {
            handleLoginResult(result);
        } else if ("logout".equals(api)) {
            // Logout replies are dropped when no login has set a callback yet.
            if (loginCallback != null) {
                loginCallback.logoutCallback();
            }
        } else if ("pay".equals(api)) {
            handlePayResult(result);
        } else if ("track".equals(api)) {
        } else {
            Logger.e("ResultCallback otter:" + result);
        }
    }

    /**
     * Expects a reply like {"result":{"status":"success","status_message":"..."}}; a reply without
     * a result object is reported as STATUS_PAY_FAILURE with a parse-error message.
     */
    public void handlePayResult(String result) {
        try {
            JSONObject jsonObject = parseJson(result);
            JSONObject resultObject = jsonObject.optJSONObject("result");

            if (resultObject == null) {
                if (payDoneCallback != null) {
                    payDoneCallback.payDone(GameSdk.STATUS_PAY_FAILURE, "支付返回解析错误");
                }
            }else{
                if (payDoneCallback != null) {
                    String message = resultObject.optString("status_message");
                    // optString returns "" for a missing key, so a result without status reaches
                    // payDone with an empty status.
                    String status = resultObject.optString("status");
                    payDoneCallback.payDone(status, message);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a reply like {"success":true,"result":{"code":"abc"}}, which yields
     * loginSuccess("abc"); with success false, the top-level code goes to loginFailure, and optInt
     * gives 0 when that code is missing.
     */
    public void handleLoginResult(String result) {
        try {
            JSONObject jsonObject = parseJson(result);
            if (loginCallback != null) {
                // getBoolean throws when success is missing or not a boolean; the catch below then
                // reports LOGIN_FAILURE_JSON_ERROR.
                if (jsonObject.getBoolean("success")) {
                    JSONObject resultObject = jsonObject.optJSONObject("result");
                    if (resultObject == null) {
                        loginCallback.loginFailure(GameSdk.LOGIN_FAILURE_JSON_ERROR);
                    } else {
                        // A result object without code still counts as a success, with an empty
                        // login code.
                        String loginCode = resultObject.optString("code");
                        loginCallback.loginSuccess(loginCode);
                    }
                } else {
                    int errorCode = jsonObject.optInt("code");
                    loginCallback.loginFailure(errorCode);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (loginCallback != null)
                loginCallback.loginFailure(GameSdk.LOGIN_FAILURE_JSON_ERROR);
        }
    }

    /**
     * Throws JSONException on malformed text, which both callers catch.
     */
    private JSONObject parseJson(String json) throws JSONException {
        JSONObject jsonObj = new JSONObject(json);
        return jsonObj;
    }
}
