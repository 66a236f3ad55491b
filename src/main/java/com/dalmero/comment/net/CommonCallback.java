package com.dalmero.comment.net;

public interface CommonCallback {

    void onComplete();

    void onError(int errcode, String errMsg);

}
