/*
 * Buffers one sender's audio frames in a queue capped at 100 and releases them to poll only when
 * enough are queued or a deadline has passed. When the queue is full, offer drops the frame
 * silently. put queues a frame, bumps dataCount and, while dataCount is below canReturnDataNum,
 * pushes mixDeadline 200 ms ahead. poll returns the head once either condition holds.
 */
package com.norletix.audio.mix;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class AudioCacheData {
    /**
     * 超时时间
     */
    private static int timeoutMs = 200;
    /**
     * 至少返回数据包数量
     */
    private static int minReturnCount = 10;
    /**
     * 添加数据的时间
     */
    private long lastPutTime;
    /**
     * 混音截止时间
     */
    private long mixDeadline = 0;
    /**
     * 可以返回数据的数量
     */
    private int canReturnDataNum = minReturnCount;
    /**
     * 数据包计数
     */
    private long dataCount = 1;
    private int tempCount = 0;
    /**
     * 数据队列
     */
    private BlockingQueue<short []> audioDataQueue;

    private AtomicBoolean canMixFlag;

    public AudioCacheData() {
        audioDataQueue = new LinkedBlockingQueue<>(100);
        canMixFlag = new AtomicBoolean(false);
    }

    public void put(short [] data){
        lastPutTime = System.currentTimeMillis();
        audioDataQueue.offer(data);
        dataCount++;
        // dataCount starts at 1, so with the threshold of 10 only the first eight puts (counts 2
        // to 9) refresh the deadline and later ones leave it alone.
        if (dataCount<canReturnDataNum){
            mixDeadline = System.currentTimeMillis() + timeoutMs ;
        }
    }

    public short [] poll(){
        // 1、数据包足够返回给混音。
        // 2、数据包过少（audioDataQueue.size() < canReturnDataNum），并且还没有过截止时间（mixDeadline）则返回null
        short [] result ;
        if((audioDataQueue.size()>= canReturnDataNum || System.currentTimeMillis()>= mixDeadline)){
            // Pulling the deadline to now keeps the time test passing on later calls, so the queue
            // drains one frame per poll without waiting again.
            mixDeadline = System.currentTimeMillis() ;
            result = audioDataQueue.poll();
            if (result==null){
                // An empty queue resets the count to 0, so the next puts refresh the deadline
                // again and a new burst is held back until 10 frames are queued or 200 ms pass.
                dataCount = 0;
            }
        }else {
            result = null;
        }
        return result;
    }

}
