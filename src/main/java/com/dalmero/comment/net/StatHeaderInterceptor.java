/*
 * Rewrites form-encoded request bodies so that a fixed set of device and app fields comes first,
 * followed by the caller's own fields. Requests without a body, or with any other kind of body,
 * pass through unchanged.
 */
package com.dalmero.comment.net;

import android.os.Build;
import android.text.TextUtils;

import com.dalmero.comment.AppContextHolder;
import com.dalmero.comment.utils.DeviceInfo;
import com.dalmero.comment.utils.PackageInfoUtil;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class StatHeaderInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        RequestBody body = request.body();
        Request.Builder newBuilder = request.newBuilder();
        if (body != null) {
            if (body instanceof FormBody) {        // x-www-form-urlencoded
                FormBody oldFormBody = (FormBody)body;
                // These values are looked up again on every request. They go in through add(),
                // which encodes them, unlike the caller's fields below.
                FormBody.Builder formBodyBuilder = new FormBody.Builder()
                        .add("appv", DeviceInfo.getAppVersionName(AppContextHolder.getAppContext()))
                        .add("bundleid", AppContextHolder.getAppContext().getPackageName())
                        .add("ua", DeviceInfo.getUserAgent(AppContextHolder.getAppContext()))
                        .add("net", DeviceInfo.getNetworkType(AppContextHolder.getAppContext()))
                        .add("rlt", DeviceInfo.getResolution(AppContextHolder.getAppContext()))
                        .add("os", "android")
                        .add("osv", Build.VERSION.RELEASE)
                        .add("oprt", DeviceInfo.getOperator(AppContextHolder.getAppContext()))
                        .add("model", Build.MODEL)
                        .add("brand", Build.BRAND)
                        .add("imei", DeviceInfo.getImei(AppContextHolder.getAppContext()))
                        .add("andid", DeviceInfo.getAndroidId(AppContextHolder.getAppContext()))
                        .add("channel", PackageInfoUtil.getChannel(AppContextHolder.getAppContext()))
                        .add("mac", DeviceInfo.getMacAddress(AppContextHolder.getAppContext()));
                // encodedName and encodedValue return already-encoded text, so addEncoded keeps it
                // from being encoded twice. For example, a value held as "a%20b" stays "a%20b"
                // instead of becoming "a%2520b".
                for (int i=0; i<oldFormBody.size(); i++) {
                    String key = oldFormBody.encodedName(i);
                    String val = oldFormBody.encodedValue(i);
                    // Pairs with an empty name are dropped, and a null value becomes an empty
                    // value. A name already used by a device field, such as "os", is sent twice,
                    // with the device value first.
                    if (TextUtils.isEmpty(key)) {
                        continue;
                    }
                    if (val == null) {
                        val = "";
                    }
                    formBodyBuilder.addEncoded(key, val);
                }
                // Keeps the original HTTP method and swaps only the body.
                newBuilder.method(request.method(), formBodyBuilder.build());
            }
        }
        // When no form body was found, the builder is still a plain copy of the original request.
        return chain.proceed(newBuilder.build());
    }
}
