package com.tibco.spotfire.metrics.model;

/**
 * The type of row of data for KPI
 */
public enum KpiDataRowType {
  /**
   * The row contains actual data for KPI
   */
  ACTUAL,
  /**
   * The row contains target for KPI
   */
  TARGET
}
