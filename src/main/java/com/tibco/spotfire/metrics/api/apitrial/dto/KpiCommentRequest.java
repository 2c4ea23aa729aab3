/*
 * Names by KpiId the KPI whose comments are wanted; unlike AddKpiCommentRequest, it carries no
 * Comment text.
 */
package com.tibco.spotfire.metrics.api.apitrial.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class KpiCommentRequest extends BaseRequest {

    @JacksonXmlProperty(localName = "KpiId")
    public String kpiId;
}
