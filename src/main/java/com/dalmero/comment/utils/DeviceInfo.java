package com.dalmero.comment.utils;

/**
 * com.dalmero.comment.util.DeviceInfo under this package's name.
 */
public class DeviceInfo extends com.dalmero.comment.util.DeviceInfo {
    protected DeviceInfo() {
    }
}
