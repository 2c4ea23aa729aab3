/*
 * Describes a bodiless GET to "kpi/favorites" returning a list of MetricDto, the same element type
 * that the complex-complete packet reads. The class has no state, so every instance behaves the
 * same.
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
 * A KpiFavorites packet.
 */
public class KpiFavoritesPacket implements Packet<List<MetricDto>> {

    @Override
    @Nullable
    public Object getPostObject() {
        return null;
    }

    @Override
    @NotNull
    public String getUrl() {
        return "kpi/favorites";
    }

    @Override
    @NotNull
    public RequestType getRequestType() {
        return RequestType.Get;
    }

    @NotNull
    @Override
    public TypeReference<List<MetricDto>> getResponseType() {
        // The anonymous subclass keeps the MetricDto element type of the list available at runtime
        // for reading the reply.
        return new TypeReference<List<MetricDto>>() {};
    }

}
