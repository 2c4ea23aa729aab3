/*
 * Jackson target for a filter collection: an id plus a map of filter headers read from the JSON
 * key "Filter".
 */
package com.tibco.spotfire.metrics.api.apipushbi4.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FilterCollectionDto {

    private String mId;
    private Map<String, FilterHeaderDto> mFilterHeader;

    public String getId() {

        return mId;
    }

    @JsonProperty("Id")
    public void setId(String id) {

        mId = id;
    }

    public Map<String, FilterHeaderDto> getFilterHeader() {

        return mFilterHeader;
    }

    /**
     * The JSON name comes from the annotation, so the setter's lowercase "h" has no effect on
     * parsing.
     */
    @JsonProperty("Filter")
    public void setFilterheader(Map<String, FilterHeaderDto> filterHeader) {

        mFilterHeader = filterHeader;
    }
}
