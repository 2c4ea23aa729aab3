/*
 * Status colours a KPI can report; the element text must match a constant name.
 */
package com.tibco.spotfire.metrics.api.apitrial.dto;

public enum KPIStatus {
    Yellow,
    Red,
    Green
}
