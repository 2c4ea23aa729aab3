/*
 * Builds DefaultApiRequest objects bound to a connection. newApiRequest uses the connection
 * manager's current open connection and throws NoOpenConnectionException when there is none.
 * newTempApiRequest asks the temp factory for a connection to a given url, for calls made before
 * any connection is open. Both cast the connection to MutableConnection, because the request
 * stores api data on it. The log, json http call and dispatcher are shared by every request built
 * here.
 */
package com.tibco.spotfire.metrics.api.api1;

import com.tibco.spotfire.metrics.api.JsonHttpCall;
import com.tibco.spotfire.metrics.api.NoOpenConnectionException;
import com.tibco.spotfire.metrics.eventdispatcher.EventDispatcher;
import com.tibco.spotfire.metrics.model.ConnectionManager;
import com.tibco.spotfire.metrics.model.MutableConnection;
import com.tibco.spotfire.metrics.model.TempConnectionFactory;
import com.tibco.spotfire.metrics.util.Log;

import org.jetbrains.annotations.NotNull;

/**
 * Default implementation of {@link Api1RequestFactory}.
 */
public class DefaultApi1RequestFactory implements Api1RequestFactory {

    Log mLog;
    ConnectionManager mConnectionManager;
    TempConnectionFactory mTempConnectionFactory;

    JsonHttpCall mJsonHttpCall;

    EventDispatcher mEventDispatcher;

    public DefaultApi1RequestFactory(Log log,
                                     ConnectionManager connectionManager,
                                     TempConnectionFactory tempConnectionFactory,
                                     JsonHttpCall jsonHttpCall,
                                     EventDispatcher eventDispatcher) {
        // log is checked first without logging, because the later checks report through it.
        if (log == null) {
            throw new IllegalArgumentException("log");
        }

        if (connectionManager == null) {
            IllegalArgumentException e = new IllegalArgumentException("connectionManager");
            log.error(DefaultApi1RequestFactory.class, e, "DefaultApi1RequestFactory: An instance of connectionManager is null");
            throw e;
        }

        if (tempConnectionFactory == null) {
            IllegalArgumentException e = new IllegalArgumentException("tempConnectionFactory");
            log.error(DefaultApi1RequestFactory.class, e, "DefaultApi1RequestFactory: An instance of tempConnectionFactory is null");
            throw e;
        }

        if (jsonHttpCall == null) {
            IllegalArgumentException e = new IllegalArgumentException("jsonHttpCall");
            log.error(DefaultApi1RequestFactory.class, e, "DefaultApi1RequestFactory: An instance of jsonHttpCall is null");
            throw e;
        }

        if (eventDispatcher == null) {
            IllegalArgumentException e = new IllegalArgumentException("eventDispatcher");
            log.error(DefaultApi1RequestFactory.class, e, "DefaultApi1RequestFactory: An instance of eventDispatcher is null");
            throw e;
        }

        mLog = log;
        mConnectionManager = connectionManager;
        mTempConnectionFactory = tempConnectionFactory;
        mJsonHttpCall = jsonHttpCall;
        mEventDispatcher = eventDispatcher;
    }

    @Override
    @NotNull
    public <T> ApiRequest<T> newApiRequest(@NotNull Packet<T> packet) throws NoOpenConnectionException {

        // A null passes the cast and is turned into NoOpenConnectionException below. A connection
        // that is not a MutableConnection makes the cast throw ClassCastException.
        MutableConnection connection = (MutableConnection) mConnectionManager.getOpenConnection();
        if (connection == null) {
            throw new NoOpenConnectionException();
        }
        return new DefaultApiRequest<>(mLog, packet, connection, mJsonHttpCall, mEventDispatcher);
    }

    @Override
    @NotNull
    public <T> ApiRequest<T> newTempApiRequest(@NotNull Packet<T> packet, @NotNull String url) {

        // Each call asks the factory for a connection to url. Any Api1Data the request attaches or
        // renews is stored on that connection.
        return new DefaultApiRequest<>(mLog, packet, (MutableConnection) mTempConnectionFactory.newConnection(url),
                mJsonHttpCall, mEventDispatcher);
    }
}
