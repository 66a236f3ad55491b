/*
 * Static statistics settings shared by the whole process; submitPolicy and sessionTimeout have no
 * setters here, so they keep their initial values 3 and 30 * 1000.
 */
package com.nordaza.statservice;

import android.content.Context;
import android.text.TextUtils;

/**
 * 统计配置
 */
public final class StatConfig {
	public static boolean enabled = true;
	public static boolean debugEnabled = false;
	// 请求失败时的重试次数
	public static int retryCount = 3;
	public static String sdkVersion = "1.0";

	// 提交策略：1 实时，3 仅启动时，其它 仅wifi时实时
	private static int submitPolicy = 3;
	// 超过该时长未活跃，视为新的启动
	private static long sessionTimeout = 30 * 1000;

	private static String appKey;
	private static String customorId;
	private static String installChannel;

	public static void setAppKey(String key) {
		appKey = key;
	}

	/** appkey，未设置时为包名 */
	public static String getAppKey(Context context) {
		// TextUtils.isEmpty treats both null and "" as unset, whereas getCid and getIc replace
		// only null with "".
		return TextUtils.isEmpty(appKey) ? getPackageName(context) : appKey;
	}

	public static void setCustomorId(String id) {
		customorId = id;
	}

	public static String getCid() {
		return customorId == null ? "" : customorId;
	}

	public static void setInstallChannel(String channel) {
		installChannel = channel;
	}

	public static String getIc(Context context) {
		// The context is unused; only setInstallChannel supplies the channel.
		return installChannel == null ? "" : installChannel;
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	public static int getSubmitPolicy() {
		return submitPolicy;
	}

	public static long getSessionTimeout() {
		return sessionTimeout;
	}
}
