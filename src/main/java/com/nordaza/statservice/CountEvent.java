/*
 * Holds a counted statistic identified by an event id and a key, with an int value carried
 * alongside. Equality and hashing use only eventId and key, so two instances that differ only in
 * value are equal and collide as map or set keys.
 */
package com.nordaza.statservice;

/**
 * 一般的统计事件
 */
public final class CountEvent {
    public String eventId = null;
    public String key = null;
    public int value = 0;

    public CountEvent() {
    }

    private String getEventId() {
        return eventId;
    }

    private void setEventId(String eventId) {
        this.eventId = eventId;
    }

    private String getKey() {
        return key;
    }

    private void setKey(String key) {
        this.key = key;
    }

    @Override
    public final int hashCode() {
        int result = 1;
        int i = eventId == null ? 0 : eventId.hashCode();
        // This is the same as 31 * 1 + the eventId hash; with both fields null the result is 31 *
        // 31 = 961.
        result = i + 31;
        result = 31 * result + (key == null ? 0 : key.hashCode());
        return result;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        // value is not compared, which matches hashCode.
        CountEvent other = (CountEvent) obj;
        if (eventId == null) {
            if (other.eventId != null) {
                return false;
            }
        } else if (!eventId.equals(other.eventId)) {
            return false;
        }
        if (key == null) {
            if (other.key != null) {
                return false;
            }
        } else if (!key.equals(other.key)) {
            return false;
        }
        return true;
    }
}
