/*
 * Describes a bodiless GET to "kpi/allcomments" whose reply is a list of CommentDto. No id or
 * filter is passed and the class has no fields, so all instances are interchangeable.
 */
package com.tibco.spotfire.metrics.api.apipushbi4.packet;

import com.fasterxml.jackson.core.type.TypeReference;
import com.tibco.spotfire.metrics.api.RequestType;
import com.tibco.spotfire.metrics.api.apipushbi4.Packet;
import com.tibco.spotfire.metrics.api.apipushbi4.dto.CommentDto;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A KpiAllComments packet.
 */
public class KpiAllCommentsPacket implements Packet<List<CommentDto>> {

    @Override
    @Nullable
    public Object getPostObject() {
        return null;
    }

    @Override
    @NotNull
    public String getUrl() {
        return "kpi/allcomments";
    }

    @Override
    @NotNull
    public RequestType getRequestType() {
        return RequestType.Get;
    }

    @NotNull
    @Override
    public TypeReference<List<CommentDto>> getResponseType() {
        // The anonymous subclass keeps List<CommentDto>, element type included, available at
        // runtime for reading the reply.
        return new TypeReference<List<CommentDto>>() {};
    }

}
