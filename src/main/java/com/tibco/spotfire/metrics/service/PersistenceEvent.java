package com.tibco.spotfire.metrics.service;

import com.tibco.spotfire.metrics.eventdispatcher.ThrowableEvent;

/**
 * The event name carries this class's prefix, making it a separate event from
 * KpiEvents.FAVORITES_UPDATED.
 */
public class PersistenceEvent {

    /**
     * Dispatched when the favorites of one or more Kpi have been updated. The data dispatched is the {@code Throwable} object raised, null
     * if the error was nonexistent.
     * @see com.tibco.spotfire.metrics.eventdispatcher.ThrowableEvent
     */
    public static final ThrowableEvent FAVORITES_UPDATED =
            new ThrowableEvent("PersistenceEvent_FAVORITES_UPDATED");

}
