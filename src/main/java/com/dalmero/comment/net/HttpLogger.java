package com.dalmero.comment.net;

import com.dalmero.comment.utils.Logger;

public class HttpLogger implements HttpLoggingInterceptor.a {

    @Override
    public void a(String message) {
        Logger.debug(message);
    }
}
