package com.tibco.spotfire.metrics.presentation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.tibco.spotfire.metrics.R;

public class MyKpisRemoveConfirmationDialog extends DialogFragment
{

	public interface MyKpisRemoveConfirmationDialogListener
	{
		public void onRemoveClick(DialogFragment dialog);

		public void onCancelClick(DialogFragment dialog);
	}

	/**
	 * Not retained across recreation. While it is null, the buttons just dismiss the dialog.
	 */
	MyKpisRemoveConfirmationDialogListener mListener;

	public void setListener(MyKpisRemoveConfirmationDialogListener listener)
	{
		mListener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// The positive button carries the cancel label and the negative one the remove label. The
		// listener calls follow the labels, not the button roles.
		builder.setMessage(R.string.dialog_mykpis_removeconfirmation).setPositiveButton(R.string.dialog_mykpis_cancel, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				// Send the cancel event back to the listener
				if (mListener != null)
					mListener.onCancelClick(MyKpisRemoveConfirmationDialog.this);
			}
		}).setNegativeButton(R.string.dialog_mykpis_remove, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				// Send the remove event back to the listener
				if (mListener != null)
					mListener.onRemoveClick(MyKpisRemoveConfirmationDialog.this);
			}
		});
		// Create the AlertDialog object and return it
		return builder.create();
	}
}
