/*
 * Reply carrying KPI records inside a KpiList wrapper, whereas Feed uses KPIList; XML names are
 * case-sensitive.
 */
package com.tibco.spotfire.metrics.api.apitrial.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class KpiListResult extends BaseResponse {

    @JacksonXmlElementWrapper(localName = "KpiList")
    public List<KPI> kpiList;
}
