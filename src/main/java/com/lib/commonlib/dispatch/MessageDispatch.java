/*
 * A fan-out shared by the whole process. One instance holds a list of MessageCallback, and each
 * dispatch method calls the matching method on every registered callback in the order they were
 * registered.
 */
package com.lib.commonlib.dispatch;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 把服务的状态、发送结果、收到的消息和错误分发给每个注册的 MessageCallback
 */
public class MessageDispatch {
    private static final MessageDispatch instance = new MessageDispatch();

    /**
     * Copy-on-write lets a callback add or remove callbacks during a dispatch. The loop walks a
     * snapshot, so the change applies from the next dispatch on.
     */
    private final CopyOnWriteArrayList<MessageCallback> callbacks = new CopyOnWriteArrayList<>();

    private MessageDispatch() {
    }

    public static MessageDispatch getInstance() {
        return instance;
    }

    public void addMessageCallback(MessageCallback callback) {
        // A callback already in the list is not added again, so it never gets one event twice.
        callbacks.addIfAbsent(callback);
    }

    public void removeMessageCallback(MessageCallback callback) {
        callbacks.remove(callback);
    }

    public void dispatchStatus(int status, Object statusInfo) {
        // An exception from one callback leaves the loop, so the later callbacks miss that event.
        for (MessageCallback callback : callbacks) {
            callback.onStatus(status, statusInfo);
        }
    }

    public void dispatchSend(boolean status, int msgCode, Object msg) {
        for (MessageCallback callback : callbacks) {
            callback.onSend(status, msgCode, msg);
        }
    }

    public void dispatchMessage(int msgCode, Object msg) {
        for (MessageCallback callback : callbacks) {
            callback.onMessage(msgCode, msg);
        }
    }

    public void dispatchError(int errorCode, Object errorInfo) {
        for (MessageCallback callback : callbacks) {
            callback.onError(errorCode, errorInfo);
        }
    }
}
