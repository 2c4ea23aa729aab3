package com.tibco.spotfire.metrics.datacontext;

/**
 * Enum for all available attribute types available for use as part of our Report Link queries.
 * 
 * @see ReportLinkQuery
 *
 */
public enum ReportLinkAttributes {
    /**
     * Allowed in equality conditions only.
     */
    KPI,        // Looks for all of the report links on a given KPI
    /**
     * Allowed in sorting only.
     */
    NAME;       // Looks for a specific report link by name
}
