/*
 * Creates DefaultApiRequest instances in two ways: newApiRequest binds the packet to the
 * connection that ConnectionManager reports as open, and newTempApiRequest binds it to a new
 * connection that TempConnectionFactory makes for an explicit url. Both pass the same log,
 * XmlHttpCall and EventDispatcher, and both cast the connection to MutableConnection, the type
 * DefaultApiRequest needs to store api data on it.
 */
package com.tibco.spotfire.metrics.api.apitrial;

import com.tibco.spotfire.metrics.api.NoOpenConnectionException;
import com.tibco.spotfire.metrics.api.XmlHttpCall;
import com.tibco.spotfire.metrics.eventdispatcher.EventDispatcher;
import com.tibco.spotfire.metrics.model.ConnectionManager;
import com.tibco.spotfire.metrics.model.MutableConnection;
import com.tibco.spotfire.metrics.model.TempConnectionFactory;
import com.tibco.spotfire.metrics.util.Log;

import org.jetbrains.annotations.NotNull;

/**
 * An implementation of ApiTrialRequestFactory.
 */
public class DefaultApiTrialRequestFactory implements ApiTrialRequestFactory {

    private Log mLog;
    private TempConnectionFactory mTempConnectionFactory;
    private XmlHttpCall mXmlHttpCall;
    private EventDispatcher mEventDispatcher;
    private ConnectionManager mConnectionManager;

    /**
     * Instantiates a new instance of the DefaultApiTrialRequestFactory class.
     *
     * @param log The log.
     * @param tempConnectionFactory The TempConnectionFactory.
     * @param xmlHttpCall The XmlHttpCall.
     * @param eventDispatcher The EventDispatcher.
     * @param connectionManager The ConnectionManager.
     */
    public DefaultApiTrialRequestFactory(Log log, TempConnectionFactory tempConnectionFactory, XmlHttpCall xmlHttpCall, EventDispatcher eventDispatcher, ConnectionManager connectionManager) {
        // log is validated first and without logging, since it is needed to report every later
        // null argument.
        if (log == null) {
            throw new IllegalArgumentException("log");
        }
        if (tempConnectionFactory == null) {
            final IllegalArgumentException ex = new IllegalArgumentException("tempConnectionFactory");
            log.error(DefaultApiTrialRequestFactory.class, ex, "DefaultApiTrialRequestFactory: An instance of tempConnectionFactory is null");
            throw ex;
        }
        if (xmlHttpCall == null) {
            final IllegalArgumentException ex = new IllegalArgumentException("xmlHttpCall");
            log.error(DefaultApiTrialRequestFactory.class, ex, "DefaultApiTrialRequestFactory: An instance of xmlHttpCall is null");
            throw ex;
        }
        if (eventDispatcher == null) {
            final IllegalArgumentException ex = new IllegalArgumentException("eventDispatcher");
            log.error(DefaultApiTrialRequestFactory.class, ex, "DefaultApiTrialRequestFactory: An instance of eventDispatcher is null");
            throw ex;
        }
        if (connectionManager == null) {
            final IllegalArgumentException ex = new IllegalArgumentException("connectionManager");
            log.error(DefaultApiTrialRequestFactory.class, ex, "DefaultApiTrialRequestFactory: An instance of connectionManager is null");
            throw ex;
        }
        mLog = log;
        mTempConnectionFactory = tempConnectionFactory;
        mXmlHttpCall = xmlHttpCall;
        mEventDispatcher = eventDispatcher;
        mConnectionManager = connectionManager;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> ApiRequest<T> newApiRequest(@NotNull Packet<T> packet) throws NoOpenConnectionException {
        // The cast requires the open connection to be a MutableConnection; any other type throws
        // ClassCastException here.
        final MutableConnection connection = (MutableConnection) mConnectionManager.getOpenConnection();
        // With no open connection a NoOpenConnectionException is thrown, so callers must handle
        // it. Without this check, the DefaultApiRequest constructor would reject the null
        // connection with an IllegalArgumentException.
        if (connection == null) {
            throw new NoOpenConnectionException();
        }
        return new DefaultApiRequest<T>(mLog, packet, connection, mXmlHttpCall, mEventDispatcher);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> ApiRequest<T> newTempApiRequest(@NotNull Packet<T> packet, @NotNull String url) {
        // No open connection is needed: each call gets its own connection for the url, and api
        // data written by DefaultApiRequest lands on that connection. The cast requires the
        // factory's result to be a MutableConnection.
        return new DefaultApiRequest<T>(mLog, packet, (MutableConnection) mTempConnectionFactory.newConnection(url), mXmlHttpCall, mEventDispatcher);
    }

}
