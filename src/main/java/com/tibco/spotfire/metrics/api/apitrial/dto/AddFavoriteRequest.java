/*
 * Request body naming one KPI by its KpiId element, sent with the MachineID element it inherits
 * from BaseRequest.
 */
package com.tibco.spotfire.metrics.api.apitrial.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AddFavoriteRequest extends BaseRequest {

    @JacksonXmlProperty(localName = "KpiId")
    public String kpiId;
}
