package com.tibco.spotfire.metrics.simplecontainerandroid;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;

/**
 * Simple preference.
 *
 */
public class SimplePreference extends Preference
{
	/**
	 * Standard public constructor
	 *
	 * @param context The context
	 */
	public SimplePreference(Context context)
	{
		// Standard
		super(context);

		inject();
	}

	/**
	 * Standard public constructor
	 *
	 * @param context The context
	 * @param attrs The set of attributes
	 */
	public SimplePreference(Context context, AttributeSet attrs)
	{
		// Standard
		super(context, attrs);

		inject();
	}

	/**
	 * Standard public constructor
	 *
	 * @param context The context
	 * @param attrs The set of attributes
	 * @param defStyle The default style
	 */
	public SimplePreference(Context context, AttributeSet attrs, int defStyle)
	{
		// Standard
		super(context, attrs, defStyle);

		inject();
	}

	/** Flag indicating whether this preference has been injected */
	private boolean mInjected = false;

	/**
	 * All three constructors call this. The flag turns later calls into no-ops once injection has
	 * succeeded.
	 */
	private void inject()
	{
		if (!mInjected)
		{
			// Get the parent activity
			SimpleActivity activity = (SimpleActivity) getContext();
			// The context must be a SimpleActivity or the cast throws. With a null context the
			// flag stays false, so a later call will try injection again.
			if (activity != null)
			{
				// Get the application.
				SimpleApplication app = (SimpleApplication) activity.getApplication();

				// Inject into the preference.
				try
				{
					app.getContainer().buildUp(this);
				}
				catch (IllegalAccessException e)
				{
					Log.e("SimplePreference", e.getMessage());
					throw new RuntimeException(e);
				}
				catch (InvocationTargetException e)
				{
					Log.e("SimplePreference", e.getMessage());
					throw new RuntimeException(e);
				}
				catch (InstantiationException e)
				{
					Log.e("SimplePreference", e.getMessage());
					throw new RuntimeException(e);
				}

				// This is reached only when buildUp did not throw, so a failed injection never
				// marks the preference as injected.
				mInjected = true;
			}
			else
			{
				Log.e("Create Preference", "There is no activity on the preference. DI will not work!");
			}
		}
	}
}
