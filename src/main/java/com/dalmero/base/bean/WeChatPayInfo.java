/*
 * Reply whose result nests the group of values used to start a WeChat payment. Every value is a
 * String, timestamp included, and is exposed read-only through getters.
 */
package com.dalmero.base.bean;

import com.google.gson.annotations.SerializedName;

/**
 * pay/wechat/info 的响应：调起微信支付的参数
 */
public class WeChatPayInfo extends Envelope<WeChatPayInfo.ResultBean> {

    public static class ResultBean {
        private String prepay_id;
        private SdkParamBean sdk_param;

        public String getPrepay_id() {
            return prepay_id;
        }

        public SdkParamBean getSdk_param() {
            return sdk_param;
        }

        /**
         * These names are lower-case without underscores, unlike the outer bean, because they
         * match this nested object's own JSON keys one to one.
         */
        public static class SdkParamBean {
            private String appid;
            private String partnerid;
            private String prepayid;
            /**
             * package is a Java keyword, so the field is named packageX. The Gson annotation maps
             * it to the JSON key package; without it this value would stay null.
             */
            @SerializedName("package")
            private String packageX;
            private String noncestr;
            private String timestamp;
            private String sign;

            public String getAppid() {
                return appid;
            }

            public String getPartnerid() {
                return partnerid;
            }

            public String getPrepayid() {
                return prepayid;
            }

            public String getPackageX() {
                return packageX;
            }

            public String getNoncestr() {
                return noncestr;
            }

            public String getTimestamp() {
                return timestamp;
            }

            public String getSign() {
                return sign;
            }
        }
    }
}
