/*
 * Formats the current time; Locale.US keeps the digits ASCII whatever the device language.
 */
package com.lib.commonlib.utils.time;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtils {
    /** 用在文件名里的时间格式 */
    public static final String FILE_NAME_FORMAT = "yyyyMMddHHmmss";

    /** 当前时间按 pattern 格式化 */
    public static String format(String pattern) {
        // A new formatter is made for each call, as SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }
}
