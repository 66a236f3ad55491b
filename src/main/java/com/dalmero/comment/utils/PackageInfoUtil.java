package com.dalmero.comment.utils;

/**
 * com.dalmero.comment.util.PackageInfoUtil under this package's name.
 */
public class PackageInfoUtil extends com.dalmero.comment.util.PackageInfoUtil {
    protected PackageInfoUtil() {
    }
}
