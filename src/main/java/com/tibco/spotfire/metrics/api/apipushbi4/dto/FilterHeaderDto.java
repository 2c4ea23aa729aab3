/*
 * Jackson target for one filter header, holding header names and header items grouped by integer
 * level. Jackson turns JSON object keys into Integer map keys, so {"1": [...]} is stored under key
 * 1. A non-numeric key makes deserialization fail.
 */
package com.tibco.spotfire.metrics.api.apipushbi4.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FilterHeaderDto {

    private String mId;
    private Map<Integer, List<String>> mHeadersByLevel;
    private Map<Integer, List<FilterHeaderItemDto>> mFilterHeaderItemsByLevel;

    public String getId() {

        return mId;
    }

    @JsonProperty("Id")
    public void setId(String id) {

        mId = id;
    }

    public Map<Integer, List<String>> getHeadersByLevel() {

        return mHeadersByLevel;
    }

    @JsonProperty("HeadersByLevel")
    public void setHeadersByLevel(Map<Integer, List<String>> headersByLevel) {

        mHeadersByLevel = headersByLevel;
    }

    public Map<Integer, List<FilterHeaderItemDto>> getFilterHeaderItemsByLevel() {

        return mFilterHeaderItemsByLevel;
    }

    @JsonProperty("FilterHeaderItemsByLevel")
    public void setFilterHeaderItemsByLevel(Map<Integer, List<FilterHeaderItemDto>> filterHeaderItemsByLevel) {

        mFilterHeaderItemsByLevel = filterHeaderItemsByLevel;
    }
}
