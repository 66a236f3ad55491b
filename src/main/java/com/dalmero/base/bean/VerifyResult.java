/*
 * Result holding only reset_token, which stays null if the reply leaves it out.
 */
package com.dalmero.base.bean;

/**
 * user/checkCode 的响应：验证码正确时给出重置密码用的 reset_token
 */
public class VerifyResult extends Envelope<VerifyResult.ResultBean> {

    public static class ResultBean {
        private String reset_token;

        public String getReset_token() {
            return reset_token;
        }
    }
}
