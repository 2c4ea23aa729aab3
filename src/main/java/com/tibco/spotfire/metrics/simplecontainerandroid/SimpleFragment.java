/*
 * After super.onCreate, the host activity leads to the SimpleApplication, whose container's
 * buildUp receives this fragment. Reflective failures abort creation, while a missing host is only
 * logged.
 */
package com.tibco.spotfire.metrics.simplecontainerandroid;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;

/**
 * Simple fragment.
 *
 */
public class SimpleFragment extends Fragment
{

	/*
	 (non-Javadoc)
	 * @see android.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		//Get the parent activity
		SimpleActivity activity = (SimpleActivity) getActivity();
		// A host that is not a SimpleActivity fails at the cast before reaching this check.
		if (activity != null)
		{
			// Get the application.
			SimpleApplication app = (SimpleApplication) activity.getApplication();

			// Inject into the fragment.
			try
			{
				app.getContainer().buildUp(this);
			}
			catch (IllegalAccessException e)
			{
				Log.e("SimpleFragment", e.getMessage());
				throw new RuntimeException(e);
			}
			catch (InvocationTargetException e)
			{
				Log.e("SimpleFragment", e.getMessage());
				throw new RuntimeException(e);
			}
			catch (java.lang.InstantiationException e)
			{
				Log.e("SimpleFragment", e.getMessage());
				throw new RuntimeException(e);
			}
		}
		else
		{
			// onCreate returns normally here, so the fragment runs without buildUp having been
			// called.
			Log.e("Create Fragment", "There is no activity on the fragment. DI will not work!");
		}
	}
}
