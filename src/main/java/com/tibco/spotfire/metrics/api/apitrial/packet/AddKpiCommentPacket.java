/*
 * Packages a KPI comment for KPI.svc/AddKPIComment and expects a BaseResponse back; each call to
 * getPostObject copies the two constructor strings into a new AddKpiCommentRequest.
 */
package com.tibco.spotfire.metrics.api.apitrial.packet;

import com.fasterxml.jackson.core.type.TypeReference;
import com.tibco.spotfire.metrics.api.apitrial.Packet;
import com.tibco.spotfire.metrics.api.apitrial.dto.AddKpiCommentRequest;
import com.tibco.spotfire.metrics.api.apitrial.dto.BaseResponse;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AddKpiCommentPacket implements Packet<BaseResponse> {

    private String mKpiId;
    private String mComment;

    public AddKpiCommentPacket(@NotNull String commentOwnerId, @NotNull String comment) {
        // The comment owner id is sent as the request's kpiId field.
        mKpiId = commentOwnerId;
        mComment = comment;
    }

    @Override
    @Nullable
    public Object getPostObject() {
        AddKpiCommentRequest request = new AddKpiCommentRequest();
        request.kpiId = mKpiId;
        request.comment = mComment;
        return request;
    }

    @Override
    @NotNull
    public String getUrl() {
        return "KPI.svc/AddKPIComment";
    }

    @Override
    @NotNull
    public TypeReference<BaseResponse> getResponseType() {
        // The anonymous subclass keeps the generic type for Jackson.
        return new TypeReference<BaseResponse>() {
        };
    }
}
