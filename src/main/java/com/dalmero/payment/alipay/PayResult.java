/*
 * Splits the raw result on ";" and keeps only the resultStatus and memo values; both stay null
 * when rawResult is null or the key is absent.
 */
package com.dalmero.payment.alipay;

/**
 * 支付宝支付结果，解析 PayTask.pay 返回的 "resultStatus={9000};result={...};memo={...}" 中的状态及说明
 */
public class PayResult {
    private String resultStatus;
    private String memo;

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        for (String part : rawResult.split(";")) {
            int eq = part.indexOf("={");
            if (eq < 0 || !part.endsWith("}")) {
                continue;
            }
            // Example: "memo={ok}" gives eq 4, so the value runs from index 6 to before the final
            // brace, "ok"; other keys such as result fall through the switch.
            String value = part.substring(eq + 2, part.length() - 1);
            switch (part.substring(0, eq)) {
                case "resultStatus":
                    resultStatus = value;
                    break;
                case "memo":
                    memo = value;
                    break;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }
}
