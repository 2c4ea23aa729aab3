package com.tibco.spotfire.metrics.service;

import org.jetbrains.annotations.Nullable;

/**
 * Interface used as callback by services when they need to communicate the result of an operation.
 *
 * @param <T> Type of the object to be sent back by the service
 */
public interface Response<T> {

    /**
     * Executed by the service when the action has finished. It can pass on the result of a query or confirm the update or deletion of objects.
     * @param result Result of the action
     * @param error Error (or {@code null} in case there is none)
     */
    void run(@Nullable T result, @Nullable Throwable error);
}
