/*
 * Abstract base whose onCreate hands each concrete service to the container of its
 * SimpleApplication, failing service creation if that cannot be done.
 */
package com.tibco.spotfire.metrics.simplecontainerandroid;

import android.app.Service;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;

/**
 * A simple service
 *
 */
abstract public class SimpleService extends Service
{
	//// Methods ////

	/* (non-Javadoc)
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate()
	{
		super.onCreate();

		// Get the App
		SimpleApplication app = (SimpleApplication) getApplication();

		// Inject into this service.
		try
		{
			// The RuntimeException thrown in the else branch is unchecked, so it passes through
			// the catch below unchanged.
			if (app != null)
			{
				app.getContainer().buildUp(this);
			}
			else
			{
				Log.e("SimpleActivity", "No application!");
				throw new RuntimeException("No Application");
			}
		}
		catch (IllegalAccessException | InvocationTargetException | InstantiationException e)
		{
			Log.e("SimpleActivity", e.getMessage());
			throw new RuntimeException(e);
		}

	}
}
