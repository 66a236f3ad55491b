package com.lib.commonlib.dispatch;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 把服务的状态、发送结果、收到的消息和错误分发给每个注册的 MessageCallback
 */
public class MessageDispatch {
    private static final MessageDispatch instance = new MessageDispatch();

    private final CopyOnWriteArrayList<MessageCallback> callbacks = new CopyOnWriteArrayList<>();

    private MessageDispatch() {
    }

    public static MessageDispatch getInstance() {
        return instance;
    }

    public void addMessageCallback(MessageCallback callback) {
        callbacks.addIfAbsent(callback);
    }

    public void removeMessageCallback(MessageCallback callback) {
        callbacks.remove(callback);
    }

    public void dispatchStatus(int status, Object object) {
        for (MessageCallback callback : callbacks) {
            callback.onStatus(status, object);
        }
    }

    public void dispatchSend(boolean send, int type, Object object) {
        for (MessageCallback callback : callbacks) {
            callback.onSend(send, type, object);
        }
    }

    public void dispatchMessage(int type, Object object) {
        for (MessageCallback callback : callbacks) {
            callback.onMessage(type, object);
        }
    }

    public void dispatchError(int type, Object object) {
        for (MessageCallback callback : callbacks) {
            callback.onError(type, object);
        }
    }
}
