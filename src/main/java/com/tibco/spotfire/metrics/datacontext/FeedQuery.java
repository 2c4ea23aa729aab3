/*
 * Sets, per attribute, which operations queries over feeds may use: equality is allowed on every
 * attribute, greater-than and less-than on none, and sorting only on NAME.
 */
package com.tibco.spotfire.metrics.datacontext;

import com.tibco.spotfire.metrics.util.Log;

public class FeedQuery extends Query<FeedAttributes> {
  public FeedQuery(Log log) {
    super(log);
  }

  @Override
  public boolean disallowAttributeEqualTo(FeedAttributes attribute) {
    return false;
  }

  @Override
  public boolean disallowAttributeGreaterThan(FeedAttributes attribute) {
    return true;
  }

  @Override
  public boolean disallowAttributeLessThan(FeedAttributes attribute) {
    return true;
  }

  /**
   * ID reaches the default branch, so it cannot be used for sorting.
   */
  @Override
  public boolean disallowAttributeSort(FeedAttributes attribute) {
    boolean disallowed;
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
