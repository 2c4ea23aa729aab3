/*
 * Asks for one feed by its FeedId element and identifies the client through the MachineID
 * inherited from BaseRequest.
 */
package com.tibco.spotfire.metrics.api.apitrial.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FeedDetailsRequest extends BaseRequest {
    @JacksonXmlProperty(localName = "FeedId")
    public String feedId;
}
