/*
 * Reads the device IMEI and turns every failure into an empty string.
 */
package com.lib.commonlib.utils.network;

import android.content.Context;
import android.telephony.TelephonyManager;

public class TelephonyUtil {

    /** 设备的 IMEI；没有权限（Android 10 起普通应用都没有）或没有电话功能时为空串 */
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (RuntimeException e) {
            return "";
        }
    }
}
