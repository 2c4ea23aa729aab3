/*
 * Creates typed requests, either against the current open connection or against any base URL.
 */
package com.tibco.spotfire.metrics.api.apipushbi4;

import com.tibco.spotfire.metrics.api.NoOpenConnectionException;

import org.jetbrains.annotations.NotNull;

public interface ApiPushBi4RequestFactory {

    @NotNull
    <T> ApiRequest<T> newApiRequest(@NotNull Packet<T> packet) throws NoOpenConnectionException;

    @NotNull
    <T> ApiRequest<T> newTempApiRequest(@NotNull Packet<T> packet, @NotNull String serverBaseUrl);
}
