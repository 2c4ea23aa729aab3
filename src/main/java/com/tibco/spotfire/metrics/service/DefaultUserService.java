/*
 * Resolves a single User by id for callers that wait on a Response callback. getUser wraps the
 * callback through the CallbackManager, then submits a Runnable to the ConcurrentService. That
 * Runnable builds an ID equality UserQuery, fetches the matches from the DataContext and reports
 * one of three outcomes: the first match, null when nothing matches, or the builder's exception.
 * The four collaborators are set once in the constructor and validated there.
 */
package com.tibco.spotfire.metrics.service;

import com.tibco.spotfire.metrics.concurrent.CallbackManager;
import com.tibco.spotfire.metrics.concurrent.ConcurrentService;
import com.tibco.spotfire.metrics.datacontext.DataContext;
import com.tibco.spotfire.metrics.datacontext.IllegalAttributeOperationException;
import com.tibco.spotfire.metrics.datacontext.Query;
import com.tibco.spotfire.metrics.datacontext.UserAttributes;
import com.tibco.spotfire.metrics.datacontext.UserQuery;
import com.tibco.spotfire.metrics.model.User;
import com.tibco.spotfire.metrics.util.Log;
import com.tibco.spotfire.metrics.util.asynclist.AsyncList;
import com.tibco.spotfire.metrics.util.asynclist.AsyncLists;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DefaultUserService implements UserService {

    private Log mLog;
    private CallbackManager mCallbackManager;
    private ConcurrentService mConcurrentService;
    private DataContext mDataContext;

    public DefaultUserService(Log log, CallbackManager callbackManager,
                              ConcurrentService concurrentService, DataContext dataContext) {
        // The log is checked first because every later check logs its failure through it.
        // callbackManager, concurrentService and dataContext are then checked in that order, and
        // the first null one stops construction.
        if (log == null) {
            throw new IllegalArgumentException("log");
        }

        if (callbackManager == null) {
            IllegalArgumentException exception = new IllegalArgumentException("callbackManager");
            log.error(DefaultUserService.class, exception, "DefaultUserService: An instance of callbackManager is null");
            throw exception;
        }

        if (concurrentService == null) {
            IllegalArgumentException exception = new IllegalArgumentException("concurrentService");
            log.error(DefaultUserService.class, exception, "DefaultUserService: An instance of concurrentService is null");
            throw exception;
        }

        if (dataContext == null) {
            IllegalArgumentException exception = new IllegalArgumentException("dataContext");
            log.error(DefaultUserService.class, exception, "DefaultUserService: An instance of dataContext is null");
            throw exception;
        }

        mLog = log;
        mCallbackManager = callbackManager;
        mConcurrentService = concurrentService;
        mDataContext = dataContext;
    }

    @Override
    public void getUser(@NotNull final String id, @NotNull final Response<User> callback) {
        final Response<User> timedCallback = mCallbackManager.submitResponse(callback);

        mConcurrentService.submitProgenitor(new Runnable() {
            @Override
            public void run() {
                // Raw Query type, assigned only in the try; the return in the catch guarantees it
                // is set before the lookup uses it.
                Query userQuery;

                try {
                    userQuery = new UserQuery(mLog)
                            .attribute(UserAttributes.ID)
                            .equalTo(id);
                } catch (IllegalAttributeOperationException e) {
                    // A builder failure is logged as a warning with its exception, then sent to
                    // the callback as a null result with that exception. The return skips the data
                    // context lookup.
                    mLog.warn(DefaultUserService.class, e, e.getMessage());
                    timedCallback.run(null, e);
                    return;
                }
                AsyncList<User> userAsyncList = mDataContext.getUsers(userQuery);
                // The async list is copied into a plain List. An empty list gives a null result
                // with a null error; otherwise the first user is delivered and any other matches
                // are ignored.
                List<User> userList = AsyncLists.asList(userAsyncList);
                if (userList.isEmpty()) {
                    timedCallback.run(null, null);
                } else {
                    timedCallback.run(userList.get(0), null);
                }
            }
        });
    }
}
