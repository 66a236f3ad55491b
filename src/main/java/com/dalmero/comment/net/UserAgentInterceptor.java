package com.dalmero.comment.net;

import java.io.IOException;

import sthttp.ab;
import sthttp.u;
import sthttp.z;

public class UserAgentInterceptor implements u {

    private final String userAgent;

    public UserAgentInterceptor(String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public ab a(u.a chain) throws IOException {
        z originalRequest = chain.a();
        z requestWithUserAgent = originalRequest.e()
                .b("User-Agent")
                .b("User-Agent", userAgent)
                .a();
        return chain.a(requestWithUserAgent);
    }

}
