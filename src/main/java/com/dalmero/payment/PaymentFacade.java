/*
 * Lazily created singleton that forwards Alipay requests to PayManager and WeChat requests to
 * WeChatPayManager, adding no logic of its own.
 */
package com.dalmero.payment;

public class PaymentFacade {
    private static PaymentFacade instance;

    private static final Object lock = new Object();

    /**
     * Checks once without locking, then again under the lock, so that only one instance is
     * created.
     */
    public static PaymentFacade getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new PaymentFacade();
                }
            }
        }
        return instance;
    }

    public void startAliPay(AliPay aliPay) {
        PayManager.getInstance().startPay(aliPay);
    }

    public void startWeChatPay(WeChatPayRequest wxReq) {
        WeChatPayManager.getInstance().startPay(wxReq);
    }
}
