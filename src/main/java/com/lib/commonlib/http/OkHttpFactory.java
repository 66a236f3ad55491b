/*
 * Defines a class whose one method, init, does nothing when called.
 */
package com.lib.commonlib.http;

public class OkHttpFactory {
    public void init() {
    }
}
