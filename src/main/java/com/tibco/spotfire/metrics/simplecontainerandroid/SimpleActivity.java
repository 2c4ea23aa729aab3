/*
 * Passes each activity created from this class to the container held by its SimpleApplication
 * during onCreate. A subclass that calls super.onCreate therefore has buildUp already run on it
 * once that call returns.
 */
package com.tibco.spotfire.metrics.simplecontainerandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;

/**
 * Simple activity.
 *
 */
@SuppressLint("Registered")
public class SimpleActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Get the app.
		SimpleApplication app = (SimpleApplication) this.getApplication();

		// Inject for this activity.
		try
		{
			// Any of the three reflective failures is logged and rethrown unchecked, which ends
			// activity creation.
			app.getContainer().buildUp(this);
		}
		catch (IllegalAccessException e)
		{
			Log.e("SimpleActivity", e.getMessage());
			throw new RuntimeException(e);
		}
		catch (InvocationTargetException e)
		{
			Log.e("SimpleActivity", e.getMessage());
			throw new RuntimeException(e);
		}
		catch (InstantiationException e)
		{
			Log.e("SimpleActivity", e.getMessage());
			throw new RuntimeException(e);
		}
	}
}
