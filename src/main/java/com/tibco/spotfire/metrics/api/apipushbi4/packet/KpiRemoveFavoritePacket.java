/*
 * Removes a favorite with an HTTP DELETE to "kpi/removefavorite/" followed by the id. It sends no
 * body and reads any reply as an untyped Object.
 */
package com.tibco.spotfire.metrics.api.apipushbi4.packet;

import com.fasterxml.jackson.core.type.TypeReference;
import com.tibco.spotfire.metrics.api.RequestType;
import com.tibco.spotfire.metrics.api.apipushbi4.Packet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A KpiRemoveFavorite packet.
 */
public class KpiRemoveFavoritePacket implements Packet {

    private String mId;

    public KpiRemoveFavoritePacket(@NotNull String id) {
        mId = id;
    }

    @Override
    @Nullable
    public Object getPostObject() {
        return null;
    }

    @Override
    @NotNull
    public String getUrl() {
        // Plain concatenation: an id of "42" gives "kpi/removefavorite/42", while a null id would
        // become the text "null" in the path.
        return "kpi/removefavorite/" + mId;
    }

    @Override
    @NotNull
    public RequestType getRequestType() {
        return RequestType.Delete;
    }

    @NotNull
    @Override
    public TypeReference<Object> getResponseType() {
        return new TypeReference<Object>() {};
    }

}
