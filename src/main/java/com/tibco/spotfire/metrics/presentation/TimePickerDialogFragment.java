package com.tibco.spotfire.metrics.presentation;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.TimePicker;

import com.tibco.spotfire.metrics.service.SyncSchedule;

/**
 * Dialog for picking the time of a sync schedule: the time of day for a daily schedule, the
 * interval for a repeating one.
 */
public class TimePickerDialogFragment extends DialogFragment {

    private TimePickerDialogCallbacks mCallbacks;

    /**
     * The schedule being edited; its type is kept for the picked time.
     */
    private SyncSchedule mInterval;

    private CustomTimePickerDialog mDialog;

    public void setCallbacks(TimePickerDialogCallbacks callbacks) {
        mCallbacks = callbacks;
    }

    public void setInterval(SyncSchedule interval) {
        mInterval = interval;
    }

    /**
     * Saves state in case of a rotate or similar.
     * @param state the state bundle object to save the interval into.
     */
    @Override
    public void onSaveInstanceState(final Bundle state) {
        super.onSaveInstanceState(state);
        state.putSerializable("interval", mInterval);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mInterval = (SyncSchedule) savedInstanceState.getSerializable("interval");
        }

        mDialog = new CustomTimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                if (!mDialog.wasCanceled() && mCallbacks != null) {
                    mCallbacks.onTimePickerPicked(new SyncSchedule(hourOfDay, minute, mInterval.getIntervalType()));
                }
            }
        }, new CustomTimePickerDialog.OnTimeCancelListener() {
            @Override
            public void onCancel() {
                if (mCallbacks != null) {
                    mCallbacks.onTimePickerCanceled();
                }
            }
        }, mInterval.getHours(), mInterval.getMinutes(), mInterval.getIntervalType() == SyncSchedule.IntervalType.EVERY);

        return mDialog;
    }
}
