/*
 * Event object carrying an EventType, whose only value is CHANGELANG.
 */
package com.cyrovel.video.utils;

public class ClassEvent {
    public enum EventType {
        CHANGELANG
    }

    private final EventType type;

    public ClassEvent(EventType type) {
        this.type = type;
    }

    public EventType getType() {
        return type;
    }
}
