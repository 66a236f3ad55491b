/*
 * Static helpers for a statistics service: debug-gated logging, quiet stream closing, device and
 * network lookups, and small flags kept in SharedPreferences. Two static fields link the methods.
 * setContext stores appContext, which isRepeatRegistration and saveRegistration read, so it must
 * be called before them. updateNetworkState writes networkType, which shouldUploadInstantly reads,
 * so the upload decision reflects the most recent network check. Lookups that can fail usually
 * fall back to an empty string instead of null.
 */
package com.nordaza.statservice;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebSettings;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public final class StatUtil {
	
	/**
	 * Starts as TYPE_UNKNOWN (0). It is changed only by updateNetworkState and read by
	 * shouldUploadInstantly.
	 */
	public static int networkType = 0;
	public static final int TYPE_UNKNOWN = 0;
	public static final int TYPE_WIFI = 1;
	public static final int TYPE_MOBILE = 2;
	public static final int TYPE_NONE = -1;
	
	private static long lastNetworkCheckTime = 0;

	private static Context appContext;

	public static void setContext(Context context) {
		// An Activity is swapped for its application context, so this static field holds the
		// application context rather than the Activity. Any other context is stored as given.
		if (context instanceof Activity) {
			appContext = ((Activity) context).getApplicationContext();
			return;
		}

		appContext = context;
	}

	public static Context getContext() {
		return appContext;
	}

	public static void logError(String msg) {
		if (StatConfig.debugEnabled)
			Log.e("StatService", msg);
	}

	public static void logInfo(String msg) {
		if (StatConfig.debugEnabled)
			Log.i("StatService", msg);
	}

	public static void logDebug(String msg) {
		if (StatConfig.debugEnabled)
			Log.i("StatService", msg);
	}

	/**
	 * 关闭输出流
	 */
	public static void closeOutputStream(OutputStream s) {
		// Flushing and closing are wrapped separately, so a failed flush still leads to a close
		// attempt. Null is ignored.
		try {
			if (s != null) {
				try {
					s.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}

				s.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 关闭输入流
	 */
	public static void closeInputStream(DataInputStream s) {
		try {
			if (s != null) {
				s.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
   private static boolean isNewInstall(Context ctx) {
      SharedPreferences prefs = ctx.getSharedPreferences(StatModel.PREFS_NAME, Context.MODE_PRIVATE);
      // If the key has never been written, the default is true. The flag reads false only after
      // setNotNewInstall has committed it.
      boolean newInstall = prefs.getBoolean("newInstall", true);
      return newInstall;
   }
   private static void setNotNewInstall(Context ctx) {
      SharedPreferences prefs = ctx.getSharedPreferences(StatModel.PREFS_NAME, Context.MODE_PRIVATE);
      SharedPreferences.Editor edit = prefs.edit();
      edit.putBoolean("newInstall", false);
      edit.commit();
   }
	
	public static boolean shouldUploadInstantly(){
		boolean should = false;
		
		// Before any network check, networkType is TYPE_UNKNOWN (0), so it passes this test. Only
		// an explicit TYPE_NONE stops the upload here.
		if(networkType == TYPE_NONE){
			return should;
		}
		
		if(TextUtils.isEmpty(StatModel.getInstance().activityId)){
			StatUtil.logDebug("activityID is null");
			return should;
		}
		
		int submitPolicy = StatConfig.getSubmitPolicy();
		// Submit policy 3 always returns false, and policy 1 always returns true. Any other policy
		// returns true only on TYPE_WIFI. For example, policy 2 on TYPE_MOBILE returns false.
		if(submitPolicy == 3){
			StatUtil.logDebug("policy is AppLaunch");
			return should;
		}
		
		if(submitPolicy == 1){
			return true;
		}
		if(networkType == TYPE_WIFI){
			return true;
		}else{
			StatUtil.logDebug("no need instant upload data "+ networkType);
			return should;
		}
	}
	
	public static boolean updateNetworkState(Context context){
		boolean hasNetwork = false;
		
		// If under 300000 ms (five minutes) have passed since lastNetworkCheckTime, the method
		// returns false without querying connectivity, and networkType keeps its old value. The
		// timestamp is refreshed only in this branch.
		if(System.currentTimeMillis() - lastNetworkCheckTime < 300000L){
			lastNetworkCheckTime = System.currentTimeMillis();
			return false;
		}
		
		try{
			ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo mobileNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			
			boolean mobileConnected = false;
			if (mobileNetworkInfo != null) {
				mobileConnected = mobileNetworkInfo.isAvailable();
			}
			// Mobile is applied first and Wi-Fi second, so Wi-Fi wins when both are available. If
			// neither is available, networkType becomes TYPE_NONE. If an exception is thrown,
			// networkType is left as it was.
			networkType = mobileConnected ? TYPE_MOBILE : networkType;
			
			boolean wifiConnected = false;
			if (wifiNetworkInfo != null) {
				wifiConnected = wifiNetworkInfo.isAvailable();
			}
			networkType = wifiConnected ? TYPE_WIFI : networkType;
			
			if(wifiConnected || mobileConnected){
				return true;
			}else{
				networkType = TYPE_NONE;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// The method reaches this line only when no network is available or the query threw, so
		// the result is false in both cases.
		return hasNetwork;
	}
	
	public static String getDeviceId(Context context){
		TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = manager.getDeviceId();
		if(deviceId == null){
			deviceId = "";
		}
		return deviceId;
	}
	
	public static String getMacAddress(Context context){
		WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		String macAddress = wifiInfo.getMacAddress();
		if(macAddress != null){
			// Colons are removed, so "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff". A null address
			// becomes "".
			macAddress = macAddress.replace(":", "");
		}
		if(macAddress == null){
			macAddress = "";
		}
		return macAddress;
	}
	
	public static String getAndroidId(Context context){
		String reStr = "";
		if(context == null){
			logError("sdk context is null");
		}else{
			reStr = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
			logInfo("android_id "+reStr);
			if(reStr == null){
				reStr = "";
			}
		}
		return reStr;
	}
	
	public static boolean isRepeatRegistration(){
		boolean isRepeatRegistration = false;
		// The method reads appContext, so setContext must have been called first. It returns true
		// only when both stored values are non-empty and both match the current activityId and the
		// current Android ID.
		SharedPreferences shared = appContext.getSharedPreferences("stdmp_regist", Context.MODE_PRIVATE);
		if(shared != null){
			String activityID = shared.getString("activityID", "");
			String androidID = shared.getString("androidID", "");
			if(TextUtils.isEmpty(activityID) == false && TextUtils.isEmpty(androidID) == false){
				if(StatModel.getInstance().activityId.equals(activityID) && getAndroidId(appContext).equals(androidID)){
					logDebug("isRepeatRegist");
					isRepeatRegistration = true;
				}
			}
		}
		return isRepeatRegistration;
	}

	/**
	 * 保存一条注册
	 */
	public static void saveRegistration(){
		SharedPreferences shared = appContext.getSharedPreferences("stdmp_regist", Context.MODE_PRIVATE);
		if(shared != null){
			SharedPreferences.Editor editor = shared.edit();
			if(editor != null){
				// The method stores the activityId and Android ID pair that isRepeatRegistration
				// later compares against.
				editor.putString("activityID", StatModel.getInstance().activityId);
				editor.putString("androidID", getAndroidId(appContext));
				editor.commit();
			}
		}
	}
	
	public static String getUserAgent(Context context) {
		String userAgent = "";
		try {
			// WebSettings.getDefaultUserAgent exists only from API 17 (JELLY_BEAN_MR1). On older
			// versions, or if that call throws, the http.agent system property is used instead.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				try {
					userAgent = WebSettings.getDefaultUserAgent(context);
				} catch (Exception e) {
					userAgent = System.getProperty("http.agent");
				}
			} else {
				userAgent = System.getProperty("http.agent");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Non-printable characters are written as unicode escapes
		StringBuffer sb = new StringBuffer();
		for (int i = 0, length = userAgent.length(); i < length; i++) {
			char c = userAgent.charAt(i);
			if (c <= '\u001f' || c >= '\u007f') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private static String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					// The method returns the first IPv4 address that is not loopback, in the order
					// the interfaces are enumerated. It returns "" if there is none or if the
					// enumeration throws SocketException.
					if (inetAddress instanceof Inet4Address && !inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return "";
	}

	private static String getWifiSsid(Context context) {
		String ssid = "";
		try {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			ssid = wifiInfo.getSSID();
			// getSSID can return null, so null is mapped to "". Any exception in the lookup also
			// leaves the initial "".
			ssid = ssid == null ? "" : ssid;
		} catch (Exception e) {
			// SSID unavailable, fall back to an empty string
		}
		return ssid;
	}

}
