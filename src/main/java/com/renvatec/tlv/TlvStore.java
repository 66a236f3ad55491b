/*
 * Lookup contract mapping a module id and message code to a message class, and a class to its
 * keyed body field metadata and ordered header field metadata.
 */
package com.renvatec.tlv;

import android.util.SparseArray;

import com.renvatec.tlv.meta.TlvFieldMeta;
import com.renvatec.tlv.meta.TlvHeaderFieldMeta;

import java.util.SortedSet;

public abstract interface TlvStore
{
  public abstract Class getTypeMeta(int moduleId, int msgCode);
  
  public abstract SparseArray<TlvFieldMeta> getTlvFieldMeta(Class clazz);
  
  public abstract SortedSet<TlvHeaderFieldMeta> getTlvHeaderFieldMeta(Class clazz);
}
