/*
 * Reads summary data for one KPI tree from JSON and converts it into a model KpiTreeInfo through
 * toKpiTreeInfo. The data includes the model id, name, KPI count, update and expiry times,
 * hierarchy field names, x-axis label and x labels. Unknown properties are ignored.
 */
package com.tibco.spotfire.metrics.api.api1.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.tibco.spotfire.metrics.model.KpiTreeInfo;
import com.tibco.spotfire.metrics.model.MutableKpiTreeInfo;

import java.util.Date;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class KpiTreeInfoDto {

    private String mKpiModelId;
    private String mName;
    private int mTotalKpis;
    private Date mUpdateDateUTC;
    private Date mExpiresDateUTC;
    private String mXAxisLabel;
    /**
     * toKpiTreeInfo hands this list reference to the model constructor.
     */
    private List<String> mHierarchyFields;
    /**
     * Reachable only through the getter: toKpiTreeInfo passes on neither the x labels nor
     * XAxisLabel.
     */
    private List<String> mXLabels;

    public List<String> getHierarchyFields() {
        return mHierarchyFields;
    }

    @JsonProperty("HierarchyFields")
    public void setHierarchyFields(List<String> hierarchyFields) {
        this.mHierarchyFields = hierarchyFields;
    }

    public List<String> getXLabels() {
        return mXLabels;
    }

    @JsonProperty("XLabels")
    public void setXLabels(List<String> XLabels) {
        this.mXLabels = XLabels;
    }

    public Date getExpiresDateUTC() {
        return mExpiresDateUTC;
    }

    public String getXAxisLabel() {
        return mXAxisLabel;
    }

    @JsonProperty("XAxisLabel")
    public void setXAxisLabel(String XAxisLabel) {
        this.mXAxisLabel = XAxisLabel;
    }

    @JsonProperty("ExpiresDateUTC")
    public void setExpiresDateUTC(Date expiresDateUTC) {
        this.mExpiresDateUTC = expiresDateUTC;
    }

    public Date getUpdateDateUTC() {
        return mUpdateDateUTC;
    }

    @JsonProperty("UpdateDateUTC")
    public void setUpdateDateUTC(Date updateDateUTC) {
        this.mUpdateDateUTC = updateDateUTC;
    }

    public int getTotalKpis() {
        return mTotalKpis;
    }

    @JsonProperty("TotalKpis")
    public void setTotalKpis(int totalKpis) {
        this.mTotalKpis = totalKpis;
    }

    public String getName() {
        return mName;
    }

    @JsonProperty("Name")
    public void setName(String name) {
        this.mName = name;
    }

    public String getKpiModelId() {
        return mKpiModelId;
    }

    @JsonProperty("KpiModelId")
    public void setKpiModelId(String kpiModelId) {
        this.mKpiModelId = kpiModelId;
    }

    public KpiTreeInfo toKpiTreeInfo() {
        // Takes the id, name, total count, both dates and hierarchy fields from the DTO; the last
        // four arguments are always zero, whatever the JSON held.
        MutableKpiTreeInfo kpiTreeInfo = new MutableKpiTreeInfo(mKpiModelId, mName, mTotalKpis, mUpdateDateUTC, mExpiresDateUTC,
                mHierarchyFields, 0, 0, 0, 0);
        // Last update is the conversion time, distinct from the server's UpdateDateUTC passed
        // above.
        kpiTreeInfo.setLastUpdate(new Date());
        return kpiTreeInfo;
    }

}
