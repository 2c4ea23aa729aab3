/*
 * Jackson target for one filter header item, an id and a string value. Unknown JSON keys are
 * skipped.
 */
package com.tibco.spotfire.metrics.api.apipushbi4.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FilterHeaderItemDto {

    private String mId;
    private String mValue;

    public String getId() {

        return mId;
    }

    @JsonProperty("Id")
    public void setId(String id) {

        mId = id;
    }

    public String getValue() {

        return mValue;
    }

    @JsonProperty("Value")
    public void setValue(String value) {

        mValue = value;
    }
}
