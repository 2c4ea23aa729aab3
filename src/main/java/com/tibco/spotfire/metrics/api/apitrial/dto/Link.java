/*
 * A link attached to a KPI: a target Url with a display Title and a Description, all plain
 * strings, returned in UrlListResult.
 */
package com.tibco.spotfire.metrics.api.apitrial.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Link {
    @JacksonXmlProperty(localName = "Url")
    public String url;

    @JacksonXmlProperty(localName = "Title")
    public String title;

    @JacksonXmlProperty(localName = "Description")
    public String description;
}
