/*
 * Fetches the children of a KPI from KPI.svc/GetKpiChildren by posting a KpiChildrenRequest that
 * carries the constructor's id, and decodes the reply as a KpiListResult, the same result type
 * used for favorites and feed details.
 */
package com.tibco.spotfire.metrics.api.apitrial.packet;

import com.fasterxml.jackson.core.type.TypeReference;
import com.tibco.spotfire.metrics.api.apitrial.Packet;
import com.tibco.spotfire.metrics.api.apitrial.dto.KpiChildrenRequest;
import com.tibco.spotfire.metrics.api.apitrial.dto.KpiListResult;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GetKpiChildrenPacket implements Packet<KpiListResult> {

    private String mKpiId;

    public GetKpiChildrenPacket(@NotNull String kpiId) {
        mKpiId = kpiId;
    }

    @Override
    @Nullable
    public Object getPostObject() {
        KpiChildrenRequest request = new KpiChildrenRequest();
        request.kpiId = mKpiId;
        return request;
    }

    @Override
    @NotNull
    public String getUrl() {
        return "KPI.svc/GetKpiChildren";
    }

    @Override
    @NotNull
    public TypeReference<KpiListResult> getResponseType() {
        // The anonymous subclass preserves the generic type for Jackson.
        return new TypeReference<KpiListResult>() {
        };
    }
}
