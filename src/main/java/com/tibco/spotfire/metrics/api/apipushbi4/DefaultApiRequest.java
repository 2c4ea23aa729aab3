/*
 * Sends one packet over one connection through JsonHttpCall and returns the parsed response. The
 * URL is built from the connection's base URL, "/api/", the packet path and an accessToken query
 * parameter. A MalformedURLException gives a null result after a warning.
 */
package com.tibco.spotfire.metrics.api.apipushbi4;

import com.tibco.spotfire.metrics.api.JsonHttpCall;
import com.tibco.spotfire.metrics.model.Connection;
import com.tibco.spotfire.metrics.util.Log;

import java.net.MalformedURLException;

public class DefaultApiRequest<T> implements ApiRequest<T> {

    final Log mLog;
    final Packet<T> mPacket;
    final Connection mConnection;
    final JsonHttpCall mJsonHttpCall;

    public DefaultApiRequest(Log log, Packet<T> packet, Connection connection, JsonHttpCall jsonHttpCall) {
        if (log == null) {
            throw new IllegalArgumentException("log");
        }

        if (packet == null) {
            IllegalArgumentException ex = new IllegalArgumentException("packet");
            log.error(DefaultApiRequest.class, ex, "DefaultApiRequest: An instance of packet is null");
            throw ex;
        }

        if (connection == null) {
            IllegalArgumentException ex = new IllegalArgumentException("connection");
            log.error(DefaultApiRequest.class, ex, "DefaultApiRequest: An instance of connection is null");
            throw ex;
        }

        if (jsonHttpCall == null) {
            IllegalArgumentException ex = new IllegalArgumentException("jsonHttpCall");
            log.error(DefaultApiRequest.class, ex, "DefaultApiRequest: An instance of jsonHttpCall is null");
            throw ex;
        }

        mLog = log;
        mPacket = packet;
        mConnection = connection;
        mJsonHttpCall = jsonHttpCall;
    }

    @Override
    public T apiCall() {
        // The query separator depends on whether the packet path already has a query: path "a/b"
        // gives ".../api/a/b/?accessToken=user1", while "a/b?x=1" gives
        // ".../api/a/b?x=1&accessToken=user1".
        String initString = "/?";
        if (mPacket.getUrl().contains("?")) {
            initString = "&";
        }
        String userId = mConnection.getUserName();
        userId = userId.substring(userId.lastIndexOf('\\') + 1);
        String url = String.format("%s/api/%s%saccessToken=%s", mConnection.getUrl(), mPacket.getUrl(), initString, userId);
        // The access token is left out of the logged request
        mLog.info(DefaultApiRequest.class, "Api Request: ", String.format("%s/api/%s", mConnection.getUrl(), mPacket.getUrl()));
        T response = null;
        try {
            response = mJsonHttpCall.apiCall(
                    url, mPacket.getRequestType(), mPacket.getPostObject(), mPacket.getResponseType());
        } catch (MalformedURLException e) {
            // Only MalformedURLException is caught here, and response stays null in that case.
            mLog.warn(DefaultApiRequest.class, e, e.getMessage());
        }
        return response;
    }
}
