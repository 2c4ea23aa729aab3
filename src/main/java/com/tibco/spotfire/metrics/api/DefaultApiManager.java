/*
 * Picks the server API implementation for a URL. The constructor checks its nine dependencies and
 * builds one checker per supported API in a fixed order. getApiCheckerForUrl then asks each
 * checker in that order whether it accepts the URL and returns the first one that does. Nothing in
 * this class changes the list after construction, so lookups only read it.
 */
package com.tibco.spotfire.metrics.api;

import com.tibco.spotfire.metrics.api.api1.Api1ApiChecker;
import com.tibco.spotfire.metrics.api.api1.Api1RequestFactory;
import com.tibco.spotfire.metrics.api.apipushbi4.ApiPushBi4ApiChecker;
import com.tibco.spotfire.metrics.api.apipushbi4.ApiPushBi4RequestFactory;
import com.tibco.spotfire.metrics.api.apitrial.ApiTrialApiChecker;
import com.tibco.spotfire.metrics.api.apitrial.ApiTrialRequestFactory;
import com.tibco.spotfire.metrics.concurrent.ConcurrentService;
import com.tibco.spotfire.metrics.eventdispatcher.EventDispatcher;
import com.tibco.spotfire.metrics.model.ConnectionManager;
import com.tibco.spotfire.metrics.model.TempConnectionFactory;
import com.tibco.spotfire.metrics.util.Log;
import com.tibco.spotfire.metrics.util.RandomProvider;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DefaultApiManager implements ApiManager
{
	/**
	 * Candidate checkers in priority order; the order decides which API wins when more than one
	 * checker accepts the same URL.
	 */
	List<ApiChecker> mApiList;

	public DefaultApiManager(@NotNull Log log,
							 @NotNull Api1RequestFactory api1RequestFactory,
							 @NotNull ApiPushBi4RequestFactory apiPushBi4RequestFactory,
							 @NotNull ApiTrialRequestFactory apiTrialRequestFactory,
							 @NotNull TempConnectionFactory connectionFactory,
							 @NotNull ConcurrentService concurrentService,
							 @NotNull ConnectionManager connectionManager,
							 @NotNull EventDispatcher eventDispatcher,
							 @NotNull RandomProvider randomProvider)
	{
		// The log is checked first and reported without logging, because every later failure is
		// reported through it.
		if (log == null)
		{
			throw new IllegalArgumentException("log");
		}
		// Each remaining null dependency is logged and then thrown as an IllegalArgumentException
		// that names the parameter, so a failed construction always leaves a log entry before the
		// exception.
		if (api1RequestFactory == null)
		{
			IllegalArgumentException exception = new IllegalArgumentException("api1RequestFactory");
			log.error(DefaultApiManager.class, exception, "DefaultApiManager: An instance of api1RequestFactory is null");
			throw exception;
		}
		if (apiPushBi4RequestFactory == null)
		{
			IllegalArgumentException exception = new IllegalArgumentException("apiPushBi4RequestFactory");
			log.error(DefaultApiManager.class, exception, "DefaultApiManager: An instance of apiPushBi4RequestFactory is null");
			throw exception;
		}
		if (apiTrialRequestFactory == null)
		{
			IllegalArgumentException exception = new IllegalArgumentException("apiTrialRequestFactory");
			log.error(DefaultApiManager.class, exception, "DefaultApiManager: An instance of apiTrialRequestFactory is null");
			throw exception;
		}
		if (connectionFactory == null)
		{
			IllegalArgumentException exception = new IllegalArgumentException("tempConnectionFactory");
			log.error(DefaultApiManager.class, exception, "DefaultApiManager: An instance of tempConnectionFactory is null");
			throw exception;
		}
		if (concurrentService == null)
		{
			IllegalArgumentException exception = new IllegalArgumentException("concurrentService");
			log.error(DefaultApiManager.class, exception, "DefaultApiManager: An instance of concurrentService is null");
			throw exception;
		}
		if (connectionManager == null)
		{
			IllegalArgumentException exception = new IllegalArgumentException("connectionManager");
			log.error(DefaultApiManager.class, exception, "DefaultApiManager: An instance of connectionManager is null");
			throw exception;
		}
		if (eventDispatcher == null)
		{
			IllegalArgumentException exception = new IllegalArgumentException("eventDispatcher");
			log.error(DefaultApiManager.class, exception, "DefaultApiManager: An instance of eventDispatcher is null");
			throw exception;
		}
		if (randomProvider == null)
		{
			IllegalArgumentException exception = new IllegalArgumentException("randomProvider");
			log.error(DefaultApiManager.class, exception, "DefaultApiManager: An instance of randomProvider is null");
			throw exception;
		}

		// Api1 is added first and so is consulted first; each checker receives only the
		// dependencies its own constructor takes.
		mApiList = new ArrayList<>();
		mApiList.add(new Api1ApiChecker(log, api1RequestFactory, connectionFactory, concurrentService, connectionManager, eventDispatcher, randomProvider));
		mApiList.add(new ApiPushBi4ApiChecker(log, apiPushBi4RequestFactory, connectionManager, eventDispatcher));
		mApiList.add(new ApiTrialApiChecker(log, apiTrialRequestFactory, connectionManager, eventDispatcher, concurrentService));
	}

	@Override
	@Nullable
	public ApiChecker getApiCheckerForUrl(@NotNull final String url)
	{
		// Linear scan in insertion order. For example, a URL that both the Api1 and Trial checkers
		// accept resolves to the Api1 checker.
		for (ApiChecker apiChecker : mApiList)
		{
			if (apiChecker.isValidServer(url))
			{
				return apiChecker;
			}
		}
		// No checker accepted the URL; callers get null here rather than an exception and must
		// handle it.
		return null;
	}
}
