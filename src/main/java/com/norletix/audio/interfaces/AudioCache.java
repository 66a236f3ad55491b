/*
 * Cache that takes items of one type and returns a result of another.
 */
package com.norletix.audio.interfaces;

public interface AudioCache<T,V> {
    void add(T data);

    V get();
}
