/*
 * Names the KPI fields that KpiQuery rules refer to.
 */
package com.tibco.spotfire.metrics.datacontext;

public enum KpiAttributes {
  ID,
  PARENT_ID,
  NAME,
  ACTUAL,
  FAVORITE,
  OWNER_ID,
  STATUS,
  DESCRIPTION,
  DIFFERENCE
}
