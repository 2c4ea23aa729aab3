package com.tibco.spotfire.metrics.presentation;

import android.app.FragmentManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.tibco.spotfire.metrics.R;
import com.tibco.spotfire.metrics.service.ConnectionService;
import com.tibco.spotfire.metrics.service.SyncSchedule;
import com.tibco.spotfire.metrics.service.SyncSchedule.IntervalType;
import com.tibco.spotfire.metrics.simplecontainer.Inject;
import com.tibco.spotfire.metrics.simplecontainerandroid.SimplePreference;
import com.tibco.spotfire.metrics.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Preference for choosing the auto sync interval type and time.
 */
public class AutosyncIntervalPreference extends SimplePreference implements TimePickerDialogCallbacks {

    private ViewGroup mRootView;
    private MainActivity mMainActivity;
    private boolean mShowGroup;     // Show or hide because of dependency
    private boolean mRadioGroupDisabled;    // Disable interaction with the radio buttons
    private String mIntervalEncoding;
    /**
     * init() throws if these are null, so they must be injected by the time the superclass
     * constructor returns.
     */
    @Inject
    private ConnectionService mConnectionService;
    @Inject
    private Log mLog;

    @SuppressWarnings("UnusedDeclaration")
    public AutosyncIntervalPreference(Context context) {
        super(context);
        init();
    }

