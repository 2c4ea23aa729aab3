/*
 * Trend series for a KPI, held as three arrays: Labels, TargetValues and Values; an absent element
 * leaves its array null, not empty.
 */
package com.tibco.spotfire.metrics.api.apitrial.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Trend {
    @JacksonXmlProperty(localName = "Labels")
    public String[] labels;

    @JacksonXmlProperty(localName = "TargetValues")
    public double[] targetValues;

    @JacksonXmlProperty(localName = "Values")
    public double[] values;
}
