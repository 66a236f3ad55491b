/*
 * Sums the samples at each index across all inputs in an int, then clamps to the short range;
 * shorter inputs add nothing past their end, and an empty list yields silence.
 */
package com.norletix.audio.mix;

import java.util.List;

/**
 * 混音：各用户同一时刻的数据相加，超出 short 范围的截断
 */
public class Mix {

    public static short[] mixAudio(List<short[]> audioData, int framesPerBuffer) {
        short[] mixData = new short[framesPerBuffer];
        for (int i = 0; i < framesPerBuffer; i++) {
            int sum = 0;
            for (short[] data : audioData) {
                if (i < data.length) {
                    sum += data[i];
                }
            }
            // Example: 30000 + 10000 = 40000 clamps to 32767.
            mixData[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sum));
        }
        return mixData;
    }
}
