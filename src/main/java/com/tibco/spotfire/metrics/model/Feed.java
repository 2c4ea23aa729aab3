package com.tibco.spotfire.metrics.model;

import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * A feed groups one or more KPI trees.
 *
 */
public interface Feed {

  /**
   * Gets the id of this feed.
   *
   * @return The id of this feed.
   */
  String getId();

  /**
   * Gets the name of this feed.
   *
   * @return The name of this feed.
   */
  String getName();

  /**
   * Gets the description of this feed.
   *
   * @return The description of this feed.
   */
  String getDescription();

  /**
   * Gets the list of KPI tree Id's this feed groups.
   *
   * @return The list of KPI tree Id's this feed groups.
   */
  List<String> getKpiTreeIds();

  /**
   * Returns a timestamp of the last time this feed was updated.
   * @return timestamp or null if the time is unknown
   */
  @Nullable
  public Date getLastUpdate();
}
