/*
 * Records one timed measurement keyed by key and eventId, with start and end timestamps in
 * whatever unit the caller supplies and -1 marking an unset one. Equality and hashing ignore the
 * timestamps and duration. getDuration derives the elapsed time from the timestamps and caches it.
 */
package com.nordaza.statservice;

/**
 * 计时事件
 */
public final class TimedEvent {
     long startTime = -1;
     long endTime = -1;
     String eventId = null;
     String key = null;
     /**
      * Holds the last computed end minus start; only a positive value is reused.
      */
     long cachedDuration = 0L;

    private long getStartTime() {
        return startTime;
    }

    private void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    private long getEndTime() {
        return endTime;
    }

    private void setEndTime(long endTime) {
        this.endTime = endTime;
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
        int i = key == null ? 0 : key.hashCode();
        result = i + 31;
        result = 31 * result + (eventId == null ? 0 : eventId.hashCode());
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
        TimedEvent other = (TimedEvent) obj;
        if (key == null) {
            if (other.key != null) {
                return false;
            }
        } else if (!key.equals(other.key)) {
            return false;
        }
        if (eventId == null) {
            if (other.eventId != null) {
                return false;
            }
        } else if (!eventId.equals(other.eventId)) {
            return false;
        }
        return true;
    }

    public final long getDuration() {
        // Once positive, the cached value is returned even if startTime or endTime change later:
        // start 100 and end 250 cache 150 for good.
        if (cachedDuration > 0L)
            return cachedDuration;

        // A zero or negative difference is stored but not reused, so it is recomputed next call;
        // with both timestamps unset, -1 - -1 gives 0.
        cachedDuration = endTime - startTime;
        return cachedDuration < 0L ? 0L : cachedDuration;
    }

    private void setDuration(long duration) {
        this.cachedDuration = duration;
    }
}
