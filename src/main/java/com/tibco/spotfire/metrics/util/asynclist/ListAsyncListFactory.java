package com.tibco.spotfire.metrics.util.asynclist;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A factory that produces new {@link ListAsyncList}s.
 */
public interface ListAsyncListFactory {

    /**
     * Constructs a new AsyncList wrapping a List.
     * 
     * @param list
     *        The list to wrap.
     * @return The new AsyncList.
     */
    @NotNull
    <T> AsyncList<T> newAsyncList(@NotNull List<T> list);

}
