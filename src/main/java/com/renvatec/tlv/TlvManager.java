/*
 * Process-wide singleton that turns TlvSignal objects into bytes and back through TlvCodecUtil,
 * sharing one DefaultTlvStore created with it. Message type classes are registered once through
 * addTypeMetaCache, and buildHeader stamps each new header with the next value of a shared rolling
 * message id. Codec failures in encodeData and decode are printed and reported as a null result
 * instead of being thrown.
 */
package com.renvatec.tlv;

import com.lib.commonlib.utils.DataJsonTranslation;
import com.lib.commonlib.utils.MLog;
import com.lib.commonlib.utils.bytes.ByteTools;
import com.renvatec.tlv.header.TlvAccessHeader;
import com.renvatec.tlv.signal.TlvSignal;
import com.renvatec.tlv.util.TlvCodecUtil;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class TlvManager {

    /**
     * Volatile so that the double-checked read in getInstance sees a fully built manager.
     */
    private static volatile TlvManager instance = null;

    private AtomicLong messageId = new AtomicLong(0);

    private DefaultTlvStore defaultTlvStore;

    /**
     * Set by the first addTypeMetaCache call, so any later list is ignored.
     */
    private boolean addTypeFlag = false;
    /**
     * If building the store throws, defaultTlvStore stays null.
     */
    private TlvManager() {
        try {
            defaultTlvStore = new DefaultTlvStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static TlvManager getInstance() {
        if(instance == null){
            synchronized (TlvManager.class){
                if (instance == null){
                    instance = new TlvManager();
                }
            }
        }
        return instance;
    }

    /**
     * Each class is registered in its own try, so one failing class does not stop the rest of the
     * list.
     */
    public void addTypeMetaCache(List<Class> typeClassList){
        if (!addTypeFlag) {
            addTypeFlag = true;
            for (Class typeClass : typeClassList) {
                try {
                    defaultTlvStore.addTypeMetaCache(typeClass);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public TlvAccessHeader buildHeader(int msgCode){
        long id;
        // The lock makes taking an id and resetting the counter one step; the caller that gets
        // 2147483647 still uses it, and the next call gets 0.
        synchronized (this) {
            id = messageId.getAndIncrement();
            if (id == Integer.MAX_VALUE) {
                messageId.set(0);
            }
        }
        return TlvCodecUtil.buildHeader(id, 0, msgCode);
    }

    /**
     * Returns null when encoding throws.
     */
    public byte[] encodeData(TlvSignal tlvSignal) {
        byte[] protocolData = null;
        try {
            protocolData = TlvCodecUtil.encodeSignal(tlvSignal, defaultTlvStore);
        } catch (Exception e) {
            e.printStackTrace();
        };
        return protocolData;
    }

    /**
     * Null input, or input shorter than HEADER_LENGTH, yields null.
     */
    public TlvSignal decode(byte[] data) {
        TlvSignal signal = null;
        if (data != null && data.length >= TlvCodecUtil.HEADER_LENGTH) {
            int offset = 0, size;
            //解析头
            byte[] headBuf = new byte[TlvCodecUtil.HEADER_LENGTH];
            System.arraycopy(data, offset, headBuf, 0, headBuf.length);
            offset += headBuf.length;
            TlvAccessHeader header = null;
            try {
                header = TlvCodecUtil.decodeHeader(TlvAccessHeader.class, headBuf, defaultTlvStore);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return signal;
            } catch (InstantiationException e) {
                e.printStackTrace();
                return signal;
            }

            // The header's length counts header plus body: a length of HEADER_LENGTH + 12 gives a
            // 12-byte body, and any bytes after it in data are ignored.
            size = header.getLength() - TlvCodecUtil.HEADER_LENGTH;
            // A truncated packet is logged in full and dropped.
            if ((data.length - headBuf.length) < size) {
                MLog.e("error data head : " + DataJsonTranslation.objectToJson(header));
                MLog.e("error data : " + ByteTools.bytesToHexString(data));
                return signal;
            } else if (size >= 0) {
                byte[] bodyBuf = new byte[size];
                System.arraycopy(data, offset, bodyBuf, 0, bodyBuf.length);
                offset += bodyBuf.length;
                try {
                    signal = TlvCodecUtil.decodeTlvSignal(header, bodyBuf, defaultTlvStore);
                    signal.setHeader(header);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return signal;
    }

}
