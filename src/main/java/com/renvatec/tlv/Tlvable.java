/*
 * Declares an empty marker interface with no methods or constants.
 */
package com.renvatec.tlv;

public abstract interface Tlvable {}
