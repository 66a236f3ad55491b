package com.dalmero.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dalmero.base.account.ApiService;
import com.dalmero.comment.AppConfig;
import com.dalmero.comment.AppContextHolder;
import com.dalmero.comment.util.AppInitializer;
import com.dalmero.comment.util.Logger;
import com.lib.commonlib.ServerSetting;

public class GameBaseApi {
    /**
     * you need to explicitly call this function in your Application.onCreate()
     *
     * @param context context
     */
    public static void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("GameBaseApi init context is null.");
        }
        AppContextHolder.init(context);
        AppInitializer.init(context.getApplicationContext());
        if (AppConfig.debugMode) {
            ApiService.BASE_URL = ServerSetting.url("https://sandbox-h5.gamebase.example/api/");
        } else {
            ApiService.BASE_URL = ServerSetting.url("https://h5.gamebase.example/api/");
        }
        InitializeService.startInit(context);
    }

    /**
     * you need to explicitly call this function in your Activity's onCreate(Bundle savedInstanceState)
     *
     * @param activity activity
     */
    public static void onCreate(Activity activity) {
        Logger.debug("onCreate");
        if (activity == null) {
            throw new IllegalArgumentException("GameBaseApi onCreate activity is null.");

        }
        AppContextHolder.setCurrentActivity(activity);
        GameController.getInstance().bindActivity(activity);
    }

    /**
     * you need to explicitly call this function in your Activity's onResume()
     */
    public static void onResume() {
        GameController.getInstance().onResume();
    }

    /**
     * you need to explicitly call this function in your Activity's onPause()
     */
    public static void onPause() {
        GameController.getInstance().onPause();
    }

    /**
     * you need to explicitly call this function in your Activity's onStop()
     */
    public static void onStop() {
        GameController.getInstance().onStop();
    }

    /**
     * you need to explicitly call this function in your Activity's onRestart()
     */
    public static void onRestart() {
        Logger.debug("onRestart");
        GameController.getInstance().onRestart();
    }

    /**
     * you need to explicitly call this function in your Activity's onStart()
     */
    public static void onStart() {
        GameController.getInstance().registerEventBus();
    }

    /**
     * you need to explicitly call this function in your Activity's onDestroy()
     */
    public static void onDestroy() {
        Logger.debug("onDestroy");
        GameController.getInstance().onDestroy();
    }

    /**
     * you need to explicitly call this function in your Activity's onActivityResult(int requestCode, int resultCode, Intent data)
     *
     * @param requestCode requestCode
     * @param resultCode  resultCode
     * @param data        data
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        GameController.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sets the callback that receives the SDK responses.
     *
     * @param callback callback
     */
    public static void setCallback(GameBaseApiCallback callback) {
        GameController.getInstance().setCallback(callback);
    }

    /**
     * Executes the SDK function with the given api name.
     *
     * @param name  name
     * @param value value
     */
    public static void executeGameSDKFunction(String name, String value) {
        GameController.getInstance().executeGameSDKFunction(name, value);
    }

}
