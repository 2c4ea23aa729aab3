package com.tibco.spotfire.metrics.model;

import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A series within one KPI. Ids are unique only inside that KPI, so pair getId with the KPI id when
 * keying trends.
 */
public interface KpiTrend {
  /**
   * Gets the id of this KPI trend, unique across all trends within the KPI it's connected to.
   *
   * @return trend id.
   */
  @NotNull String getId();

  /**
   * Gets the trend's display name.
   *
   * @return the display name. May be null.
   */
  @Nullable String getName();

  /**
   * Gets the trend's column labels.
   *
   * @return the trend's column labels. May be an empty List.
   */
  @NotNull List<String> getTrendLabels();

  /**
   * Returns a timestamp of the last time this field was updated.
   * @return timestamp or null if the time is unknown
   */
  @Nullable
  public Date getLastUpdate();
}
