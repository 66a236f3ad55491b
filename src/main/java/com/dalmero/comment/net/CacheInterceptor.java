/*
 * An OkHttp interceptor that serves requests from the cache whenever the device reports no
 * network, then rewrites each response's Cache-Control header to suit the connectivity state.
 * Connectivity is read through NetUtils with the shared app context, once before and once after
 * the call proceeds.
 */
package com.dalmero.comment.net;

import com.dalmero.comment.AppContextHolder;
import com.dalmero.comment.utils.NetUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * NetCache Interceptor
 */
public class CacheInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        // FORCE_CACHE stops OkHttp from trying the network; without a stored response the call
        // yields a 504 instead.
        if (!NetUtils.isNetworkAvailable(AppContextHolder.getAppContext())) {
            request = request.newBuilder()
                    .cacheControl(okhttp3.CacheControl.FORCE_CACHE)
                    .build();
        }
        Response response = chain.proceed(request);
        // This is a fresh check, so the header may follow a different state than the request did.
        if (NetUtils.isNetworkAvailable(AppContextHolder.getAppContext())) {
            //有网络时 在这里配置
            int maxAge = 0; // read from cache for 0 minutes
            response = response.newBuilder()
                    .header("Cache-Control", "public, max-age=" + maxAge)
                    .removeHeader("Pragma")
                    .build();
        } else {
            //没有网络 在这里配置
            int maxStale = 60 * 60 * 24 * 28;       // tolerate 4-weeks stale
            response = response.newBuilder()
                    .header("Cache-Control", "public, only-if-cached, max-stale=" + maxStale)
                    .removeHeader("Pragma")
                    .build();
        }
        return response;
    }
}
