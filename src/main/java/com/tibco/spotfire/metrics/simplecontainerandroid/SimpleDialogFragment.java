/*
 * In onCreate the dialog fragment looks up its host activity, reaches the SimpleApplication
 * through it and hands itself to the container's buildUp. With no host it only logs and carries on
 * without buildUp.
 */
package com.tibco.spotfire.metrics.simplecontainerandroid;

import android.app.DialogFragment;
import android.os.Bundle;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;

/**
 * Simple dialog fragment.
 *
 */
public class SimpleDialogFragment extends DialogFragment
{

	/*
	 (non-Javadoc)
	 * @see android.app.DialogFragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		//Get the parent activity
		SimpleActivity activity = (SimpleActivity) getActivity();
		// The cast above throws ClassCastException if the host is not a SimpleActivity, so this
		// check only covers a fragment with no activity at all.
		if (activity != null)
		{
			// Get the application.
			SimpleApplication app = (SimpleApplication) activity.getApplication();

			// Inject into the dialog fragment.
			try
			{
				// Reflective failures are logged under the class name and rethrown unchecked.
				app.getContainer().buildUp(this);
			}
			catch (IllegalAccessException e)
			{
				Log.e("SimpleDialogFragment", e.getMessage());
				throw new RuntimeException(e);
			}
			catch (InvocationTargetException e)
			{
				Log.e("SimpleDialogFragment", e.getMessage());
				throw new RuntimeException(e);
			}
			catch (java.lang.InstantiationException e)
			{
				Log.e("SimpleDialogFragment", e.getMessage());
				throw new RuntimeException(e);
			}
		}
		else
		{
			Log.e("Create Dialog Fragment", "There is no activity on the dialog fragment. DI will not work!");
		}
	}
}
