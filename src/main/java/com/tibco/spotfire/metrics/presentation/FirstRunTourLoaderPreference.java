package com.tibco.spotfire.metrics.presentation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.tibco.spotfire.metrics.R;
import com.tibco.spotfire.metrics.simplecontainerandroid.SimplePreference;

/**
 * This preference displays the application's First Run tour loader button.
 */
public class FirstRunTourLoaderPreference extends SimplePreference {
    /**
     * Constructor. On this implementation constructor is simply passing through parameters to its
     * superclass.
     * @param context the current context.
     */
    public FirstRunTourLoaderPreference(final Context context) {
        super(context);
    }

    /**
     * Constructor. On this implementation constructor is simply passing through parameters to its
     * superclass.
     * @param context the current context.
     * @param attrs the attribute set passed in from the underlying layout.
     */
    public FirstRunTourLoaderPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Constructor. On this implementation constructor is simply passing through parameters to its
     * superclass.
     * @param context the current context.
     * @param attrs the attribute set passed in from the underlying layout.
     * @param defStyle the default style to apply to this preference.
     */
    public FirstRunTourLoaderPreference(final Context context, final AttributeSet attrs, 
            final int defStyle) {
        super(context, attrs, defStyle);
    }
    /**
     * Invoked when the View layout is available and the controls have been inflated. This method
     * is overriden to allow for custom controls initialization.
     * @param view the view corresponding to this preference.
     */
    @Override
    protected void onBindView(final View view) {
        super.onBindView(view);

        // The bound layout must contain both ids. A missing view makes the calls below throw
        // NullPointerException.
        final TextView titleView = (TextView) view.findViewById(R.id.preference_firstruntour_title);
        titleView.setTextColor(getContext()
                .getResources().getColor(R.color.settings_color_button_text));
        // The title is hidden when null, and the summary below follows the same rule.
        titleView.setVisibility((getTitle() != null) ? View.VISIBLE : View.GONE);        
        titleView.setText(getTitle());

        final TextView summaryView = (TextView) view
                .findViewById(R.id.preference_firstruntour_description);
        summaryView.setTextColor(getContext()
                .getResources().getColor(R.color.settings_color_button_text));
        summaryView.setVisibility((getSummary() == null) ? View.GONE : View.VISIBLE);
        summaryView.setText(getSummary());

        // Setup the onClickListener for this Button.
        view.setOnClickListener(new View.OnClickListener() {
            /**
             * Opens the First Run tour dialog.
             * @param view the view that was pressed.
             */
            @Override
            public void onClick(final View view) {
                // The context is assumed to be MainActivity; another context type makes this cast
                // throw ClassCastException. The null check covers only a null context.
                final MainActivity mainActivity = (MainActivity) getContext();
                if (mainActivity != null) {
                    mainActivity.showFirstRunDialog(true);
                }
            }
        });
    }
}
