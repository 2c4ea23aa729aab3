/*
 * Wraps each callback-based ConnectionService call in a blocking static method that hands back the
 * callback's result. Every method follows the same sequence. It checks its required arguments; if
 * one is null, it logs when a Log is given and returns its default (null or false). Otherwise it
 * issues the service call with an anonymous callback that stores the answer in an AtomicReference
 * and counts down a one-count CountDownLatch. It then waits on the latch and reads the reference.
 * The latch and reference are local to each call, so calls share no state.
 */
package com.tibco.spotfire.metrics.presentation;

import com.tibco.spotfire.metrics.model.Connection;
import com.tibco.spotfire.metrics.service.ConnectionService;
import com.tibco.spotfire.metrics.service.Response;
import com.tibco.spotfire.metrics.util.EmptyResponse;
import com.tibco.spotfire.metrics.util.Log;
import com.tibco.spotfire.metrics.util.asynclist.AsyncList;
import com.tibco.spotfire.metrics.util.asynclist.AsyncLists;

import java.security.InvalidParameterException;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.Nullable;

public class ConnectionOperations
{
    /**
     * Returns the connections the service reports, converted from its AsyncList by
     * AsyncLists.asList. It returns null, without calling the service, when connectionService is
     * null. The calling thread blocks until the callback runs, and the latch has no timeout, so a
     * callback that never arrives keeps this call waiting.
     */
    public static List<Connection> getConnections(ConnectionService connectionService, final Log log)
    {
        List<Connection> connections = null;

        if (connectionService == null)
        {
            if (log != null) log.error(ConnectionOperations.class,
                    new InvalidParameterException("invalid or null connectionService specified."));
        }
        else
        {
            // One count is enough: the callback's countDown releases the await below.
            final CountDownLatch latch = new CountDownLatch(1);
            // The callback may write this on another thread. It is read here only after the latch
            // opens, and the latch's countDown/await pairing makes the stored value visible to
            // this thread.
            final AtomicReference<AsyncList<Connection>> connectionListRef = new AtomicReference<>(null);

            connectionService.getConnections(new Response<AsyncList<Connection>>()
            {
                @Override
                public void run(@Nullable AsyncList<Connection> response, @Nullable Throwable exception)
                {
                    connectionListRef.set(response);

                    // An error is logged only when the list is null and an exception came with it.
                    // A null list without an exception passes silently and is still converted
                    // below.
                    if (response == null && exception != null && log != null)
                    {
                        log.error(ConnectionOperations.class, exception, "invalid connection list returned.");
                    }

                    latch.countDown();
                }
            });

            // block until the asynchronous service call has answered
            try
            {
                latch.await();
            }
            catch (InterruptedException e)
            {
                // Restoring the interrupt flag lets callers see the interruption. The method then
                // falls through and reads whatever the callback has stored so far, which is still
                // the initial null if it has not run.
                if (log != null) log.warn(ConnectionOperations.class, e, "interrupted retrieval of connections.");
                Thread.currentThread().interrupt();
            }

            // Runs on both the normal and the interrupted path, so the conversion may receive the
            // initial null.
            connections = AsyncLists.asList(connectionListRef.get());
        }

        return connections;
    }

    /**
     * Blocking fetch of the service's demo connection. It returns null when connectionService is
     * null, when the callback delivers null, or when the wait is interrupted before the callback
     * has stored a value.
     */
    public static Connection getDemoConnection(ConnectionService connectionService, final Log log)
    {
        Connection connection = null;

        if (connectionService == null)
        {
            if (log != null) log.error(ConnectionOperations.class,
                    new InvalidParameterException("invalid or null connectionService specified."));
        }
        else
        {
            final CountDownLatch latch = new CountDownLatch(1);
            final AtomicReference<Connection> demoConnectionRef = new AtomicReference<>(null);

            connectionService.getDemoConnection(new Response<Connection>()
            {
                @Override
                public void run(@Nullable Connection response, @Nullable Throwable exception)
                {
                    demoConnectionRef.set(response);

                    if (response == null && exception != null && log != null)
                    {
                        log.error(ConnectionOperations.class, exception, "failed to get demo data connection.");
                    }

                    latch.countDown();
                }
            });

            try
            {
                latch.await();
            }
            catch (InterruptedException e)
            {
                if (log != null) log.warn(ConnectionOperations.class, e, "interrupted retrieval of demo connection.");
                Thread.currentThread().interrupt();
            }

            connection = demoConnectionRef.get();
        }

        return connection;
    }

