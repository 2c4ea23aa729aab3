package com.tibco.spotfire.metrics.service;

/**
 * Enumerator of available sorting parameters implemented in the KpiService.
 */
public enum KpiSort {

    /**
     * KPIs will be sorted by Kpi.name, ascending
     */
    NAME_ASCENDING,

    /**
     * KPIs will be sorted by Kpi.name, descending
     */
    NAME_DESCENDING,

    /**
     * KPIs will be sorted by Kpi.performance, ascending
     */
    PERFORMANCE_ASCENDING,

    /**
     * KPIs will be sorted by Kpi.performance, descending
     */
    PERFORMANCE_DESCENDING,

    /**
     * KPIs will be sorted by Kpi.difference, ascending
     */
    DIFFERENCE_ASCENDING,

    /**
     * KPIs will be sorted by Kpi.difference, descending
     */
    DIFFERENCE_DESCENDING,

    /**
     * KPIs will be sorted by Kpi.actual, ascending
     */
    ACTUAL_ASCENDING,

    /**
     * KPIs will be sorted by Kpi.actual, descending
     */
    ACTUAL_DESCENDING
}
