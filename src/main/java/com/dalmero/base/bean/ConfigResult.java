/*
 * Read-only result. last_version and update_android match the JSON keys, so renaming either field
 * leaves it null after parsing.
 */
package com.dalmero.base.bean;

/**
 * app/config 的响应：最新版本号及安装包地址
 */
public class ConfigResult extends Envelope<ConfigResult.ResultBean> {

    public static class ResultBean {
        private String last_version;
        private String update_android;

        public String getLast_version() {
            return last_version;
        }

        public String getUpdate_android() {
            return update_android;
        }
    }
}
