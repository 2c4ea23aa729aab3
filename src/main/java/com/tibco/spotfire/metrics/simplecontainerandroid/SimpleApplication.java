package com.tibco.spotfire.metrics.simplecontainerandroid;

import android.app.Application;

import com.tibco.spotfire.metrics.simplecontainer.Container;

import org.jetbrains.annotations.NotNull;

/**
 * Implements Application for a simple application
 */
public class SimpleApplication extends Application
{
	//// Fields ////

	/** The DI'ing container instance. */
	protected Container mContainer;

	//// Methods ////

	/**
	 * Get the application's container.
	 *
	 * @return The container
	 */
	@NotNull
	public Container getContainer()
	{
		// mContainer is never assigned in this class. A subclass must set it before any activity,
		// fragment, preference or service calls buildUp.
		return mContainer;
	}
}
