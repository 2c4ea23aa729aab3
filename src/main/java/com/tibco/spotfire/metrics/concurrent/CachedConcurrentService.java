/*
 * Runs tasks on two thread pools: a general pool that adds threads without limit and a smaller
 * progenitor pool with a bounded queue. Each task is wrapped so that any exception it throws is
 * logged and then rethrown for its Future to report.
 */
package com.tibco.spotfire.metrics.concurrent;

import com.tibco.spotfire.metrics.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

public class CachedConcurrentService implements ConcurrentService {

	private Log mLog;
	private ExecutorService mExecutorService;
	private ExecutorService mProgenitorExecutorService;

	public CachedConcurrentService(Log log) {
		if (log == null) {
			throw new IllegalArgumentException("log");
		}

		mLog = log;

		// The SynchronousQueue holds nothing, so each task takes an idle thread or starts a new
		// one, and threads past 8 exit after 2 idle seconds. A rejected task is only logged, and
		// its Future never runs.
		mExecutorService = new ThreadPoolExecutor(8, Integer.MAX_VALUE, 2, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), new RejectedExecutionHandler() {
			@Override
			public void rejectedExecution(Runnable task, ThreadPoolExecutor executor) {
				mLog.warn(CachedConcurrentService.class, "Dropping task do to too many threads.");
			}
		});



		// The pool fills six threads first, then 250 queued tasks, then threads 7 and 8; the 259th
		// outstanding task is rejected by the default policy, so submitProgenitor throws.
		mProgenitorExecutorService = new ThreadPoolExecutor(6, 8, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(250));

	}

	@NotNull
	@Override
	public synchronized Future<?> submit(@NotNull Runnable task) {
		return mExecutorService.submit(runnableExceptionHandler(task));
	}

	@NotNull
	@Override
	public synchronized <T> Future<T> submit(@NotNull Callable<T> task) {
		return mExecutorService.submit(callableExceptionHandler(task));
	}



	@NotNull
	@Override
	public synchronized Future<?> submitProgenitor(@NotNull Runnable task) {
		return mProgenitorExecutorService.submit(runnableExceptionHandler(task));
	}

	@NotNull
	@Override
	public synchronized <T> Future<T> submitProgenitor(@NotNull Callable<T> task) {
		return mProgenitorExecutorService.submit(callableExceptionHandler(task));
	}

	/**
	 * Only RuntimeException is logged, and it is rethrown, so the Future still completes
	 * exceptionally.
	 */
	private Runnable runnableExceptionHandler(final Runnable runnable) {
		return new Runnable() {
			@Override
			public void run() {
				try {
					runnable.run();
				} catch (RuntimeException e) {
					mLog.error(CachedConcurrentService.class, e, e.getMessage());
					throw e;
				}
			}
		};
	}

	private <T> Callable<T> callableExceptionHandler(final Callable<T> callable) {
		return new Callable<T>() {
			@Override
			public T call() throws Exception {
				try {
					return callable.call();
				} catch (Exception e) {
					mLog.error(CachedConcurrentService.class, e, e.getMessage());
					throw e;
				}
			}
		};
	}
}
