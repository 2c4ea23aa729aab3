/*
 * Names a KPI by KpiId for a query about its child KPIs, with the client's MachineID inherited
 * from BaseRequest.
 */
package com.tibco.spotfire.metrics.api.apitrial.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class KpiChildrenRequest extends BaseRequest {

    @JacksonXmlProperty(localName = "KpiId")
    public String kpiId;
}
