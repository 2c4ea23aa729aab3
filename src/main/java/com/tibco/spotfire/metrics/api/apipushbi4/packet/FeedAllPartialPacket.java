/*
 * Describes a bodiless GET to "feed/allpartial" whose reply is a JSON list of FeedDto. The packet
 * holds no state, so every instance returns the same path, verb and response type.
 */
package com.tibco.spotfire.metrics.api.apipushbi4.packet;

import com.fasterxml.jackson.core.type.TypeReference;
import com.tibco.spotfire.metrics.api.RequestType;
import com.tibco.spotfire.metrics.api.apipushbi4.Packet;
import com.tibco.spotfire.metrics.api.apipushbi4.dto.FeedDto;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A FeedAllPartial packet.
 */
public class FeedAllPartialPacket implements Packet<List<FeedDto>> {

    @Override
    @Nullable
    public Object getPostObject() {
        return null;
    }

    @Override
    @NotNull
    public String getUrl() {
        return "feed/allpartial";
    }

    @Override
    @NotNull
    public RequestType getRequestType() {
        return RequestType.Get;
    }

    @NotNull
    @Override
    public TypeReference<List<FeedDto>> getResponseType() {
        // Capturing List<FeedDto> in an anonymous TypeReference subclass keeps the element type
        // that erasure would drop, so the list items can be typed as FeedDto rather than generic
        // maps.
        return new TypeReference<List<FeedDto>>() {};
    }

}
