package com.lib.commonlib.dispatch;

public interface MessageCallback {

    void onStatus(int type, Object object);

    void onSend(boolean send, int type, Object object);

    void onMessage(int type, Object object);

    void onError(int type, Object object);
}
