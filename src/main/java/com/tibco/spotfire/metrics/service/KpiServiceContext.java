/*
 * Holds optional filter, search-text and sort settings for KPI queries. Every field starts null
 * and may be set back to null.
 */
package com.tibco.spotfire.metrics.service;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class KpiServiceContext {

    private Map<String, List<String>> mFilters;
    private String mSearch;
    private KpiSort mKpiSort;

    public Map<String, List<String>> getFilters() {
        return mFilters;
    }

    /**
     * Stores an unmodifiable view, so callers of getFilters cannot change the map. Later changes
     * to the map passed in still show through the view, and the lists inside it stay mutable.
     * Passing null clears the filters.
     */
    public void setFilters(Map<String, List<String>> filters) {
        if (filters != null) {
            mFilters = Collections.unmodifiableMap(filters);
        } else {
            mFilters = null;
        }
    }

    public String getSearch() {
        return mSearch;
    }

    public void setSearch(String search) {
        mSearch = search;
    }

    public KpiSort getKpiSort() {
        return mKpiSort;
    }

    public void setKpiSort(KpiSort kpiSort) {
        mKpiSort = kpiSort;
    }

}
