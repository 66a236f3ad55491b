/*
 * Generic result callback: onError and onFailure only forward to onFailed, so implementers supply
 * just onFailed and onSuccess.
 */
package com.dalmero.comment.net;

public interface ApiCallback<T> {

	void onFailed(int errcode, String errMsg);

	void onSuccess(T rs);

	// 其它调用处使用的名称
	default void onError(int errcode, String errMsg) {
		onFailed(errcode, errMsg);
	}

	default void onFailure(int errcode, String errMsg) {
		onFailed(errcode, errMsg);
	}
}
