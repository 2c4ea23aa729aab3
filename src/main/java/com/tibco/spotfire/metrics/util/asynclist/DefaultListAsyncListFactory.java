/*
 * Builds ListAsyncList instances that all share the one ConcurrentService given at construction,
 * so every list it makes runs its work through that service.
 */
package com.tibco.spotfire.metrics.util.asynclist;

import com.tibco.spotfire.metrics.concurrent.ConcurrentService;
import com.tibco.spotfire.metrics.util.Log;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A factory that produces new {@link ListAsyncList}s.
 *
 */
public class DefaultListAsyncListFactory implements ListAsyncListFactory {

    private ConcurrentService mConcurrentService;

    public DefaultListAsyncListFactory(Log log, ConcurrentService concurrentService) {

        // A null log is rejected without logging, since there is nothing to log to. A null service
        // is logged through log and then thrown.
        if (log == null)
            throw new IllegalArgumentException("log");

        if (concurrentService == null) {
            IllegalArgumentException exception = new IllegalArgumentException("concurrentService");
            log.error(DefaultListAsyncListFactory.class, exception, "DefaultListAsyncListFactory: An instance of concurrentService is null");
            throw exception;
        }
        else
            mConcurrentService = concurrentService;

    }

    @NotNull
    @Override
    public <T> AsyncList<T> newAsyncList(@NotNull List<T> list) {
        return new ListAsyncList<>(list, mConcurrentService);
    }

}