    public AutosyncIntervalPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutosyncIntervalPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {

        // The context must be the MainActivity. Any other context fails this cast.
        mMainActivity = (MainActivity) getContext();
        if (mMainActivity == null) {
            throw new IllegalArgumentException("mMainActivity");
        }
        if (mLog == null) {
            throw new IllegalArgumentException("mLog");
        }
        //noinspection VariableNotUsedInsideIf
        if (mConnectionService == null) {
            IllegalArgumentException exception = new IllegalArgumentException("mConnectionService");
            // mLog is known to be non-null here, so the failure is logged before it is thrown.
            mLog.error(getClass(), exception, "An instance of mConnectionService is null");
            throw exception;
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        if (restoreValue) {
            // Uses the current field value as the fallback when nothing is persisted.
            mIntervalEncoding = getPersistedString(mIntervalEncoding);
        } else {
            mIntervalEncoding = (String) defaultValue;
            // Persist the default so a later restore finds it.
            persistString(mIntervalEncoding);
        }
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        mRootView = (ViewGroup) view;
        FragmentManager fragmentManager = mMainActivity.getFragmentManager();
        if (fragmentManager != null) {
            // A picker already shown under this tag is re-pointed at this instance, so its result
            // reaches this preference.
            TimePickerDialogFragment existingFragment = (TimePickerDialogFragment) fragmentManager.findFragmentByTag(mMainActivity.getString(R.string.fragment_timepicker_dialog_tag));
            if (existingFragment != null) {
                existingFragment.setCallbacks(this);
            }
        }
        updateRadioGroupDisplay();
    }

    /**
     * Set whether to show or hide the control depending on whether it is enabled
     *
     * @param dependency Dependent preference.
     * @param disableDependent Hide the control if this is true.
     */
    @Override
    public void onDependencyChanged(Preference dependency, boolean disableDependent) {
        super.onDependencyChanged(dependency, disableDependent);
        // mShowGroup also decides whether a schedule is applied, since it is passed as shouldSync.
        mShowGroup = !disableDependent;
        updateSyncSchedule();
    }

    /**
     * Set whether to disable all interaction with RadioButtons.
     *
     * @param enabled Whether interaction should be enabled.
     */
    @Override
    public void setEnabled(boolean enabled) {
        // Does not call super, so only radio interaction is disabled.
        mRadioGroupDisabled = !enabled;
    }

    /**
     * Update the sync schedule in the connection service with the provided input
     *
     * @param shouldSync Whether to sync.
     * @param syncSchedulePreferenceString What the preference value is.
     * @param connectionService What connection service to update.
     */
    public static void updateSyncSchedule(final boolean shouldSync, final String syncSchedulePreferenceString, final ConnectionService connectionService) {
        if (connectionService != null) {
            // A null schedule is passed to the connection service when syncing is off.
            SyncSchedule syncSchedule = null;
            if (shouldSync) {
                syncSchedule = SyncSchedule.fromString(syncSchedulePreferenceString);
            }
            connectionService.setAutoSync(syncSchedule);
        }
    }

    /**
     * Update the radio buttons from the current interval encoding.
     */
    private void updateRadioGroupDisplay() {

        if (mRootView != null) {

            // Get radio group
            RadioGroup group = (RadioGroup) mRootView.findViewById(R.id.radio_group);
            if (group != null) {

                // show or hide as needed
                group.setVisibility(mShowGroup ? View.VISIBLE : View.GONE);

                // Fill in values
                int count = group.getChildCount();
                // Counts only RadioButton children. The nth button maps to the nth IntervalType,
                // so button order must match enum order. More buttons than enum values would index
                // past the array.
                int bindex = 0;
                for (int i = 0; i < count; i++) {

                    View view = group.getChildAt(i);
                    if (view != null && view instanceof RadioButton) {
                        final RadioButton radioButton = (RadioButton) view;

                        // Get the information for the values
                        final IntervalType intervalType = IntervalType.values()[bindex++];
                        // The tag is read back with IntervalType.valueOf, so toString must return
                        // the enum name.
                        final String enumString = intervalType.toString();

                        // Set it in the tag
                        radioButton.setTag(enumString);

                        // Get actual syncSchedule
                        final SyncSchedule syncSchedule = SyncSchedule.fromString(mIntervalEncoding);
                        // If the encoding does not parse, the buttons get no text, checked state
                        // or touch handling.
                        if (syncSchedule != null) {

                            // Create time string
                            Calendar cal = Calendar.getInstance();
                            cal.set(Calendar.HOUR_OF_DAY, syncSchedule.getHours());
                            cal.set(Calendar.MINUTE, syncSchedule.getMinutes());
                            // EVERY shows 24-hour time, for example 14:30. The other types show
                            // 12-hour time with a marker, for example 02:30 PM.
                            final SimpleDateFormat formatter = new SimpleDateFormat(syncSchedule.getIntervalType() == IntervalType.EVERY ? "HH:mm" : "hh:mm aa");
                            final String time = formatter.format(cal.getTime());

                            // Set text for radio button
                            radioButton.setText(String.format("%1$s\n%2$s", enumString, syncSchedule.getIntervalType() == intervalType ? time : "none"));
                            radioButton.setChecked(syncSchedule.getIntervalType() == intervalType);

                            // Handle events for text in radio button
                            //noinspection Convert2Lambda
                            RadioButtonEnhancements.handleTouchEventsOnRadioButton(radioButton, new RadioButtonEnhancements.RadioButtonTouchEventCallbacks() {

                                @Override
                                public boolean onTouchText(RadioButton radioButton2) {
                                    // Returning true consumes the touch, so the text tap only
                                    // opens the picker and never selects the button directly.
                                    boolean ret = true;
                                    if (!mRadioGroupDisabled) {
                                        handleTapOnRadioButton(radioButton2);
                                    }
                                    return ret;
                                }

                                @Override
                                public boolean onTouchButton(RadioButton radioButton2) {
                                    boolean ret = true;
                                    if (!mRadioGroupDisabled) {

                                        // If the touched button is not the one that is checked, treat it as a click on the text
                                        String tag = (String) radioButton2.getTag();
                                        // Tapping the button of another type opens the picker.
                                        // Tapping the checked type falls through to normal
                                        // selection.
                                        if (syncSchedule.getIntervalType() != IntervalType.valueOf(tag)) {
                                            handleTapOnRadioButton(radioButton2);
                                        } else {
                                            ret = false;    // Fall into the button handling, which will select it
                                        }
                                    }
                                    return ret;
                                }
                            });

                        }
                    }
                }
            }
        }
    }

    private void handleTapOnRadioButton(RadioButton radioButton) {

        if (radioButton != null) {

            final String newIntervalTypeString = (String) radioButton.getTag();
            // Its hours and minutes are reused for the new type, so the stored encoding must parse
            // here.
            final SyncSchedule oldSyncSchedule = SyncSchedule.fromString(mIntervalEncoding);

            // We have to run the time dialog on the UI thread.
            mMainActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    // Show the fragment
                    final TimePickerDialogFragment newFragment = new TimePickerDialogFragment();
                    newFragment.setCallbacks(AutosyncIntervalPreference.this);
                    newFragment.setInterval(new SyncSchedule(oldSyncSchedule.getHours(), oldSyncSchedule.getMinutes(), IntervalType.valueOf(newIntervalTypeString)));
                    newFragment.show(mMainActivity.getFragmentManager(), mMainActivity.getString(R.string.fragment_timepicker_dialog_tag));

                    // Redraw so the checked button reflects the stored encoding until a time is
                    // picked.
                    updateRadioGroupDisplay();
                }
            });
        }
    }

    private void updateSyncSchedule() {
        mLog.info(getClass(), String.format("Set auto sync schedule to: '%1$s'", mShowGroup ? mIntervalEncoding : "disabled"));
        updateSyncSchedule(mShowGroup, mIntervalEncoding, mConnectionService);
    }

    /**
     * Callback provided by TimePickerDialogCallbacks interface.
     *
     * @param interval What the new interval is.
     */
    @Override
    public void onTimePickerPicked(SyncSchedule interval) {

        // Store new interval
        mIntervalEncoding = interval.toString();
        // Persist before notifyChanged, so the rebound view reads the new encoding.
        persistString(mIntervalEncoding);

        // Have the preference view refresh
        notifyChanged();

        // Set in connection service
        updateSyncSchedule();
    }

    /**
     * Callback provided by TimePickerDialogCallbacks interface.  Updates the radio button view.
     */
    @Override
    public void onTimePickerCanceled() {
        // Redraw so a button tapped before the cancel reverts to the stored schedule.
        updateRadioGroupDisplay();
    }
}
