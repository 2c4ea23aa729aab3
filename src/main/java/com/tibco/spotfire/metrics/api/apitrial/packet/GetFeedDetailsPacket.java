/*
 * Asks KPI.svc/GetFeedDetails about the feed id given at construction, which is placed in a
 * FeedDetailsRequest, and reads the reply as a KpiListResult.
 */
package com.tibco.spotfire.metrics.api.apitrial.packet;

import com.fasterxml.jackson.core.type.TypeReference;
import com.tibco.spotfire.metrics.api.apitrial.Packet;
import com.tibco.spotfire.metrics.api.apitrial.dto.FeedDetailsRequest;
import com.tibco.spotfire.metrics.api.apitrial.dto.KpiListResult;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GetFeedDetailsPacket implements Packet<KpiListResult> {

    private String mFeedId;

    public GetFeedDetailsPacket(@NotNull String feedId) {
        mFeedId = feedId;
    }

    @Override
    @Nullable
    public Object getPostObject() {
        FeedDetailsRequest request = new FeedDetailsRequest();
        // The id is copied into a new request on each call.
        request.feedId = mFeedId;
        return request;
    }

    @Override
    @NotNull
    public String getUrl() {
        return "KPI.svc/GetFeedDetails";
    }

    @Override
    @NotNull
    public TypeReference<KpiListResult> getResponseType() {
        // The empty anonymous subclass lets Jackson recover the KpiListResult type despite
        // erasure.
        return new TypeReference<KpiListResult>() {
        };
    }
}
