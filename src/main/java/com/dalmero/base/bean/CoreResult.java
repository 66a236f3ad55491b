/*
 * Result carrying only a server message string, which stays null when the reply omits it.
 */
package com.dalmero.base.bean;

/**
 * 帐号绑定、密码等接口的通用响应
 */
public class CoreResult extends Envelope<CoreResult.ResultBean> {

    public static class ResultBean {
        private String message;

        public String getMessage() {
            return message;
        }
    }
}
