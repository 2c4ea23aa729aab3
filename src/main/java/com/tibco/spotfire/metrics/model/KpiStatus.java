package com.tibco.spotfire.metrics.model;

/**
 * An indication of the health state of e.g. a {@link Kpi}.
 *
 */
public enum KpiStatus {
  /**
   * Signals that something is at a critical state and needs action.
   */
  RED,

  /**
   * Signals that something is performing below expectations, but it is not necessary to act as of yet.
   */
  YELLOW,

  /**
   * Signals that something passes expectations.
   */
  GREEN,

  /**
   * Signals that something has an undefined health state (e.g. because of missing data).
   */
  GRAY
}
