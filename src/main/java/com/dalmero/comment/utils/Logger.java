package com.dalmero.comment.utils;

/**
 * The SDK's log, com.dalmero.comment.util.Logger under this package's name.
 */
public class Logger extends com.dalmero.comment.util.Logger {
}
