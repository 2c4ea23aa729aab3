/*
 * Manages the stored server connections and tracks which one is open. Each request runs as a task
 * on the concurrent service and reports back through the wrapper that the callback manager
 * returns. Stored connections live in the data context, and the open one lives in the connection
 * manager. Opening a connection updates both and moves the last-open flag that
 * openPreviousConnection later queries. New connections are verified through an ApiChecker chosen
 * by URL. Syncing the open connection is guarded by a shared flag that observers registered in the
 * constructor set and clear, and setAutoSync can drive syncing from a background timer.
 */
package com.tibco.spotfire.metrics.service;

import com.tibco.spotfire.metrics.api.Api;
import com.tibco.spotfire.metrics.api.ApiChecker;
import com.tibco.spotfire.metrics.api.ApiEvents;
import com.tibco.spotfire.metrics.api.ApiManager;
import com.tibco.spotfire.metrics.api.NoOpenConnectionException;
import com.tibco.spotfire.metrics.concurrent.CallbackManager;
import com.tibco.spotfire.metrics.concurrent.ConcurrentService;
import com.tibco.spotfire.metrics.datacontext.ConnectionAttributes;
import com.tibco.spotfire.metrics.datacontext.ConnectionQuery;
import com.tibco.spotfire.metrics.datacontext.DataContext;
import com.tibco.spotfire.metrics.datacontext.IllegalAttributeOperationException;
import com.tibco.spotfire.metrics.datacontext.Query;
import com.tibco.spotfire.metrics.datacontext.SortType;
import com.tibco.spotfire.metrics.eventdispatcher.EventDispatcher;
import com.tibco.spotfire.metrics.model.Connection;
import com.tibco.spotfire.metrics.model.ConnectionManager;
import com.tibco.spotfire.metrics.model.MutableConnection;
import com.tibco.spotfire.metrics.util.CollectionMap;
import com.tibco.spotfire.metrics.util.EmptyResponse;
import com.tibco.spotfire.metrics.util.Log;
import com.tibco.spotfire.metrics.util.RandomProvider;
import com.tibco.spotfire.metrics.util.asynclist.AsyncList;
import com.tibco.spotfire.metrics.util.asynclist.AsyncLists;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DefaultConnectionService implements ConnectionService {
    private Log mLog;
    private DataContext mDataContext;
    private ConnectionManager mConnectionManager;
    private ConcurrentService mConcurrentService;
    private ApiManager mApiManager;
    private EventDispatcher mEventDispatcher;
    private CallbackManager mCallbackManager;
    private RandomProvider mRandomProvider;
    /**
     * Query for every stored connection, sorted by name ascending. It is built once in the
     * constructor and reused by getConnections and by the duplicate-name check.
     */
    private Query<ConnectionAttributes> mAllConnections;
    /**
     * True while a sync task runs. It is set by compareAndSet in syncOpenConnection and cleared
     * only by the SYNC_FINISHED end observer, so every sync path that claimed it must send that
     * event.
     */
    private AtomicBoolean mIsSyncing;
    /**
     * Last schedule passed to setAutoSync, or null when auto sync is off; only getAutoSync reads
     * it back.
     */
    private AtomicReference<SyncSchedule> mSyncSchedule;
    /**
     * Timer running the current auto-sync task, swapped atomically so the replaced timer can be
     * cancelled.
     */
    private AtomicReference<Timer> mSyncTimer;

    /**
     * Every dependency is required, and a null one throws IllegalArgumentException naming it. From
     * dataContext onward the error is also logged. Building the name query can throw
     * IllegalAttributeOperationException, which passes to the caller.
     */
    public DefaultConnectionService(Log log, DataContext dataContext, ConnectionManager connectionManager, ConcurrentService concurrentService, ApiManager apiManager, EventDispatcher eventDispatcher, CallbackManager callbackManager, RandomProvider randomProvider) throws IllegalAttributeOperationException {
        // A null log cannot be used for logging, so this check throws without a log entry.
        if (log == null) {
            throw new IllegalArgumentException("log");
        }

        if (dataContext == null) {
            IllegalArgumentException exception = new IllegalArgumentException("dataContext");
            log.error(DefaultConnectionService.class, exception, "DefaultConnectionService: An instance of dataContext is null");

            throw exception;
        }

        if (connectionManager == null) {
            IllegalArgumentException exception = new IllegalArgumentException("connectionManager");
            log.error(DefaultConnectionService.class, exception, "DefaultConnectionService: An instance of connectionManager is null");

            throw exception;
        }

        if (concurrentService == null) {
            IllegalArgumentException exception = new IllegalArgumentException("concurrentService");
            log.error(DefaultConnectionService.class, exception, "DefaultConnectionService: An instance of concurrentService is null");

            throw exception;
        }

        if (apiManager == null) {
            IllegalArgumentException exception = new IllegalArgumentException("apiManager");
            log.error(DefaultConnectionService.class, exception, "DefaultConnectionService: An instance of apiManager is null");

            throw exception;
        }

        if (eventDispatcher == null) {
            IllegalArgumentException exception = new IllegalArgumentException("eventDispatcher");
            log.error(DefaultConnectionService.class, exception, "DefaultConnectionService: An instance of eventDispatcher is null");

            throw exception;
        }

        if (callbackManager == null) {
            IllegalArgumentException exception = new IllegalArgumentException("callbackManager");
            log.error(DefaultConnectionService.class, exception, "DefaultConnectionService: An instance of callbackManager is null");

            throw exception;
        }

        if (randomProvider == null) {
            IllegalArgumentException exception = new IllegalArgumentException("randomProvider");
            log.error(DefaultConnectionService.class, exception, "DefaultConnectionService: An instance of randomProvider is null");

            throw exception;
        }

        mLog = log;
        mDataContext = dataContext;
        mConnectionManager = connectionManager;
        mConcurrentService = concurrentService;
        mApiManager = apiManager;
        mEventDispatcher = eventDispatcher;
        mCallbackManager = callbackManager;
        mRandomProvider = randomProvider;
        mAllConnections = new ConnectionQuery(mLog).attribute(ConnectionAttributes.NAME).sort(SortType.ASCENDING);
        mIsSyncing = new AtomicBoolean(false);
        mSyncSchedule = new AtomicReference<SyncSchedule>(null);
        mSyncTimer = new AtomicReference<Timer>(null);

        // Keeps mIsSyncing in step with the sync events, including any SYNC_STARTED sent from
        // elsewhere.
        mEventDispatcher.observeEventStart(ConnectionServiceEvents.SYNC_STARTED, new EmptyResponse() {
            @Override
            public void run(@Nullable Throwable exception) {
                mIsSyncing.set(true);
            }
        });
        mEventDispatcher.observeEventEnd(ConnectionServiceEvents.SYNC_FINISHED, new EmptyResponse() {
            @Override
            public void run(@Nullable Throwable exception) {
                mIsSyncing.set(false);
            }
        });
        // Relays the API layer's authentication request as this service's own NEED_AUTHENTICATION
        // event, so listeners only need to observe the connection service.
        mEventDispatcher.observeEventEnd(ApiEvents.NEED_AUTHENTICATION, new Runnable() {
            @Override
            public void run() {
                mEventDispatcher.postEvent(ConnectionServiceEvents.NEED_AUTHENTICATION);
            }
        });
    }

    @Override
    public void getConnections(@NotNull Response<AsyncList<Connection>> callback) {
        // The task calls the wrapper returned by the callback manager rather than the caller's
        // callback directly; the other callback-taking methods here follow the same pattern.
        final Response<AsyncList<Connection>> timedCallback = mCallbackManager.submitResponse(callback);
        mConcurrentService.submitProgenitor(new Runnable() {
            @Override
            public void run() {
                // Never reports an error; the list comes straight from the data context, ordered
                // by name.
                timedCallback.run(mDataContext.getConnections(mAllConnections), null);
            }
        });
    }

    @Override
    @Nullable
    public Connection getOpenConnection() {
        // Synchronous; returns null when no connection is open.
        return mConnectionManager.getOpenConnection();
    }

    @Override
    public void getDemoConnection(@NotNull final Response<Connection> callback) {
        final Response<Connection> timedCallback = mCallbackManager.submitResponse(callback);

        mConcurrentService.submitProgenitor(new Runnable() {
            @Override
            public void run() {
                Query<ConnectionAttributes> query = null;
                try {
                    // The demo filter is built inside the task, so a failure reaches the callback
                    // as an error instead of escaping the thread.
                    query = new ConnectionQuery(mLog)
                            .attribute(ConnectionAttributes.DEMO)
                            .equalTo(true);
                } catch (IllegalAttributeOperationException ex) {
                    mLog.warn(DefaultConnectionService.class, ex, ex.getMessage());
                    timedCallback.run(null, ex);
                    return;
                }

                AsyncList<Connection> connectionAsyncList = mDataContext.getConnections(query);
                List<Connection> connections = AsyncLists.asList(connectionAsyncList);

                // An existing demo connection is reused. With two stored demo connections, the
                // first one the query returns is handed back and no server call is made.
                if (connections.size() > 0) {
                    timedCallback.run(connections.get(0), null);
                } else {
                    // The server URL can be overridden with the metrics.demo.url system property.
                    final String url = System.getProperty("metrics.demo.url", "http://demo-server.example");
                    final String name = "Demo Data";
                    final String username = "Demo";
                    final String password = "DEMO_PASSWORD";

                    try {
                        // Passing true marks the new connection as a demo one, so the DEMO query
                        // above finds it on later calls.
                        Connection connection = connectToServerBlocking(url, name, username, password, true);

                        // Saved before the callback runs. A second call then returns it from the
                        // demo query instead of connecting again, which would fail the
                        // duplicate-name check.
                        mDataContext.updateConnection(connection);
                        timedCallback.run(connection, null);
                    } catch (Exception ex) {
                        // Carries a duplicate name, a missing API or rejected credentials from
                        // connectToServerBlocking.
                        timedCallback.run(null, ex);
                    }
                }
            }
        });
    }

    @Override
    public void openConnection(@NotNull final Connection connection, @NotNull final Response<Boolean> callback) {
        final Response<Boolean> timedCallback = mCallbackManager.submitResponse(callback);
        mConcurrentService.submitProgenitor(new Runnable() {
            @Override
            public void run() {
                // openConnectionBlocking returns nothing, so a normal completion is always
                // reported as true.
                openConnectionBlocking(connection);
                timedCallback.run(true, null);
            }
        });
    }

    private void openConnectionBlocking(@NotNull final Connection connection) {
        // Order matters: the previous connection gets its last-open flag cleared before the new
        // one is flagged and opened, so the flag moves from old to new. Reopening the connection
        // that is already open sets its flag to false and then to true, leaving it true.
        final Connection lastConnection = getOpenConnection();
        // Sent even when nothing was open; in that case the event carries null.
        mEventDispatcher.sendEvent(ConnectionServiceEvents.CONNECTION_CLOSED, lastConnection, null);

        // Update meta data of existing connections
        if (lastConnection != null && lastConnection instanceof MutableConnection) {
            ((MutableConnection) lastConnection).setLastOpen(false);
            mDataContext.updateConnection(lastConnection);
        }

        // Only a MutableConnection can record the flag. Other Connection types are opened without
        // it, so openPreviousConnection cannot find them later.
        if (connection instanceof MutableConnection) {
            ((MutableConnection) connection).setLastOpen(true);
            mDataContext.updateConnection(connection);
        }

        // The data context is opened before the connection manager, so getOpenConnection returns
        // the new connection only after the data context has been opened. CONNECTION_OPENED
        // follows both steps.
        mDataContext.openConnection(connection);
        mConnectionManager.openConnection(connection);

        mEventDispatcher.sendEvent(ConnectionServiceEvents.CONNECTION_OPENED, connection, null);
    }

    @Override
    public void connectToServer(@NotNull final String url, @NotNull final String name, @NotNull final String username, @NotNull final String password, @NotNull Response<Connection> callback) {
        final Response<Connection> timedCallback = mCallbackManager.submitResponse(callback);
        mConcurrentService.submitProgenitor(new Runnable() {
            @Override
            public void run() {
                try {
                    // The connection is returned unsaved. The caller must persist it, for example
                    // with saveConnection, before it appears in getConnections.
                    Connection connection = connectToServerBlocking(url, name, username, password);

                    timedCallback.run(connection, null);
                } catch (Exception e) {
                    timedCallback.run(null, e);
                }
            }
        });
    }

    /**
     * Builds a verified but unsaved connection and throws on any failure: a duplicate name, no API
     * for the URL, or rejected credentials.
     */
    private Connection connectToServerBlocking(@NotNull String url, @NotNull final String name, @NotNull String username, @NotNull String password, boolean isDemo) throws Exception {
        if (!url.contains("://")) {
            url = "http://" + url;
        }

        // Loads every stored connection synchronously just to test the name; a new name equal to
        // any stored getName value is rejected.
        List<Connection> connections = AsyncLists.asList(mDataContext.getConnections(mAllConnections));
        Set<String> connectionNames = CollectionMap.mapToSet(connections, new CollectionMap.Mapper<Connection, String>() {
            @Override
            public String map(Connection item) {
                return item.getName();
            }
        });

        if (connectionNames.contains(name)) {
            throw new Exception("Connection name already exists");
        }

        // The checker is chosen from the URL; null means no API supports this server.
        ApiChecker apiChecker = mApiManager.getApiCheckerForUrl(url);

        if (apiChecker == null) {
            throw new Exception("Cannot connect to server.");
        }

        // Null apiData means the server rejected the credentials. Otherwise the data is stored on
        // the new connection.
        Serializable apiData = apiChecker.verifyServerCredentials(url, username, password);

        if (apiData == null) {
            throw new InvalidCredentialsException();
        }

        // The id is the string form of three random ints added to two constant offsets. Int
        // addition wraps on overflow, so the id may be negative.
        String id = String.valueOf(mRandomProvider.nextInt() + 45 + mRandomProvider.nextInt() + 45 + mRandomProvider.nextInt());
        MutableConnection connection = new MutableConnection(id, name, url, username, apiData);
        connection.setDemoConnection(isDemo);
        connection.setUserId(apiChecker.getUserId(apiData));

        return connection;
    }

    /**
     * Overload for ordinary, non-demo connections.
     */
    private Connection connectToServerBlocking(@NotNull String url, @NotNull final String name, @NotNull String username, @NotNull String password) throws Exception {
        return connectToServerBlocking(url, name, username, password, false);
    }

    @Override
    public void authenticateConnection(@NotNull final Connection connection, @NotNull final String password, @NotNull final Response<Boolean> callback) {
        final Response<Boolean> timedCallback = mCallbackManager.submitResponse(callback);
        mConcurrentService.submitProgenitor(new Runnable() {
            @Override
            public void run() {
                // Only the password is new; the URL and user name come from the stored connection.
                ApiChecker apiChecker = mApiManager.getApiCheckerForUrl(connection.getUrl());
                // A non-mutable connection cannot take new apiData, so it is rejected before its
                // credentials are verified.
                if (!(connection instanceof MutableConnection)) {
                    timedCallback.run(false, new Exception("Connection not instance of MutableConnection"));
                }

                else {
                    Serializable apiData = null;

                    if (apiChecker != null) {
                        apiData = apiChecker.verifyServerCredentials(connection.getUrl(), connection.getUserName(), password);
                        if (apiData != null) {
                            // The callback runs before the new apiData is stored and saved, so a
                            // caller that reads the connection at once may still see the old data.
                            timedCallback.run(true, null);
                        } else {
                            timedCallback.run(false, new InvalidCredentialsException());
                        }
                    } else {
                        timedCallback.run(false, new Exception("Cannot connect to server"));
                    }

                    // Only a successful verification replaces apiData and persists the connection;
                    // a failure leaves the stored data untouched.
                    if (apiData != null) {
                        ((MutableConnection) connection).setApiData(apiData);
                        mDataContext.updateConnection(connection);
                    }
                }
            }
        });
    }

    @Override
    public void updateConnection(@NotNull Connection connection, @NotNull final String newName, @NotNull Response<Connection> callback) {
        final Response<Connection> timedCallback = mCallbackManager.submitResponse(callback);
        mConcurrentService.submit(new Runnable() {
            @Override
            public void run() {
                if (!(connection instanceof MutableConnection)) {
                    timedCallback.run(null, new Exception("Connection not instance of MutualConnection"));
                } else {
                    ((MutableConnection) connection).setName(newName);

                    try {
                        // The name is changed on the object before saving. If the save throws, the
                        // in-memory connection already carries the new name while the callback
                        // reports the error.
                        mDataContext.updateConnection(connection);
                    } catch (Exception e) {
                        timedCallback.run(null, e);
                        return;
                    }

                    timedCallback.run(connection, null);
                }
            }
        });
    }

    @Override
    public void setAutoSync(@Nullable SyncSchedule syncSchedule) {
        // Stored even when null; a null schedule turns auto sync off.
        mSyncSchedule.set(syncSchedule);

        Timer newTimer = null;
        if (syncSchedule != null) {
            // A daemon timer, so it does not keep the JVM alive. Timer throws
            // IllegalArgumentException for a negative delay or a period of zero or less.
            newTimer = new Timer("AutoSync", true);
            newTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    try {
                        // If a sync is already running, this tick returns early inside the sync
                        // task. With no open connection the tick is only logged, and the timer
                        // keeps running.
                        syncOpenConnection();
                    } catch (NoOpenConnectionException e) {
                        mLog.warn(DefaultConnectionService.class, e, "Tried automatic sync but no open connection: ", e.getMessage());
                    }
                }
            }, syncSchedule.getDelayMillis(), syncSchedule.getPeriodMillis());
        }

        // getAndSet swaps in the new timer before the old one is cancelled, so each call cancels
        // exactly the timer it replaced; a null schedule just cancels the current one.
        Timer oldTimer = mSyncTimer.getAndSet(newTimer);
        if (oldTimer != null) {
            oldTimer.cancel();
        }
    }

    @Override
    public @Nullable SyncSchedule getAutoSync() {
        return mSyncSchedule.get();
    }

    @Override
    public void saveConnection(@NotNull final Connection connection) {
        // Fire and forget: no result or error reaches the caller.
        mConcurrentService.submitProgenitor(new Runnable() {
            @Override
            public void run() {
                mDataContext.updateConnection(connection);
            }
        });
    }

    @Override
    public void saveConnection(@NotNull final Connection connection, @NotNull EmptyResponse callback) {
        final EmptyResponse timedCallback = mCallbackManager.submitEmptyResponse(callback);
        mConcurrentService.submitProgenitor(new Runnable() {
            @Override
            public void run() {
                try {
                    // An exception from the save goes to the callback; on success the callback
                    // runs with null.
                    mDataContext.updateConnection(connection);
                    timedCallback.run(null);
                } catch (Exception ex) {
                    timedCallback.run(ex);
                }
            }
        });
    }

    @Override
    public void removeConnection(@NotNull final Connection connection) {
        mConcurrentService.submitProgenitor(new Runnable() {
            @Override
            public void run() {
                // The stored last-open flag marks the open connection. Removing that connection
                // first sends CONNECTION_CLOSED and closes it in the connection manager, so
                // nothing stays open that no longer exists.
                if (connection.isLastOpen()) {
                    // Send close event if we remove our current open connection
                    mEventDispatcher.sendEvent(ConnectionServiceEvents.CONNECTION_CLOSED, connection, null);
                    mConnectionManager.closeOpenConnection();
                }
                mDataContext.removeConnection(connection);
            }
        });
    }

    @Override
    public void removeConnection(@NotNull final Connection connection, @NotNull EmptyResponse callback) {
        final EmptyResponse timedCallback = mCallbackManager.submitEmptyResponse(callback);
        mConcurrentService.submitProgenitor(new Runnable() {
            @Override
            public void run() {
                if (connection.isLastOpen()) {
                    // Send close event if we remove our current open connection
                    mEventDispatcher.sendEvent(ConnectionServiceEvents.CONNECTION_CLOSED, connection, null);
                    mConnectionManager.closeOpenConnection();
                }
                mDataContext.removeConnection(connection);
                // Runs with null once removal returns; no error is passed here.
                timedCallback.run(null);
            }
        });
    }

    @Override
    public void syncOpenConnection() throws NoOpenConnectionException {
        // Checked on the caller's thread: with nothing open this throws at once instead of
        // queueing a task.
        final MutableConnection connection = (MutableConnection) mConnectionManager.getOpenConnection();
        if (connection == null) {
            throw new NoOpenConnectionException();
        }

        mConcurrentService.submitProgenitor(new Runnable() {
            @Override
            public void run() {
                // Make sure that only one sync operation takes
                // place at a time.
                synchronized (this) {
                    // compareAndSet lets only one task claim the flag. A task that finds a sync in
                    // progress returns without sending any event.
                    if (!mIsSyncing.compareAndSet(false, true)) {
                        return;
                    }

                    // Sent only by the task that claimed the flag.
                    mEventDispatcher.sendEvent(ConnectionServiceEvents.SYNC_STARTED, null);
                }

                ApiChecker apiChecker = mApiManager.getApiCheckerForUrl(connection.getUrl());

                if (apiChecker == null) {
                    // Ends the sync with an error when no API serves the URL. This event clears
                    // mIsSyncing through the constructor's observer.
                    mEventDispatcher.sendEvent(ConnectionServiceEvents.SYNC_FINISHED, new Exception("Invalid API"));
                } else {
                    final Api api = apiChecker.getApi();

                    // The two retry steps run before the full fetch. The first exception skips the
                    // remaining steps and ends the sync with that error.
                    try {
                        // Sync failed favorites
                        mDataContext.syncFailedFavorites(api);

                        // Sync failed comments
                        mDataContext.syncFailedComments(api);

                        // Fetch
                        api.updateAll();
                    } catch (Exception e) {
                        mLog.error(DefaultConnectionService.class, e, e.getMessage());
                        mEventDispatcher.sendEvent(ConnectionServiceEvents.SYNC_FINISHED, e);
                        return;
                    }

                    // Record the sync time
                    connection.setLastSyncTime(new Date());
                    // The sync time is saved only after all three steps succeed, so a failed sync
                    // keeps the previous time.
                    mDataContext.updateConnection(connection);

                    mEventDispatcher.sendEvent(ConnectionServiceEvents.SYNC_FINISHED, null);
                }
            }
        });
    }

    @Override
    public boolean isSyncing() {
        return mIsSyncing.get();
    }

    @Override
    public boolean connectionIsCached(@NotNull String connectionId) {
        return mDataContext.connectionIsCached(connectionId);
    }

    /**
     * Reopens the connection flagged last-open and falls back to the first connection by name. It
     * runs and blocks on the caller's thread. A query failure is logged, and an empty store leaves
     * nothing opened.
     */
    @Override
    public void openPreviousConnection() {
        // Try getting last open connection
        Query<ConnectionAttributes> lastOpenQuery = null;
        try {
            lastOpenQuery = new ConnectionQuery(mLog)
                    .attribute(ConnectionAttributes.LAST_OPEN)
                    .equalTo(true);
        } catch (IllegalAttributeOperationException ex) {
            mLog.warn(DefaultConnectionService.class, ex, ex.getMessage());
            return;
        }

        AsyncList<Connection> lastOpenConnectionAsyncList = mDataContext.getConnections(lastOpenQuery);
        List<Connection> lastOpenConnectionList = AsyncLists.asList(lastOpenConnectionAsyncList);

        // If several connections carry the flag, the first one the query returns is opened.
        if (lastOpenConnectionList.size() > 0) {
            Connection lastOpenConnection = lastOpenConnectionList.get(0);
            openConnectionBlocking(lastOpenConnection);
        }
        else {
            // If there isn't in the data we take the first connection and open that
            Query<ConnectionAttributes> connectionQuery = null;

            try {
                connectionQuery = new ConnectionQuery(mLog)
                        .attribute(ConnectionAttributes.NAME)
                        .sort(SortType.ASCENDING);
            } catch (IllegalAttributeOperationException ex) {
                mLog.warn(DefaultConnectionService.class, ex, ex.getMessage());
                return;
            }

            // Same order as mAllConnections: with connections named 'B' and 'A', 'A' is opened.
            AsyncList<Connection> connectionAsyncList = mDataContext.getConnections(connectionQuery);
            List<Connection> connections = AsyncLists.asList(connectionAsyncList);

            if (connections.size() > 0) {
                Connection firstConnection = connections.get(0);

                openConnectionBlocking(firstConnection);
            }
        }
    }
}
