package com.tibco.spotfire.metrics.presentation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.tibco.spotfire.metrics.R;
import com.tibco.spotfire.metrics.service.KpiSort;

/**
 * Lists every KpiSort as a radio button. Checking one dismisses the dialog and reports the choice
 * to the listener.
 */
public class KpiSortingDialog extends DialogFragment {
    /**
     * Initiates with default sort type.
     * @param defaultSortType - maintains default sort type assigned as current.
     */
    public void setDefaultSortType(KpiSort defaultSortType) {
        // Used to check the matching button. After recreation, the value saved in
        // onSaveInstanceState replaces it.
        mKpiSort = defaultSortType;
    }

    private KpiSort mKpiSort;

    /**
     * Defines methods for sort type selection.
     */
    public interface KpiSortingDialogListener {
        /** onSortTypeClick - provides notification of sort type selection.
         *
         * @param kpiSort - the selected sort type.
         */
        void onSortTypeClick(KpiSort kpiSort);
    }

    /**
     * Specifies group listener.
     * @param listener - reference to {@link com.tibco.spotfire.metrics.presentation.KpiSortingDialog.KpiSortingDialogListener},
     *           see details.
     */
    public void setListener(KpiSortingDialogListener listener) {
        mListener = listener;
    }

    /**
     * Not saved with instance state. After recreation it stays null until set again, and until
     * then a check reports nothing.
     */
    KpiSortingDialogListener mListener;

    /**
     * Maintains sort type and display string combination.
     */
    private class KpiSortingMapEntry {
        private KpiSort mSortType;
        private String mSortTitle;

        /**
         * Provides discrete storage for each sort type and title.
         * @param sortType - see {@link KpiSort}.
         * @param title - title that indicates to end user what the {@link KpiSort} instance represents.
         */
        public KpiSortingMapEntry(KpiSort sortType, String title) {
            mSortType = sortType;
            mSortTitle = title;
        }

        /**
         * Returns title for sort type represented by this instance.
         * @return as above.
         */
        public String getTitle() {
            return mSortTitle;
        }

        /**
         * Returns instance of {@link KpiSort} represented by this instance.
         * @return as above.
         */
        public KpiSort getSortType() {
            return mSortType;
        }
    }

