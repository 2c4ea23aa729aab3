/*
 * Reads the comments on a KPI: getPostObject wraps the stored KPI id in a KpiCommentRequest for
 * KPI.svc/GetKPIComments, and getResponseType tells Jackson to map the reply to KpiCommentsResult.
 */
package com.tibco.spotfire.metrics.api.apitrial.packet;

import com.fasterxml.jackson.core.type.TypeReference;
import com.tibco.spotfire.metrics.api.apitrial.Packet;
import com.tibco.spotfire.metrics.api.apitrial.dto.KpiCommentRequest;
import com.tibco.spotfire.metrics.api.apitrial.dto.KpiCommentsResult;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GetKpiCommentsPacket implements Packet<KpiCommentsResult> {

    private String mKpiId;

    public GetKpiCommentsPacket(@NotNull String kpiId) {
        mKpiId = kpiId;
    }

    @Override
    @Nullable
    public Object getPostObject() {
        KpiCommentRequest request = new KpiCommentRequest();
        // Only the id is set; any other request fields keep their defaults.
        request.kpiId = mKpiId;
        return request;
    }

    @Override
    @NotNull
    public String getUrl() {
        return "KPI.svc/GetKPIComments";
    }

    @Override
    @NotNull
    public TypeReference<KpiCommentsResult> getResponseType() {
        // The empty braces capture KpiCommentsResult at runtime.
        return new TypeReference<KpiCommentsResult>() {
        };
    }
}
