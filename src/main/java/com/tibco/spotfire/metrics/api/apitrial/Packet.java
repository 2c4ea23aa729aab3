package com.tibco.spotfire.metrics.api.apitrial;

import com.fasterxml.jackson.core.type.TypeReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Interface defining a packet sent to the server.
 */
public interface Packet<T> {

    /**
     * May be null when the call carries no body.
     */
    @Nullable
    Object getPostObject();

    @NotNull
    String getUrl();

    @NotNull
    TypeReference<T> getResponseType();

}
