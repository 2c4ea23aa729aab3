package com.tibco.spotfire.metrics.api.apitrial.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

/**
 * Many requests contain machine ID, so we model it once, here
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseRequest {

    /**
     * Element name is case-sensitive: MachineID here, unlike MachineId in LogonResult.
     */
    @JacksonXmlProperty(localName = "MachineID")
    public String machineId;
}
