/*
 * Names the KPI tree info fields that KpiTreeInfoQuery rules refer to.
 */
package com.tibco.spotfire.metrics.datacontext;

public enum KpiTreeInfoAttributes {
  KPI_MODEL_ID,
  NAME
}
