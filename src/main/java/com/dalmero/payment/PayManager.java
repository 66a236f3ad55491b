/*
 * Lazily creates one shared PayManager through double-checked locking on a private lock object and
 * forwards payment starts to AliPay.
 */
package com.dalmero.payment;

/**
 * 支付控制
 * 支付时直接调用{@link PayManager#startPay(AliPay)}
 */
public class PayManager {

    private static PayManager instance;
    private static final Object lock = new Object();

    public static PayManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new PayManager();
                }
            }
        }
        return instance;
    }

    /**
     * 发起支付宝支付请求
     */
    public void startPay(AliPay aliPay) {
        // Returns at once; the outcome reaches the AliPay listener later, on the handler's thread.
        aliPay.start();
    }

}
