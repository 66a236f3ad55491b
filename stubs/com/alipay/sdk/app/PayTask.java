// Stand-in for the Alipay SDK's PayTask (a billing service that can't be had here): the payment is never made, it
// answers as a cancelled payment (an order string without a signature: as an order error).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    /**
     * Ignores the activity, unlike the SDK.
     */
    public PayTask(Activity activity) {
    }

    /** Blocking, as the SDK's: the raw result "resultStatus={..};result={..};memo={..}". */
    public String pay(String orderInfo, boolean showPayLoading) {
        if (orderInfo == null || !orderInfo.contains("sign=")) {
            return "resultStatus={4000};result={};memo={订单信息错误}";
        }
        return "resultStatus={6001};result={};memo={用户中途取消}";
    }
}
