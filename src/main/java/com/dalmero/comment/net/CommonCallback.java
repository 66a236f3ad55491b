/*
 * Result-less callback: onComplete forwards to onSuccess, and onError and onFailure forward to
 * onFailed, so implementers supply only those two.
 */
package com.dalmero.comment.net;

public interface CommonCallback {

    void onSuccess();

    void onFailed(int errcode, String errMsg);

    // 其它调用处使用的名称
    default void onComplete() {
        onSuccess();
    }

    default void onError(int errcode, String errMsg) {
        onFailed(errcode, errMsg);
    }

    default void onFailure(int errcode, String errMsg) {
        onFailed(errcode, errMsg);
    }
}
