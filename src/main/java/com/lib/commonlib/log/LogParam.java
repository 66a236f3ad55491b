/*
 * Plain holder for a log tag and a log file path, read and written through bean accessors; both
 * stay null until set.
 */
package com.lib.commonlib.log;

public class LogParam {

    private String logTag;
    private String logFilePath;

    public String getLogTag() {
        return logTag;
    }

    public void setLogTag(String logTag) {
        this.logTag = logTag;
    }

    public String getLogFilePath() {
        return logFilePath;
    }

    public void setLogFilePath(String logFilePath) {
        this.logFilePath = logFilePath;
    }
}
