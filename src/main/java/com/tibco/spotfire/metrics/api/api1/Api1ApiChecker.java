/*
 * Checks whether a server speaks api version 1, logs in against it, and builds the Api1Api used
 * afterwards. isValidServer and verifyServerCredentials both use newTempApiRequest with an
 * explicit url, so they work before any connection has been opened. Unsuccessful responses are
 * logged and turned into false or null instead of being thrown. verifyServerCredentials packs the
 * login result into an Api1Data, which callers later hand back to getUserId.
 */
package com.tibco.spotfire.metrics.api.api1;

import com.tibco.spotfire.metrics.api.Api;
import com.tibco.spotfire.metrics.api.ApiChecker;
import com.tibco.spotfire.metrics.api.api1.dto.AccessTokenDto;
import com.tibco.spotfire.metrics.api.api1.dto.Response;
import com.tibco.spotfire.metrics.api.api1.packet.InfoApiVersionPacket;
import com.tibco.spotfire.metrics.api.api1.packet.UserLoginPacket;
import com.tibco.spotfire.metrics.concurrent.ConcurrentService;
import com.tibco.spotfire.metrics.eventdispatcher.EventDispatcher;
import com.tibco.spotfire.metrics.model.ConnectionManager;
import com.tibco.spotfire.metrics.model.TempConnectionFactory;
import com.tibco.spotfire.metrics.util.Log;
import com.tibco.spotfire.metrics.util.RandomProvider;

import java.io.Serializable;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implementation of {@link ApiChecker} for Api v1.
 */
public class Api1ApiChecker implements ApiChecker{

    Log mLog;
    Api1RequestFactory mApi1RequestFactory;
    TempConnectionFactory mTempConnectionFactory;
    ConcurrentService mConcurrentService;
    ConnectionManager mConnectionManager;
    EventDispatcher mEventDispatcher;
    RandomProvider mRandomProvider;

    public Api1ApiChecker(Log log,
                          Api1RequestFactory api1RequestFactory,
                          TempConnectionFactory tempConnectionFactory,
                          ConcurrentService concurrentService,
                          ConnectionManager connectionManager,
                          EventDispatcher eventDispatcher,
                          RandomProvider randomProvider){
        // log is checked first and without logging, because every later check reports its failure
        // through it.
        if (log == null) {
            throw new IllegalArgumentException("log");
        }

        if (api1RequestFactory == null) {
            IllegalArgumentException e = new IllegalArgumentException("api1RequestFactory");
            log.error(Api1ApiChecker.class, e, "Api1ApiChecker: An instance of api1RequestFactory is null");
            throw e;
        }

        if (tempConnectionFactory == null) {
            IllegalArgumentException e = new IllegalArgumentException("tempConnectionFactory");
            log.error(Api1ApiChecker.class, e, "Api1ApiChecker: An instance of tempConnectionFactory is null");
            throw e;
        }

        if (concurrentService == null) {
            IllegalArgumentException e = new IllegalArgumentException("concurrentService");
            log.error(Api1ApiChecker.class, e, "Api1ApiChecker: An instance of concurrentService is null");
            throw e;
        }

        if (connectionManager == null) {
            IllegalArgumentException e = new IllegalArgumentException("connectionManager");
            log.error(Api1ApiChecker.class, e, "Api1ApiChecker: An instance of connectionManager is null");
            throw e;
        }

        if (eventDispatcher == null) {
            IllegalArgumentException e = new IllegalArgumentException("eventDispatcher");
            log.error(Api1ApiChecker.class, e, "Api1ApiChecker: An instance of eventDispatcher is null");
            throw e;
        }

        if (randomProvider == null) {
            IllegalArgumentException e = new IllegalArgumentException("randomProvider");
            log.error(Api1ApiChecker.class, e, "Api1ApiChecker: An instance of randomProvider is null");
            throw e;
        }

        mLog = log;
        mApi1RequestFactory = api1RequestFactory;
        mTempConnectionFactory = tempConnectionFactory;
        mConcurrentService = concurrentService;
        mConnectionManager = connectionManager;
        mEventDispatcher = eventDispatcher;
        mRandomProvider = randomProvider;
    }

    @Override
    public boolean isValidServer(@NotNull String url){
        InfoApiVersionPacket packet = new InfoApiVersionPacket();
        // A temp request runs against the given url, not against the connection manager's open
        // connection.
        ApiRequest<List<Integer>> apiRequest = mApi1RequestFactory.newTempApiRequest(packet, url);

        List<Integer> response = null;
        try {
            response = apiRequest.apiCall();
        } catch (UnsuccessfulResponseException e) {
            mLog.info(Api1ApiChecker.class, e.getMessage());
        }

        // The server is accepted only if the version list contains 1. For example, [1, 2] passes,
        // while [2] or a null from a failed call fails.
        return response != null && response.contains(1);
    }

    @Override
    @Nullable
    public Serializable verifyServerCredentials(@NotNull String url, @NotNull String username, @NotNull String password){
        // This stays null unless the login returns access token content, and callers use that null
        // to detect failed credentials.
        Api1Data api1Data = null;
        UserLoginPacket packet = new UserLoginPacket(mLog, username, password);
        ApiRequest<Response<AccessTokenDto>> request = mApi1RequestFactory.newTempApiRequest(packet, url);
        Response<AccessTokenDto> response = null;
        try {
            response = request.apiCall();
        } catch (UnsuccessfulResponseException e) {
            mLog.warn(Api1ApiChecker.class, e.getMessage());
        }
        if (response != null) {
            AccessTokenDto accessTokenDto = response.getContent();
            if (accessTokenDto != null) {
                // A fresh Api1Data gets the persistent token, its UTC expiry and the user id. The
                // session token and the other fields keep their defaults.
                api1Data = new Api1Data();
                api1Data.setPersistentToken(accessTokenDto.getToken());
                api1Data.setPersistentTokenExpireDate(accessTokenDto.getExpireDateTimeUTC());
                api1Data.setUserId(accessTokenDto.getUserId());
            }
        }
        return api1Data;
    }

    @Override
    @Nullable
    public String getUserId(@NotNull Serializable apiData){
        // Any Serializable that is not an Api1Data yields null instead of a ClassCastException.
        return (apiData instanceof Api1Data) ? ((Api1Data) apiData).getUserId() : null;
    }

    @Override
    @NotNull
    public Api getApi(){
        // Each call builds a new Api1Api that shares this checker's log, request factory,
        // concurrency, connection, event and random dependencies.
        return new Api1Api(mLog, mApi1RequestFactory, mConcurrentService, mConnectionManager, mEventDispatcher,
                mRandomProvider);
    }
}
