/*
 * Fetches the report links attached to a KPI. getReportLinks wraps the caller's Response through
 * the CallbackManager and submits a Runnable to the ConcurrentService. Inside it,
 * reportLinkKpiQuery builds a query filtered on the KPI's id and sorted by name, the DataContext
 * runs that query, and the resulting AsyncList goes to the wrapped callback with a null error.
 */
package com.tibco.spotfire.metrics.service;

import com.tibco.spotfire.metrics.concurrent.CallbackManager;
import com.tibco.spotfire.metrics.concurrent.ConcurrentService;
import com.tibco.spotfire.metrics.datacontext.DataContext;
import com.tibco.spotfire.metrics.datacontext.IllegalAttributeOperationException;
import com.tibco.spotfire.metrics.datacontext.Query;
import com.tibco.spotfire.metrics.datacontext.ReportLinkAttributes;
import com.tibco.spotfire.metrics.datacontext.ReportLinkQuery;
import com.tibco.spotfire.metrics.datacontext.SortType;
import com.tibco.spotfire.metrics.model.Kpi;
import com.tibco.spotfire.metrics.model.ReportLink;
import com.tibco.spotfire.metrics.util.Log;
import com.tibco.spotfire.metrics.util.asynclist.AsyncList;

import org.jetbrains.annotations.NotNull;

public class DefaultReportLinkService implements ReportLinkService {

    private Log mLog;
    private DataContext mDataContext;
    private ConcurrentService mConcurrentService;
    private CallbackManager mCallbackManager;

    public DefaultReportLinkService(Log log, DataContext dataContext, ConcurrentService concurrentService,
            CallbackManager callbackManager) {
        // The log is checked first because the remaining checks report through it. dataContext,
        // concurrentService and callbackManager follow in parameter order, and the first null one
        // aborts construction.
        if (log == null) {
            throw new IllegalArgumentException("log");
        }
        if (dataContext == null) {
            IllegalArgumentException exception = new IllegalArgumentException("dataContext");
            log.error(DefaultReportLinkService.class, exception, "DefaultReportLinkService: An instance of dataContext is null");
            throw exception;
        }

        if (concurrentService == null) {
            IllegalArgumentException exception = new IllegalArgumentException("concurrentService");
            log.error(DefaultReportLinkService.class, exception, "DefaultReportLinkService: An instance of concurrentService is null");
            throw exception;
        }

        if (callbackManager == null) {
            IllegalArgumentException exception = new IllegalArgumentException("callbackManager");
            log.error(DefaultReportLinkService.class, exception, "DefaultReportLinkService: An instance of callbackManager is null");
            throw exception;
        }

        mLog = log;
        mDataContext = dataContext;
        mConcurrentService = concurrentService;
        mCallbackManager = callbackManager;
    }

    @Override
    public void getReportLinks(@NotNull final Kpi kpi, @NotNull final Response<AsyncList<ReportLink>> callback) {
        final Response<AsyncList<ReportLink>> timedCallback = mCallbackManager.submitResponse(callback);

        mConcurrentService.submitProgenitor(new Runnable() {
            @Override
            public void run() {
                // The query is built inside the Runnable, so kpi.getId() is read when the task
                // runs, not when getReportLinks is called. Whatever reportLinkKpiQuery returns is
                // handed straight to the data context.
                timedCallback.run(mDataContext.getReportLinks(reportLinkKpiQuery(kpi)), null);
            }
        });
    }

    /**
     * Chains the builder in order: equality on KPI with the KPI's id, then the NAME attribute
     * sorted descending, so links come back in reverse name order. On
     * IllegalAttributeOperationException the message is logged at error level and null is
     * returned, since query keeps its initial value.
     */
    private Query<ReportLinkAttributes> reportLinkKpiQuery(Kpi kpi) {
        Query<ReportLinkAttributes> query = null;
        try {
            query = new ReportLinkQuery(mLog)
                    .attribute(ReportLinkAttributes.KPI)
                    .equalTo(kpi.getId())
                    .attribute(ReportLinkAttributes.NAME)
                    .sort(SortType.DESCENDING);
        } catch (IllegalAttributeOperationException e) {
            mLog.error(DefaultReportLinkService.class, e.getMessage());
        }

        return query;
    }

}
