package com.dalmero.comment.net;

import android.os.Build;
import android.text.TextUtils;

import com.dalmero.comment.AppContextHolder;
import com.dalmero.comment.utils.DeviceInfo;
import com.dalmero.comment.utils.PackageInfoUtil;

import java.io.IOException;

import sthttp.aa;
import sthttp.ab;
import sthttp.q;
import sthttp.u;
import sthttp.z;

public class StatHeaderInterceptor implements u {
    @Override
    public ab a(u.a chain) throws IOException {
        z request = chain.a();
        aa body = request.d();
        z.a newBuilder = request.e();
        if (body != null) {
            if (body instanceof q) {        // x-www-form-urlencoded
                q oldFormBody = (q)body;
                q.a formBodyBuilder = new q.a()
                        .a("appv", DeviceInfo.getAppVersionName(AppContextHolder.getAppContext()))
                        .a("bundleid", AppContextHolder.getAppContext().getPackageName())
                        .a("ua", DeviceInfo.getUserAgent(AppContextHolder.getAppContext()))
                        .a("net", DeviceInfo.getNetworkType(AppContextHolder.getAppContext()))
                        .a("rlt", DeviceInfo.getResolution(AppContextHolder.getAppContext()))
                        .a("os", "android")
                        .a("osv", Build.VERSION.RELEASE)
                        .a("oprt", DeviceInfo.getOperator(AppContextHolder.getAppContext()))
                        .a("model", Build.MODEL)
                        .a("brand", Build.BRAND)
                        .a("imei", DeviceInfo.getImei(AppContextHolder.getAppContext()))
                        .a("andid", DeviceInfo.getAndroidId(AppContextHolder.getAppContext()))
                        .a("channel", PackageInfoUtil.getChannel(AppContextHolder.getAppContext()))
                        .a("mac", DeviceInfo.getMacAddress(AppContextHolder.getAppContext()));
                for (int i=0; i<oldFormBody.c(); i++) {
                    String key = oldFormBody.a(i);
                    String val = oldFormBody.b(i);
                    if (TextUtils.isEmpty(key)) {
                        continue;
                    }
                    if (val == null) {
                        val = "";
                    }
                    formBodyBuilder.b(key, val);
                }
                newBuilder.a(request.b(), formBodyBuilder.a());
            }
        }
        return chain.a(newBuilder.a());
    }
}
