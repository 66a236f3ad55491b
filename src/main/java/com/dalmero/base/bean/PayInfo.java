/*
 * Read-only order reply. fee_pay is a double, so the amount is binary floating point and reads as
 * 0.0 when absent. The string fields stay null when the reply omits them.
 */
package com.dalmero.base.bean;

/**
 * pay/info 的响应：订单号、支付页面地址、商品名及金额
 */
public class PayInfo extends Envelope<PayInfo.ResultBean> {

    public static class ResultBean {
        private String prepay_id;
        private String select_url;
        private String title;
        private double fee_pay;

        public String getPrepay_id() {
            return prepay_id;
        }

        public String getSelect_url() {
            return select_url;
        }

        public String getTitle() {
            return title;
        }

        public double getFee_pay() {
            return fee_pay;
        }
    }
}
