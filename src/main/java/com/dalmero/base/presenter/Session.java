package com.dalmero.base.presenter;

/**
 * 各 contract 中 presenter 的共同基础：随界面开始/结束，并给出当前会话 token
 */
public interface Session {
    void onStart();

    void onStop();

    String getToken();
}
