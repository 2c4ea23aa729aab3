/*
 * Reply holding a KPI's comments under KpiComments, plus Success and Messages, with no explicit
 * wrapper annotation, unlike FeedsResult.
 */
package com.tibco.spotfire.metrics.api.apitrial.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class KpiCommentsResult extends BaseResponse {

    @JacksonXmlProperty(localName = "KpiComments")
    public List<KPIComment> kpiComments;
}
