package com.tibco.spotfire.metrics.persistence.core;

import android.content.Context;

import com.tibco.spotfire.metrics.datacontext.DataProvider;
import com.tibco.spotfire.metrics.datacontext.persistenceprovider.PersistenceProviderFactory;
import com.tibco.spotfire.metrics.eventdispatcher.EventDispatcher;
import com.tibco.spotfire.metrics.util.Log;

import org.jetbrains.annotations.NotNull;

/** Implementation of PersistenceProviderFactory based on the greenDAO library for storing data in an Android SQLite database */
public class GreenDaoPersistenceProviderFactory implements PersistenceProviderFactory {

    /** Log to use for errors and debugging information */
    private Log mLog;

    /** Context used in this class */
    private Context mContext;

    /** EventDispatcher used in this class */
    private EventDispatcher mEventDispatcher;

    /** Create an object of GreenDaoPersistenceProviderFactory
     * @param log        Log to use for errors and debugging information
     * @param context    The application context
     * @param eventDispatcher The eventDispatcher object
     */
    public GreenDaoPersistenceProviderFactory(Log log, Context context, EventDispatcher eventDispatcher) {
        // The log is checked first and is never used here, because later argument failures are
        // reported through it.
        if (log == null) {
            throw new IllegalArgumentException("log");
        }
        // Context and dispatcher failures are logged before the same exception is thrown, so the
        // cause shows in the log as well as to the caller.
        if (context == null) {
            IllegalArgumentException exception = new IllegalArgumentException("context");
            log.error(GreenDaoPersistenceProviderFactory.class, exception,
                    new Object[]{"GreenDaoPersistenceProviderFactory: An instance of context is null"});
            throw exception;
        }
        if (eventDispatcher == null) {
            IllegalArgumentException exception = new IllegalArgumentException("eventDispatcher");
            log.error(GreenDaoPersistenceProviderFactory.class, exception,
                    new Object[]{"GreenDaoPersistenceProviderFactory: An instance of eventDispatcher is null"});
            throw exception;
        }

        mLog = log;
        mContext = context;
        mEventDispatcher = eventDispatcher;

    }

    /** Creates and returns a new data provider
     *
     * @return A new DataProvider which can be used by a DataContext
     */
    @NotNull
    @Override
    public DataProvider newPersistenceProvider() {
        // Each call builds a separate provider that shares this factory's context, log and
        // dispatcher. Nothing is cached between calls.
        return new GreenDaoDataProvider(mContext, mLog, mEventDispatcher);
    }
}
