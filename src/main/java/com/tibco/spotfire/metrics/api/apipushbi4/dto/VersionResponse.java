/*
 * Wraps the single "Version" string of a version response; other keys in the JSON are ignored, and
 * a missing key leaves the version null.
 */
package com.tibco.spotfire.metrics.api.apipushbi4.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Dto for version response.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VersionResponse {

    private String mVersion;

    public String getVersion() {
        return mVersion;
    }

    @JsonProperty("Version")
    public void setVersion(String version) {
        mVersion = version;
    }
}
