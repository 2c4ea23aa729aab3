/*
 * Sets which KPI attributes queries may filter or sort on. Equality is allowed on ID, PARENT_ID,
 * OWNER_ID, FAVORITE and STATUS, and sorting on STATUS, NAME, ACTUAL and DIFFERENCE. Greater-than
 * and less-than are disallowed for every attribute.
 */
package com.tibco.spotfire.metrics.datacontext;

import com.tibco.spotfire.metrics.util.Log;

public class KpiQuery extends Query<KpiAttributes> {
  public KpiQuery(Log log) {
    super(log);
  }

  @Override
  public boolean disallowAttributeEqualTo(KpiAttributes attribute) {
    boolean disallowed;
    // NAME, ACTUAL, DESCRIPTION and DIFFERENCE fall to the default branch, so they cannot be used
    // for equality.
    switch (attribute) {
      case ID:
      case PARENT_ID:
      case OWNER_ID:
      case FAVORITE:
      case STATUS:
        disallowed = false;
        break;
      default:
        disallowed = true;
        break;
    }
    return disallowed;
  }

  @Override
  public boolean disallowAttributeGreaterThan(KpiAttributes attribute) {
    return true;
  }

  @Override
  public boolean disallowAttributeLessThan(KpiAttributes attribute) {
    return true;
  }

  @Override
  public boolean disallowAttributeSort(KpiAttributes attribute) {
    boolean disallowed;
    // STATUS is the only attribute allowed for both equality and sorting.
    switch (attribute) {
      case STATUS:
      case NAME:
      case ACTUAL:
      case DIFFERENCE:
        disallowed = false;
        break;
      default:
        disallowed = true;
        break;
    }
    return disallowed;
  }
}
