/*
 * Carries an event id and an optional open-or-closed action as a plain value object; the
 * single-argument constructor leaves action null.
 */
package com.dalmero.base.events;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ControlEvent {
    int eventId;
    Action action;

    /**
     * Marker annotation kept only in source, so the compiler discards it and it has no runtime
     * effect.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface EventId {
    }

    public enum Action {
        OPEN,
        CLOSED
    }

    public ControlEvent(int eventId) {
        this.eventId = eventId;
    }

    public ControlEvent(int eventId, Action action) {
        this.eventId = eventId;
        this.action = action;
    }

    public int getEventId() {
        return eventId;
    }

    public Action getAction() {
        return action;
    }
}
