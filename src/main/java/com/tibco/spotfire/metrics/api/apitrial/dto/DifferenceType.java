/*
 * Whether a KPI difference is an absolute difference or a percentage; KpiMetaData holds it.
 */
package com.tibco.spotfire.metrics.api.apitrial.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public enum DifferenceType {
    Difference,
    Percentage
}
