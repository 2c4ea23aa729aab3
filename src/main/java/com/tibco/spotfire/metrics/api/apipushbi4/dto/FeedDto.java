/*
 * Jackson target for a feed, holding id, name, description and a nested filter collection. It also
 * converts itself into the app's model types. The tree id is derived from the feed id and links
 * the Feed that toFeed returns to the KpiTreeInfo that toKpiTreeInfo returns.
 */
package com.tibco.spotfire.metrics.api.apipushbi4.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.tibco.spotfire.metrics.model.Feed;
import com.tibco.spotfire.metrics.model.KpiTreeInfo;
import com.tibco.spotfire.metrics.model.MutableFeed;
import com.tibco.spotfire.metrics.model.MutableKpiTreeInfo;

import java.util.Arrays;
import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FeedDto {

    private String mId;
    private String mName;
    private String mDescription;
    private FilterCollectionDto mFilterCollection;

    public String getId() {

        return mId;
    }

    @JsonProperty("Id")
    public void setId(String id) {

        mId = id;
    }

    public String getName() {

        return mName;
    }

    @JsonProperty("Name")
    public void setName(String name) {

        mName = name;
    }

    public String getDescription() {

        return mDescription;
    }

    @JsonProperty("Description")
    public void setDescription(String description) {

        mDescription = description;
    }

    public FilterCollectionDto getFilterCollection() {

        return mFilterCollection;
    }

    @JsonProperty("FilterCollection")
    public void setFilterCollection(FilterCollectionDto filterCollection) {

        mFilterCollection = filterCollection;
    }

    public Feed toFeed() {

        // The feed lists exactly one tree, its own derived tree id, in a fixed-size list from
        // Arrays.asList.
        return new MutableFeed(mId, mName, mDescription, Arrays.asList(getTreeId()));
    }

    public KpiTreeInfo toKpiTreeInfo(int totalKpis, int greenChildren, int yellowChildren, int redChildren, int grayChildren) {

        // The timestamp is the moment of conversion and not a value from the server. The five
        // counts are passed through unchanged.
        return new MutableKpiTreeInfo(getTreeId(), mName, totalKpis, new Date(), null, null, greenChildren, yellowChildren, redChildren, grayChildren);
    }

    public String getTreeId() {

        // Id "42" gives "42-tree". A null id gives "null-tree" through string concatenation, not
        // an exception.
        return mId + "-tree";
    }
}
