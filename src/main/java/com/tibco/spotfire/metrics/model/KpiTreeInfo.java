package com.tibco.spotfire.metrics.model;

import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Represents all data needed by the view for a single KPI tree.
 *
 */
public interface KpiTreeInfo extends ChildrenCountable {

  /**
   * Gets the identity of this KPI tree.
   *
   * @return The identity of this KPI tree.
   */
  public String getKpiModelId();

  /**
   * Gets the name of this KPI tree.
   *
   * @return The name of this KPI tree.
   */
  public String getName();

  /**
   * Gets the names of the hierarchy levels in this KPI tree.
   *
   * @return The names of the hierarchy levels in this KPI tree.
   */
  public List<String> getHierarchyFields();

  /**
   * Gets the total number of KPIs in this KPI tree.
   *
   * @return The total number of KPIs in this KPI tree.
   */
  public int getTotalKpis();

  /**
   * Gets the moment when the list of KPIs in this KPI tree is considered old and to be updated.
   *
   * @return When the list of KPIs in this KPI tree is considered old and to be updated.
   */
  public Date getExpiresDate();

  /**
   * Gets the date of the last time when a list of KPIs in this KPI tree was sourced.
   *
   * @return The date when the list of KPIs in this KPI tree was last updated.
   */
  public Date getUpdateDate();

  /**
   * Returns a timestamp of the last time this field was updated.
   *
   * @return timestamp or null if the time is unknown
   */
  @Nullable
  public Date getLastUpdate();
}
