/*
 * Holds one name and value filter pair read from JSON by Jackson. The setters take the capitalized
 * keys Name and Value, and unknown keys in the input are ignored rather than failing.
 */
package com.tibco.spotfire.metrics.api.apipushbi4.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PushBiFilterDto {

    private String mName;
    private String mValue;

    public String getName() {

        return mName;
    }

    @JsonProperty("Name")
    public void setName(String name) {

        mName = name;
    }

    public String getValue() {

        return mValue;
    }

    @JsonProperty("Value")
    public void setValue(String value) {

        mValue = value;
    }
}
