/*
 * Runs the List operations of an AsyncList on a ConcurrentService. Every method except size,
 * isEmpty and getList wraps its call in a Runnable, submits it, and reports completion or the
 * result from inside that task, so the callback runs wherever the service runs the task. The
 * wrapped list is the caller's own, and getList hands it out directly.
 */
package com.tibco.spotfire.metrics.util.asynclist;

import com.tibco.spotfire.metrics.concurrent.ConcurrentService;
import com.tibco.spotfire.metrics.service.Response;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An AsyncList that wraps a List. Implements List operations by submitting them to a concurrent service.
 */
public class ListAsyncList<T> implements AsyncList<T>, ListBacked<T> {

    // PRIVATE ===============================================================//

    private List<T> mList;
    /**
     * Executes the tasks submitted by each asynchronous method.
     */
    private ConcurrentService mConcurrentService;

    // CONSTRUCTORS ==========================================================//

    public ListAsyncList(@NotNull List<T> list, @NotNull ConcurrentService concurrentService) {
        // Stores the caller's list without copying it, so changes made directly to that list are
        // seen by later operations, and the other way round.
        mList = list;
        mConcurrentService = concurrentService;
    }

    // METHODS ===============================================================//

    @Override
    public void add(@NotNull final T item, @Nullable final Runnable callback) {
        // The item is appended when the task runs, not when add returns; the callback follows the
        // mutation in the same task.
        mConcurrentService.submit(new Runnable() {
            @Override
            public void run() {
                mList.add(item);
                // Reached only after mList.add returns; if the list operation throws, the callback
                // does not run. The other mutators follow the same pattern.
                if (callback != null)
                    callback.run();
            }
        });
    }

    @Override
    public void add(final int index, @NotNull final T item, @Nullable final Runnable callback) {
        // index is checked by the list only when the task runs, so a bad index throws inside the
        // task rather than to the caller of add.
        mConcurrentService.submit(new Runnable() {
            @Override
            public void run() {
                mList.add(index, item);
                if (callback != null)
                    callback.run();
            }
        });
    }

    @Override
    public void addAll(@NotNull final Collection<? extends T> items, @Nullable final Runnable callback) {
        mConcurrentService.submit(new Runnable() {
            @Override
            public void run() {
                mList.addAll(items);
                if (callback != null)
                    callback.run();
            }
        });
    }

    @Override
    public void addAll(final int index, @NotNull final Collection<? extends T> items, @Nullable final Runnable callback) {
        // Inserts the items at index in the collection's iteration order, all within one task.
        mConcurrentService.submit(new Runnable() {
            @Override
            public void run() {
                mList.addAll(index, items);
                if (callback != null)
                    callback.run();
            }
        });
    }

    @Override
    public void clear(@Nullable final Runnable callback) {
        mConcurrentService.submit(new Runnable() {
            @Override
            public void run() {
                mList.clear();
                if (callback != null)
                    callback.run();
            }
        });
    }

    @Override
    public void contains(@NotNull final T item, @NotNull final Response<Boolean> callback) {
        mConcurrentService.submit(new Runnable() {
            @Override
            public void run() {
                // The result goes to the callback with a null exception. An exception thrown by
                // contains itself leaves the callback uncalled.
                callback.run(mList.contains(item), null);
            }
        });

    }

    @Override
    public void containsAll(@NotNull final Collection<T> items, @NotNull final Response<Boolean> callback) {
        mConcurrentService.submit(new Runnable() {
            @Override
            public void run() {
                callback.run(mList.containsAll(items), null);
            }
        });
    }

    @Override
    public void get(final int index, @NotNull final Response<T> callback) {
        mConcurrentService.submit(new Runnable() {
            @Override
            public void run() {
                // An index out of range is passed to the callback as the exception, with a null
                // value.
                final T value;
                try {
                    value = mList.get(index);
                } catch (IndexOutOfBoundsException e) {
                    callback.run(null, e);
                    return;
                }
                callback.run(value, null);
            }
        });
    }

    @Override
    public void indexOf(@NotNull final T item, @NotNull final Response<Integer> callback) {
        mConcurrentService.submit(new Runnable() {
            @Override
            public void run() {
                // indexOf yields -1 when the item is absent, and AsyncListMerger relies on that to
                // move on to its next sub-list.
                callback.run(mList.indexOf(item), null);
            }
        });
    }

    @Override
    public boolean isEmpty() {
        // Read directly on the caller's thread rather than submitted, so tasks still queued in the
        // service are not reflected yet.
        return mList.isEmpty();
    }

    @Override
    public void lastIndexOf(@NotNull final T item, @NotNull final Response<Integer> callback) {
        mConcurrentService.submit(new Runnable() {
            @Override
            public void run() {
                callback.run(mList.lastIndexOf(item), null);
            }
        });
    }

    @Override
    public void remove(final int index, @Nullable final Runnable callback) {
        mConcurrentService.submit(new Runnable() {
            @Override
            public void run() {
                mList.remove(index);
                if (callback != null)
                    callback.run();
            }
        });
    }

    @Override
    public void remove(@NotNull final T item, @Nullable final Runnable callback) {
        mConcurrentService.submit(new Runnable() {
            @Override
            public void run() {
                // item is a T, so this binds to List.remove(Object) and removes the first equal
                // element, even when T is Integer.
                mList.remove(item);
                if (callback != null)
                    callback.run();
            }
        });
    }

    @Override
    public void removeAll(@NotNull final Collection<T> items, @Nullable final Runnable callback) {
        mConcurrentService.submit(new Runnable() {
            @Override
            public void run() {
                mList.removeAll(items);
                if (callback != null)
                    callback.run();
            }
        });
    }

    @Override
    public void retainAll(@NotNull final Collection<T> items, @Nullable final Runnable callback) {
        mConcurrentService.submit(new Runnable() {
            @Override
            public void run() {
                mList.retainAll(items);
                if (callback != null)
                    callback.run();
            }
        });
    }

    @Override
    public void set(final int index, @NotNull final T item, @Nullable final Runnable callback) {
        mConcurrentService.submit(new Runnable() {
            @Override
            public void run() {
                // Replaces the element at index. As with add, an out-of-range index throws inside
                // the task and the callback is skipped.
                mList.set(index, item);
                if (callback != null)
                    callback.run();
            }
        });
    }

    @Override
    public int size() {
        // Like isEmpty, answers at once from the current list; AsyncListMerger sums these sizes to
        // map merged indices.
        return mList.size();
    }

    @Override
    public void subList(final int fromIndex, final int toIndex, @NotNull final Response<List<T>> callback) {
        mConcurrentService.submit(new Runnable() {
            @Override
            public void run() {
                // The callback gets a view backed by the wrapped list, not a copy, so later
                // changes to either one show through.
                callback.run(mList.subList(fromIndex, toIndex), null);
            }
        });
    }

    @NotNull
    @Override
    public List<T> getList() {
        // Returns the wrapped list itself, which lets AsyncLists.asList skip copying.
        return mList;
    }

}
