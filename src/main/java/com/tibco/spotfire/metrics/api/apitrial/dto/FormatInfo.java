/*
 * Number formatting settings for one KPI value; KpiMetaData holds four of these: target, trend,
 * actual and difference.
 */
package com.tibco.spotfire.metrics.api.apitrial.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FormatInfo {

    @JacksonXmlProperty(localName = "CurrencySymbol")
    public String currencySymbol;

    @JacksonXmlProperty(localName = "DecimalIndicator")
    public String decimalIndicator;

    @JacksonXmlProperty(localName = "FormatString")
    public String formatString;

    /**
     * Bound to the element spelled GroupSeperator; the localName must keep that exact spelling, or
     * the value is no longer read.
     */
    @JacksonXmlProperty(localName = "GroupSeperator")
    public String groupSeperator;

    @JacksonXmlProperty(localName = "NumberType")
    public NumberType numberType;

    /**
     * Primitive, so a missing Precision reads as 0, and a missing UseGeneralFormat below reads as
     * false.
     */
    @JacksonXmlProperty(localName = "Precision")
    public int precision;

    @JacksonXmlProperty(localName = "UseGeneralFormat")
    public boolean useGeneralFormat;
}
