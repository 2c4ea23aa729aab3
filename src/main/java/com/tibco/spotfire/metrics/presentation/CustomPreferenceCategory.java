/*
 * Preference category header whose whole block can be shown or hidden, with its title copied into
 * its own header_title view. The wanted visibility is kept in mIsVisible, so it can be set before
 * any view exists and is reapplied each time onBindView hands over a view.
 */
package com.tibco.spotfire.metrics.presentation;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tibco.spotfire.metrics.R;

public class CustomPreferenceCategory extends PreferenceCategory
{
    private boolean mIsVisible;
    private View mRootView;

    public CustomPreferenceCategory(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        setVisible(true);
    }

    public CustomPreferenceCategory(Context context, AttributeSet attrs)
    {        
        super(context, attrs);

        setVisible(true);
    }

    public CustomPreferenceCategory(Context context)
    {     
        super(context);

        setVisible(true);
    }

    /**
     * Stores the flag first, then applies it to preference_category_main only when a view is
     * bound. It uses VISIBLE or GONE, so a hidden category takes no space.
     */
    public void setVisible(boolean visible)
    {
        mIsVisible = visible; 

        if (mRootView != null)
        {
            View mainGroup = mRootView.findViewById(R.id.preference_category_main);

            if (mainGroup != null)
            {
                mainGroup.setVisibility(mIsVisible ? View.VISIBLE : View.GONE);
            }
        }
    }   

    @Override
    protected void onBindView(View view)
    {
        super.onBindView(view);

        mRootView = view;

        final ViewGroup viewGroup = (ViewGroup) view;
        if (viewGroup != null)
        {
            setVisible(mIsVisible);

            TextView title = (TextView) view.findViewById(R.id.header_title);
            if (title != null)
            {
                title.setText(getTitle());
            }
        }
    }
}
