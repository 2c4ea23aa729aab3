/*
 * Immutable holder of an event name whose observers receive only a possibly null exception.
 */
package com.tibco.spotfire.metrics.eventdispatcher;

import org.jetbrains.annotations.NotNull;

public class ThrowableEvent {

    private final String mEvent;

    public ThrowableEvent(@NotNull String event) {

        mEvent = event;
    }

    public String getEvent() {

        return mEvent;
    }
}
