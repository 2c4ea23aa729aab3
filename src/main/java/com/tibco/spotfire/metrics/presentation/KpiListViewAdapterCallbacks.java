/*
 * Lets the owner of the list adapter set up section headers, learn when layout completes, decide
 * per section whether a tap selects or opens a KPI, and track selections.
 */
package com.tibco.spotfire.metrics.presentation;

import android.view.View;

import com.tibco.spotfire.metrics.model.Kpi;

/**
 * Provides reporting facility for {@link KpiListViewAdapter}.
 */
public interface KpiListViewAdapterCallbacks {
    void setupHeader(int sectionID, View header);
    void onLayoutCompleted();
    boolean allowCellSelection(int cellIndex, int sectionIndex);
    void onTapKpi(Kpi kpi);
    /**
     * Toggles selection at the position; the returned value is used as the cell's new selected
     * background state.
     */
    boolean setKpiSelectedAtPosition(int position);
    boolean isKpiSelectedAtPosition(int position);
    int kpiSelections();
}
