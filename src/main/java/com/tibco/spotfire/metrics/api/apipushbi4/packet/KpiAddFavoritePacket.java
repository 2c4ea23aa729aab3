/*
 * Adds a favorite by POSTing to "kpi/addfavorite" with the bare id string as the request body,
 * unlike the remove packet, which puts the id in the path. The reply is read as an untyped Object.
 */
package com.tibco.spotfire.metrics.api.apipushbi4.packet;

import com.fasterxml.jackson.core.type.TypeReference;
import com.tibco.spotfire.metrics.api.RequestType;
import com.tibco.spotfire.metrics.api.apipushbi4.Packet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A KpiAddFavorite packet.
 */
public class KpiAddFavoritePacket implements Packet {

    private String mId;

    public KpiAddFavoritePacket(@NotNull String id) {
        mId = id;
    }

    @Override
    @Nullable
    public Object getPostObject() {
        // The raw id string itself is the body, not a wrapper object.
        return mId;
    }

    @Override
    @NotNull
    public String getUrl() {
        return "kpi/addfavorite";
    }

    @Override
    @NotNull
    public RequestType getRequestType() {
        return RequestType.Post;
    }

    @NotNull
    @Override
    public TypeReference<Object> getResponseType() {
        return new TypeReference<Object>() {};
    }

}
