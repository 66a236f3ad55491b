/*
 * Builds two shared OkHttp clients once, when the class first loads, and hands out Retrofit
 * service proxies on top of them. The main client has the disk cache, cache and body-logging
 * interceptors and a fixed User-Agent. The stat client adds device form fields through
 * StatHeaderInterceptor and has no disk cache. The static block reads the app context, so that
 * context must be set before this class is first used.
 */
package com.dalmero.comment.net;

import com.dalmero.comment.AppContextHolder;
import com.dalmero.comment.utils.NetUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class HttpHelper {
    private static final int TIMEOUT_CONNECTION = 30; // 连接超时
    private static final int TIMEOUT_READ = 30;       // 读取超时
    private static CacheInterceptor cacheInterceptor = new CacheInterceptor();
    private static HttpLoggingInterceptor logInterceptor;
    private static OkHttpClient okHttpClient;
    private static OkHttpClient statServiceOkHttpClient;

    static {
        // BODY level passes full headers and bodies of every call to HttpLogger.
        logInterceptor = new HttpLoggingInterceptor(new HttpLogger()).setLevel(HttpLoggingInterceptor.Level.BODY);
        // Application interceptors run in the order added, so the User-Agent is replaced after the
        // cache and logging interceptors have seen the request. cacheInterceptor is also a network
        // interceptor, where it runs only for requests that reach the network, not for cache hits.
        okHttpClient = new OkHttpClient.Builder()
                .cache(CacheFactory.createCache())
                .addNetworkInterceptor(cacheInterceptor)
                .addInterceptor(cacheInterceptor)
                .addInterceptor(logInterceptor)
                .connectTimeout(TIMEOUT_CONNECTION, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_CONNECTION, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_READ, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .addInterceptor(new UserAgentInterceptor(NetUtils.getUserAgent(AppContextHolder.getAppContext())))
                .build();

        // StatHeaderInterceptor is added first, so the network-level logger sees the form body
        // already extended with device fields.
        statServiceOkHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new StatHeaderInterceptor())
                .addInterceptor(cacheInterceptor)
                .addNetworkInterceptor(logInterceptor)
                .connectTimeout(TIMEOUT_CONNECTION, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_CONNECTION, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_READ, TimeUnit.SECONDS)
                .addInterceptor(new UserAgentInterceptor(NetUtils.getUserAgent(AppContextHolder.getAppContext())))
                .build();
    }

    /**
     * Each call builds a new Retrofit but reuses okHttpClient, so all services share one
     * connection pool and cache. Retrofit rejects a baseUrl whose path does not end in "/".
     */
    public static <T> T createApi(Class<T> apiClazz, String baseUrl) {
        Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create()).build();
        return retrofit.create(apiClazz);
    }

    /**
     * No converter factory is added, so services built here can only use Retrofit's built-in body
     * types such as ResponseBody.
     */
    public static <T> T createStatServiceApi(Class<T> apiClazz, String baseUrl) {
        Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl)
                .client(statServiceOkHttpClient)
                .build();
        return retrofit.create(apiClazz);
    }
}
