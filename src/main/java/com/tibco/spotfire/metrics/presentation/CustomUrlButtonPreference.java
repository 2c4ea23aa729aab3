/*
 * Preference row with a title and summary that opens a persisted URL in a viewing activity when
 * tapped. onSetInitialValue takes the URL string from the XML default or the stored value.
 * Visibility is kept in mIsVisible and reapplied to preference_link_main on each bind.
 */
package com.tibco.spotfire.metrics.presentation;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.tibco.spotfire.metrics.R;
import com.tibco.spotfire.metrics.simplecontainerandroid.SimplePreference;

public class CustomUrlButtonPreference extends SimplePreference
{
    private boolean mIsVisible;

    private View mRootView;

    private String mUrlString;

    public CustomUrlButtonPreference(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        setVisible(true);
    }

    public CustomUrlButtonPreference(Context context, AttributeSet attrs)
    {        
        super(context, attrs);

        setVisible(true);
    }

    public CustomUrlButtonPreference(Context context)
    {     
        super(context);

        setVisible(true);
    }

    /**
     * Takes effect only once a view is bound; before that, the flag waits for onBindView to apply
     * it.
     */
    public void setVisible(boolean visible)
    {
        mIsVisible = visible; 

        if (mRootView != null)
        {
            View mainGroup = mRootView.findViewById(R.id.preference_link_main);

            if (mainGroup != null)
            {
                mainGroup.setVisibility(mIsVisible ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index)
    {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue)
    {
        if (restoreValue)
        {
            // Falls back to the current mUrlString, null unless already set, when nothing is
            // persisted.
            mUrlString = getPersistedString(mUrlString);
        }
        else
        {
            mUrlString = (String) defaultValue;
            persistString(mUrlString);
        }
    }

    @Override
    protected void onBindView(View view)
    {
        super.onBindView(view);

        mRootView = view;

        setVisible(mIsVisible);

        // Both TextViews are used without a null check, so the bound layout must contain
        // preference_about_title and preference_about_description.
        TextView aboutButtonTitle = (TextView) view.findViewById(R.id.preference_about_title);          
        aboutButtonTitle.setTextColor(getContext().getResources().getColor(R.color.settings_color_button_text));                    
        // A null title or summary hides its view entirely instead of showing empty text.
        aboutButtonTitle.setVisibility(getTitle() != null ? View.VISIBLE : View.GONE);
        aboutButtonTitle.setText(getTitle());

        TextView aboutButtonDescription = (TextView) view.findViewById(R.id.preference_about_description);    
        aboutButtonDescription.setTextColor(getContext().getResources().getColor(R.color.settings_color_button_text));                    
        aboutButtonDescription.setVisibility(getSummary() == null ? View.GONE : View.VISIBLE);
        aboutButtonDescription.setText(getSummary());

        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Clicks with a null or empty URL do nothing. Otherwise an ACTION_VIEW intent for
                // the parsed URI is started from the preference's context.
                if (mUrlString != null && !mUrlString.isEmpty())
                {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrlString));
                    getContext().startActivity(browserIntent);
                }
            }
        });
    }
}
