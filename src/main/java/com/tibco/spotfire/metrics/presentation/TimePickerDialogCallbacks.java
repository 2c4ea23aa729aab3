package com.tibco.spotfire.metrics.presentation;

import com.tibco.spotfire.metrics.service.SyncSchedule;

/**
 * Receives the result of a {@link TimePickerDialogFragment}.
 */
public interface TimePickerDialogCallbacks {
    void onTimePickerPicked(SyncSchedule interval);

    void onTimePickerCanceled();
}
