package com.dalmero.base.bean;

/**
 * 游戏 init 调用的参数
 */
public class JsInitBean {
    private String url;

    public String getUrl() {
        return url;
    }
}
