/*
 * Implements CommentService on top of a DataContext. Each public method first wraps the caller's
 * callback through CallbackManager, then hands a Runnable to ConcurrentService.submitProgenitor,
 * and the Runnable builds the query, reads or writes the DataContext, and calls the wrapped
 * callback. Lists are filtered by parent id and sorted newest first by creation time. New comments
 * get an id made from random numbers and an author taken from the open connection, and they are
 * stored with the status text "Awaiting Sync".
 */
package com.tibco.spotfire.metrics.service;

import com.tibco.spotfire.metrics.api.NoOpenConnectionException;
import com.tibco.spotfire.metrics.concurrent.CallbackManager;
import com.tibco.spotfire.metrics.concurrent.ConcurrentService;
import com.tibco.spotfire.metrics.datacontext.CommentAttributes;
import com.tibco.spotfire.metrics.datacontext.CommentQuery;
import com.tibco.spotfire.metrics.datacontext.DataContext;
import com.tibco.spotfire.metrics.datacontext.IllegalAttributeOperationException;
import com.tibco.spotfire.metrics.datacontext.Query;
import com.tibco.spotfire.metrics.datacontext.SortType;
import com.tibco.spotfire.metrics.model.Comment;
import com.tibco.spotfire.metrics.model.Connection;
import com.tibco.spotfire.metrics.model.ConnectionManager;
import com.tibco.spotfire.metrics.model.Kpi;
import com.tibco.spotfire.metrics.model.MutableComment;
import com.tibco.spotfire.metrics.util.EmptyResponse;
import com.tibco.spotfire.metrics.util.Log;
import com.tibco.spotfire.metrics.util.RandomProvider;
import com.tibco.spotfire.metrics.util.asynclist.AsyncList;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

public class DefaultCommentService implements CommentService {

    private Log mLog;
    private DataContext mDataContext;
    private ConcurrentService mConcurrentService;
    private CallbackManager mCallbackManager;
    private RandomProvider mRandomProvider;
    private ConnectionManager mConnectionManager;

    /**
     * All six dependencies are required, so after construction no field is null.
     */
    public DefaultCommentService(Log log,
                                 DataContext dataContext,
                                 ConcurrentService concurrentService,
                                 CallbackManager callbackManager,
                                 RandomProvider randomProvider,
                                 ConnectionManager connectionManager) {
        // Log is checked first because every later failure is logged through it; this one is
        // thrown without being logged.
        if (log == null) {
            throw new IllegalArgumentException("log");
        }
        if (dataContext == null) {
            IllegalArgumentException exception = new IllegalArgumentException("dataContext");
            log.error(DefaultCommentService.class, exception, "DefaultCommentService: An instance of dataContext is null");
            throw exception;
        }
        if (concurrentService == null) {
            IllegalArgumentException exception = new IllegalArgumentException("concurrentService");
            log.error(DefaultCommentService.class, exception, "DefaultCommentService: An instance of concurrentService is null");
            throw exception;
        }
        if (callbackManager == null) {
            IllegalArgumentException exception = new IllegalArgumentException("callbackManager");
            log.error(DefaultCommentService.class, exception, "DefaultCommentService: An instance of callbackManager is null");
            throw exception;
        }
        if (randomProvider == null) {
            IllegalArgumentException exception = new IllegalArgumentException("randomProvider");
            log.error(DefaultCommentService.class, exception, "DefaultCommentService: An instance of randomProvider is null");
            throw exception;

        }
        if (connectionManager == null) {
            IllegalArgumentException exception = new IllegalArgumentException("connectionManager");
            log.error(DefaultCommentService.class, exception, "DefaultCommentService: An instance of connectionManager is null");
            throw exception;
        }

        mLog = log;
        mDataContext = dataContext;
        mConcurrentService = concurrentService;
        mCallbackManager = callbackManager;
        mRandomProvider = randomProvider;
        mConnectionManager = connectionManager;
    }

    @Override
    public void getComments(@NotNull Kpi kpi, @NotNull Response<AsyncList<Comment>> onComplete) {
        // This check runs on the calling thread before any callback is registered, so a null kpi
        // throws to the caller instead of reaching onComplete.
        if (kpi == null) {
            NullPointerException nullPointerException = new NullPointerException("kpi is null");
            mLog.error(DefaultCommentService.class, nullPointerException, nullPointerException.getMessage());
            throw nullPointerException;
        }

        // The worker calls the wrapped response returned by the manager, never the caller's
        // onComplete directly.
        final Response<AsyncList<Comment>> timedCallback = mCallbackManager.submitResponse(onComplete);

        mConcurrentService.submitProgenitor(new Runnable() {
            @Override
            public void run() {
                // The query is built on the worker thread, and the list is passed back with a null
                // error.
                timedCallback.run(mDataContext.getComments(getCommentsKpiQuery(kpi)), null);
            }
        });
    }

