/*
 * Listener for login results and logout, delivered by ResultCallback after GameSdk requests.
 */
package com.dalmero.nativebridge.listener;

/**
 * 登录和注销回调接口
 */
public interface LoginCallback {
    public void loginSuccess(String loginCode);

    public void loginFailure(int errorCode);

    /**
     * 已经注销的回调
     */
    public void logoutCallback();
}
