/*
 * One feed: its ID, its Name and the KPI records it holds, as listed in FeedsResult.
 */
package com.tibco.spotfire.metrics.api.apitrial.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Feed {
    @JacksonXmlProperty(localName = "ID")
    public String id;

    @JacksonXmlProperty(localName = "Name")
    public String name;

    /**
     * KPI items are read from inside a KPIList wrapper element; an absent wrapper leaves the list
     * null.
     */
    @JacksonXmlElementWrapper(localName = "KPIList")
    public List<KPI> kpiList;
}
