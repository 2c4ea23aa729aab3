package com.tibco.spotfire.metrics.presentation;

import android.view.View;

import com.tibco.spotfire.metrics.model.Kpi;

/**
 * Receives taps from KpiCellClickListener, which also asks allowMultipleSelection for the cell
 * before forwarding each tap.
 */
public interface KpiCellClickListenerCallbacks {

    /**
     * Kpi title is tapped at position. Callback to forward the onClick event to the parent view.
     * 
     * @param cell
     * @param cellPosition
     * @param kpi
     */
    public void onTapCellAtPosition(View cell, int cellPosition, Kpi kpi);

    /**
     * Return true to allow multiple row selection, false otherwise.
     * 
     * @param position
     * @return true to allow multiple row selection, false otherwise.
     */
    public boolean allowMultipleSelection(int position);
}
