/*
 * Reads a feed from JSON (Name, Description, FeedId and a list of KPI tree entries) and converts
 * it into a model Feed through toFeed. The conversion keeps only each tree entry's model id, and
 * unknown JSON properties are ignored.
 */
package com.tibco.spotfire.metrics.api.api1.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.tibco.spotfire.metrics.model.Feed;
import com.tibco.spotfire.metrics.model.MutableFeed;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FeedDto {

    private String mName;
    private String mDescription;
    private List<KpiTreeInfoDto> mKpiTreeList;
    private String mFeedId;

    public String getName() {
        return mName;
    }

    @JsonProperty("Name")
    public void setName(String name) {
        this.mName = name;
    }

    public String getDescription() {
        return mDescription;
    }

    @JsonProperty("Description")
    public void setDescription(String description) {
        this.mDescription = description;
    }

    public List<KpiTreeInfoDto> getKpiTreeList() {
        return mKpiTreeList;
    }

    @JsonProperty("KpiTreeList")
    public void setKpiTreeList(List<KpiTreeInfoDto> kpiTreeList) {
        this.mKpiTreeList = kpiTreeList;
    }

    public String getFeedId() {
        return mFeedId;
    }

    @JsonProperty("FeedId")
    public void setFeedId(String feedId) {
        this.mFeedId = feedId;
    }

    public Feed toFeed() {
        // A missing KpiTreeList becomes an empty list and is stored back in the field, so the feed
        // gets no tree ids and later getKpiTreeList calls return that empty list instead of null.
        if (mKpiTreeList == null) {
            mKpiTreeList = new ArrayList<>();
        }
        // Ids keep the order of the JSON list; for example, entries with model ids a and b give
        // [a, b].
        List<String> kpiTreeInfoIds = new ArrayList<>(mKpiTreeList.size());
        for (KpiTreeInfoDto kpiTreeInfoDto : mKpiTreeList) {
            kpiTreeInfoIds.add(kpiTreeInfoDto.getKpiModelId());
        }
        MutableFeed feed = new MutableFeed(mFeedId, mName, mDescription, kpiTreeInfoIds);
        // Last update is the local conversion time, not a time sent by the server.
        feed.setLastUpdate(new Date());
        return feed;
    }

}
