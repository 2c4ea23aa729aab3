/*
 * Logon reply: Success and Messages from BaseResponse plus a machine ID.
 */
package com.tibco.spotfire.metrics.api.apitrial.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

@JsonIgnoreProperties(ignoreUnknown = true)
@JacksonXmlRootElement(namespace = "http://www.w3.org/2001/XMLSchema-instance")
public class LogonResult extends BaseResponse {

    /**
     * The element name is MachineId, while BaseRequest uses MachineID; XML names are
     * case-sensitive, so each class reads only its own spelling.
     */
    @JacksonXmlProperty(localName = "MachineId")
    public String machineId;
}
