package com.tibco.spotfire.metrics.presentation;

import android.view.View;

import com.tibco.spotfire.metrics.model.Kpi;

public class KpiCellClickListener implements View.OnClickListener {

    /**
     * Static, so one flag is shared by every listener. Once any cell is tapped without multiple
     * selection, later taps on any cell are ignored until another listener is constructed.
     */
    private static boolean mSelectedCell = false;
    private int mCellPosition;
    private Kpi mKpi;
    private KpiCellClickListenerCallbacks mCallbacks;

    public KpiCellClickListener(int cellPosition, Kpi kpi, KpiCellClickListenerCallbacks callbacks) {
        mCellPosition = cellPosition;
        mKpi = kpi;
        mCallbacks = callbacks;
        // Constructing any listener clears the shared flag for all of them.
        mSelectedCell = false;
    }

    @Override
    public void onClick(View cell) {
        // Asked on every click. When multiple selection is allowed, the flag is neither checked
        // nor set.
        if (false == allowMultipleSelection()) {
            if (mSelectedCell) {
                return;
            } else {
                mSelectedCell = true;
            }
        }
        // Forward the event to the callbacks.
        if (null != mCallbacks) {
            mCallbacks.onTapCellAtPosition(cell, mCellPosition, mKpi);
        }
    }

    /**
     * Asks the callbacks whether multiple row or cell selection is allowed.
     * 
     * @return whether multiple kpi grid cell selection is allowed.
     */
    private boolean allowMultipleSelection() {
        boolean allowMultipleSelection = false;
        if (null != mCallbacks) {
            allowMultipleSelection = mCallbacks.allowMultipleSelection(mCellPosition);
        }
        return allowMultipleSelection;
    }
}
