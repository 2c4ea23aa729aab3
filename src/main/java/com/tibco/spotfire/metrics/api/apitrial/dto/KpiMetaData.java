/*
 * Extra presentation data for a KPI: filter tags, one FormatInfo each for its target, trend,
 * actual and difference values, and whether the difference is absolute or a percentage.
 */
package com.tibco.spotfire.metrics.api.apitrial.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class KpiMetaData {

    /**
     * Tag items are read from a Tags wrapper element; an absent wrapper leaves the list null.
     */
    @JacksonXmlElementWrapper(localName = "Tags")
    public List<FilterTag> tags;

    @JacksonXmlProperty(localName = "TargetFormat")
    public FormatInfo targetFormat;

    @JacksonXmlProperty(localName = "TrendFormat")
    public FormatInfo trendFormat;

    @JacksonXmlProperty(localName = "ActualFormat")
    public FormatInfo actualFormat;

    @JacksonXmlProperty(localName = "DifferenceFormat")
    public FormatInfo differenceFormat;

    /**
     * Any FormatInfo or DifferenceType element that is absent stays null, so readers must check
     * for null before use.
     */
    @JacksonXmlProperty(localName = "DifferenceType")
    public DifferenceType differenceType;
}
