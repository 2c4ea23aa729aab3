package com.tibco.spotfire.metrics.model;

import java.util.Date;

import org.jetbrains.annotations.Nullable;

/**
 * One series of values for a single trend of a KPI, keyed by getKpiId and getTrendId. getRowType
 * tells whether the values are actuals or targets, and formatNumber renders each value with
 * getFormat.
 */
public interface KpiDataRow {
  /**
   * Gets the format string describing how to format values, using java NumberFormat qualifiers.
   *
   * @return format string
   */
  String getFormat();

  /**
   * Gets the Id of the KPI this data row belongs to.
   *
   * @return KPI id.
   */
  String getKpiId();

  /** Gets the KPI trend this data row belongs to.
   *
   * @return KPI trend id.
   */
  String getTrendId();

  /**
   * Gets the KpiDataRowType describing what type of data this KpiDataRow contains (actual values or targets for
   * instance).
   *
   * @return the data rows type
   */
  KpiDataRowType getRowType();

  /**
   * Gets the "raw", unformatted data values for this KPI trend.
   *
   * @return raw values
   */
  double[] getValues();

  /** Applies the format returned by {@link #getFormat} to a single value.
   *
   * @param value value to be formatted
   * @return formatted value
   */
  String formatNumber(double value);

  /**
   * Returns a timestamp of the last time this field was updated.
   *
   * @return timestamp or null if the time is unknown
   */
  @Nullable
  public Date getLastUpdate();
}
