/*
 * Shared event keys for connection activity, each built from a unique string name prefixed with
 * the class name. The two sync events are ThrowableEvents, the open and closed events are typed to
 * Connection, and NEED_AUTHENTICATION is an EmptyEvent.
 */
package com.tibco.spotfire.metrics.service;

import com.tibco.spotfire.metrics.eventdispatcher.EmptyEvent;
import com.tibco.spotfire.metrics.eventdispatcher.ThrowableEvent;
import com.tibco.spotfire.metrics.eventdispatcher.TypedEvent;
import com.tibco.spotfire.metrics.model.Connection;

public class ConnectionServiceEvents {
    /**
     * SYNC_STARTED and SYNC_FINISHED share the ThrowableEvent type and differ only by name.
     */
    public static final ThrowableEvent SYNC_STARTED = new ThrowableEvent("ConnectionServiceEvents_SYNC_STARTED");
    public static final ThrowableEvent SYNC_FINISHED = new ThrowableEvent("ConnectionServiceEvents_SYNC_FINISHED");
    public static final TypedEvent<Connection> CONNECTION_CLOSED = new TypedEvent<>("ConnectionServiceEvents_CONNECTION_CLOSED");
    public static final TypedEvent<Connection> CONNECTION_OPENED = new TypedEvent<>("ConnectionServiceEvents_CONNECTION_OPENED");
    public static final EmptyEvent NEED_AUTHENTICATION = new EmptyEvent("ConnectionServiceEvents_NEED_AUTHENTICATION");
}
