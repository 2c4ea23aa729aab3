package com.tibco.spotfire.metrics.presentation;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.tibco.spotfire.metrics.R;
import com.tibco.spotfire.metrics.simplecontainerandroid.SimplePreference;

/**
 * This preference displays a clickable view that loads a fragment given the class name in its
 * value.
 */
public class FragmentLoaderPreference extends SimplePreference {

    /**
     * Name of the fragment to load.
     */
    private String mFragmentClassName;

    /**
     * Constructor. On this implementation constructor is simply passing through parameters to its
     * superclass.
     * @param context the current context.
     */
    public FragmentLoaderPreference(final Context context) {
      super(context);
    }

    /**
     * Constructor. On this implementation constructor is simply passing through parameters to its
     * superclass.
     * @param context the current context.
     * @param attrs the attribute set passed in from the underlying layout.
     */
    public FragmentLoaderPreference(final Context context, final AttributeSet attrs) {
      super(context, attrs);
    }

    /**
     * Constructor. On this implementation constructor is simply passing through parameters to its
     * superclass.
     * @param context the current context.
     * @param attrs the attribute set passed in from the underlying layout.
     * @param defStyle the default style to apply to this preference.
     */
    public FragmentLoaderPreference(final Context context, final AttributeSet attrs, 
            final int defStyle) {
      super(context, attrs, defStyle);
    }
    
    /**
     * Implementation of onGetDefaultValue. Just returns the string value from the typed array.
     * @param a the typed array holding the default value.
     * @param index the position in "a" where the default value can be found.
     * @return the default value in string format.
     */
    @Override
    protected Object onGetDefaultValue(final TypedArray a, final int index) {
      // The default value from the preference's XML is read as a string, and the result is null
      // when none is given.
      return a.getString(index);
    }

    /**
     * Implementation of onSetInitialValue that uses shared preferences to restore the value 
     * contained in this preference if possible, thus saving state at shutdowns.
     * @param restorePersistedValue true if a persisted value was found and needs to be restored.
     * @param defaultValue the default value for this preference in case none was previously persisted or saved.
     */
    @Override
    protected void onSetInitialValue(final boolean restorePersistedValue, 
            final Object defaultValue) {
      // When restoring, the current field acts as the fallback; it is null on first use. The
      // result is therefore null if nothing was persisted.
      if (restorePersistedValue) {
        mFragmentClassName = this.getPersistedString(mFragmentClassName);
      } else {
        // Without a persisted value, the XML default is used and written to storage immediately,
        // so later starts take the restore branch.
        mFragmentClassName = (String) defaultValue;
        persistString(mFragmentClassName);
      }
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
        final TextView titleView = (TextView) view.findViewById(R.id.preference_about_title);
        titleView.setTextColor(getContext().
                getResources().getColor(R.color.settings_color_button_text));
        titleView.setVisibility((getTitle() != null) ? View.VISIBLE : View.GONE);        
        titleView.setText(getTitle());
        
        
        final TextView summaryView = (TextView) view
                .findViewById(R.id.preference_about_description);
        summaryView.setTextColor(getContext().
                getResources().getColor(R.color.settings_color_button_text));
        summaryView.setVisibility((getSummary() == null) ? View.GONE : View.VISIBLE);
        summaryView.setText(getSummary());
        
        // Setup the onClickListener for this Button.
        view.setOnClickListener(new View.OnClickListener() {
            /**
             * Opens the configured fragment.
             * @param view the view that was pressed.
             */
            @Override
            public void onClick(final View view) {
                // The context is assumed to be MainActivity; another context type makes this cast
                // throw ClassCastException.
                final MainActivity mainActivity = (MainActivity) getContext();
                if (mainActivity != null) {
                    // The persisted class name is passed as is, including null when neither a
                    // default nor a persisted value exists.
                    mainActivity.openFragment(mFragmentClassName, null);
                }
            }
        });
    }
}
