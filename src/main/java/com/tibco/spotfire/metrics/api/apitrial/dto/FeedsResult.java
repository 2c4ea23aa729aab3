/*
 * Reply listing Feed entries inside a Feeds wrapper element, together with the Success flag and
 * Messages inherited from BaseResponse.
 */
package com.tibco.spotfire.metrics.api.apitrial.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FeedsResult extends BaseResponse {
    @JacksonXmlElementWrapper(localName = "Feeds")
    public List<Feed> feeds;
}
