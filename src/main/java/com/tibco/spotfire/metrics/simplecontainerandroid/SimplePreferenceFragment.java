/*
 * Runs the container's buildUp on a preference fragment during onCreate, reaching the
 * SimpleApplication through the host activity, which must be a SimpleActivity or the cast throws.
 */
package com.tibco.spotfire.metrics.simplecontainerandroid;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;

/**
 * Simple preference fragment.
 *
 */
public class SimplePreferenceFragment extends PreferenceFragment
{

	/*
	 (non-Javadoc)
	 * @see android.preference.PreferenceFragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Calling super first lets PreferenceFragment complete its own onCreate before buildUp
		// sees this instance.
		super.onCreate(savedInstanceState);

		//Get the parent activity
		SimpleActivity activity = (SimpleActivity) getActivity();
		if (activity != null)
		{
			// Get the application.
			SimpleApplication app = (SimpleApplication) activity.getApplication();

			// Inject into the preference fragment.
			try
			{
				// IllegalAccessException, InvocationTargetException and InstantiationException are
				// each logged and wrapped in RuntimeException.
				app.getContainer().buildUp(this);
			}
			catch (IllegalAccessException e)
			{
				Log.e("SimplePreferenceFragment", e.getMessage());
				throw new RuntimeException(e);
			}
			catch (InvocationTargetException e)
			{
				Log.e("SimplePreferenceFragment", e.getMessage());
				throw new RuntimeException(e);
			}
			catch (java.lang.InstantiationException e)
			{
				Log.e("SimplePreferenceFragment", e.getMessage());
				throw new RuntimeException(e);
			}
		}
		else
		{
			// No activity means no application to reach, so only a log line is written and
			// creation continues.
			Log.e("Create Fragment", "There is no activity on the fragment. DI will not work!");
		}
	}
}
