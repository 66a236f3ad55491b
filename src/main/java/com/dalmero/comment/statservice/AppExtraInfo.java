/*
 * Read-only reply in which data arrives as a plain string rather than a nested object.
 */
package com.dalmero.comment.statservice;

/**
 * 自有平台统计应用配置信息：{"success":..,"data":..}
 */
public class AppExtraInfo {
    private boolean success;
    private String data;

    public boolean isSuccess() {
        return success;
    }

    public String getData() {
        return data;
    }
}
