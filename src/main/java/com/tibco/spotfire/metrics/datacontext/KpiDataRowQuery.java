/*
 * Restricts queries over KPI data rows to equality on KPI_ID. Greater-than, less-than and sorting
 * are disallowed for every attribute.
 */
package com.tibco.spotfire.metrics.datacontext;

import com.tibco.spotfire.metrics.util.Log;

public class KpiDataRowQuery extends Query<KpiDataRowAttributes> {
  public KpiDataRowQuery(Log log) {
    super(log);
  }

  @Override
  public boolean disallowAttributeEqualTo(KpiDataRowAttributes attribute) {
    boolean disallowed;
    // The default branch disallows equality for every attribute other than KPI_ID, so a constant
    // added to the enum starts out disallowed.
    switch (attribute) {
      case KPI_ID:
        disallowed = false;
        break;
      default:
        disallowed = true;
        break;
    }
    return disallowed;
  }

  @Override
  public boolean disallowAttributeGreaterThan(KpiDataRowAttributes attribute) {
    return true;
  }

  @Override
  public boolean disallowAttributeLessThan(KpiDataRowAttributes attribute) {
    return true;
  }

  @Override
  public boolean disallowAttributeSort(KpiDataRowAttributes attribute) {
    return true;
  }
}
