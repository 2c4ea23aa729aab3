/*
 * Time picker dialog that reports cancellation through its own listener and a wasCanceled flag.
 * When built in 24-hour mode, it treats the picked time as an interval that may not be zero.
 */
package com.tibco.spotfire.metrics.presentation;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

public class CustomTimePickerDialog extends TimePickerDialog
{
    public interface OnTimeCancelListener
    {
        void onCancel();
    }  

    private OnTimeCancelListener mOnTimeCancelListener;
    private boolean mWasCanceled;
    private boolean mIsTimeInterval;

    public CustomTimePickerDialog(Context context, OnTimeSetListener listener, OnTimeCancelListener onTimeCancelListener,
            int hourOfDay, int minute, boolean is24HourView)
    {
        super(context, listener, hourOfDay, minute, is24HourView);

        mOnTimeCancelListener = onTimeCancelListener;

        mWasCanceled = false;

        // The 24-hour flag doubles as the interval marker. Example: picking 00:00 in such a dialog
        // is moved to 00:01.
        mIsTimeInterval = is24HourView;
    }

    public boolean wasCanceled()
    {
        return mWasCanceled;
    }

    @Override
    public void onTimeChanged(TimePicker view, int hour, int minute)
    {
        super.onTimeChanged(view, hour, minute);

        // an interval of zero is not allowed, bump it to one minute
        if (hour == 0 && minute == 0 && mIsTimeInterval)
        {            
            updateTime(hour, 1);
        }
    }

    @Override
    public void cancel()
    {
        // The flag is set before super.cancel, so anything reacting to the cancellation already
        // sees wasCanceled() as true.
        mWasCanceled = true;

        super.cancel();

        if (mOnTimeCancelListener != null)
        {
            mOnTimeCancelListener.onCancel();
        }
    }
}
