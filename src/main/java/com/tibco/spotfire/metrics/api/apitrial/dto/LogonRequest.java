/*
 * Logon credentials, sent as Name and PassWord elements under a LogonRequest root element.
 */
package com.tibco.spotfire.metrics.api.apitrial.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

/**
 * It does not extend BaseRequest, so no MachineID element is sent with the logon.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JacksonXmlRootElement(localName = "LogonRequest", namespace = "http://www.w3.org/2001/XMLSchema-instance")
public class LogonRequest {

    @JacksonXmlProperty(localName = "Name")
    public String name;

    @JacksonXmlProperty(localName = "PassWord")
    public String password;
}
