/*
 * Keeps one AudioCacheData per context string in a ConcurrentHashMap and mixes what those caches
 * release. addData routes each ShortAudioData to its context's cache, creating the cache on the
 * first frame. getMixData polls every cache once, gathers the non-null frames and passes them with
 * audioParam.framesPerBuffer to Mix.mixAudio. removeData and removeAllData discard caches along
 * with any frames still queued in them.
 */
package com.norletix.audio.mix;

import com.lib.commonlib.utils.MLog;
import com.norletix.audio.model.AudioParam;
import com.norletix.audio.model.ShortAudioData;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MixHandler {
    /**
     * 用户对应的语音数据缓存
     */
    private Map<String, AudioCacheData> contextCaches;
    /**
     * 轮询得到的用户数据
     */
    ArrayList<short[]> polledData = new ArrayList<>();

    private AudioParam audioParam;




    public MixHandler(AudioParam audioParam) {
        contextCaches = new ConcurrentHashMap<>();
        this.audioParam = audioParam;
    }

    /**
     * 添加语音数据
     * @param data
     */
    public void addData(ShortAudioData data){
        try {
            // The first frame for a context is queued into a fresh cache before that cache is
            // registered under the context.
            if (contextCaches.get(data.getContext()) == null) {
                AudioCacheData cache = new AudioCacheData();
                cache.put(data.getData());
                contextCaches.put(data.getContext(), cache);
            } else {
                contextCaches.get(data.getContext()).put(data.getData());
            }
        }catch (Exception e){
            MLog.e("error "+e);
            e.printStackTrace();
        }
    }

    public short[] getMixData(){
        short [] mixData = null;
        polledData.clear();
        try {
            for (String key: contextCaches.keySet()){
                AudioCacheData data = contextCaches.get(key);
                // get can return null if removeData dropped the key while the loop was iterating,
                // so such entries are skipped.
                if (data!=null){
                    short [] thisData = data.poll();
                    if (thisData!=null){
                        polledData.add(thisData);
                    }
                }
            }
            // Returns null when no cache released a frame this round, for example when every cache
            // is still under its threshold and deadline, or when mixing throws.
            if (polledData.size()>0){
                mixData = Mix.mixAudio(polledData,audioParam.framesPerBuffer);
            }
        }catch (Exception e){
            e.printStackTrace();
            MLog.e("混音异常："+e);
        }
        return mixData;
    }

    /**
     * 删除用户数据
     * @param context
     */
    public void removeData(String context){
        MLog.i("移除混音用户数据："+context);
        contextCaches.remove(context);
    }
    public void removeAllData(){
        contextCaches.clear();
    }



}
