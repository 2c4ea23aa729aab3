/*
 * Yes/no confirmation dialog: the caller sets title, message, button captions and an opaque
 * extraData string, plus a listener. Yes calls onYes with extraData; No, the back key and an
 * outside tap just dismiss with no callback. The texts are saved under fixed keys, and
 * onCreateDialog reloads them from the arguments bundle if one is set, otherwise from saved state.
 * The listener is not saved, so after a recreation it must be set again or Yes does nothing.
 */
package com.tibco.spotfire.metrics.presentation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class AskQuestionDialog extends DialogFragment {
    /**
     * Not kept in saved state; while null, the Yes button only dismisses.
     */
    private AskQuestionDialogListener mListener;
    private String mTitle;
    private String mMessage;
    private String mYesButtonCaption;
    private String mNoButtonCaption;
    /**
     * Returned unchanged to onYes so one listener can tell which question was answered.
     */
    private String mExtraData;

    public void setTitleMessageAndButtonCaptions(String title, String message, String yesButtonCaption, String noButtonCaption, String extraData) {
        mTitle = title;
        mMessage = message;
        mYesButtonCaption = yesButtonCaption;
        mNoButtonCaption = noButtonCaption;
        mExtraData = extraData;
    }

    public void setListener(AskQuestionDialogListener l) {
        mListener = l;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreateDialog.
        outState.putString("askdialogtitle", mTitle);
        outState.putString("askdialogmessage", mMessage);
        outState.putString("askdialogyesbuttoncaption", mYesButtonCaption);
        outState.putString("askdialognobuttoncaption", mNoButtonCaption);
        outState.putString("askdialogextradata", mExtraData);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // Any arguments bundle takes precedence: saved state is then ignored, and a key missing
        // from the arguments becomes null even if the setter had supplied a value. With neither
        // bundle, the setter values are kept.
        if (arguments != null) {
            mTitle = arguments.containsKey("askdialogtitle") ? arguments.getString("askdialogtitle") : null;
            mMessage = arguments.containsKey("askdialogmessage") ? arguments.getString("askdialogmessage") : null;
            mYesButtonCaption = arguments.containsKey("askdialogyesbuttoncaption") ? arguments.getString("askdialogyesbuttoncaption") : null;
            mNoButtonCaption = arguments.containsKey("askdialognobuttoncaption") ? arguments.getString("askdialognobuttoncaption") : null;
            mExtraData = arguments.containsKey("askdialogextradata") ? arguments.getString("askdialogextradata") : null;
        }
        else if (savedInstanceState != null) {
            mTitle = savedInstanceState.containsKey("askdialogtitle") ? savedInstanceState.getString("askdialogtitle") : null;
            mMessage = savedInstanceState.containsKey("askdialogmessage") ? savedInstanceState.getString("askdialogmessage") : null;
            mYesButtonCaption = savedInstanceState.containsKey("askdialogyesbuttoncaption") ? savedInstanceState.getString("askdialogyesbuttoncaption") : null;
            mNoButtonCaption = savedInstanceState.containsKey("askdialognobuttoncaption") ? savedInstanceState.getString("askdialognobuttoncaption") : null;
            mExtraData = savedInstanceState.containsKey("askdialogextradata") ? savedInstanceState.getString("askdialogextradata") : null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(mTitle)
                .setMessage(mMessage)
                .setCancelable(true)
                .setNegativeButton(mNoButtonCaption, null)
                .setPositiveButton(mYesButtonCaption, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (mListener != null) {
                            mListener.onYes(mExtraData);
                        }
                    }
                });
        AlertDialog dialog = builder.create();
        // An outside tap cancels like the back key, with no listener call.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    public interface AskQuestionDialogListener {
        void onYes(String extraData);
    }
}
