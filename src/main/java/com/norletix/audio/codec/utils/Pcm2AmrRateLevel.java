package com.norletix.audio.codec.utils;

public class Pcm2AmrRateLevel {

    public static int[] amrWbMode = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8};

    public static final float LEVEL_0 = 4.75f;// 13bytes / 100 ms
    public static final float LEVEL_1 = 5.15f;// 14bytes / 100 ms
    public static final float LEVEL_2 = 5.9f; // 16bytes / 100 ms
    public static final float LEVEL_3 = 6.7f; // 18bytes / 100 ms
    public static final float LEVEL_4 = 7.4f; // 20bytes / 100 ms
    public static final float LEVEL_5 = 7.95f;// 21bytes / 100 ms
    public static final float LEVEL_6 = 10.2f;// 27bytes / 100 ms
    public static final float LEVEL_7 = 12.2f;// 32bytes / 100 ms

    private static int[] amrNbFrameLengths = {12, 13, 15, 17, 19, 20, 26, 31, 5, 6, 5, 5, 0, 0, 0, 0};

    private static int[] amrWbFrameLengths = {17, 23, 32, 36, 40, 46, 50, 58, 60, 5, 0, 0, 0, 0, 0, 0};

    /**
     * @param : compress rate   return
     * @return :
     * @description : get PerFrameTime by AudioRecord sample rate
     */

    public static long getPerFrameTime(int sampleRateInHz) {

        long timeLong;
        switch (sampleRateInHz) {
            case 8000:
                timeLong = 20;
                break;
            case 16000:
                timeLong = 10;
                break;
            default:
                timeLong = 20;
                break;
        }
        return timeLong;
    }

    /**
     * @param : DataBuffer  record audio stream
     * @return :
     * @description : get by rate compressed sound bytes
     */
    public static byte[] getEncodeAudio(byte[] dataBuffer, int offset) {

        int len = amrNbFrameLengths[(dataBuffer[offset] >> 3) & 0xF] + 1;
        byte[] encodeBuffer = null;
        if (len > 0) {
            encodeBuffer = new byte[len];
            System.arraycopy(dataBuffer, offset, encodeBuffer, 0, encodeBuffer.length);
        }

        return encodeBuffer;
    }

    /**
     * @param : DataBuffer  record audio stream
     * @return :
     * @description : get by rate compressed sound size
     */
    public static int getEncodeAudioLen(byte[] dataBuffer, int offset) {

        int len = amrNbFrameLengths[(dataBuffer[offset] >> 3) & 0xF] + 1;
        return len;
    }

    /**
     * @param : DataBuffer  record audio stream
     * @return :
     * @description : get by rate compressed sound size
     */
    public static int getEncodeAudioAmrwbLen(byte[] dataBuffer, int offset) {
        int len = amrWbFrameLengths[(dataBuffer[offset] >> 3) & 0xF] + 1;
        return len;
    }

    /**
     * @param : rate : level index 0 - 7
     * @return : bytes per 100 ms, -1 for an unknown level
     * @description : get compressed bytes per 100 ms by rate level
     */

    public static int getBytesPer100Ms(int rate) {

        int byteRate = -1;

        if (rate == 7) {
            byteRate = 32;
        } else if (rate == 6) {
            byteRate = 27;
        } else if (rate == 5) {
            byteRate = 21;
        } else if (rate == 4) {
            byteRate = 20;
        } else if (rate == 3) {
            byteRate = 18;
        } else if (rate == 2) {
            byteRate = 16;
        } else if (rate == 1) {
            byteRate = 14;
        } else if (rate == 0) {
            byteRate = 13;
        }

        return byteRate;
    }


}
