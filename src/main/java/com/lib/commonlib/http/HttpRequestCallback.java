/*
 * Callback with one entry point for a typed HTTP result and another for a failure exception.
 */
package com.lib.commonlib.http;

public interface HttpRequestCallback<T> {

    void onResult(T result);

    void onError(Exception exception);
}
