/*
 * Looks up the URLs linked to a KPI by posting a KpiLinksRequest with the constructor's id to
 * KPI.svc/GetKPILinks and reading the reply as a UrlListResult.
 */
package com.tibco.spotfire.metrics.api.apitrial.packet;

import com.fasterxml.jackson.core.type.TypeReference;
import com.tibco.spotfire.metrics.api.apitrial.Packet;
import com.tibco.spotfire.metrics.api.apitrial.dto.KpiLinksRequest;
import com.tibco.spotfire.metrics.api.apitrial.dto.UrlListResult;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GetKpiLinksPacket implements Packet<UrlListResult> {

    private String mKpiId;

    public GetKpiLinksPacket(@NotNull String kpiId) {
        mKpiId = kpiId;
    }

    @Override
    @Nullable
    public Object getPostObject() {
        KpiLinksRequest request = new KpiLinksRequest();
        // The id is copied into a new request on each call rather than reusing one.
        request.kpiId = mKpiId;
        return request;
    }

    @Override
    @NotNull
    public String getUrl() {
        return "KPI.svc/GetKPILinks";
    }

    @Override
    @NotNull
    public TypeReference<UrlListResult> getResponseType() {
        // The anonymous subclass keeps the type for Jackson.
        return new TypeReference<UrlListResult>() {
        };
    }
}
