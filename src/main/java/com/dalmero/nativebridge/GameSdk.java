/*
 * Static entry point that wraps GameBaseApi for the game. init hands the shared ResultCallback to
 * GameBaseApi. login, logout, pay and track each post a call to GameBaseApi.executeGameSDKFunction
 * onto the main thread, passing an api name and a string payload. Results come back through
 * ResultCallback, which holds the LoginCallback and PayDoneCallback stored here. Activity
 * lifecycle events and activity results go straight to GameBaseApi on the caller's thread.
 */
package com.dalmero.nativebridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dalmero.base.GameBaseApi;
import com.dalmero.comment.log.Logger;
import com.dalmero.comment.statservice.CharacterInfo;
import com.dalmero.nativebridge.listener.LoginCallback;
import com.dalmero.nativebridge.listener.PayDoneCallback;
import com.google.gson.Gson;

public class GameSdk {

    /**
     * Handler bound to the main looper, so every SDK call posted below runs on the UI thread
     * whatever thread the caller is on.
     */
    private static Handler mSDKHandler = new Handler(Looper.getMainLooper());
    /**
     * Single shared receiver for all SDK results; login and pay store their callbacks in it, so
     * each new call replaces the callback from the previous one.
     */
    private static ResultCallback resultCallback = new ResultCallback();


    /**
     * Error code passed to loginFailure when the login reply can't be parsed or has no result
     * object.
     */
    public static final int LOGIN_FAILURE_JSON_ERROR = -1;

    public static final String TRACK_TYPE_LEVEL_UP ="levelup";
    public static final String TRACK_TYPE_LOGIN ="login";


    /**
     * 初始化
     */
    public static void init(final Context context) {
        GameBaseApi.init(context);
        // Registers the shared ResultCallback, through whose onSdkCallback GameBaseApi reports
        // login, logout, pay and track outcomes.
        GameBaseApi.setCallback(resultCallback);
    }

    /**
     * 登录
     * @param loginCallback  登录回调
     */
    public static void login(LoginCallback loginCallback) {
        // The callback is stored before posting, so it is already in place when the posted login
        // runs and its reply arrives.
        GameSdk.resultCallback.setLoginCallback(loginCallback);
        mSDKHandler.post(new Runnable() {
            @Override
            public void run() {
                GameBaseApi.executeGameSDKFunction("login","");
            }
        });
    }

    //注销
    public static void logout() {
        // The logout reply reaches the LoginCallback set by the most recent login, through its
        // logoutCallback method.
        mSDKHandler.post(new Runnable() {
            @Override
            public void run() {
                GameBaseApi.executeGameSDKFunction("logout","");
            }
        });
    }

    //支付
    public static void pay(final String prePayInfo, PayDoneCallback payDoneCallback) {
        // Null or empty pay info is only logged: nothing is posted, and the PayDoneCallback is
        // neither stored nor called.
        if(TextUtils.isEmpty(prePayInfo))
            Logger.e("Pay failure, prePayInfo is null");
        else {
            GameSdk.resultCallback.setPayDoneCallback(payDoneCallback);
            mSDKHandler.post(new Runnable() {
                @Override
                public void run() {
                    GameBaseApi.executeGameSDKFunction("pay", prePayInfo);
                }
            });
        }
    }

    /**
     * Status values a pay result can carry; handlePayResult itself only produces
     * STATUS_PAY_FAILURE, and other statuses come from the SDK reply.
     */
    public static final String STATUS_PAY_SUCCESS = "success";
    public static final String STATUS_PAY_FAILURE = "fail";
    public static final String STATUS_PAY_PAYING = "paying";

    /**
     * 游戏数据统计
     * @param type 统计类型
     * @param server  区服
     * @param characterName  角色名
     * @param level  等级
     */
    public static void track(final String type, final String server, final String characterName, final int level) {
        CharacterInfo info = new CharacterInfo();
        info.setType(type);
        //value
        CharacterInfo.ValueBean valueBean = new CharacterInfo.ValueBean();
        valueBean.setLevel(level);
        valueBean.setName(characterName);
        valueBean.setServer(server);
        info.setValue(valueBean);

        Gson gson = new Gson();
        // The character info is serialized on the caller's thread, and only the finished JSON
        // string is captured by the posted task.
        final String json = gson.toJson(info);
        Logger.d("track info:" + json);

        mSDKHandler.post(new Runnable() {
            @Override
            public void run() {
                GameBaseApi.executeGameSDKFunction("track", json);
            }
        });
    }

    /**
     * The lifecycle hooks from here on forward directly to GameBaseApi on the caller's thread
     * rather than through mSDKHandler.
     */
    public static void onCreate(Activity activity) {
        GameBaseApi.onCreate(activity);
    }

    public static void onStart() {
        GameBaseApi.onStart();
    }

    public static void onResume() {
        GameBaseApi.onResume();
    }

    public static void onPause() {
        GameBaseApi.onPause();
    }

    public static void onRestart() {
        GameBaseApi.onRestart();
    }

    public static void onStop() {
        GameBaseApi.onStop();
    }

    public static void onDestroy() {
        GameBaseApi.onDestroy();
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        GameBaseApi.onActivityResult(requestCode, resultCode, data);
    }
}
