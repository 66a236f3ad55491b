/*
 * Writable status object. Setters on both the envelope fields and ResultBean let code build or
 * change a status locally before it is serialized, in addition to parsing one from the server.
 */
package com.dalmero.base.bean;

/**
 * pay/status 与 pay/cancel 的响应，status 为 "success" 表示已支付；以 JSON 交给游戏
 */
public class PayStatus extends Envelope<PayStatus.ResultBean> {

    /**
     * These setters write Envelope's package-private fields directly. That works only because this
     * class is in the same package as Envelope.
     */
    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public static class ResultBean {
        private String prepay_id;
        private String status;
        private String status_message;

        public String getPrepay_id() {
            return prepay_id;
        }

        public void setPrepay_id(String prepay_id) {
            this.prepay_id = prepay_id;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getStatus_message() {
            return status_message;
        }

        public void setStatus_message(String status_message) {
            this.status_message = status_message;
        }
    }
}
