package com.tibco.spotfire.metrics.datacontext;

/**
 * Sort type to use for a given attribute
 * @see Query
 *
 */
public enum SortType {
    /**
     * Both values are printed by name in Query.toString.
     */
    ASCENDING,      // Specifies an ascending sort
    DESCENDING      // Specifies a descending sort
}
