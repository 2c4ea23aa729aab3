package com.tibco.spotfire.metrics.api.apitrial;

import org.jetbrains.annotations.Nullable;

/**
 * Interface defining a REST api call.
 */
public interface ApiRequest<T> {

    /**
     * Executes the ApiRequest.
     * @param sendFailureEvents true to post events regarding request failure.
     * @return The packet response.
     */
    T apiCall(boolean sendFailureEvents);

    /**
     * Executes the ApiRequest.
     * @return The packet response.
     */
    @Nullable
    T apiCall();
}
