/*
 * Declares four callbacks, for status changes, send results, incoming messages and errors, each
 * carrying an untyped Object payload.
 */
package com.lib.commonlib.dispatch;

public interface MessageCallback {

    void onStatus(int status, Object statusInfo);

    void onSend(boolean status, int msgCode, Object msg);

    void onMessage(int msgCode, Object msg);

    void onError(int errorCode, Object errorInfo);
}
