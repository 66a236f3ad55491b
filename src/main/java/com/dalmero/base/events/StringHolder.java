/*
 * Mutable holder for a string value and a tag, both null until their setters run.
 */
package com.dalmero.base.events;

public class StringHolder {
    String value;
    private String tag;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
