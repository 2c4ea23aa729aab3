/*
 * Allows KPI trend queries only equality filtering, which covers ID, the enum's single constant;
 * greater-than, less-than and sorting are always disallowed.
 */
package com.tibco.spotfire.metrics.datacontext;

import com.tibco.spotfire.metrics.util.Log;

public class KpiTrendQuery extends Query<KpiTrendAttributes> {
  public KpiTrendQuery(Log log) {
    super(log);
  }

  @Override
  public boolean disallowAttributeEqualTo(KpiTrendAttributes attribute) {
    return false;
  }

  @Override
  public boolean disallowAttributeGreaterThan(KpiTrendAttributes attribute) {
    return true;
  }

  @Override
  public boolean disallowAttributeLessThan(KpiTrendAttributes attribute) {
    return true;
  }

  @Override
  public boolean disallowAttributeSort(KpiTrendAttributes attribute) {
    return true;
  }
}
