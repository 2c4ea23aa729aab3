package com.tibco.spotfire.metrics.concurrent;

import com.tibco.spotfire.metrics.service.Response;
import com.tibco.spotfire.metrics.util.EmptyResponse;

import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

/**
 * Each submit method uses either the timeout it is given or the one set by
 * setDefaultCallbackTimeout. Each returns a non-null object of the submitted kind, and
 * submitRunnable turns an EmptyResponse into a Runnable.
 */
public interface CallbackManager {

	/**
	 * Submits a response with the given timeout.
	 */
	@NotNull
	<T> Response<T> submitResponse(long timeout, @NotNull TimeUnit units, @NotNull Response<T> response);

	/**
	 * Submits a response with the default timeout.
	 */
	@NotNull
	<T> Response<T> submitResponse(@NotNull Response<T> response);

	/**
	 * Submits an empty response with the given timeout and returns it as a runnable.
	 */
	@NotNull
	Runnable submitRunnable(long timeout, @NotNull TimeUnit units, @NotNull EmptyResponse runnable);

	/**
	 * Submits an empty response with the default timeout and returns it as a runnable.
	 */
	@NotNull
	Runnable submitRunnable(@NotNull EmptyResponse runnable);
	
	/**
	 * Submits an empty response with the given timeout.
	 */
	@NotNull
	EmptyResponse submitEmptyResponse(long timeout, @NotNull TimeUnit units, @NotNull EmptyResponse response);

	/**
	 * Submits an empty response with the default timeout.
	 */
	@NotNull
	EmptyResponse submitEmptyResponse(@NotNull EmptyResponse response);
	
	/**
	 * Sets the default callback timeout.
	 */
	void setDefaultCallbackTimeout(long timeout, @NotNull TimeUnit units);

}
