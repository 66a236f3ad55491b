/*
 * Collects library-wide constants: record modes, UDP server endpoints indexed by environment,
 * timing limits, message and microphone type bytes, status and error codes, and send result flags.
 */
package com.quadatra.voice.lib.contants;

/**
 * constant
 */

public class VoiceConstant {

    public static final int MAX_MESSAGE_TEXT_LEN = 1024;
    public static final int RECORD_MODE_DEFAULT = 1; // 默认的录音模式
    public static final int RECORD_MODE_UPLOAD = 2; // 录音上传平台
    public static final int RECORD_MODE_UPLOAD_DISCERN = 3; // 上传平台进行语音识别

    public static final String LogTag = "RealTimeVoice";
    public static final String LogPath = "Log";

    // 语音服务器（UDP），按 VoiceParam 的 env 取：ENV_TEST、ENV_PRODUCT_INLAND；设置了 ServerSetting 时以它为准
    public static final String[] VOICE_SERVER_HOST = {"voice-test.quadatra.com", "voice.quadatra.com"};
    /**
     * Ports line up with VOICE_SERVER_HOST by index, so one env index picks host and port from the
     * same slot.
     */
    public static final int[] VOICE_SERVER_PORT = {9601, 9600};
    /**
     * Both timing values are in seconds.
     */
    public static final int HEARTBEAT_INTERVAL_SECONDS = 10;
    public static final int SEND_TIMEOUT_SECONDS = 10; // 发出的消息等服务器回复的最长时间

    public static final byte MSG_TYPE_VOICE = 0x00; // 消息类型；接收到的语音消息
    public static final byte MSG_TYPE_TEXT = 0x01; // 消息类型；接收到的文本消息
    public static final byte MSG_TYPE_AUDIO_RECORD = 0x02; // 消息类型；录音消息
    public static final byte MSG_TYPE_TEXT_AND_AUDIO_RECORD = 0x03; // 消息类型；文本和录音消息

    public static final byte MIC_TYPE_DOWN = 0x00; // 按住说话的
    public static final byte MIC_TYPE_UP = 0x01;


    /**
     * QuadaTraLib dispatches this whenever a call arrives before init or after release. These
     * codes are numbered apart from the Status enum, where 1 means config complete.
     */
    public static final int STATUS_HAVE_NOT_INIT = 1; // 是否初始化了
    public static final int STATUS_INIT_FINISH = 2; // 初始化完成
    public static final int STATUS_INITED = 0; // 初始化完成
    public static final int STATUS_CONNECTED_SUCCESS = 3; // 是否连接成功
    public static final int STATUS_CONNECTED_FAIL = 4; // 是否连接失败
    public static final int STATUS_FORMAT_MIS_MATCH = 5; // 播放格式不支持
    public static final int STATUS_HAVE_NOT_RECORD_AUDIO_PERMISSION = 6; // 没有录音权限


    /**
     * 通用的错误码
     */
    public static final int ERROR_PLAY_ERROR = 0;
    /**
     * Error codes reuse the values 0 and 1, so they must be read as errors, not as status codes.
     */
    public static final int ERROR_RECORD_ERROR = 1;

    /**
     * 通用的返回值
     */
    public static final boolean SEND_SUCCESS = true;
    public static final boolean SEND_FAIL = false;
}