    /**
     * Asks the service to connect to serverUrl as username and blocks for the resulting
     * Connection. exceptionRef is optional. When given, it receives the callback's exception only
     * for a null response paired with a non-null exception, so callers can inspect the cause while
     * the return value is null. The nickname and password are passed through unchanged.
     */
    public static Connection connectToServer(final AtomicReference<Throwable> exceptionRef,
                                             final String serverUrl, String serverNickname, final String username, String password,
                                             final ConnectionService connectionService, final Log log)
    {
        Connection connection = null;

        if (connectionService == null)
        {
            if (log != null) log.error(KpiOperations.class,
                    new InvalidParameterException("invalid or null connectionService specified."));
        }
        else
        {
            final CountDownLatch latch = new CountDownLatch(1);
            final AtomicReference<Connection> connectionRef = new AtomicReference<>(null);

            connectionService.connectToServer(serverUrl, serverNickname,
                    username, password, new Response<Connection>()
                    {
                        @Override
                        public void run(@Nullable Connection response, @Nullable Throwable exception)
                        {
                            connectionRef.set(response);

                            if (response == null && exception != null)
                            {
                                if (exceptionRef != null)
                                {
                                    exceptionRef.set(exception);
                                }

                                if (log != null)
                                {
                                    // Only the URL and user name go into this message; the
                                    // password is never formatted into any log text in this
                                    // method.
                                    log.error(ConnectionOperations.class, exception,
                                            String.format("invalid connection returned for url: %1$s, and user: %2$s specified.",
                                                    serverUrl, username));
                                }
                            }

                            latch.countDown();
                        }
                    });

            try
            {
                latch.await();
            }
            catch (InterruptedException e)
            {
                if (log != null)
                {
                    log.warn(ConnectionOperations.class, e,
                            String.format("interrupted retrieval of connection for for url: %1$s, and user: %2$s specified.",
                                    serverUrl, username));
                }
                Thread.currentThread().interrupt();
            }

            // Null when the service argument is null, when the connection failed, or when the wait
            // was interrupted before the callback stored a value.
            connection = connectionRef.get();
        }

        return connection;
    }

    /**
     * Blocks until the service reports whether the connection opened and returns that flag, with a
     * null answer treated as false. Returns false without calling the service when connection or
     * connectionService is null.
     */
    public static boolean openConnection(final Connection connection, final ConnectionService connectionService, final Log log)
    {
        boolean result = false;

        if (connection == null)
        {
            if (log != null) log.error(KpiOperations.class,
                    new InvalidParameterException("invalid or null connection specified."));
        }
        else if (connectionService == null)
        {
            if (log != null) log.error(KpiOperations.class,
                    new InvalidParameterException("invalid or null connectionService specified."));
        }
        else
        {
            final CountDownLatch latch = new CountDownLatch(1);
            // Starts as false, but the callback may overwrite it with null, which is why the final
            // read guards against null.
            final AtomicReference<Boolean> resultRef = new AtomicReference<>(false);

            connectionService.openConnection(connection, new Response<Boolean>()
            {
                @Override
                public void run(@Nullable Boolean response, @Nullable Throwable exception)
                {
                    resultRef.set(response);

                    // Logs only when the answer is not true and an exception came with it. A plain
                    // false without an exception is returned without a log entry.
                    if ((response == null || response == false) && exception != null && log != null)
                    {
                        log.error(ConnectionListPreference.class, exception,
                                    String.format("failed to open connection: '%1$s (%2$s)'.",
                                            connection.getName(), connection.getId()));
                    }

                    latch.countDown();
                }
            });

            try
            {
                latch.await();
            }
            catch (InterruptedException e)
            {
                if (log != null)
                {
                    log.warn(ConnectionOperations.class, e,
                            String.format("interrupted opening connection: %1$s (%2$s) specified.",
                                    connection.getName(), connection.getId()));
                }
                Thread.currentThread().interrupt();
            }

            // The null check avoids unboxing a null Boolean into the primitive result. Example: a
            // callback of (null, e) logs e and stores null, so the method returns false; a
            // callback of (true, null) returns true.
            result = resultRef.get() != null ? resultRef.get() : false;
        }

        return result;
    }

