/*
 * A FIFO cache of audio byte packets that holds back output when data arrives too slowly. Each put
 * queues a packet and moves a deadline 600 ms ahead. poll returns the head packet only while at
 * least six packets are queued or that deadline has not passed, and it trims the queue once it
 * grows past 200. get applies the same trimming but skips the deadline check.
 */
package com.norletix.audio.model;

import com.lib.commonlib.utils.MLog;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class ByteAudioCacheData {


    /**超时时间*/
    private static int TIME_OUT = 600;
    private static int CAN_RETURN_DATA_NUM = 6;

    private volatile long addDataTime;
    private String dataId;

    private int mCount;

    private volatile long mTimeout = 0;

    private volatile int canReturnDataNum = CAN_RETURN_DATA_NUM;
    private volatile long dataCount = 1;
    private int mCountTmp = 0;


    private BlockingQueue<byte []> audioDataQueue;
    private AtomicBoolean canMixFlag;

    public ByteAudioCacheData() {
        audioDataQueue = new LinkedBlockingQueue<>();
        canMixFlag = new AtomicBoolean(false);
    }

    public void put(byte [] data){
        addDataTime = System.currentTimeMillis();
        audioDataQueue.offer(data);
        dataCount++;
        // Because of this, after the last packet arrives, poll keeps draining for up to 600 ms
        // even when fewer than six packets remain.
        mTimeout = System.currentTimeMillis() + TIME_OUT ;
    }

    public byte [] poll(){
        byte [] result ;
        // 数据包过少且已超时则返回null
        if((audioDataQueue.size()>= canReturnDataNum || System.currentTimeMillis()<=mTimeout)){
            if (audioDataQueue.size()> 200 ){
                MLog.d("缓存大小："+ audioDataQueue.size());
                // This drops the oldest packets until only canReturnDataNum remain. For example,
                // 250 queued means 244 are removed and 6 kept.
                for (int i=audioDataQueue.size()-canReturnDataNum;i>0;i--){
                    audioDataQueue.remove();
                }
            }
            result = audioDataQueue.poll();
            if (result==null){
                // An empty queue inside the window resets dataCount to 0.
                dataCount=0;
            }
        }else {
            result = null;

        }
        return result;
    }


    public byte[] get(){
        if (audioDataQueue.size()<4){
        }
        if (audioDataQueue.size()> 200 ){
            MLog.d("缓存大小："+ audioDataQueue.size());
            for (int i=audioDataQueue.size()-canReturnDataNum;i>0;i--){
                audioDataQueue.remove();
            }
        }
        return audioDataQueue.poll();
    }




    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    /**
     * Only the queue is emptied. The deadline and the counters keep their values.
     */
    public void clear() {
        audioDataQueue.clear();
    }
}
