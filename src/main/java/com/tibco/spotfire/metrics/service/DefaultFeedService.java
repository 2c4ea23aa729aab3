/*
 * Serves stored feeds from the data context. Each lookup runs as a task on the concurrent service
 * and answers through the wrapper returned by the callback manager. getAllFeeds reuses one
 * name-sorted query built in the constructor, while getFeed builds an id filter on each call and
 * returns the first match.
 */
package com.tibco.spotfire.metrics.service;

import com.tibco.spotfire.metrics.concurrent.CallbackManager;
import com.tibco.spotfire.metrics.concurrent.ConcurrentService;
import com.tibco.spotfire.metrics.datacontext.DataContext;
import com.tibco.spotfire.metrics.datacontext.FeedAttributes;
import com.tibco.spotfire.metrics.datacontext.FeedQuery;
import com.tibco.spotfire.metrics.datacontext.IllegalAttributeOperationException;
import com.tibco.spotfire.metrics.datacontext.Query;
import com.tibco.spotfire.metrics.datacontext.SortType;
import com.tibco.spotfire.metrics.model.Feed;
import com.tibco.spotfire.metrics.util.Log;
import com.tibco.spotfire.metrics.util.asynclist.AsyncList;
import com.tibco.spotfire.metrics.util.asynclist.AsyncLists;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DefaultFeedService implements FeedService {
    private Log mLog;
    private DataContext mDataContext;
    private ConcurrentService mConcurrentService;
    private CallbackManager mCallbackManager;
    /**
     * All feeds sorted by name ascending; built once in the constructor and reused by getAllFeeds.
     */
    private Query<FeedAttributes> mFeedQuery;

    /**
     * Every dependency is required, and a null one throws IllegalArgumentException, which is
     * logged for every dependency except log itself. Building the query may throw
     * IllegalAttributeOperationException to the caller.
     */
    public DefaultFeedService(Log log, DataContext dataContext, ConcurrentService concurrentService, CallbackManager callbackManager) throws IllegalAttributeOperationException {
        if (log == null) {
            throw new IllegalArgumentException("log");
        }

        if (dataContext == null) {
            IllegalArgumentException exception = new IllegalArgumentException("dataContext");
            log.error(DefaultFeedService.class, exception, "DefaultFeedService: An instance of dataContext is null");

            throw exception;
        }

        if (concurrentService == null) {
            IllegalArgumentException exception = new IllegalArgumentException("concurrentService");
            log.error(DefaultFeedService.class, exception, "DefaultFeedService: An instance of concurrentService is null");

            throw exception;
        }

        if (callbackManager == null) {
            IllegalArgumentException exception = new IllegalArgumentException("callbackManager");
            log.error(DefaultFeedService.class, exception, "DefaultFeedService: An instance of callbackManager is null");

            throw exception;
        }

        mLog = log;
        mDataContext = dataContext;
        mConcurrentService = concurrentService;
        mCallbackManager = callbackManager;
        mFeedQuery = new FeedQuery(log).attribute(FeedAttributes.NAME).sort(SortType.ASCENDING);
    }

    @Override
    public void getAllFeeds(@NotNull Response<AsyncList<Feed>> callback) {
        final Response<AsyncList<Feed>> timedCallback = mCallbackManager.submitResponse(callback);

        mConcurrentService.submitProgenitor(new Runnable() {
            @Override
            public void run() {
                // Never reports an error; the list comes straight from the data context.
                timedCallback.run(mDataContext.getFeeds(mFeedQuery), null);
            }
        });
    }

    @Override
    public void getFeed(@NotNull final String id,  @NotNull Response<Feed> callback) {
        final Response<Feed> timedCallback = mCallbackManager.submitResponse(callback);

        mConcurrentService.submitProgenitor(new Runnable() {
            @Override
            public void run() {
                Query<FeedAttributes> feedByIdQuery = null;
                try {
                    // If building the filter fails, a warning is logged and feedByIdQuery stays
                    // null, which the check below turns into an error result.
                    feedByIdQuery = new FeedQuery(mLog).attribute(FeedAttributes.ID).equalTo(id);
                } catch (IllegalAttributeOperationException e) {
                    mLog.warn(DefaultFeedService.class, e.getMessage());
                }

                if (feedByIdQuery == null) {
                    timedCallback.run(null, new Exception("feedByIdQuery is null"));
                } else {
                    AsyncList<Feed> feedAsyncList = mDataContext.getFeeds(feedByIdQuery);
                    Feed feed = null;

                    // No match gives a null feed with no error; with several matches the first is
                    // returned.
                    if (!feedAsyncList.isEmpty()) {
                        List<Feed> feedList = AsyncLists.asList(feedAsyncList);
                        feed = feedList.get(0);
                    }

                    timedCallback.run(feed, null);
                }
            }
        });
    }
}
