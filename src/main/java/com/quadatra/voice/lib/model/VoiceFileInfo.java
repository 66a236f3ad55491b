/*
 * Mutable bean with no logic; url and text stay null and duration stays 0 until set, so a caller
 * can tell which results are already filled.
 */
package com.quadatra.voice.lib.model;

/**
 * 录音结果：本地文件、时长 (毫秒)、上传后的地址、识别出的文字
 */
public class VoiceFileInfo {

    private String filePath;

    private long duration;

    private String url;

    private String text;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
