package com.dalmero.comment.net;

import com.dalmero.comment.AppContextHolder;
import com.dalmero.comment.utils.NetUtils;

import java.util.concurrent.TimeUnit;

import retrofitc.m;

import sthttp.x;

public class HttpHelper {
    private static final int TIMEOUT_CONNECTION = 30; // 连接超时
    private static final int TIMEOUT_READ = 30;       // 读取超时
    private static CacheInterceptor cacheInterceptor = new CacheInterceptor();
    private static HttpLoggingInterceptor logInterceptor;
    private static x okHttpClient;
    private static x statServiceOkHttpClient;

    static {
        logInterceptor = new HttpLoggingInterceptor(new HttpLogger()).a(HttpLoggingInterceptor.Level.BODY);
        okHttpClient = new x.a()
                .a(CacheFactory.createCache())
                .b(cacheInterceptor)
                .a(cacheInterceptor)
                .a(logInterceptor)
                .a(TIMEOUT_CONNECTION, TimeUnit.SECONDS)
                .c(TIMEOUT_CONNECTION, TimeUnit.SECONDS)
                .b(TIMEOUT_READ, TimeUnit.SECONDS)
                .a(true)
                .a(new UserAgentInterceptor(NetUtils.getUserAgent(AppContextHolder.getAppContext())))
                .a();

        statServiceOkHttpClient = new x.a()
                .a(new StatHeaderInterceptor())
                .a(cacheInterceptor)
                .b(logInterceptor)
                .a(TIMEOUT_CONNECTION, TimeUnit.SECONDS)
                .c(TIMEOUT_CONNECTION, TimeUnit.SECONDS)
                .b(TIMEOUT_READ, TimeUnit.SECONDS)
                .a(new UserAgentInterceptor(NetUtils.getUserAgent(AppContextHolder.getAppContext())))
                .a();
    }

    public static <T> T createApi(Class<T> apiClazz, String baseUrl) {
        m retrofit = new m.a().a(baseUrl)
                .a(okHttpClient)
                .a(retrofitc.a.a.a.a()).a();
        return retrofit.a(apiClazz);
    }

    public static <T> T createStatServiceApi(Class<T> apiClazz, String baseUrl) {
        m retrofit = new m.a().a(baseUrl)
                .a(statServiceOkHttpClient)
                .a();
        return retrofit.a(apiClazz);
    }
}
