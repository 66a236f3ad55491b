/*
 * Keeps TLV signal classes and their field metadata. addTypeMetaCache reads a class's @TlvMsg and
 * files the class under one 64-bit key made from moduleId and msgCode, which getTypeMeta later
 * looks up. Metadata for @TlvSignalField body fields and @TlvHeaderField header fields is built by
 * reflection on first request and cached per class in concurrent maps. Registering a class fills
 * the body cache at once; header metadata waits until it is first asked for.
 */
package com.renvatec.tlv;

import android.util.SparseArray;

import com.renvatec.tlv.annotation.TlvHeaderField;
import com.renvatec.tlv.annotation.TlvMsg;
import com.renvatec.tlv.annotation.TlvSignalField;
import com.renvatec.tlv.meta.TlvFieldMeta;
import com.renvatec.tlv.meta.TlvHeaderFieldMeta;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 按注解收集的信令类型（moduleId, msgCode → 类）和各类的字段元数据
 */
public class DefaultTlvStore implements TlvStore {
    /**
     * Key from key(moduleId, msgCode) to the registered signal class.
     */
    private final Map<Long, Class> types = new ConcurrentHashMap<>();
    /**
     * Body field metadata for each class, indexed by tag.
     */
    private final Map<Class, SparseArray<TlvFieldMeta>> fieldMetas = new ConcurrentHashMap<>();
    private final Map<Class, SortedSet<TlvHeaderFieldMeta>> headerFieldMetas = new ConcurrentHashMap<>();

    /** 登记一个 @TlvMsg 信令类；同一消息号后登记的类用于解码 */
    public void addTypeMetaCache(Class clazz) throws Exception {
        TlvMsg msg = (TlvMsg) clazz.getAnnotation(TlvMsg.class);
        if (msg == null) {
            throw new IllegalArgumentException(clazz.getName() + " has no @TlvMsg");
        }
        types.put(key(msg.moduleId(), msg.msgCode()), clazz);
        // Builds the body metadata right away; the returned array is dropped because only the
        // cache entry matters.
        getTlvFieldMeta(clazz);
    }

    @Override
    public Class getTypeMeta(int moduleId, int msgCode) {
        return types.get(key(moduleId, msgCode));
    }

    @Override
    public SparseArray<TlvFieldMeta> getTlvFieldMeta(Class clazz) {
        // computeIfAbsent makes each scan run once per class, and every caller then gets the same
        // SparseArray instance.
        return fieldMetas.computeIfAbsent(clazz, c -> {
            SparseArray<TlvFieldMeta> metas = new SparseArray<>();
            // Walks from the class up through its superclasses, so inherited tagged fields count;
            // subclasses are scanned first, so a superclass field with the same tag overwrites the
            // subclass entry.
            for (Class k = c; k != null; k = k.getSuperclass()) {
                for (Field field : k.getDeclaredFields()) {
                    TlvSignalField tlv = field.getAnnotation(TlvSignalField.class);
                    if (tlv != null) {
                        // Lets the codec read and write private fields such as result and msg.
                        field.setAccessible(true);
                        metas.put(tlv.tag(), new TlvFieldMeta(field, tlv.tag(), tlv.unsigned()));
                    }
                }
            }
            return metas;
        });
    }

    @Override
    public SortedSet<TlvHeaderFieldMeta> getTlvHeaderFieldMeta(Class clazz) {
        return headerFieldMetas.computeIfAbsent(clazz, c -> {
            // A TreeSet keeps the entries in TlvHeaderFieldMeta's natural order and drops any two
            // that compare equal.
            SortedSet<TlvHeaderFieldMeta> metas = new TreeSet<>();
            // Only fields declared on this class itself are scanned here, not those of its
            // superclasses.
            for (Field field : c.getDeclaredFields()) {
                TlvHeaderField tlv = field.getAnnotation(TlvHeaderField.class);
                if (tlv != null) {
                    field.setAccessible(true);
                    metas.add(new TlvHeaderFieldMeta(field, tlv.index(), tlv.unsigned()));
                }
            }
            return metas;
        });
    }

    private static long key(int moduleId, int msgCode) {
        // The module id fills the high 32 bits and msgCode is masked as unsigned, so a negative
        // code cannot set the module bits; for example, module 0 with code 4 gives 4, and module 1
        // with code -1 gives 0x1FFFFFFFF.
        return ((long) moduleId << 32) | (msgCode & 0xFFFFFFFFL);
    }
}
