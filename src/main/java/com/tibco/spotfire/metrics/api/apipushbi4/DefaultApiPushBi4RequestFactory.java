/*
 * Builds DefaultApiRequest objects, each of which gets the shared log and JsonHttpCall plus a
 * connection that depends on the method called. newApiRequest takes the connection manager's open
 * connection when the request is created. newTempApiRequest makes a new connection from a base URL
 * through TempConnectionFactory, so server checks can run before any connection is open.
 */
package com.tibco.spotfire.metrics.api.apipushbi4;

import com.tibco.spotfire.metrics.api.JsonHttpCall;
import com.tibco.spotfire.metrics.api.NoOpenConnectionException;
import com.tibco.spotfire.metrics.model.Connection;
import com.tibco.spotfire.metrics.model.ConnectionManager;
import com.tibco.spotfire.metrics.model.TempConnectionFactory;
import com.tibco.spotfire.metrics.util.Log;

import org.jetbrains.annotations.NotNull;

public class DefaultApiPushBi4RequestFactory implements ApiPushBi4RequestFactory {

    private final Log mLog;
    private final JsonHttpCall mJsonHttpCall;
    private final TempConnectionFactory mTempConnectionFactory;
    private final ConnectionManager mConnectionManager;

    public DefaultApiPushBi4RequestFactory(Log log, JsonHttpCall jsonHttpCall, TempConnectionFactory tempConnectionFactory, ConnectionManager connectionManager) {
        // The log is validated first, and without logging, since the other argument checks report
        // through it.
        if (log == null) {
            throw new IllegalArgumentException("log");
        }

        if (jsonHttpCall == null) {
            IllegalArgumentException ex = new IllegalArgumentException("jsonHttpCall");
            log.error(DefaultApiPushBi4RequestFactory.class, ex, "DefaultApiPushBi4RequestFactory: An instance of jsonHttpCall is null");
            throw ex;
        }

        if (tempConnectionFactory == null) {
            IllegalArgumentException ex = new IllegalArgumentException("tempConnectionFactory");
            log.error(DefaultApiPushBi4RequestFactory.class, ex, "DefaultApiPushBi4RequestFactory: An instance of tempConnectionFactory is null");
            throw ex;
        }

        if (connectionManager == null) {
            IllegalArgumentException ex = new IllegalArgumentException("connectionManager");
            log.error(DefaultApiPushBi4RequestFactory.class, ex, "DefaultApiPushBi4RequestFactory: An instance of connectionManager is null");
            throw ex;
        }

        mLog = log;
        mJsonHttpCall = jsonHttpCall;
        mTempConnectionFactory = tempConnectionFactory;
        mConnectionManager = connectionManager;
    }

    @Override
    @NotNull
    public <T> ApiRequest<T> newApiRequest(@NotNull Packet<T> packet) throws NoOpenConnectionException {

        // The connection is captured now, not when apiCall runs. A request created before the open
        // connection changes still goes to the old one.
        Connection connection = mConnectionManager.getOpenConnection();
        if (connection == null) {
            // Failing here, rather than returning a request with no connection, keeps
            // DefaultApiRequest's non-null connection rule from throwing IllegalArgumentException
            // later.
            throw new NoOpenConnectionException();
        }
        return new DefaultApiRequest<>(mLog, packet, connection, mJsonHttpCall);
    }

    @Override
    @NotNull
    public <T> ApiRequest<T> newTempApiRequest(@NotNull Packet<T> packet, @NotNull String serverBaseUrl) {

        // Each call creates a separate connection for serverBaseUrl and leaves the connection
        // manager untouched.
        return new DefaultApiRequest<>(mLog, packet, mTempConnectionFactory.newConnection(serverBaseUrl), mJsonHttpCall);
    }
}
