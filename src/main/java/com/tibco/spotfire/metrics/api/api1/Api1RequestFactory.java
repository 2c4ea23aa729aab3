package com.tibco.spotfire.metrics.api.api1;

import com.tibco.spotfire.metrics.api.NoOpenConnectionException;

import org.jetbrains.annotations.NotNull;

/**
 * A factory class for creating api requests.
 */
public interface Api1RequestFactory {

    /**
     * Creates a new api request from the specified packet.
     *
     * @param packet the packet used in this api request.
     * @return a new api request
     */
    @NotNull
    <T> ApiRequest<T> newApiRequest(@NotNull Packet<T> packet) throws NoOpenConnectionException;

    /**
     * Creates a new api request from the specified packet and a specific url
     *
     * @param packet the packet used in this api request.
     * @param url    the url used by the connection in this api request.
     * @return a new api request
     */
    @NotNull
    <T> ApiRequest<T> newTempApiRequest(@NotNull Packet<T> packet, @NotNull String url);
}
