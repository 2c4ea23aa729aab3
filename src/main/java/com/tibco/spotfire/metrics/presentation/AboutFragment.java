package com.tibco.spotfire.metrics.presentation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tibco.spotfire.metrics.R;
import com.tibco.spotfire.metrics.simplecontainerandroid.SimpleFragment;

/**
 * Fragment class showing what the application does.
 */
public class AboutFragment extends SimpleFragment {

    /**
     * Creates the view hierarchy for this fragment.
     * @param inflater the LayoutInflater to use when inflating views.
     * @param container the parent view that this fragment's view will be attached to.
     * @param savedInstanceState the Bundle containing this fragment's previous state.
     * @return the Root View for this fragment.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.fragment_about, container, false);
    }

    /**
     * Handles onStart by changing the title, and selected menu section.
     */
    @Override
    public void onStart() {
        super.onStart();

        final MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            mainActivity.onSectionAttached(getString(R.string.title_about));
        }
    }
}
