/*
 * Request naming by KpiId the KPI to remove from favorites; same shape as AddFavoriteRequest, with
 * MachineID inherited from BaseRequest.
 */
package com.tibco.spotfire.metrics.api.apitrial.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DeleteFavoriteRequest extends BaseRequest {

    @JacksonXmlProperty(localName = "KpiId")
    public String kpiId;
}
