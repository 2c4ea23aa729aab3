/*
 * Asks for the password of a given user on a given connection and reports the outcome through
 * LoginServerDialogListener. Before the dialog is shown, the caller supplies title, message,
 * connection id and username through setDialogMembers or the arguments bundle, and a listener
 * through setListener. onCreateDialog binds those values to the inflated layout and wires OK,
 * Cancel and the keyboard's Done action. OK with an empty password keeps the dialog open and
 * replaces the message with an error; otherwise the listener gets the credentials and the dialog
 * is dismissed.
 */
package com.tibco.spotfire.metrics.presentation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tibco.spotfire.metrics.R;

/**
 * A DialogFragment to be used when credentials are required for a specific server
 * It asks the user for input (password for the given username)
 *
 */
public class LoginServerDialog extends DialogFragment
{

	private String mTitle;
	private String mMessage;
	private String mConnectionId;
	private String mUsername;
	private String mPassword;

	private LoginServerDialogListener mListener;

	public void setDialogMembers(String title, String message, String connectionId, String username)
	{
		mTitle = title;
		mMessage = message;
		mConnectionId = connectionId;
		mUsername = username;
	}

	public void setListener(LoginServerDialogListener listener)
	{
		mListener = listener;
	}



	public interface LoginServerDialogListener
	{
		public void onAcceptCredentials(String connectionId, String username, String password);

		public void onCancel();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// onCreateDialog reads these same keys back; the password is not stored.
		super.onSaveInstanceState(outState);
		outState.putString("logintitle", mTitle);
		outState.putString("loginmessage", mMessage);
		outState.putString("loginconnectionid", mConnectionId);
		outState.putString("loginusername", mUsername);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// get args from args bundle
		Bundle args = getArguments();
		// Arguments win over saved state, and either one replaces the values set through
		// setDialogMembers; a key missing from the chosen bundle sets its field to null.
		if (args != null)
		{
			mTitle = args.containsKey("logintitle") ? args.getString("logintitle") : null;
			mMessage = args.containsKey("loginmessage") ? args.getString("loginmessage") : null;
			mConnectionId = args.containsKey("loginconnectionid") ? args.getString("loginconnectionid") : null;
			mUsername = args.containsKey("loginusername") ? args.getString("loginusername") : null;
		}
		else if (savedInstanceState != null)
		{
			mTitle = savedInstanceState.containsKey("logintitle") ? savedInstanceState.getString("logintitle") : null;
			mMessage = savedInstanceState.containsKey("loginmessage") ? savedInstanceState.getString("loginmessage") : null;
			mConnectionId = savedInstanceState.containsKey("loginconnectionid") ? savedInstanceState.getString("loginconnectionid") : null;
			mUsername = savedInstanceState.containsKey("loginusername") ? savedInstanceState.getString("loginusername") : null;
		}

		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		LayoutInflater layoutInflater = getActivity().getLayoutInflater();
		// Inflate and set the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		View rootView = layoutInflater.inflate(R.layout.fragment_loginserver_dialog, null);
		if (rootView != null)
		{
			TextView logintitle = (TextView)rootView.findViewById(R.id.logintitle);
			if (logintitle != null)
				logintitle.setText(mTitle);
			final TextView loginmessage = (TextView)rootView.findViewById(R.id.loginmessage);
			if (loginmessage != null)
				loginmessage.setText(mMessage);
			TextView loginusername = (TextView)rootView.findViewById(R.id.loginusername);
			if(loginusername != null)
				loginusername.setText(mUsername);
			final EditText loginpassword = (EditText)rootView.findViewById(R.id.loginpassword);
			final Button loginok = (Button)rootView.findViewById(R.id.loginok);
			if(loginok != null)
			{
				loginok.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if (loginpassword != null)
							mPassword = loginpassword.getText().toString();
						// An empty entry leaves the dialog open and replaces the message text with
						// the invalid-password string, so the user can try again.
						if (mPassword == null || mPassword.isEmpty())
							loginmessage.setText(R.string.fragment_loginserver_dialog_invalid_password);
						else
						{
							if (mListener != null)
								mListener.onAcceptCredentials(mConnectionId, mUsername, mPassword);
							// The keyboard is hidden through the button's window token before
							// dismiss, so it does not stay over the activity.
							InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
							dismiss();
						}
					}
				});
			}
			// Listen to Return key
			if (loginpassword != null && loginok != null)
			{
				loginpassword.setOnEditorActionListener(new TextView.OnEditorActionListener()
				{
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
					{
						boolean handled = false;
						if (actionId == EditorInfo.IME_ACTION_DONE)
						{
							// Done on the password field runs the same OK handler, including its
							// empty-password check.
							loginok.performClick();
							handled = true;
						}
						return handled;
					}
				});
			}
			final Button logincancel = (Button)rootView.findViewById(R.id.logincancel);
			if (logincancel != null)
			{
				logincancel.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Cancel is reported before dismissing; like OK, it skips the callback
						// when no listener is set.
						if (mListener != null)
							mListener.onCancel();
						InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						dismiss();
					}
				});
			}
		}

		builder.setView(rootView);

		AlertDialog dialog = builder.create();
		// A stray touch outside must not drop the prompt without a listener callback.
		dialog.setCanceledOnTouchOutside(false);

		return dialog;
	}
}
