/*
 * Jackson target for one header entry in flat form, with id, name and level. Level is a primitive
 * int, so a missing "Level" key leaves it 0 instead of null.
 */
package com.tibco.spotfire.metrics.api.apipushbi4.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FlatFilterHeaderDto {

    private String mId;
    private int mLevel;
    private String mName;

    public String getId() {

        return mId;
    }

    @JsonProperty("Id")
    public void setId(String id) {

        mId = id;
    }

    public int getLevel() {

        return mLevel;
    }

    @JsonProperty("Level")
    public void setLevel(int level) {

        mLevel = level;
    }

    public String getName() {

        return mName;
    }

    @JsonProperty("Name")
    public void setName(String name) {

        mName = name;
    }
}