    /**
     * Returns null when building the query throws; the failure is only logged as a warning.
     */
    private Query<CommentAttributes> getCommentsKpiQuery(Kpi kpi) {
        Query<CommentAttributes> query = null;
        try {
            // Matches PARENT_ID against the kpi's id, then sorts on CREATED descending, so a
            // comment created at 11:00 comes before one created at 10:00.
            query = addSortToQuery(new CommentQuery(mLog).attribute(CommentAttributes.PARENT_ID).equalTo(kpi.getId()));
        } catch (IllegalAttributeOperationException illegalAttributeOperationException) {
            mLog.warn(DefaultCommentService.class, illegalAttributeOperationException.getMessage());
        }
        return query;
    }

    @Override
    public void getComments(@NotNull String parentId, @NotNull Response<AsyncList<Comment>> onComplete) {
        final Response<AsyncList<Comment>> timedCallback = mCallbackManager.submitResponse(onComplete);

        mConcurrentService.submitProgenitor(new Runnable() {
            @Override
            public void run() {
                timedCallback.run(mDataContext.getComments(getCommentsParentIdQuery(parentId)), null);
            }
        });
    }

    /**
     * Same as the Kpi query, but it filters on the raw parentId string.
     */
    private Query<CommentAttributes> getCommentsParentIdQuery(String parentId) {
        Query<CommentAttributes> query = null;
        try {
            query = addSortToQuery(new CommentQuery(mLog).attribute(CommentAttributes.PARENT_ID).equalTo(parentId));
        } catch (IllegalAttributeOperationException illegalAttributeOperationException) {
            mLog.warn(DefaultCommentService.class, illegalAttributeOperationException.getMessage());
        }
        return query;
    }

    @Override
    public void getComment(@NotNull String id, @NotNull Response<Comment> onComplete) {
        final Response<Comment> timedCallback = mCallbackManager.submitResponse(onComplete);
        mConcurrentService.submitProgenitor(new Runnable() {
            @Override
            public void run() {
                AsyncList<Comment> commentList = mDataContext.getComments(getCommentQuery(id));
                // An empty result calls back with a null value and an error. Otherwise the first
                // element is fetched through the list's own asynchronous get, which delivers it to
                // the callback.
                if (commentList.size() == 0) {
                    timedCallback.run(null, new Exception("Comment list is empty."));
                } else {
                    // No sort is applied to the id query, so if more than one comment matches, the
                    // one at index 0 is returned.
                    commentList.get(0, timedCallback);
                }
            }
        });
    }

    private Query<CommentAttributes> getCommentQuery(String id) {
        Query<CommentAttributes> query = null;
        try {
            query = new CommentQuery(mLog).attribute(CommentAttributes.ID).equalTo(id);
        } catch (IllegalAttributeOperationException illegalAttributeOperationException) {
            mLog.warn(DefaultCommentService.class, illegalAttributeOperationException.getMessage());
        }
        return query;
    }

    @Override
    public void addComment(@NotNull final String parentId, @NotNull final String content, EmptyResponse onComplete) {
        final EmptyResponse timedCallback = mCallbackManager.submitEmptyResponse(onComplete);
        mConcurrentService.submitProgenitor(new Runnable() {
            @Override
            public void run() {
                Exception error = null;
                // The id joins the decimal text of two random ints: 42 and -7 give "42-7", so the
                // id's length and sign characters vary.
                String newCommentId = Integer.toString(mRandomProvider.nextInt()) +
                        mRandomProvider.nextInt();
                // Stays null when there is no open connection, and the comment is then stored
                // without an author.
                String authorId = null;

                Connection connection = mConnectionManager.getOpenConnection();
                if (connection != null) {
                    authorId = connection.getUserId();
                }

                try {
                    // parentId fills both the second and third constructor arguments. The creation
                    // time is the moment this line runs on the worker.
                    mDataContext.addComment(new MutableComment(newCommentId,
                                    parentId,
                                    parentId,
                                    content,
                                    authorId,
                                    "Awaiting Sync",
                                    new Date()
                            )
                    );
                } catch (NoOpenConnectionException e) {
                    // Only NoOpenConnectionException is turned into a callback error; any other
                    // exception escapes the Runnable without a callback.
                    error = e;
                }
                // Runs exactly once per addComment call, with null on success or with the caught
                // exception.
                timedCallback.run(error);
            }
        });
    }

    /**
     * Adds a descending sort on CREATED to the query it is given. It returns null if that
     * attribute operation is rejected, so callers may receive a null query.
     */
    private Query<CommentAttributes> addSortToQuery(Query<CommentAttributes> query) {
        Query sortedQuery = null;
        try {
            sortedQuery = query.attribute(CommentAttributes.CREATED).sort(SortType.DESCENDING);
        } catch (IllegalAttributeOperationException e) {
            mLog.warn(DefaultCommentService.class, e.getMessage());
        }
        return sortedQuery;
    }
}
