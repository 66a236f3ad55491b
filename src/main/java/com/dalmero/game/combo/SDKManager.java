/*
 * Lazily created singleton. Login and pay are posted to the main looper and then delegated to
 * sdkActivity. SDKActivity.onCreate sets sdkActivity, so these calls need that activity to exist
 * first.
 */
package com.dalmero.game.combo;

import android.os.Handler;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

public class SDKManager implements ISDK {
    private static SDKManager instance = null;
    // 在主线程中创建的对象的静态变量.当从逻辑子线程或游戏子线程需要获取主线程资源时引用(包含主activity)
    public static SDKActivity sdkActivity = null;
    /**
     * Bound to the main looper at construction, so posted runnables run on the UI thread whatever
     * thread calls login or pay.
     */
    private Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    private SDKManager() {
        super();
    }
    public static SDKManager getInstance() {
        if (instance == null) {
            instance = new SDKManager();
        }
        return instance;
    }

    /**
     * 运行到主线程
     */
    public void runOnMainThread(Runnable runnable) {
        if (mainThreadHandler != null) {
            mainThreadHandler.post(runnable);
        }
    }

    /**
     * 发送给Unity,必须使用该函数发送给unity
     */
    public void SendMessageToUnity(String methodName, String params) {
        // Always targets the game object named by CALLBACK_GAMEOBJECT_NAME, and methodName selects
        // the receiving method.
        UnityPlayer.UnitySendMessage(SDKConstant.CALLBACK_GAMEOBJECT_NAME, methodName, params);
    }
    @Override
    public void login() {
        runOnMainThread(new Runnable() {
			@Override
			public void run() {
				sdkActivity.login();
			}
		});
    }

    @Override
    public void pay(final String jsonString) {
        runOnMainThread(new Runnable() {
			@Override
			public void run() {
				sdkActivity.pay(jsonString);
			}
		});
    }
}
