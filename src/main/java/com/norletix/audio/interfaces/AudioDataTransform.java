package com.norletix.audio.interfaces;

/**
 * @param <Src>
 * @param <Dst>
 *           音频转化
 */

public interface AudioDataTransform<Src, Dst> {

    int transform(Src src, Dst dst);


}
