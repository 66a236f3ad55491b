/*
 * Read-only holder for the payment reply. Its fields keep the snake_case JSON key names, so
 * renaming one would stop it being filled.
 */
package com.dalmero.base.bean;

/**
 * pay/alipay/info 的响应：sdk_param 为支付宝订单串
 */
public class AliPayInfo extends Envelope<AliPayInfo.ResultBean> {

    public static class ResultBean {
        private String prepay_id;
        private String sdk_param;

        public String getPrepay_id() {
            return prepay_id;
        }

        public String getSdk_param() {
            return sdk_param;
        }
    }
}
