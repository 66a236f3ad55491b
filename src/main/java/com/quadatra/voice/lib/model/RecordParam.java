/*
 * Parameters for one recording: file path, mode, file id and a free extra string. A caller gets a
 * Builder from create(), chains its setters and calls builder(), which copies the four Builder
 * fields into a new RecordParam. The setters on RecordParam stay public, so a param can still be
 * changed after it is built.
 */
package com.quadatra.voice.lib.model;

import com.quadatra.voice.lib.contants.VoiceConstant;

public class RecordParam {

    private String filePath;

    /**
     * Uses the same default as Builder.mode, so a param built without setMode keeps
     * RECORD_MODE_DEFAULT.
     */
    private int mode = VoiceConstant.RECORD_MODE_DEFAULT;
    private String fileId;

    private String ext1;

    /**
     * Private, so outside code can only get an instance through Builder.
     */
    private RecordParam() {

    }

    private RecordParam(Builder builder) {
        this.filePath = builder.filePath;
        this.mode = builder.mode;
        this.fileId = builder.fileId;
        this.ext1 = builder.ext1;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getExt1() {
        return ext1;
    }

    public void setExt1(String ext1) {
        this.ext1 = ext1;
    }


    /**
     * Holds values until builder() is called; each setter returns this so calls can be chained.
     */
    public static class Builder {
        private String filePath;

        private int mode = VoiceConstant.RECORD_MODE_DEFAULT;
        private String fileId;

        private String ext1;

        public Builder() {
        }

        public Builder setFilePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        public Builder setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public Builder setFileId(String fileId) {
            this.fileId = fileId;
            return this;
        }

        public Builder setExt1(String ext1) {
            this.ext1 = ext1;
            return this;
        }

        /**
         * Makes a new RecordParam on each call, so one Builder can turn out several separate
         * params.
         */
        public RecordParam builder() {
            return new RecordParam(this);
        }

    }

    public static Builder create() {
        return new Builder();
    }
}
