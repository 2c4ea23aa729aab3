package com.tibco.spotfire.metrics.datacontext;

import com.tibco.spotfire.metrics.util.Log;

/**
 * This query allows the following operations:
 * <code>
 * // Retrieves report links when KPI = 5
 * new ReportLinkQuery(log).attribute(ReportLinkAttributes.KPI).equalTo(5);
 * // Sorts report links by name
 * new ReportLinkQuery(log).attribute(ReportLinkAttributes.NAME).sort(SortType.ASCENDING);
 * </code>
 *
 */
public class ReportLinkQuery extends Query<ReportLinkAttributes> {

    /**
     * @param log Logging instance used for all log output
     */
    public ReportLinkQuery(Log log) {
        super(log);
    }

    /**
     * We support EQUAL queries only on the KPI attribute.
     */
    @Override
    public boolean disallowAttributeEqualTo(ReportLinkAttributes attributeName)
    {
        // The builder rejects a null attribute first, so this switch never sees null.
        boolean disallow = true;
        
        switch(attributeName)
        {
            case KPI: disallow = false; break;
            // Every attribute except KPI is refused.
            default: disallow = true; break;
        }
        
        return disallow;
    }

    @Override
    public boolean disallowAttributeGreaterThan(ReportLinkAttributes attributeName)
    {
        // No report link attribute supports range comparisons.
        return true;
    }

    @Override
    public boolean disallowAttributeLessThan(ReportLinkAttributes attributeName)
    {
        return true;
    }

    @Override
    public boolean disallowAttributeSort(ReportLinkAttributes attributeName)
    {
        boolean disallowSort = true;
        
        switch(attributeName)
        {
            // NAME is the only sortable report link attribute.
            case NAME: disallowSort = false; break;
            default: disallowSort = true; break;
        }
        
        return disallowSort;
    }
    
}
