package com.dalmero.comment.utils;

/**
 * com.dalmero.comment.util.NetUtils under this package's name.
 */
public class NetUtils extends com.dalmero.comment.util.NetUtils {
    protected NetUtils() {
    }
}
