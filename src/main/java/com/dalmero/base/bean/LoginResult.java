/*
 * Read-only login reply holding the session token and account details, named after the JSON keys.
 * uid is a long and both verified flags are primitive booleans. Keys missing from the reply
 * therefore leave 0 and false, and missing strings stay null.
 */
package com.dalmero.base.bean;

/**
 * user/login 与 user/wechat/login 的响应：会话 token 及用户信息
 */
public class LoginResult extends Envelope<LoginResult.ResultBean> {

    public static class ResultBean {
        private String token;
        private String name;
        private long uid;
        private boolean email_verified;
        private boolean mobile_verified;
        private String email;
        private String mobile;

        public String getToken() {
            return token;
        }

        public String getName() {
            return name;
        }

        public long getUid() {
            return uid;
        }

        public boolean isEmail_verified() {
            return email_verified;
        }

        public boolean isMobile_verified() {
            return mobile_verified;
        }

        public String getEmail() {
            return email;
        }

        public String getMobile() {
            return mobile;
        }
    }
}
