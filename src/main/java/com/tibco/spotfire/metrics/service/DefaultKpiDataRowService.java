/*
 * Looks up the data rows of a KPI through the data context and delivers them through callbacks.
 * getDataRows builds a query that matches the KPI's id and runs it inside a Runnable handed to the
 * concurrent service. Its answer goes to the wrapper that the callback manager returns for the
 * caller's callback. getActual and getTarget reuse getDataRows and pick the first row of the
 * ACTUAL or TARGET row type.
 */
package com.tibco.spotfire.metrics.service;

import com.tibco.spotfire.metrics.concurrent.CallbackManager;
import com.tibco.spotfire.metrics.concurrent.ConcurrentService;
import com.tibco.spotfire.metrics.datacontext.DataContext;
import com.tibco.spotfire.metrics.datacontext.IllegalAttributeOperationException;
import com.tibco.spotfire.metrics.datacontext.KpiDataRowAttributes;
import com.tibco.spotfire.metrics.datacontext.KpiDataRowQuery;
import com.tibco.spotfire.metrics.datacontext.Query;
import com.tibco.spotfire.metrics.model.Kpi;
import com.tibco.spotfire.metrics.model.KpiDataRow;
import com.tibco.spotfire.metrics.model.KpiDataRowType;
import com.tibco.spotfire.metrics.util.Log;
import com.tibco.spotfire.metrics.util.asynclist.AsyncList;
import com.tibco.spotfire.metrics.util.asynclist.AsyncLists;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DefaultKpiDataRowService implements KpiDataRowService {
	Log mLog;
	DataContext mDataContext;
	ConcurrentService mConcurrentService;
	CallbackManager mCallbackManager;

	/**
	 * The log is checked first and thrown without logging, because it is the channel the other
	 * failures are reported on. Each exception's message is the parameter name.
	 */
	public DefaultKpiDataRowService(final Log log, final DataContext dataContext, final ConcurrentService concurrentService, final CallbackManager callbackManager) {
		if (log == null) {
			throw new IllegalArgumentException("log");
		}
		if (dataContext == null) {
			final IllegalArgumentException exception = new IllegalArgumentException("dataContext");
			log.error(DefaultKpiDataRowService.class, exception, "DefaultKpiDataRowService: An instance of dataContext is null");
			throw exception;
		}
		if (concurrentService == null) {
			final IllegalArgumentException exception = new IllegalArgumentException("concurrentService");
			log.error(DefaultKpiDataRowService.class, exception, "DefaultKpiDataRowService: An instance of concurrentService is null");
			throw exception;
		}
		if (callbackManager == null) {
			final IllegalArgumentException exception = new IllegalArgumentException("callbackManager");
			log.error(DefaultKpiDataRowService.class, exception, "DefaultKpiDataRowService: An instance of callbackManager is null");
			throw exception;
		}
		this.mLog = log;
		this.mDataContext = dataContext;
		this.mConcurrentService = concurrentService;
		this.mCallbackManager = callbackManager;
	}

	@Override
	public void getDataRows(@NotNull final Kpi kpi, @NotNull final Response<AsyncList<KpiDataRow>> callback) {
		// The caller's callback is wrapped before the work is submitted. From then on only the
		// wrapper is invoked, on both the success and the failure path.
		final Response<AsyncList<KpiDataRow>> timeoutCallback = this.mCallbackManager.submitResponse(callback);
		this.mConcurrentService.submitProgenitor(new Runnable() {
			@Override
			public void run() {
				try {
					// Building the KPI_ID filter can throw IllegalAttributeOperationException. It
					// is turned into a callback with a null list and the exception, rather than
					// escaping the Runnable.
					Query<KpiDataRowAttributes> query = new KpiDataRowQuery(DefaultKpiDataRowService.this.mLog).attribute(KpiDataRowAttributes.KPI_ID).equalTo(kpi.getId());
					timeoutCallback.run(DefaultKpiDataRowService.this.mDataContext.getKpiDataRows(query), null);
				}
				catch (IllegalAttributeOperationException e) {
					DefaultKpiDataRowService.this.mLog.warn(DefaultKpiDataRowService.class, e.getMessage());
					timeoutCallback.run(null, e);
				}
			}
		});
	}

	@Override
	public void getActual(@NotNull final Kpi kpi, @NotNull final Response<KpiDataRow> callback) {
		this.getDataRows(kpi, new Response<AsyncList<KpiDataRow>>() {
			@Override
			public void run(@Nullable AsyncList<KpiDataRow> dataRowsAsync, @Nullable Throwable exception) {
				// A null list, as on the query-building failure path, skips the scan and falls
				// through to a null row carrying the same exception.
				if (dataRowsAsync != null) {
					// The whole async list is materialized before scanning, and only the first
					// ACTUAL row is reported; later ACTUAL rows are ignored.
					List<KpiDataRow> dataRows = AsyncLists.asList(dataRowsAsync);
					for (KpiDataRow dataRow : dataRows) {
						if (dataRow.getRowType() == KpiDataRowType.ACTUAL) {
							callback.run(dataRow, exception);
							return;
						}
					}
				}
				// Reached when there is no list or no ACTUAL row. The caller can tell a missing
				// row from a failure only by whether the exception is null.
				callback.run(null, exception);
			}
		});
	}

	@Override
	public void getTarget(@NotNull final Kpi kpi, @NotNull final Response<KpiDataRow> callback) {
		this.getDataRows(kpi, new Response<AsyncList<KpiDataRow>>() {
			@Override
			public void run(@Nullable AsyncList<KpiDataRow> dataRowsAsync, @Nullable Throwable exception) {
				if (dataRowsAsync != null) {
					// Same scan as getActual, but for the first TARGET row. A missing list or no
					// TARGET row ends in a null row with the incoming exception.
					List<KpiDataRow> dataRows = AsyncLists.asList(dataRowsAsync);
					for (KpiDataRow dataRow : dataRows) {
						if (dataRow.getRowType() == KpiDataRowType.TARGET) {
							callback.run(dataRow, exception);
							return;
						}
					}
				}
				callback.run(null, exception);
			}
		});
	}

}
