package com.dalmero.comment;

import java.io.InputStream;
import java.util.Properties;

/**
 * The app's settings, read from app_config.properties beside this class; packageName and deviceId are the running
 * app's, set by AppInitializer.
 */
public class AppConfig {
    private static final Properties settings = new Properties();

    static {
        try (InputStream in = AppConfig.class.getResourceAsStream("app_config.properties")) {
            settings.load(in);
        } catch (Exception e) {
            throw new IllegalStateException("app_config.properties is missing", e);
        }
    }

    public static boolean debugMode = Boolean.parseBoolean(settings.getProperty("debug_mode"));
    /** The native SDK's apis that the game may call, comma separated */
    public static String sdkVersion = settings.getProperty("sdk_apis", "");
    public static String channel = settings.getProperty("channel", "");
    public static String WX_APP_ID = settings.getProperty("wx_app_id", "");
    public static String QQ_APP_ID = settings.getProperty("qq_app_id", "");
    public static String QQ_SCOPE = settings.getProperty("qq_scope", "");
    public static String BASE_URL = settings.getProperty("pay_referer", "");
    public static String packageName;
    public static String deviceId;

    /** The game's app id, -404 when it is not set */
    public static int getAppId() {
        try {
            return Integer.parseInt(settings.getProperty("app_id", "").trim());
        } catch (NumberFormatException e) {
            return -404;
        }
    }

    public static int getAppIdStatus() {
        return getAppId();
    }

    public static int getAccountId() {
        return getAppId();
    }

    public static String getWechatAppId() {
        return WX_APP_ID;
    }
}
