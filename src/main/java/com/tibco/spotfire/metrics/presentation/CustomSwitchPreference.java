/*
 * Switch preference row that keeps its boolean in mValue, persists every toggle, and disables
 * dependent preferences while the switch is off. onSetInitialValue loads the value and onBindView
 * pushes it into the switch. The checked-change listener then writes it back. mEnabled only gates
 * touches on the switch.
 */
package com.tibco.spotfire.metrics.presentation;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.tibco.spotfire.metrics.R;
import com.tibco.spotfire.metrics.simplecontainerandroid.SimplePreference;

public class CustomSwitchPreference extends SimplePreference
{
    private MainActivity mMainActivity;

    private ViewGroup mRootView;

    private boolean mValue;
    private boolean mEnabled;

    public CustomSwitchPreference(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        init();
    }

    public CustomSwitchPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        init();
    }

    public CustomSwitchPreference(Context context)
    {
        super(context);

        init();
    }

    /**
     * The context must be a MainActivity: any other context fails the cast, and a null context
     * triggers the IllegalArgumentException.
     */
    private void init()
    {
        mEnabled = true;

        mMainActivity = (MainActivity) getContext();

        if (mMainActivity == null)
        {
            throw new IllegalArgumentException("mMainActivity");
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index)
    {
        return a.getBoolean(index, false);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue)
    {
        if (restoreValue)
        {
            // The current mValue, false until set, is the fallback when nothing has been persisted
            // yet.
            mValue = getPersistedBoolean(mValue);
        }
        else
        {
            mValue = (Boolean) defaultValue;
            persistBoolean(mValue);
        }
    }

    @Override
    protected void onBindView(View view)
    {
        super.onBindView(view);

        mRootView = (ViewGroup) view;

        TextView textView = (TextView) mRootView.findViewById(R.id.switch_title);
        if (textView != null)
        {
            textView.setText(getTitle());
        }

        textView = (TextView) mRootView.findViewById(R.id.switch_summary);
        if (textView != null)
        {
            textView.setText(getSummary());
        }

        Switch switchToggle = (Switch) mRootView.findViewById(R.id.switch_toggle);
        if (switchToggle != null)
        {
            // Clearing the listener first keeps setChecked from firing it, which would otherwise
            // persist and notify for a value that has not changed.
            switchToggle.setOnCheckedChangeListener(null);
            switchToggle.setChecked(mValue);
            switchToggle.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    // swallow touches while disabled so the switch cannot be toggled
                    return !mEnabled;
                }
            });

            switchToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    mValue = isChecked;

                    persistBoolean(mValue);

                    notifyChanged();

                    // Passes the disable flag: turning the switch off sends true and disables
                    // dependents, matching shouldDisableDependents.
                    notifyDependencyChange(!mValue);
                }
            });
        }
    }

    @Override
    public boolean shouldDisableDependents()
    {
        return !mValue;
    }

    /**
     * Records the flag read by the switch's touch listener. While it is false, the switch swallows
     * touches and cannot be flipped by hand.
     */
    @Override
    public void setEnabled(boolean enabled)
    {
        mEnabled = enabled;     
    }
}
