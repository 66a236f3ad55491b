/*
 * Shared integer codes for recorder status and for the kind of payload sent with audio data, plus
 * two sample rates and the header bytes that start AMR narrowband and wideband files.
 */
package com.norletix.audio.constants;

public class AudioConstants {

    public static final int STATUS_START = 0;

    public static final int STATUS_FINISH = 1;

    public static final int STATUS_START_ERROR = 2;

    public static final byte[] AMR_HEAD = "#!AMR\n".getBytes();

    public static final byte[] AMR_HEAD_WB = "#!AMR-WB\n".getBytes();

    /**
     * Payload codes 1 to 4 have the same values as those in AudioCallback.
     */
    public static final int TYPE_BYTE_ARRAY = 1;

    public static final int TYPE_SHORT_ARRAY = 2;

    public static final int TYPE_AUDIO_PATH = 3;

    public static final int TYPE_BYTE_AUDIO_DATA = 4;
    /**
     * byte buffer 传输
     */
    public static final int TYPE_BYTE_BUFFER_AUDIO_DATA = 5;

    /**
     * audio sample rate
     */

    public static final int SAMPLE_SIZE_16000 = 16000;

    public static final int SAMPLE_SIZE_8000 = 8000;


}
