/*
 * Implements ApiChecker for the trial API by sending a GetUserMachineIdPacket through requests
 * from newTempApiRequest, which are bound to the given url rather than to the open connection.
 * isValidServer probes with empty credentials and asks for no failure events.
 * verifyServerCredentials sends real credentials and wraps the returned machine id in an
 * ApiTrialData. getApi passes all five injected collaborators to a new ApiTrialApi, so these
 * checks run against a url before any Api is built.
 */
package com.tibco.spotfire.metrics.api.apitrial;

import com.tibco.spotfire.metrics.api.Api;
import com.tibco.spotfire.metrics.api.ApiChecker;
import com.tibco.spotfire.metrics.api.apitrial.dto.LogonResult;
import com.tibco.spotfire.metrics.api.apitrial.packet.GetUserMachineIdPacket;
import com.tibco.spotfire.metrics.concurrent.ConcurrentService;
import com.tibco.spotfire.metrics.eventdispatcher.EventDispatcher;
import com.tibco.spotfire.metrics.model.ConnectionManager;
import com.tibco.spotfire.metrics.util.Log;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The default implementation of the ApiChecker class.
 */
public class ApiTrialApiChecker implements ApiChecker {

    private Log mLog;
    /**
     * Builds the url-bound requests used by the checks and is also passed on to each ApiTrialApi.
     */
    private ApiTrialRequestFactory mApiTrialRequestFactory;
    /**
     * Not used by the checks themselves; it is only forwarded to ApiTrialApi in getApi.
     */
    private ConnectionManager mConnectionManager;
    private EventDispatcher mEventDispatcher;
    private ConcurrentService mConcurrentService;

    /**
     * Instatiates a new instance of the ApiTrialApiChecker class.
     * @param log The log.
     * @param apiTrialRequestFactory The ApiTrialRequestFactory
     * @param connectionManager The ConnectionManager.
     * @param eventDispatcher The EventDispatcher.
     * @param concurrentService The ConcurrentService.
     */
    public ApiTrialApiChecker(Log log, ApiTrialRequestFactory apiTrialRequestFactory, ConnectionManager connectionManager, EventDispatcher eventDispatcher, ConcurrentService concurrentService) {
        // log is checked first and without logging, because it is what reports the other null
        // arguments.
        if (log == null) {
            throw new IllegalArgumentException("log");
        }
        if (apiTrialRequestFactory == null) {
            final IllegalArgumentException ex = new IllegalArgumentException("apiTrialRequestFactory");
            log.error(ApiTrialApiChecker.class, ex, "ApiTrialApiChecker: An instance of apiTrialRequestFactory is null");
            throw ex;
        }
        if (connectionManager == null) {
            final IllegalArgumentException ex = new IllegalArgumentException("connectionManager");
            log.error(ApiTrialApiChecker.class, ex, "ApiTrialApiChecker: An instance of connectionManager is null");
            throw ex;
        }
        if (eventDispatcher == null) {
            final IllegalArgumentException ex = new IllegalArgumentException("eventDispatcher");
            log.error(ApiTrialApiChecker.class, ex, "ApiTrialApiChecker: An instance of eventDispatcher is null");
            throw ex;
        }
        if (concurrentService == null) {
            final IllegalArgumentException ex = new IllegalArgumentException("concurrentService");
            log.error(ApiTrialApiChecker.class, ex, "ApiTrialApiChecker: An instance of concurrentService is null");
            throw ex;
        }
        mLog = log;
        mApiTrialRequestFactory = apiTrialRequestFactory;
        mConnectionManager = connectionManager;
        mEventDispatcher = eventDispatcher;
        mConcurrentService = concurrentService;
    }

    @Override
    public boolean isValidServer(@NotNull String url) {
        // Empty username and password: only whether a LogonResult comes back matters here, not
        // whether the logon succeeds.
        final GetUserMachineIdPacket packet = new GetUserMachineIdPacket("", "");
        final ApiRequest<LogonResult> apiRequest = mApiTrialRequestFactory.newTempApiRequest(packet, url);
        // False asks the request not to post failure events for this probe.
        final LogonResult logonResult = apiRequest.apiCall(false);
        // Any non-null response counts as valid, even one with no machine id.
        boolean isValid = (logonResult != null);
        return isValid;
    }

    @Override
    @Nullable
    public Serializable verifyServerCredentials(@NotNull String url, @NotNull String username, @NotNull String password) {
        final GetUserMachineIdPacket packet = new GetUserMachineIdPacket(username, password);
        final ApiRequest<LogonResult> apiRequest = mApiTrialRequestFactory.newTempApiRequest(packet, url);
        // The no-argument call is used here, which DefaultApiRequest forwards as apiCall(true).
        final LogonResult logonResult = apiRequest.apiCall();

        ApiTrialData apiTrialData = null;
        // Both the result and its machineId must be present; otherwise the method returns null
        // instead of an ApiTrialData.
        if (logonResult != null && logonResult.machineId != null) {
            apiTrialData = new ApiTrialData();
            apiTrialData.setMachineId(logonResult.machineId);
        }
        return apiTrialData;
    }

    @Override
    @Nullable
    public String getUserId(@NotNull Serializable apiTrialData) {
        // Returns null for any input; no user id is derived from the ApiTrialData.
        return null;
    }

    @Override
    @NotNull
    public Api getApi() {
        // A new ApiTrialApi is built on each call; nothing is cached.
        return new ApiTrialApi(mLog, mConnectionManager, mEventDispatcher, mApiTrialRequestFactory, mConcurrentService);
    }

}
