/*
 * Forwards each line from OkHttp's logging interceptor to the app's debug log.
 */
package com.dalmero.comment.net;

import com.dalmero.comment.utils.Logger;

import okhttp3.logging.HttpLoggingInterceptor;

public class HttpLogger implements HttpLoggingInterceptor.Logger {

    @Override
    public void log(String message) {
        Logger.debug(message);
    }
}
