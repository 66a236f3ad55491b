package com.quadatra.voice.lib.model;

/**
 * 一段录音的结果：本地文件、时长、上传后的 URL、识别出的文字
 */
public class VoiceFileInfo {

    private String filePath;
    private long duration;
    private String url;
    private String text;

    public String getFilePath() {
        return filePath;
    }

    public long getDuration() {
        return duration;
    }

    public String getUrl() {
        return url;
    }

    public String getText() {
        return text;
    }
}
