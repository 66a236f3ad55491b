package com.dalmero.comment.utils;

/**
 * com.dalmero.comment.util.RepeatTimer under this package's name.
 */
public class RepeatTimer extends com.dalmero.comment.util.RepeatTimer {
}
