package com.tibco.spotfire.metrics.service;

import com.tibco.spotfire.metrics.eventdispatcher.ThrowableEvent;

/**
 * The event name carries this class's prefix, so it differs from
 * PersistenceEvent.FAVORITES_UPDATED.
 */
public class KpiEvents {

    /**
     * Dispatched when the favorites of one or more Kpi have been updated. The data dispatched is the {@code Throwable} object raised, null
     * if the error was nonexistent.
     * @see com.tibco.spotfire.metrics.eventdispatcher.ThrowableEvent
     */
    public static final ThrowableEvent FAVORITES_UPDATED = new ThrowableEvent("KpiEvents_FAVORITES_UPDATED");
}
