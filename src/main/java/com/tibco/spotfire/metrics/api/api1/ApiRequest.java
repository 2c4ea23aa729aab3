package com.tibco.spotfire.metrics.api.api1;

import org.jetbrains.annotations.Nullable;

/**
 * This interface represents a single http data request.
 */
public interface ApiRequest<T> {

    /**
     * Performs an http request and returns the result.
     *
     * @return the response from the api call
     */
    @Nullable
    T apiCall() throws UnsuccessfulResponseException;
}
