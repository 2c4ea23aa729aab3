package com.tibco.spotfire.metrics.api.apitrial;

import com.tibco.spotfire.metrics.api.NoOpenConnectionException;

import org.jetbrains.annotations.NotNull;

/**
 * Interface outlining defining methods to create new ApiRequests.
 */
public interface ApiTrialRequestFactory {

    /**
     * Creates a new ApiRequest.
     * @param packet The packet to send.
     * @return The new ApiRequest
     * @throws NoOpenConnectionException
     */
    <T> ApiRequest<T> newApiRequest(@NotNull Packet<T> packet) throws NoOpenConnectionException;

    /**
    * Creates a new temporary ApiRequest.
    * @param packet The packet to send.
    * @param url The url of the server.
    * @return The new ApiRequest
    */
   <T> ApiRequest<T> newTempApiRequest(@NotNull Packet<T> packet, @NotNull String url);
}
