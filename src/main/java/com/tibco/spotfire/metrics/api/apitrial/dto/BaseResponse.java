/*
 * Common reply fields: a Success flag and a list of Message entries, which every result class
 * extends with its own payload.
 */
package com.tibco.spotfire.metrics.api.apitrial.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseResponse {

    @JacksonXmlProperty(localName = "Messages")
    public List<Message> messages;

    /**
     * Primitive, so a reply with no Success element reads as false.
     */
    @JacksonXmlProperty(localName = "Success")
    public boolean success;
}