    /**
     * Obtains user-friendly sort type name from given {@link KpiSort} instance.
     * @param type - sort type for which associated user-friendly sort type name should be obtained, if available.
     * @param context - used to access assets.
     * @return - as above.
     */
    public static String getSortingTypeNameForType(KpiSort type, Context context) {
        // Returns null when context is null or no case matches. The type must not be null, since
        // switching on a null enum throws NullPointerException.
        String sortTypeName = null;

        if (context != null) {
            switch (type) {
                case PERFORMANCE_ASCENDING:
                    sortTypeName = context.getString(R.string.kpisort_performance_ascending);
                    break;

                case PERFORMANCE_DESCENDING:
                    sortTypeName = context.getString(R.string.kpisort_performance_descending);
                    break;

                case ACTUAL_ASCENDING:
                    sortTypeName = context.getString(R.string.kpisort_actual_ascending);
                    break;

                case ACTUAL_DESCENDING:
                    sortTypeName = context.getString(R.string.kpisort_actual_descending);
                    break;

                case DIFFERENCE_ASCENDING:
                    sortTypeName = context.getString(R.string.kpisort_difference_ascending);
                    break;

                case DIFFERENCE_DESCENDING:
                    sortTypeName = context.getString(R.string.kpisort_difference_descending);
                    break;

                case NAME_ASCENDING:
                    sortTypeName = context.getString(R.string.kpisort_name_ascending);
                    break;

                case NAME_DESCENDING:
                    sortTypeName = context.getString(R.string.kpisort_name_descending);
                    break;
            }
        }

        return sortTypeName;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // This key must match the one read in onCreateDialog.
        outState.putSerializable("currentkpisort", mKpiSort);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // restore current sort type, if saved.
        if (savedInstanceState != null) {
            KpiSort sort = (KpiSort)savedInstanceState.getSerializable("currentkpisort");

            // A saved state without a sort falls back to PERFORMANCE_ASCENDING. Without saved
            // state, the value from setDefaultSortType is kept, and if that is null no button
            // starts checked.
            if (sort == null) sort = KpiSort.PERFORMANCE_ASCENDING;

            mKpiSort = sort;
        }

        // Array order is the order the buttons are shown in.
        KpiSortingMapEntry[] entries = {
            new KpiSortingMapEntry(KpiSort.PERFORMANCE_ASCENDING, getString(R.string.kpisort_performance_ascending)),
            new KpiSortingMapEntry(KpiSort.PERFORMANCE_DESCENDING, getString(R.string.kpisort_performance_descending)),
            new KpiSortingMapEntry(KpiSort.ACTUAL_ASCENDING, getString(R.string.kpisort_actual_ascending)),
            new KpiSortingMapEntry(KpiSort.ACTUAL_DESCENDING, getString(R.string.kpisort_actual_descending)),
            new KpiSortingMapEntry(KpiSort.DIFFERENCE_ASCENDING, getString(R.string.kpisort_difference_ascending)),
            new KpiSortingMapEntry(KpiSort.DIFFERENCE_DESCENDING, getString(R.string.kpisort_difference_descending)),
            new KpiSortingMapEntry(KpiSort.NAME_ASCENDING, getString(R.string.kpisort_name_ascending)),
            new KpiSortingMapEntry(KpiSort.NAME_DESCENDING, getString(R.string.kpisort_name_descending))
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View dialogView = inflater.inflate(R.layout.fragment_kpi_sorting_dialog, null);

        if (dialogView != null) {
            ViewGroup dialogRadioButtonGroupView = (ViewGroup)dialogView.findViewById(R.id.kpi_sorting_dialog_radiogroup);

            if (dialogRadioButtonGroupView != null)  {
                RadioButton[] radioButtons = new RadioButton[entries.length];
                // RadioGroup keeps the buttons mutually exclusive and tracks the checked button by
                // ID.
                RadioGroup radioButtonGroup = new RadioGroup(getActivity());

                radioButtonGroup.setOrientation(RadioGroup.VERTICAL);

                for (int i = 0, limit = entries.length; i < limit; i++) {
                    // compose radio button title from map entry title.
                    KpiSortingMapEntry entry = entries[i];
                    String title = entry.getTitle();
                    final KpiSort sortType = entry.getSortType();

                    radioButtons[i] = new RadioButton(getActivity());

                    radioButtonGroup.addView(radioButtons[i]);

                    radioButtons[i].setText(title);
                    radioButtons[i].setTag(sortType); // set option data, for user selection
                    // IDs run from 100 to 107 for the eight entries and must differ from each
                    // other within the group.
                    radioButtons[i].setId(i + 100); // assign somewhat "unique" id in reference to dialog.

                    // Checked before the listener is attached, so the initial state does not
                    // report a selection.
                    radioButtons[i].setChecked((sortType == mKpiSort));
                    radioButtons[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                            // Only the button becoming checked reports; the one being unchecked is
                            // ignored.
                            if (checked && mListener != null) {
                                // launch selection completion context on main thread explicitly.
                                final KpiSort sortType = (KpiSort)compoundButton.getTag();
                                Activity activity = getActivity();

                                if (activity != null) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Dismissed before the listener runs, so the listener
                                            // may open other UI.
                                            dismiss();
                                            mListener.onSortTypeClick(sortType);
                                        }
                                    });
                                }
                            }
                        }
                    });
                }

                // add the radio group to the dialog layout.
                dialogRadioButtonGroupView.addView(radioButtonGroup);
            }
        }

        // Set the layout for the dialog
        builder.setView(dialogView);

        AlertDialog dlg = builder.create();

        // A touch outside cancels the dialog without calling the listener.
        dlg.setCanceledOnTouchOutside(true);

        return dlg;
    }
}
