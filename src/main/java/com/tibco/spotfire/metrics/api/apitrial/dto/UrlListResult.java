/*
 * Reply listing Link entries under Links, with Success and Messages inherited from BaseResponse.
 */
package com.tibco.spotfire.metrics.api.apitrial.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UrlListResult extends BaseResponse {

    @JacksonXmlProperty(localName = "Links")
    public List<Link> links;
}
