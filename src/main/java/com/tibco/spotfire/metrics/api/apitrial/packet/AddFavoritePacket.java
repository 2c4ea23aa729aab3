/*
 * Describes one AddFavorite call: the relative path, a request object carrying the stored KPI id,
 * and the Jackson type used to read a BaseResponse back.
 */
package com.tibco.spotfire.metrics.api.apitrial.packet;

import com.fasterxml.jackson.core.type.TypeReference;
import com.tibco.spotfire.metrics.api.apitrial.Packet;
import com.tibco.spotfire.metrics.api.apitrial.dto.AddFavoriteRequest;
import com.tibco.spotfire.metrics.api.apitrial.dto.BaseResponse;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AddFavoritePacket implements Packet<BaseResponse> {

    @NotNull
    @Override
    public TypeReference<BaseResponse> getResponseType() {
        // The empty braces make an anonymous subclass so Jackson can read the BaseResponse type
        // argument at runtime.
        return new TypeReference<BaseResponse>() {
        };
    }

    private String mKpiId;


    public AddFavoritePacket(@NotNull String kpiId) {
        mKpiId = kpiId;
    }

    @Override
    @Nullable
    public Object getPostObject() {
        AddFavoriteRequest request = new AddFavoriteRequest();
        request.kpiId = mKpiId;
        return request;
    }

    @Override
    @NotNull
    public String getUrl() {
        return "KPI.svc/AddFavorite";
    }
}
