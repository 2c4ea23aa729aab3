/*
 * Immutable holder of an event name for events whose observers take no data or exception.
 */
package com.tibco.spotfire.metrics.eventdispatcher;

import org.jetbrains.annotations.NotNull;

public class EmptyEvent {

    private final String mEvent;

    public EmptyEvent(@NotNull String event) {

        mEvent = event;
    }

    public String getEvent() {

        return mEvent;
    }
}