    /**
     * Same blocking pattern as openConnection, but it passes the password to the service's
     * authentication call and returns its Boolean answer, with null treated as false.
     */
    public static boolean authenticateConnection(final Connection connection, final String password,
                                                    final ConnectionService connectionService, final Log log)
    {
        boolean result = false;

        if (connection == null)
        {
            if (log != null) log.error(KpiOperations.class,
                    new InvalidParameterException("invalid or null connection specified."));
        }
        else if (connectionService == null)
        {
            if (log != null) log.error(KpiOperations.class,
                    new InvalidParameterException("invalid or null connectionService specified."));
        }
        else
        {
            final CountDownLatch latch = new CountDownLatch(1);
            final AtomicReference<Boolean> resultRef = new AtomicReference<>(false);

            connectionService.authenticateConnection(connection, password, new Response<Boolean>()
            {
                @Override
                public void run(@Nullable Boolean response, @Nullable Throwable exception)
                {
                    resultRef.set(response);

                    if ((response == null || response == false) && exception != null && log != null)
                    {
                        log.error(ConnectionListPreference.class, exception,
                                String.format("failed to authenticate connection: '%1$s (%2$s)'.",
                                        connection.getName(), connection.getId()));
                    }

                    latch.countDown();
                }
            });

            try
            {
                latch.await();
            }
            catch (InterruptedException e)
            {
                if (log != null)
                {
                    log.warn(ConnectionOperations.class, e,
                            String.format("interrupted authenticating connection: %1$s (%2$s) specified.",
                                    connection.getName(), connection.getId()));
                }
                Thread.currentThread().interrupt();
            }

            // If the wait is interrupted before the callback runs, the reference still holds its
            // initial false, so an interrupted call reports failure.
            result = resultRef.get() != null ? resultRef.get() : false;
        }

        return result;
    }

    /**
     * Asks the service to rename the connection to newNickname and returns the Connection the
     * callback delivers. It returns null on a null argument, on failure, or on an interrupted
     * wait. Besides being handed to the service, the input connection is used only for its name
     * and id in log messages.
     */
    public static Connection updateConnection(final Connection connection, final String newNickname,
                                                 final ConnectionService connectionService, final Log log)
    {
        Connection updatedConnection = null;

        if (connection == null)
        {
            if (log != null) log.error(KpiOperations.class,
                    new InvalidParameterException("invalid or null connection specified."));
        }
        else if (connectionService == null)
        {
            if (log != null) log.error(KpiOperations.class,
                    new InvalidParameterException("invalid or null connectionService specified."));
        }
        else
        {
            final CountDownLatch latch = new CountDownLatch(1);
            final AtomicReference<Connection> updatedConnectionRef = new AtomicReference<>(null);

            connectionService.updateConnection(connection, newNickname, new Response<Connection>()
            {
                @Override
                public void run(@Nullable Connection response, @Nullable Throwable exception)
                {
                    updatedConnectionRef.set(response);

                    if (response == null && exception != null && log != null)
                    {
                        log.error(ConnectionListPreference.class, exception,
                                String.format("failed to update connection: '%1$s (%2$s)' with new name: '%3$s'.",
                                        connection.getName(), connection.getId(), newNickname));
                    }

                    latch.countDown();
                }
            });

            try
            {
                latch.await();
            }
            catch (InterruptedException e)
            {
                if (log != null)
                {
                    log.warn(ConnectionOperations.class, e,
                            String.format("interrupted updating connection: '%1$s (%2$s)' with new name: '%3$s'.",
                                    connection.getName(), connection.getId(), newNickname));
                }
                Thread.currentThread().interrupt();
            }

            updatedConnection = updatedConnectionRef.get();
        }

        return updatedConnection;
    }

    /**
     * Returns a three-state Boolean. It is null when an argument is null and the service is not
     * called, and true when the removal callback reports no exception. It is false when the
     * callback reports an exception or when the wait is interrupted before the callback runs.
     */
    public static Boolean removeConnection(final Connection connection, final ConnectionService connectionService, final Log log)
    {
        Boolean removed = null;

        if (connection == null)
        {
            if (log != null) log.error(KpiOperations.class,
                    new InvalidParameterException("invalid or null connection specified."));
        }
        else if (connectionService == null)
        {
            if (log != null) log.error(KpiOperations.class,
                    new InvalidParameterException("invalid or null connectionService specified."));
        }
        else
        {
            final CountDownLatch latch = new CountDownLatch(1);
            final AtomicReference<Boolean> removedConnectionRef = new AtomicReference<>(false);

            connectionService.removeConnection(connection, new EmptyResponse()
            {
                @Override
                public void run(@Nullable Throwable exception)
                {
                    // EmptyResponse carries no result, so success is inferred purely from the
                    // absence of an exception.
                    removedConnectionRef.set(exception != null ? false : true);

                    if (exception != null && log != null)
                    {
                        log.error(ConnectionListPreference.class, exception,
                                String.format("failed to remove connection: '%1$s (%2$s)'.",
                                        connection.getName(), connection.getId()));
                    }

                    latch.countDown();
                }
            });

            try
            {
                latch.await();
            }
            catch (InterruptedException e)
            {
                if (log != null)
                {
                    log.warn(ConnectionOperations.class, e,
                            String.format("interrupted removing connection: '%1$s (%2$s)'.",
                                    connection.getName(), connection.getId()));
                }
                Thread.currentThread().interrupt();
            }

            // Unlike openConnection, the reference is never set to null, so this value is true or
            // false on this path.
            removed = removedConnectionRef.get();
        }

        return removed;
    }
}
