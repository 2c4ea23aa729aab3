package com.tibco.spotfire.metrics.presentation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.tibco.spotfire.metrics.R;

/**
 * Alert dialog with a title, a message and a single close button. Its content is set with
 * setTitleAndMessage or through arguments before it is shown.
 */
public class ErrorDialog extends DialogFragment {

    /**
     * Title of the error dialog.
     */
    private String mTitle;

    /**
     * Message to show in the dialog.
     */
    private String mMessage;

    /**
     * Sets the title and message of this Error Dialog.
     * @param title the title of the Error Dialog.
     * @param message the message to display in the Error Dialog.
     */
    public void setTitleAndMessage(final String title, final String message) {
        mTitle = title;
        mMessage = message;
    }
    
    /**
     * Saves state in case of a rotate or similar.
     * @param state the state bundle object to save the title and message into.
     */
    @Override
    public void onSaveInstanceState(final Bundle state) {
        super.onSaveInstanceState(state);
        state.putString("errortitle", mTitle);
        state.putString("errormessage", mMessage);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments take precedence over saved state. With neither present, the values from
        // setTitleAndMessage are kept. After recreation, those values come back from
        // onSaveInstanceState.
        final Bundle args = getArguments();
        if (args != null) {
            mTitle = args.containsKey("errortitle") ? args.getString("errortitle") : null;
            mMessage = args.containsKey("errormessage") ? args.getString("errormessage") : null;
        } else if (savedInstanceState != null) {
            mTitle = savedInstanceState.containsKey("errortitle")
                    ? savedInstanceState.getString("errortitle") : null;
            mMessage = savedInstanceState.containsKey("errormessage")
                    ? savedInstanceState.getString("errormessage") : null;
        }

        // Prepare dialog builder.      
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(mTitle).setMessage(mMessage).setCancelable(true).setPositiveButton(
                        getActivity().getResources()
                        .getString(R.string.fragment_error_dialog_caption_close), null);

        // The close button has a null listener, so it only dismisses the dialog. Back and outside
        // taps also dismiss it.
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);

        // Return the final dialog.
        return dialog;
    }
}
