/*
 * Immutable event name tagged with the data type its observers and posters exchange.
 */
package com.tibco.spotfire.metrics.eventdispatcher;

import org.jetbrains.annotations.NotNull;

public class TypedEvent<T> {

    private final String mEvent;

    public TypedEvent(@NotNull String event) {

        mEvent = event;
    }

    public String getEvent() {

        return mEvent;
    }
}
