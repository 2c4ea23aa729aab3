/*
 * Describes one request: the path and query after "/api/", the request type, an optional body, and
 * the Jackson type the response is read into.
 */
package com.tibco.spotfire.metrics.api.apipushbi4;

import com.fasterxml.jackson.core.type.TypeReference;
import com.tibco.spotfire.metrics.api.RequestType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Packet<T> {

    @NotNull
    String getUrl();

    @NotNull
    RequestType getRequestType();

    /**
     * May be null, for example for requests that send no body.
     */
    @Nullable
    Object getPostObject();

    @NotNull
    TypeReference<T> getResponseType();
}
