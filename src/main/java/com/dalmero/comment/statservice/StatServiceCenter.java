/*
 * Sends analytics events to a remote statistics service through Retrofit, with every request made
 * asynchronously. Device activation is a one-time flow: getAppExtraInfo fetches per-app
 * configuration and stores its data string under STAT_APP_EXTRA_INFO. It then calls
 * trackDeviceActivateEvent whether the fetch succeeded or failed. FIRST_DEVICE_ACTIVATE is set
 * only after a successful activation upload, so both activation methods keep trying until then.
 * trackEvent sends any other event with the stored configuration attached, and all state shared
 * between calls lives in AppPreferences.
 */
package com.dalmero.comment.statservice;

import android.content.Context;
import android.text.TextUtils;

import com.dalmero.comment.AppContextHolder;
import com.dalmero.comment.storage.AppPreferences;
import com.dalmero.comment.util.DeviceInfo;
import com.dalmero.comment.util.Logger;
import com.dalmero.comment.util.PackageInfoUtil;
import com.dalmero.comment.net.HttpHelper;
import com.lib.commonlib.ServerSetting;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import okhttp3.ResponseBody;

public class StatServiceCenter {

    /**
     * Uses the holder idiom: the nested class is initialized, and the single instance created, on
     * the first call, and JVM class initialization makes that creation thread-safe. The instance
     * itself holds no fields.
     */
    public static StatServiceCenter getInstance() {
        return StatServiceCenterHolder.INSTANCE;
    }

    private StatServiceCenter() {

    }

    private static class StatServiceCenterHolder {
        private static final StatServiceCenter INSTANCE = new StatServiceCenter();
    }

    /**
     * 获取自有平台统计应用配置信息
     */
    public void getAppExtraInfo(final int appId) {
        // 读取记录该设备是否已经激活过的标识
        boolean isDeviceActivated = AppPreferences.getInstance().get("FIRST_DEVICE_ACTIVATE", false, Boolean.class);
        // 如果该设备已经激活过，则直接返回，不需要再获取统计应用配置信息
        if (isDeviceActivated) {
            Logger.debug("trackDeviceActivateEvent 该设备已经激活过，不再获取额外配置信息");
            // Returning here also skips the activation upload, since that is only reached from the
            // callbacks below.
            return;
        }
        // The API proxy is built again on every call rather than cached.
        StatServiceApi.AppExtraInfoApi extraInfoApi = HttpHelper.createApi(StatServiceApi.AppExtraInfoApi.class,
                ServerSetting.url("https://log1.stats.example/"));
        Context context = AppContextHolder.getContext();
        String appVersion = DeviceInfo.getAppVersionName(context);
        String imeiNum = String.valueOf(DeviceInfo.getImei(context));
        String androidId = DeviceInfo.getAndroidId(context);
        String mac = DeviceInfo.getMacAddress(context);
        String channel = PackageInfoUtil.getChannelName(context);
        Call<AppExtraInfo> call = extraInfoApi.getExtraInfo(String.valueOf(appId), appVersion, imeiNum, androidId, mac, channel);
        // Activation is reported from inside both callbacks so it runs only after the
        // configuration has been stored or the request has failed. Calling it right after enqueue
        // would read STAT_APP_EXTRA_INFO before the response arrived.
        call.enqueue(new Callback<AppExtraInfo>() {
            @Override
            public void onResponse(Call<AppExtraInfo> call, Response<AppExtraInfo> response) {
                // Retrofit gives a null body for non-2xx responses, so HTTP errors land in the
                // same branch as a server-reported failure.
                AppExtraInfo appExtraInfo = response.body();
                if (appExtraInfo == null || !appExtraInfo.isSuccess()) {
                    Logger.error("自有平台统计配置数据获取失败");
                } else {
                    if (!TextUtils.isEmpty(appExtraInfo.getData())) {
                        // 保存配置数据
                        AppPreferences.getInstance().put("STAT_APP_EXTRA_INFO", appExtraInfo.getData());
                    } else {
                        // An empty data string leaves any previously stored configuration in
                        // place.
                        Logger.error("AppExtraInfo data is empty.");
                    }
                }
                // 获取完额外信息配置后，再上报设备激活数据
                trackDeviceActivateEvent(appId);
            }

            @Override
            public void onFailure(Call<AppExtraInfo> call, Throwable t) {
                Logger.error(t);
                Logger.error("自有平台统计配置数据请求异常");
                // 即使获取失败了，也直接上报设备激活数据
                trackDeviceActivateEvent(appId);
            }
        });
    }

