/*
 * Static lookups of device and app facts, mostly wrapping Android system services. Lookups that
 * need a permission or particular hardware catch any exception and return an empty string.
 * getDeviceId falls back from the Android id to an id kept in AppPreferences, so
 * AppContextHolder.init must have run before that fallback is reached.
 */
package com.dalmero.comment.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.dalmero.comment.prefs.AppPreferences;

import java.util.UUID;

/**
 * The device's and app's facts the SDK reports; every value is a String, empty when the device won't tell.
 * comment.utils.DeviceInfo is this one under that package's name.
 */
public class DeviceInfo {

    /**
     * A protected constructor blocks direct instantiation from other packages while still allowing
     * subclasses.
     */
    protected DeviceInfo() {
    }

    /** The Android id, else an id made once for this install */
    public static String getDeviceId(Context context) {
        String id = getAndroidId(context);
        // nonNull has already turned a null ANDROID_ID into an empty string, so this single
        // isEmpty check covers both cases.
        if (TextUtils.isEmpty(id)) {
            id = AppPreferences.getInstance().get("KEY_DEVICE_ID", "", String.class);
            if (TextUtils.isEmpty(id)) {
                // UUID text is 36 characters including four dashes, so removing them leaves a
                // 32-character hex id. That id is saved and read back by every later call.
                id = UUID.randomUUID().toString().replace("-", "");
                AppPreferences.getInstance().put("KEY_DEVICE_ID", id);
            }
        }
        return id;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        try {
            // A null TelephonyManager or a refused permission throws, and the catch below turns
            // that into an empty string.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return nonNull(tm.getDeviceId());
        } catch (Exception e) { // no permission, or no phone
            return "";
        }
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        return nonNull(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getMacAddress(Context context) {
        try {
            // WifiManager is taken from the application context, so no activity context is held by
            // the system service.
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return nonNull(wifi.getConnectionInfo().getMacAddress());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getModel(Context context) {
        return Build.MODEL;
    }

    public static String getBrand(Context context) {
        return Build.BRAND;
    }

    public static String getSystemVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    public static String getAppVersionName(Context context) {
        try {
            return nonNull(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (Exception e) {
            return "";
        }
    }

    /** The HTTP user agent of the SDK's requests (ASCII only, as HTTP headers must be) */
    public static String getUserAgent(Context context) {
        // Starts from the runtime's http.agent property, and builds a similar fallback text when
        // the property is null or empty.
        String agent = System.getProperty("http.agent");
        if (TextUtils.isEmpty(agent)) {
            agent = "Dalvik (Linux; U; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
        }
        // The regex drops every character outside printable ASCII, 0x20 to 0x7E. Example: agent
        // "Dalvik (Linux; U; Android 9; X1)" with package com.example at version 1.2 gives "Dalvik
        // (Linux; U; Android 9; X1) com.example/1.2". An unknown version leaves a trailing slash.
        return agent.replaceAll("[^\\x20-\\x7e]", "") + " " + context.getPackageName() + "/" + getAppVersionName(context);
    }

    /** "wifi", "mobile", "other" (another connected network) or "none" */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated the same as having no active network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        int type = info.getType();
        // Any other connected transport, for example Ethernet, yields "other".
        return type == ConnectivityManager.TYPE_WIFI ? "wifi" : type == ConnectivityManager.TYPE_MOBILE ? "mobile" : "other";
    }

    /** width*height in pixels */
    public static String getResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Example: a display reporting 1080 wide and 1920 high gives "1080*1920".
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    public static String getOperator(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Can be empty without throwing, for example when no operator is registered.
            return nonNull(tm.getNetworkOperatorName());
        } catch (Exception e) {
            return "";
        }
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
