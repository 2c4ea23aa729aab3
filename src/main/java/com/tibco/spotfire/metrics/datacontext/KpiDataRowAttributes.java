/*
 * Names the single KPI data row field that KpiDataRowQuery rules refer to.
 */
package com.tibco.spotfire.metrics.datacontext;

public enum KpiDataRowAttributes {
  KPI_ID
}
