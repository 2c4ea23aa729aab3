/*
 * One KPI as returned by the service: its ID and parent and child IDs, actual and target values
 * with bounds and difference, status colour, contact details, trend series, sparkline kind and
 * formatting metadata. Unknown elements are ignored, so extra fields in a reply do not stop the
 * record being read.
 */
package com.tibco.spotfire.metrics.api.apitrial.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.util.Date;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class KPI {

    @JacksonXmlProperty(localName = "ID")
    public String id;

    /**
     * Numeric fields are primitives, so an absent Actual, Difference, LowerBound, Target or
     * UpperBound element reads as 0.0, which cannot be told apart from a real zero.
     */
    @JacksonXmlProperty(localName = "Actual")
    public double actual;

    @JacksonXmlProperty(localName = "ActualDisplay")
    public String actualDisplay;

    @JacksonXmlProperty(localName = "Description")
    public String description;

    @JacksonXmlProperty(localName = "Difference")
    public double difference;

    @JacksonXmlProperty(localName = "EmailContact")
    public String emailContact;

    @JacksonXmlProperty(localName = "ExpirationDate")
    public Date expirationDate;

    @JacksonXmlProperty(localName = "IsFavorite")
    public boolean isFavorite;

    @JacksonXmlProperty(localName = "LastUpdate")
    public Date lastUpdate;

    @JacksonXmlProperty(localName = "LowerBound")
    public double lowerBound;

    /**
     * ParentID here and ChildrenIDs below link this KPI to others only by their ID strings.
     */
    @JacksonXmlProperty(localName = "ParentID")
    public String parentId;

    @JacksonXmlProperty(localName = "PhoneContact")
    public String phoneContact;

    /**
     * Enum elements are matched to constant names, so the Status text must be Yellow, Red or
     * Green.
     */
    @JacksonXmlProperty(localName = "Status")
    public KPIStatus status;

    @JacksonXmlProperty(localName = "Target")
    public double target;

    @JacksonXmlProperty(localName = "Title")
    public String title;

    @JacksonXmlProperty(localName = "UpperBound")
    public double upperBound;

    @JacksonXmlProperty(localName = "Direction")
    public ThresholdGreenDirection direction;

    @JacksonXmlProperty(localName = "Trend")
    public Trend trend;

    @JacksonXmlProperty(localName = "Owner")
    public String owner;

    @JacksonXmlProperty(localName = "MetaData")
    public KpiMetaData metaData;

    @JacksonXmlProperty(localName = "Sparkline")
    public SparklineType sparkline;

    /**
     * Child IDs are read as guid elements inside a ChildrenIDs wrapper, each qualified by its own
     * namespace.
     */
    @JacksonXmlElementWrapper(localName = "ChildrenIDs", namespace = "http://schemas.microsoft.com/2003/10/Serialization/Arrays")
    @JacksonXmlProperty(localName = "guid", namespace = "a")
    public List<String> childrenIds;
}
