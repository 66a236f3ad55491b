/*
 * Declares a runtime-retained field annotation holding a required integer tag and an Unsigned
 * choice.
 */
package com.renvatec.tlv.annotation;

import com.renvatec.tlv.convertor.Unsigned;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface TlvSignalField {
    int tag();
    // Omitting this element yields Unsigned.NONE.
    Unsigned unsigned() default Unsigned.NONE;
}
