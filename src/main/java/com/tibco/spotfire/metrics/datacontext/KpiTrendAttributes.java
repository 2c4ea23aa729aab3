/*
 * Names the single KPI trend field that KpiTrendQuery rules refer to.
 */
package com.tibco.spotfire.metrics.datacontext;

public enum KpiTrendAttributes {
  ID
}
