/*
 * Looks up KpiTreeInfo records and hands them to callers only through Response callbacks. Each
 * public method wraps the caller's callback through the CallbackManager and submits a Runnable to
 * the ConcurrentService. That Runnable builds or reuses a KpiTreeInfoQuery, asks the DataContext
 * for matching records and passes the outcome to the wrapped callback. The four collaborators are
 * set once in the constructor and shared by every call.
 */
package com.tibco.spotfire.metrics.service;

import com.tibco.spotfire.metrics.concurrent.CallbackManager;
import com.tibco.spotfire.metrics.concurrent.ConcurrentService;
import com.tibco.spotfire.metrics.datacontext.DataContext;
import com.tibco.spotfire.metrics.datacontext.IllegalAttributeOperationException;
import com.tibco.spotfire.metrics.datacontext.KpiTreeInfoAttributes;
import com.tibco.spotfire.metrics.datacontext.KpiTreeInfoQuery;
import com.tibco.spotfire.metrics.datacontext.Query;
import com.tibco.spotfire.metrics.model.Feed;
import com.tibco.spotfire.metrics.model.KpiTreeInfo;
import com.tibco.spotfire.metrics.util.Log;
import com.tibco.spotfire.metrics.util.asynclist.AsyncList;
import com.tibco.spotfire.metrics.util.asynclist.AsyncLists;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DefaultKpiTreeInfoService implements KpiTreeInfoService {

    private Log mLog;
    private DataContext mDataContext;
    private ConcurrentService mConcurrentService;
    private CallbackManager mCallbackManager;
    /**
     * Query with no attribute filter, built once in the constructor and passed unchanged to every
     * getAllKpiTreeInfos call, so all such calls share this one instance.
     */
    private Query<KpiTreeInfoAttributes> mGetAllQuery;

    public DefaultKpiTreeInfoService(Log log, DataContext dataContext, ConcurrentService concurrentService,
            CallbackManager callbackManager) {
        // The log is checked first because each later check reports its failure through it, so a
        // null log is thrown without being logged. The other checks run in parameter order, so
        // when several arguments are null only the first one is named in the exception.
        if (log == null) {
            throw new IllegalArgumentException("log");
        }
        if (dataContext == null) {
            IllegalArgumentException exception = new IllegalArgumentException("dataContext");
            log.error(DefaultKpiTreeInfoService.class, exception, "DefaultKpiTreeInfoService: An instance of dataContext is null");
            throw exception;
        }

        if (concurrentService == null) {
            IllegalArgumentException exception = new IllegalArgumentException("concurrentService");
            log.error(DefaultKpiTreeInfoService.class, exception, "An instance of concurrentService is null");
            throw exception;
        }

        if (callbackManager == null) {
            IllegalArgumentException exception = new IllegalArgumentException("callbackManager");
            log.error(DefaultKpiTreeInfoService.class, exception, "DefaultKpiTreeInfoService: An instance of callbackManager is null");
            throw exception;
        }

        mLog = log;
        mDataContext = dataContext;
        mConcurrentService = concurrentService;
        mCallbackManager = callbackManager;

        mGetAllQuery = new KpiTreeInfoQuery(log);
    }

    @Override
    public void getAllKpiTreeInfos(@NotNull  final Response<AsyncList<KpiTreeInfo>> callback) {
        // From here on only the wrapper returned by the callback manager is used; the result and
        // any error go to it, not straight to the caller's callback.
        final Response<AsyncList<KpiTreeInfo>> timedCallback = mCallbackManager.submitResponse(callback);

        mConcurrentService.submitProgenitor(new Runnable() {
            @Override
            public void run() {
                // The shared query is already built, so this path makes no builder call that could
                // fail, and its single callback passes a null error.
                timedCallback.run(mDataContext.getKpiTreeInfos(mGetAllQuery), null);
            }
        });
    }

    @Override
    public void getKpiTreeInfos(@NotNull final Feed feed, @NotNull final Response<AsyncList<KpiTreeInfo>> callback) {
        final Response<AsyncList<KpiTreeInfo>> timedCallback = mCallbackManager.submitResponse(callback);

        mConcurrentService.submitProgenitor(new Runnable() {
            @Override
            public void run() {
                try {
                    // All of the feed's tree ids go into one equalTo on KPI_MODEL_ID. The query is
                    // built inside the Runnable, so a builder failure reaches the callback instead
                    // of being thrown to the caller.
                    Query<KpiTreeInfoAttributes> kpiTreeInfoQuery =
                            new KpiTreeInfoQuery(mLog)
                                    .attribute(KpiTreeInfoAttributes.KPI_MODEL_ID)
                                    .equalTo(feed.getKpiTreeIds().toArray());

                    AsyncList<KpiTreeInfo> kpiTreeInfos = mDataContext.getKpiTreeInfos(kpiTreeInfoQuery);
                    timedCallback.run(kpiTreeInfos, null);
                } catch (IllegalAttributeOperationException e) {
                    mLog.warn(DefaultKpiTreeInfoService.class, e.getMessage());
                    timedCallback.run(null, e);
                }
            }
        });
    }

    @Override
    public void getKpiTreeInfo(@NotNull final String id, @NotNull final Response<KpiTreeInfo> callback) {
        final Response<KpiTreeInfo> timedCallback = mCallbackManager.submitResponse(callback);

        mConcurrentService.submitProgenitor(new Runnable() {
            @Override
            public void run() {
                Query<KpiTreeInfoAttributes> kpiTreeInfoQuery =
                        new KpiTreeInfoQuery(mLog)
                                .attribute(KpiTreeInfoAttributes.KPI_MODEL_ID)
                                .equalTo(id);
                AsyncList<KpiTreeInfo> kpiTreeInfoAsyncList = mDataContext.getKpiTreeInfos(kpiTreeInfoQuery);

                // A missing id is reported as a null result with a null error, which callers must
                // tell apart from a call that carries an exception.
                if (kpiTreeInfoAsyncList.isEmpty()) {
                    timedCallback.run(null, null);
                } else {
                    // Only the first matching info is delivered. If several share the id, the rest
                    // are dropped, and which one comes first depends on the order the data context
                    // returns.
                    List<KpiTreeInfo> kpiTreeInfoList = AsyncLists.asList(kpiTreeInfoAsyncList);
                    timedCallback.run(kpiTreeInfoList.get(0), null);
                }
            }
        });
    }
}
