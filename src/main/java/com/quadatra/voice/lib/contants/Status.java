/*
 * Pairs each numeric status code with a text description, and statusOf maps a code back to its
 * constant by a linear search, returning null for an unmatched code. The setters change fields on
 * the shared enum constants, so a change is seen by every user of that constant in the process.
 */
package com.quadatra.voice.lib.contants;

/**
 * status
 */
public enum Status {
    Statu1(1, "config complete"),
    Statu2(2, "had inited"),
    Statu3(3, "登出请求"),
    Statu4(4, "登出请求响应"),
    Statu5(5, "心跳请求"),
    Statu6(6, "心跳请求响应"),
    Statu7(7, "查询房间人数请求"),
    Statu8(8, "查询房间人数请求响应"),
    Statu9(9, "发送消息请求");

    private int status;
    private String statusInfo;
    private String extra;

    Status(int status, String statusInfo) {
        this.status = status;
        this.statusInfo = statusInfo;
        // Each constant starts with an empty extra, which setExtra can overwrite.
        this.extra = "";
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStatusInfo() {
        return statusInfo;
    }

    public void setStatusInfo(String statusInfo) {
        this.statusInfo = statusInfo;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * status
     * @param status 状态
     * @return STATUS
     */
    public static Status statusOf(int status) {
        // If setStatus has given two constants the same code, the one declared first wins.
        for (Status value : values()) {
            if (value.status == status) {
                return value;
            }
        }
        return null;
    }
}
