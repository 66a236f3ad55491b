/*
 * Lazily created singleton that keeps the most recent WeChatPayRequest and then sends it, so the
 * later callback can read it back through getPayRequest.
 */
package com.dalmero.payment;

/**
 * 微信支付控制：保存当前的支付请求（微信回调 {@link PayEntryActivity} 时取用）并发起支付
 */
public class WeChatPayManager {

    private static WeChatPayManager instance;
    private static final Object lock = new Object();

    private WeChatPayRequest payRequest;

    public static WeChatPayManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new WeChatPayManager();
                }
            }
        }
        return instance;
    }

    /**
     * 发起微信支付请求
     */
    public void startPay(WeChatPayRequest request) {
        // Stored before sending, so a callback arriving while sendPayRequest runs already finds
        // this request.
        payRequest = request;
        request.sendPayRequest();
    }

    public WeChatPayRequest getPayRequest() {
        return payRequest;
    }
}
