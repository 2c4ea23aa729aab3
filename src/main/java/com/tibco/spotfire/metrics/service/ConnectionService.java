/*
 * Declares how the app manages server connections: listing, saving, removing and authenticating
 * stored connections, opening one as the current connection, and syncing it on demand or on an
 * auto-sync schedule. Most operations report through a Response or EmptyResponse callback, while
 * getOpenConnection, connectionIsCached, getAutoSync and isSyncing answer synchronously.
 */
package com.tibco.spotfire.metrics.service;

import com.tibco.spotfire.metrics.api.NoOpenConnectionException;
import com.tibco.spotfire.metrics.model.Connection;
import com.tibco.spotfire.metrics.util.EmptyResponse;
import com.tibco.spotfire.metrics.util.asynclist.AsyncList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ConnectionService {

    /**
     * May return null, so callers must check the result before using it.
     */
    @Nullable Connection getOpenConnection();

    boolean connectionIsCached(@NotNull String connectionId);

    void getConnections(@NotNull Response<AsyncList<Connection>> onComplete);

    void getDemoConnection(@NotNull Response<Connection> onComplete);

    void saveConnection(@NotNull Connection connection);

    void saveConnection(@NotNull Connection connection, @NotNull EmptyResponse onComplete);

    /**
     * Marked deprecated; the overload below takes an EmptyResponse callback.
     */
    @Deprecated
    void removeConnection(@NotNull Connection connection);

    void removeConnection(@NotNull Connection connection, @NotNull EmptyResponse onComplete);


    /**
     * Nullable in both directions: setAutoSync accepts null and getAutoSync may return it.
     */
    @Nullable SyncSchedule getAutoSync();

    void setAutoSync(@Nullable SyncSchedule autoSync);

    boolean isSyncing();

    /**
     * Declares the checked NoOpenConnectionException, so callers must handle it at compile time.
     */
    void syncOpenConnection() throws NoOpenConnectionException;

    /**
     * Delivers the resulting Connection to the callback instead of returning it.
     */
    void connectToServer(@NotNull String serverUrl, @NotNull String password, @NotNull String emailAddress, @NotNull String connectionName, @NotNull Response<Connection> onComplete);

    void authenticateConnection(@NotNull Connection connection, @NotNull String password, @NotNull Response<Boolean> onComplete);

    void updateConnection(@NotNull Connection connection, @NotNull String password, @NotNull Response<Connection> onComplete);

    void openConnection(@NotNull Connection connection, @NotNull Response<Boolean> onComplete);

    void openPreviousConnection();
}
