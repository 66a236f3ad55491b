/*
 * Receives a pay status string and the SDK's message for it.
 */
package com.dalmero.nativebridge.listener;

/**
 * 支付完成回调
 */
public interface PayDoneCallback {

    public void payDone(String status, String statusMessage);
}
