package com.tibco.spotfire.metrics.model;

import java.util.Date;

/**
 * The Kpi represents all data needed by the view for a single KPI.
 *
 */
public interface Kpi extends ChildrenCountable {

  /**
   * Gets the identity of this KPI. It is unique across all KPIs.
   *
   * @return The identity of this KPI.
   */
  public String getId();

  /**
   * Gets a user facing name shown in the view.
   *
   * @return A user facing KPI name.
   */
  public String getName();

  /**
   * Gets a user facing subtitle shown in the view.
   *
   * @return A user facing KPI subtitle.
   */
  public String getSubtitle();

  /**
   * Gets the description.
   *
   * @return The description.
   */
  public String getDescription();

  /**
   * Gets the name of the level (hierarchy level) this KPI represents.
   *
   * @return The name of the level (hierarchy level) this KPI represents.
   */
  public String getLevelField();

  /**
   * Gets the value of this KPI at the current level in the KPI hierarchy.
   *
   * @return The value of this KPI at the current level in the KPI hierarchy.
   */
  public String getLevelValue();

  /**
   * Returns if this KPI has report links.
   * @return True if this KPI has report links.
   */
  boolean hasReportLinks();

  /**
   * Returns if this KPI has any child KPIs located on a deeper level.
   * @return True if this KPI has any child KPIs located on a deeper level.
   */
  boolean hasChildren();

  /**
   * Gets the value of this KPI's actual value.
   *
   * @return The actual value of this KPI.
   */
  public double getActual();

  /**
   * Gets the value of this KPI's target value.
   *
   * @return The target value of this KPI.
   */
  public double getTarget();

  /**
   * Gets a user facing version of {@link #getActual()}. This could be, for instance, one formatted to a certain number
   * of decimal positions.
   *
   * @return A user facing version of the actual value.
   */
  public String getActualDisplay();

  /**
   * Gets a user facing version of {@link #getTarget()}. This could be, for instance, one formatted to a certain number
   * of decimal positions.
   *
   * @return A user facing version of the target value.
   */
  public String getTargetDisplay();

  /**
   * Gets the identity of the owner of this KPI.
   *
   * @return The identity of the owner of this KPI.
   */
  public String getOwnerId();

  /**
   * Gets the identity of the parent of this KPI.
   *
   * @return The identity of the parent of this KPI.
   */
  public String getParentId();

  /**
   * Gets the identity of the KPI tree this KPI belongs to.
   *
   * @return The identity of the KPI tree this KPI belongs to.
   */
  public String getKpiTreeId();

  /**
   * Returns whether or not this KPI is on the top level of the KPI tree hierarchy.
   * @return true if the KPI is located on the top level in the KPI tree hierarchy, otherwise false.
   */
  boolean isTopLevel();

  /**
   * Gets the status.
   *
   * @return The status.
   */
  public KpiStatus getStatus();

  /**
   * Gets the difference from the target expressed in whatever unit deemed fit by the API generating this instance.
   *
   * @return The actual's difference from the target.
   */
  public double getDifference();

  /**
   * Gets the user facing value of the difference from the target expressed in whatever unit deemed fit by the API
   * generating this instance.
   *
   * @return The actual's difference from the target (as a user facing string).
   */
  public String getDifferenceDisplay();

  /**
   * Returns whether this KPI is marked as a favorite or not.
   *
   * @return true if the KPI is a favorite, otherwise false
   */
  public boolean isFavorite();

  /**
   * Returns a timestamp of the last time this field was updated.
   *
   * @return timestamp or null if the time is unknown
   */
  public Date getLastUpdate();
}
