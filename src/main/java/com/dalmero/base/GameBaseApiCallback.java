package com.dalmero.base;

public interface GameBaseApiCallback {
    /**
     * receives the response of an SDK api call
     * @param api api
     * @param value value
     */
    void onSdkCallback(String api, String value);
}
