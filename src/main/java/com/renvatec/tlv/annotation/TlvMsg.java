/*
 * Runtime-retained and allowed only on types, so each signal class's moduleId and msgCode pair can
 * be read reflectively.
 */
package com.renvatec.tlv.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 信令类的消息号：包头里的 moduleId 和 msgCode
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface TlvMsg {
    int moduleId();

    int msgCode();
}
