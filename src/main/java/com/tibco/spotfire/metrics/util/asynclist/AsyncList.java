/*
 * Declares a list whose operations complete asynchronously. Mutations take an optional Runnable
 * that is run when they are done, and queries deliver their answer, or a Throwable, through a
 * Response callback instead of a return value. Only size and isEmpty return directly. Indices
 * follow java.util.List, and AsyncListMerger and ListAsyncList implement it in this package.
 */
package com.tibco.spotfire.metrics.util.asynclist;

import com.tibco.spotfire.metrics.service.Response;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AsyncList<T> {

    void add(int index, @NotNull T item, @Nullable Runnable callback);

    void add(@NotNull T item, @Nullable Runnable callback);

    void addAll(int index , @NotNull Collection<? extends T> items, @Nullable Runnable callback);

    void addAll(@NotNull Collection<? extends T> items, @Nullable Runnable callback);

    void clear(@Nullable Runnable callback);

    void contains(@NotNull T item, @NotNull Response<Boolean> callback);

    void containsAll(@NotNull Collection<T> items, @NotNull Response<Boolean> callback);

    void get(int index, @NotNull Response<T> callback);

    void indexOf(@NotNull T item, @NotNull Response<Integer> callback);

    boolean isEmpty();

    void lastIndexOf(@NotNull T item, @NotNull Response<Integer> callback);

    void remove(int index, @Nullable Runnable callback);

    void remove(@NotNull T item, @Nullable Runnable callback);

    void removeAll(@NotNull Collection<T> items, @Nullable Runnable callback);

    void retainAll(@NotNull Collection<T> items, @Nullable Runnable callback);

    void set(int index, @NotNull T item, @Nullable Runnable callback);

    int size();

    void subList(int fromIndex, int toIndex, @NotNull Response<List<T>> callback);
}
