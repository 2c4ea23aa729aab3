/*
 * Request carrying a KPI's KpiId and the Comment text to attach to it, plus the inherited
 * MachineID; unknown elements are skipped when read.
 */
package com.tibco.spotfire.metrics.api.apitrial.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AddKpiCommentRequest extends BaseRequest {

    @JacksonXmlProperty(localName = "KpiId")
    public String kpiId;

    @JacksonXmlProperty(localName = "Comment")
    public String comment;
}
