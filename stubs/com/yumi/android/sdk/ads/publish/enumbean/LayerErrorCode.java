// Stand-in for the Yumi ads SDK (an ad service, not rebuilt here): the error codes its listeners receive.
package com.yumi.android.sdk.ads.publish.enumbean;

public enum LayerErrorCode {
    ERROR_NO_FILL("no fill"),
    ERROR_INVALID("invalid slot id");

    private final String msg;

    LayerErrorCode(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
