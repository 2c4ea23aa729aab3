/*
 * Fetches a single KpiTrend by id for callers that wait on a Response callback. getTrend wraps the
 * callback through the CallbackManager, then submits a Runnable to the ConcurrentService. That
 * Runnable builds an ID equality query, fetches the matches from the DataContext and reports one
 * of three outcomes: the first match, null when nothing matches, or the builder's exception. The
 * collaborators are protected fields set once by the constructor, so subclasses can use them
 * directly.
 */
package com.tibco.spotfire.metrics.service;

import com.tibco.spotfire.metrics.concurrent.CallbackManager;
import com.tibco.spotfire.metrics.concurrent.ConcurrentService;
import com.tibco.spotfire.metrics.datacontext.DataContext;
import com.tibco.spotfire.metrics.datacontext.IllegalAttributeOperationException;
import com.tibco.spotfire.metrics.datacontext.KpiTrendAttributes;
import com.tibco.spotfire.metrics.datacontext.KpiTrendQuery;
import com.tibco.spotfire.metrics.datacontext.Query;
import com.tibco.spotfire.metrics.model.KpiTrend;
import com.tibco.spotfire.metrics.util.Log;
import com.tibco.spotfire.metrics.util.asynclist.AsyncList;
import com.tibco.spotfire.metrics.util.asynclist.AsyncLists;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DefaultKpiTrendService implements KpiTrendService {

    protected Log mLog;
    protected CallbackManager mCallbackManager;
    protected ConcurrentService mConcurrentService;
    protected DataContext mDataContext;

    public DefaultKpiTrendService(Log log,
                                  CallbackManager callbackManager,
                                  ConcurrentService concurrentService,
                                  DataContext dataContext) {

        // The log is validated before the others because each later check logs through it.
        // callbackManager, concurrentService and dataContext are then checked in that order, and
        // the first null one stops construction with its name as the message.
        if (log == null) {
            throw new IllegalArgumentException("log");
        }

        if (callbackManager == null) {
            IllegalArgumentException exception = new IllegalArgumentException("callbackManager");
            log.error(DefaultKpiTrendService.class, exception, "DefaultKpiTrendService: An instance of callbackManager is null");
            throw exception;
        }

        if (concurrentService == null) {
            IllegalArgumentException exception = new IllegalArgumentException("concurrentService");
            log.error(DefaultKpiTrendService.class, exception, "DefaultKpiTrendService: An instance of concurrentService is null");
            throw exception;
        }

        if (dataContext == null) {
            IllegalArgumentException exception = new IllegalArgumentException("dataContext");
            log.error(DefaultKpiTrendService.class, exception, "DefaultKpiTrendService: An instance of dataContext is null");
            throw exception;
        }

        mLog = log;
        mCallbackManager = callbackManager;
        mConcurrentService = concurrentService;
        mDataContext = dataContext;
    }

    @Override
    public void getTrend(@NotNull final String id,
                         final Response<KpiTrend> callback) {

        final Response<KpiTrend> timedCallback = mCallbackManager.submitResponse(callback);

        mConcurrentService.submitProgenitor(new Runnable() {
            @Override
            public void run() {

                // Raw Query type. It is assigned only inside the try, and the return in the catch
                // ensures it is never read unassigned.
                Query kpiTrendQuery;

                try {
                    kpiTrendQuery = new KpiTrendQuery(mLog)
                            .attribute(KpiTrendAttributes.ID)
                            .equalTo(id);
                } catch (IllegalAttributeOperationException e) {
                    // A builder failure reaches the callback as a null result with the exception,
                    // and the method returns at once, so no lookup runs. Nothing is logged on this
                    // path.
                    timedCallback.run(null, e);
                    return;
                }
                AsyncList<KpiTrend> trendAsyncList = mDataContext.getKpiTrend(kpiTrendQuery);
                // The async list is copied into a plain List before it is inspected, so the size
                // check and get(0) below act on that List.
                List<KpiTrend> kpiTrendList = AsyncLists.asList(trendAsyncList);

                // No match gives a null result with a null error. Otherwise only the first trend
                // is delivered and any further matches are ignored.
                if (kpiTrendList.size() == 0) {
                    timedCallback.run(null, null);
                } else {
                    timedCallback.run(kpiTrendList.get(0), null);
                }
            }
        });
    }
}
