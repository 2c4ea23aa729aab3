/*
 * Describes the DeleteFavorite call by KPI id: the path KPI.svc/DeleteFavorite, a
 * DeleteFavoriteRequest body built from the stored id, and a BaseResponse read through a Jackson
 * TypeReference.
 */
package com.tibco.spotfire.metrics.api.apitrial.packet;

import com.fasterxml.jackson.core.type.TypeReference;
import com.tibco.spotfire.metrics.api.apitrial.Packet;
import com.tibco.spotfire.metrics.api.apitrial.dto.BaseResponse;
import com.tibco.spotfire.metrics.api.apitrial.dto.DeleteFavoriteRequest;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DeleteFavoritePacket implements Packet<BaseResponse> {

    @NotNull
    @Override
    public TypeReference<BaseResponse> getResponseType() {
        return new TypeReference<BaseResponse>() {
        };
    }

    private String mKpiId;


    public DeleteFavoritePacket(@NotNull String kpiId) {
        mKpiId = kpiId;
    }

    @Override
    @Nullable
    public Object getPostObject() {
        // A new request is made on every call, so changing it leaves the packet's id untouched.
        DeleteFavoriteRequest request = new DeleteFavoriteRequest();
        request.kpiId = mKpiId;
        return request;
    }

    @Override
    @NotNull
    public String getUrl() {
        return "KPI.svc/DeleteFavorite";
    }
}
