/*
 * One diagnostic entry in a reply's Messages list: a Level text, a numeric Code and a Content
 * string.
 */
package com.tibco.spotfire.metrics.api.apitrial.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Message {

    @JacksonXmlProperty(localName = "Level")
    public String level;

    /**
     * Primitive, so an absent Code reads as 0.
     */
    @JacksonXmlProperty(localName = "Code")
    public int code;

    @JacksonXmlProperty(localName = "Content")
    public String content;
}
