/*
 * Error codes for creating an audio file and for opening or closing its stream.
 */
package com.norletix.audio.constants;

public class AudioErrorCode {

    public static final int ERROR_CREATE_AUDIO_FILE = 0;

    public static final int ERROR_CREATE_AUDIO_OUTSTREAM = 1;

    public static final int ERROR_CLOSE_OUTSTREAM = 2;

}
