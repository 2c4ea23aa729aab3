/*
 * Sets which tree info attributes queries may use. Equality is allowed only on KPI_MODEL_ID and
 * sorting only on NAME, so each of the two attributes supports exactly one operation. Greater-than
 * and less-than are disallowed for both.
 */
package com.tibco.spotfire.metrics.datacontext;

import com.tibco.spotfire.metrics.util.Log;

public class KpiTreeInfoQuery extends Query<KpiTreeInfoAttributes> {
  public KpiTreeInfoQuery(Log log) {
    super(log);
  }

  @Override
  public boolean disallowAttributeEqualTo(KpiTreeInfoAttributes attribute) {
    boolean disallowed;
    // NAME reaches the default branch, so it can sort results but cannot filter them.
    switch (attribute) {
      case KPI_MODEL_ID:
        disallowed = false;
        break;
      default:
        disallowed = true;
        break;
    }
    return disallowed;
  }

  @Override
  public boolean disallowAttributeGreaterThan(KpiTreeInfoAttributes attribute) {
    return true;
  }

  @Override
  public boolean disallowAttributeLessThan(KpiTreeInfoAttributes attribute) {
    return true;
  }

  @Override
  public boolean disallowAttributeSort(KpiTreeInfoAttributes attribute) {
    boolean disallowed;
    // KPI_MODEL_ID reaches the default branch, so it can filter results but cannot sort them.
    switch (attribute) {
      case NAME:
        disallowed = false;
        break;
      default:
        disallowed = true;
        break;
    }
    return disallowed;
  }
}
