/*
 * Holds one link read from JSON, with an id, name, URL, creation and modification times, and the
 * id of the metric it belongs to. MetricDto collects these in its KpiLinks list, and unknown keys
 * are ignored.
 */
package com.tibco.spotfire.metrics.api.apipushbi4.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

/**
 * Dto for ReportLink.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ReportLinkDto {

    private String mId;
    private String mName;
    private String mUrl;
    /**
     * The timestamps bind to java.util.Date, so their JSON form must be one the mapper can parse
     * into a Date. The getters return the stored Date objects, which are mutable.
     */
    private Date mCreated;
    private Date mModified;
    private String mKpiId;

    public String getId() {
        return mId;
    }

    @JsonProperty("Id")
    public void setId(final String id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    @JsonProperty("Name")
    public void setName(final String name) {
        mName = name;
    }

    public String getUrl() {
        return mUrl;
    }

    @JsonProperty("Url")
    public void setUrl(final String url) {
        mUrl = url;
    }

    public Date getCreated() {
        return mCreated;
    }

    @JsonProperty("Created")
    public void setCreated(final Date created) {
        mCreated = created;
    }

    public Date getModified() {
        return mModified;
    }

    @JsonProperty("Modified")
    public void setModified(final Date modified) {
        mModified = modified;
    }

    public String getKpiId() {
        return mKpiId;
    }

    /**
     * The key is "KPIID" in capitals, unlike "Id" above, and Jackson matches key names by exact
     * case by default.
     */
    @JsonProperty("KPIID")
    public void setKpiId(final String kpiId) {
        mKpiId = kpiId;
    }

}
