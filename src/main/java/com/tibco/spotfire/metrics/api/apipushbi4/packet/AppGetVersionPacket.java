/*
 * Describes a bodiless GET request to the relative path "app/getversion" whose reply is read as a
 * VersionResponse. Every getter returns a fixed value and the class has no fields, so one instance
 * can be reused for any number of sends.
 */
package com.tibco.spotfire.metrics.api.apipushbi4.packet;

import com.fasterxml.jackson.core.type.TypeReference;
import com.tibco.spotfire.metrics.api.RequestType;
import com.tibco.spotfire.metrics.api.apipushbi4.Packet;
import com.tibco.spotfire.metrics.api.apipushbi4.dto.VersionResponse;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A AppGetVersion packet.
 */
public class AppGetVersionPacket implements Packet<VersionResponse> {

    @Override
    @Nullable
    public Object getPostObject() {
        // Null means this GET carries no request body.
        return null;
    }

    @Override
    @NotNull
    public String getUrl() {
        return "app/getversion";
    }

    @Override
    @NotNull
    public RequestType getRequestType() {
        return RequestType.Get;
    }

    @NotNull
    @Override
    public TypeReference<VersionResponse> getResponseType() {
        // The anonymous subclass keeps the generic VersionResponse type available at runtime
        // despite erasure.
        return new TypeReference<VersionResponse>() {};
    }

}
