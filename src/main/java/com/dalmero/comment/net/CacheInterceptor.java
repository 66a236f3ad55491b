package com.dalmero.comment.net;

import com.dalmero.comment.AppContextHolder;
import com.dalmero.comment.utils.NetUtils;

import java.io.IOException;

import sthttp.ab;
import sthttp.u;
import sthttp.z;

/**
 * NetCache Interceptor
 */
public class CacheInterceptor implements u {

    @Override
    public ab a(u.a chain) throws IOException {
        z request = chain.a();
        if (!NetUtils.isNetworkAvailable(AppContextHolder.getAppContext())) {
            request = request.e()
                    .a(sthttp.d.b)
                    .a();
        }
        ab response = chain.a(request);
        if (NetUtils.isNetworkAvailable(AppContextHolder.getAppContext())) {
            //有网络时 在这里配置
            int maxAge = 0; // read from cache for 0 minutes
            response.i()
                    .a("CacheManager-Control", "public, max-age=" + maxAge)
                    .b("Pragma")
                    .a();
        } else {
            //没有网络 在这里配置
            int maxStale = 60 * 60 * 24 * 28;       // tolerate 4-weeks stale
            response.i()
                    .a("CacheManager-Control", "public, only-if-cached, max-stale=" + maxStale)
                    .b("Pragma")
                    .a();
        }
        return response;
    }
}
