package com.tibco.spotfire.metrics.concurrent;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps two pools apart, so progenitor tasks do not compete with general tasks for threads. Every
 * method returns a non-null Future.
 */
public interface ConcurrentService {

	/**
	 * Submits a task to the general pool.
	 */
	@NotNull
	Future<?> submit(@NotNull final Runnable runnable);
	
	/** 
	 * Submits a task to the general pool.
	 */
	@NotNull
	<T> Future<T> submit(@NotNull final Callable<T> callable);
	
	

	
	/**
	 * Submits a task to the progenitor pool.
	 */
	@NotNull
	Future<?> submitProgenitor(@NotNull final Runnable runnable);

	/**
	 * Submits a task to the progenitor pool.
	 */
	@NotNull
	<T> Future<T> submitProgenitor(@NotNull final Callable<T> callable);
	
}
