package com.dalmero.comment.net;

public interface ApiCallback<T> {

	void onError(int errcode, String errMsg);

	void onSuccess(T rs);
}
