/*
 * Value of the KPI Direction element, Increasing or Decreasing, matched to the element text by
 * constant name.
 */
package com.tibco.spotfire.metrics.api.apitrial.dto;

public enum ThresholdGreenDirection {
    Increasing,
    Decreasing
}
