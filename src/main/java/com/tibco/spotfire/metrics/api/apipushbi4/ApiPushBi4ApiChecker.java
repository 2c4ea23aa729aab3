/*
 * Checks whether a URL reaches a supported server and whether a user name and password log in
 * there. Both checks use one-off requests from the request factory, bound to the given URL rather
 * than to the connection manager's open connection. isValidServer sends a version packet and tests
 * the version string. verifyServerCredentials sends a login packet and wraps success in an
 * ApiPushBi4Data, which getUserId later reads back. getApi passes the same log, connection
 * manager, factory and dispatcher to a new ApiPushBi4Api.
 */
package com.tibco.spotfire.metrics.api.apipushbi4;

import com.tibco.spotfire.metrics.api.Api;
import com.tibco.spotfire.metrics.api.ApiChecker;
import com.tibco.spotfire.metrics.api.apipushbi4.dto.VersionResponse;
import com.tibco.spotfire.metrics.api.apipushbi4.packet.AppGetVersionPacket;
import com.tibco.spotfire.metrics.api.apipushbi4.packet.LoginLoginPacket;
import com.tibco.spotfire.metrics.eventdispatcher.EventDispatcher;
import com.tibco.spotfire.metrics.model.ConnectionManager;
import com.tibco.spotfire.metrics.util.Log;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ApiPushBi4ApiChecker implements ApiChecker {

    private final Log mLog;
    private final ApiPushBi4RequestFactory mApiPushBi4RequestFactory;
    private final ConnectionManager mConnectionManager;
    private final EventDispatcher mEventDispatcher;

    public ApiPushBi4ApiChecker(Log log, ApiPushBi4RequestFactory apiPushBi4RequestFactory, ConnectionManager connectionManager, EventDispatcher eventDispatcher) {
        // The log is checked first and its failure is thrown without logging, because the log is
        // what reports every later null argument.
        if (log == null) {
            throw new IllegalArgumentException("log");
        }

        if (apiPushBi4RequestFactory == null) {
            IllegalArgumentException ex = new IllegalArgumentException("apiPushBi4RequestFactory");
            log.error(ApiPushBi4ApiChecker.class, ex, "ApiPushBi4ApiChecker: An instance of apiPushBi4RequestFactory is null");
            throw ex;
        }

        if (connectionManager == null) {
            IllegalArgumentException ex = new IllegalArgumentException("connectionManager");
            log.error(ApiPushBi4ApiChecker.class, ex, "ApiPushBi4ApiChecker: An instance of connectionManager is null");
            throw ex;
        }

        if (eventDispatcher == null) {
            IllegalArgumentException ex = new IllegalArgumentException("eventDispatcher");
            log.error(ApiPushBi4ApiChecker.class, ex, "ApiPushBi4ApiChecker: An instance of eventDispatcher is null");
            throw ex;
        }

        mLog = log;
        mApiPushBi4RequestFactory = apiPushBi4RequestFactory;
        mConnectionManager = connectionManager;
        mEventDispatcher = eventDispatcher;
    }

    @Override
    public boolean isValidServer(@NotNull String url) {

        // Accepts "4.x" and "6.0.x" only: "4.2.1" and "6.0.3" pass, while "5.0" and "6.1" fail. A
        // null response or a null version also gives false.
        Packet<VersionResponse> packet = new AppGetVersionPacket();
        ApiRequest<VersionResponse> apiRequest = mApiPushBi4RequestFactory.newTempApiRequest(packet, url);
        VersionResponse versionResponse = apiRequest.apiCall();
        return versionResponse != null && versionResponse.getVersion() != null
                && (versionResponse.getVersion().startsWith("6.0") || versionResponse.getVersion().startsWith("4."));
    }

    @Override
    @Nullable
    public Serializable verifyServerCredentials(@NotNull String url, @NotNull String username, @NotNull String password) {

        // Any non-null token counts as a successful login. The token itself is not kept; only the
        // user name goes into the returned data, and a failed login returns null.
        Packet<String> packet = new LoginLoginPacket(username, password);
        ApiRequest<String> apiRequest = mApiPushBi4RequestFactory.newTempApiRequest(packet, url);
        String accessToken = apiRequest.apiCall();
        ApiPushBi4Data data = null;
        if (accessToken != null) {
            data = new ApiPushBi4Data();
            data.setAuthenticated(true);
            data.setUserName(username);
        }
        return data;
    }

    @Nullable
    @Override
    public String getUserId(@NotNull Serializable data) {

        // Any Serializable that is not an ApiPushBi4Data, such as data from another checker,
        // yields null.
        return data instanceof ApiPushBi4Data ? ((ApiPushBi4Data) data).getUserName() : null;
    }

    @NotNull
    @Override
    public Api getApi() {

        // Builds a fresh Api on every call, and the dependencies are shared between all the
        // instances it creates.
        return new ApiPushBi4Api(mLog, mConnectionManager, mApiPushBi4RequestFactory, mEventDispatcher);
    }
}
