/*
 * Result with the app id and apis. appid is a primitive int, so it reads as 0 when the key is
 * absent.
 */
package com.dalmero.base.bean;

/**
 * sdk/native/init 的响应：应用 ID 及允许调用的 apis
 */
public class InitResult extends Envelope<InitResult.ResultBean> {

    public static class ResultBean {
        private int appid;
        private String apis;

        public int getAppid() {
            return appid;
        }

        public String getApis() {
            return apis;
        }
    }
}
