/*
 * Requests the favorites list from KPI.svc/GetFavorites, sending a FavoritesRequest with no fields
 * set here and reading the reply as a KpiListResult.
 */
package com.tibco.spotfire.metrics.api.apitrial.packet;

import com.fasterxml.jackson.core.type.TypeReference;
import com.tibco.spotfire.metrics.api.apitrial.Packet;
import com.tibco.spotfire.metrics.api.apitrial.dto.FavoritesRequest;
import com.tibco.spotfire.metrics.api.apitrial.dto.KpiListResult;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GetFavoritesPacket implements Packet<KpiListResult> {

    @Override
    @Nullable
    public Object getPostObject() {
        // The packet takes no arguments, so every call sends a newly constructed, unfilled
        // request.
        return new FavoritesRequest();
    }

    @Override
    @NotNull
    public String getUrl() {
        return "KPI.svc/GetFavorites";
    }

    @Override
    @NotNull
    public TypeReference<KpiListResult> getResponseType() {
        return new TypeReference<KpiListResult>() {
        };
    }
}
