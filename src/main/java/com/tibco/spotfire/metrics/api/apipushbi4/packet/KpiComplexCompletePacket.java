/*
 * Fetches a list of MetricDto with a bodiless GET whose path embeds the id given to the
 * constructor. The id is stored in a final field and the path is rebuilt from it on each getUrl
 * call.
 */
package com.tibco.spotfire.metrics.api.apipushbi4.packet;

import com.fasterxml.jackson.core.type.TypeReference;
import com.tibco.spotfire.metrics.api.RequestType;
import com.tibco.spotfire.metrics.api.apipushbi4.Packet;
import com.tibco.spotfire.metrics.api.apipushbi4.dto.MetricDto;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A KpiComplexComplete packet.
 */
public class KpiComplexCompletePacket implements Packet<List<MetricDto>> {

    private final String mId;

    public KpiComplexCompletePacket(@NotNull String id) {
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
        // The id is inserted as is, followed by two fixed zero segments; an id of "42" gives
        // "kpi/complexcomplete/42/0/0".
        return String.format("kpi/complexcomplete/%s/0/0", mId);
    }

    @Override
    @NotNull
    public RequestType getRequestType() {
        return RequestType.Get;
    }

    @NotNull
    @Override
    public TypeReference<List<MetricDto>> getResponseType() {
        return new TypeReference<List<MetricDto>>() {};
    }

}
