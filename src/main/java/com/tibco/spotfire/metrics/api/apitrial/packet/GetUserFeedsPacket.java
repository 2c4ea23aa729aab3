/*
 * Fetches the feed list from KPI.svc/GetUserFeeds, sending a new UserFeedsRequest with nothing set
 * here and expecting a FeedsResult back.
 */
package com.tibco.spotfire.metrics.api.apitrial.packet;

import com.fasterxml.jackson.core.type.TypeReference;
import com.tibco.spotfire.metrics.api.apitrial.Packet;
import com.tibco.spotfire.metrics.api.apitrial.dto.FeedsResult;
import com.tibco.spotfire.metrics.api.apitrial.dto.UserFeedsRequest;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GetUserFeedsPacket implements Packet<FeedsResult> {

    @Override
    @Nullable
    public Object getPostObject() {
        // The packet has no constructor state, so every call sends an equal, newly built body.
        return new UserFeedsRequest();
    }

    @Override
    @NotNull
    public String getUrl() {
        return "KPI.svc/GetUserFeeds";
    }

    @Override
    @NotNull
    public TypeReference<FeedsResult> getResponseType() {
        // The anonymous subclass lets Jackson see FeedsResult despite type erasure.
        return new TypeReference<FeedsResult>() {
        };
    }
}
