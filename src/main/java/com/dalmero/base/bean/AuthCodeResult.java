/*
 * Read-only result holding one string, filled from the reply's JSON by field name.
 */
package com.dalmero.base.bean;

/**
 * sdk/native/authCode 的响应，整体以 JSON 交给游戏，游戏读取 result.code
 */
public class AuthCodeResult extends Envelope<AuthCodeResult.ResultBean> {

    public static class ResultBean {
        private String code;

        public String getCode() {
            return code;
        }
    }
}