    /**
     * 设备激活数据上报
     */
    public void trackDeviceActivateEvent(int appId) {
        // 读取记录该设备是否已经激活过的标识
        boolean isDeviceActivated = AppPreferences.getInstance().get("FIRST_DEVICE_ACTIVATE", false, Boolean.class);
        // 如果该设备已经激活过，则直接返回，不需要再上报设备激活数据
        if (isDeviceActivated) {
            // The flag is checked again because this method is public and can be called without
            // going through getAppExtraInfo.
            Logger.debug("trackDeviceActivateEvent 该设备已经激活过，不再上报设备激活数据");
            return;
        }
        // 协议版本
        int version = StatServiceApi.VERSION_CODE;
        // 应用唯一id
        String uniqueAppId = String.valueOf(appId);
        // 应用配置信息
        String appExtra = getStoredAppExtraInfo();
        // 用户id
        String uid = null;
        // 事件类型
        int eventType = StatServiceAgent.GameEventType.DEVICE_ACTIVATE.getTypeId();
        // 子事件
        String subEvent = null;
        // 账号类型
        int accountType = 0;
        // 金额
        double payAmount = 0;
        // 支付类型
        int payType = 0;
        // 支付步骤
        int payStep = 0;
        // 订单号
        String orderId = null;
        // 角色名
        String uactor = null;
        // Activation carries no user, payment or role data, so every such field is zero or null.
        int ulevel = 0;
        String userver = null;
        StatServiceApi.AppTrackEventApi statServiceApi = HttpHelper.createStatServiceApi(StatServiceApi.AppTrackEventApi.class,
                ServerSetting.url("https://log1.stats.example/"));
        Call<ResponseBody> call = statServiceApi.trackEvent(version, uniqueAppId, appExtra,
                uid, eventType, subEvent, accountType, payAmount, payType, payStep, orderId, uactor, ulevel, userver);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Only a 2xx response sets FIRST_DEVICE_ACTIVATE. Any other outcome leaves it
                // false, so the next call to either activation method sends the event again.
                if (response.isSuccessful()) {
                    // 设备激活数据上报成功，设置标识位
                    AppPreferences.getInstance().put("FIRST_DEVICE_ACTIVATE", true);
                } else {
                    Logger.error("设备激活数据上报失败，等下次节点再一起上传");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Logger.error(t);
                Logger.error("设备激活数据上报失败，等下次节点再一起上传");
            }
        });
    }

    /**
     * 事件数据上报
     */
    public void trackEvent(int appId, String uid, int eventType, String subEvent, int accountType, double payAmount, int payType,
                           int payStep, String orderId, String uactor, int ulevel, String userver) {
        // 协议版本
        int version = StatServiceApi.VERSION_CODE;
        // 应用唯一id
        String uniqueAppId = String.valueOf(appId);
        // 应用配置信息
        String appExtra = getStoredAppExtraInfo();
        // Unlike activation, ordinary events have no once-only guard and carry whatever
        // configuration is stored at send time. Failures are only logged, and nothing in this
        // method keeps the event for another attempt.
        StatServiceApi.AppTrackEventApi statServiceApi = HttpHelper.createStatServiceApi(StatServiceApi.AppTrackEventApi.class,
                ServerSetting.url("https://log1.stats.example/"));
        Call<ResponseBody> call = statServiceApi.trackEvent(version, uniqueAppId, appExtra,
                uid, eventType, subEvent, accountType, payAmount, payType, payStep, orderId, uactor, ulevel, userver);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!response.isSuccessful()) {
                    Logger.error("trackEvent 数据上报失败，等下次节点再一起上传");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Logger.error(t);
                Logger.error("trackEvent 数据上报失败，等下次节点再一起上传");
            }
        });

    }

    /**
     * 获取应用配置信息
     */
    private String getStoredAppExtraInfo() {
        // Returns an empty string when getAppExtraInfo has never stored data, so events sent
        // before that carry no configuration.
        return AppPreferences.getInstance().get("STAT_APP_EXTRA_INFO", "", String.class);
    }
}
