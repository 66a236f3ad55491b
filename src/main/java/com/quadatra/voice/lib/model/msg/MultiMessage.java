/*
 * Message fixed to MSG_MESSAGE for text or voice links in both directions; because it extends
 * BaseSendMessage, even a received one carries appId, room and user but no result field.
 */
package com.quadatra.voice.lib.model.msg;

import com.quadatra.voice.lib.model.msg.base.BaseSendMessage;

/**
 * 文字/语音 URL 消息，发出的和收到的都用它；msgType 见 VoiceConstant.MSG_TYPE_*
 */
public class MultiMessage extends BaseSendMessage {

    /**
     * A primitive byte, so it reads 0 until set and holds only values from -128 to 127.
     */
    private byte msgType;
    private String textMsg;
    private String voiceUrl;
    private String ext2;

    public MultiMessage() {
        super(MessageId.MSG_MESSAGE);
    }

    public byte getMsgType() {
        return msgType;
    }

    public void setMsgType(byte msgType) {
        this.msgType = msgType;
    }

    public String getTextMsg() {
        return textMsg;
    }

    public void setTextMsg(String textMsg) {
        this.textMsg = textMsg;
    }

    public String getVoiceUrl() {
        return voiceUrl;
    }

    public void setVoiceUrl(String voiceUrl) {
        this.voiceUrl = voiceUrl;
    }

    public String getExt2() {
        return ext2;
    }

    public void setExt2(String ext2) {
        this.ext2 = ext2;
    }
}
