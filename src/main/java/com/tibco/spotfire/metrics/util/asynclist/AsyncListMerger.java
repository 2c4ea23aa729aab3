/*
 * Presents several AsyncLists as one list laid end to end. A merged index is mapped to a sub-list
 * and a local index by summing sub-list sizes in order, and positional calls are forwarded there,
 * while the index-free add and addAll go to the last sub-list. Searches and bulk operations query
 * the sub-lists one by one, blocking the calling thread on a CountDownLatch until each callback
 * fires, so the caller's callback may run on a sub-list's thread or on the calling thread.
 * ObjectHolder boxes carry flags and offsets between those callbacks and the loop.
 */
package com.tibco.spotfire.metrics.util.asynclist;

import com.tibco.spotfire.metrics.service.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A non thread safe AsyncList merger.
 * <p>
 * Merges several lists into one.
 * <p>
 * Any of the mutable operations, such as add, remove, or set, have undefined
 * behavior if the merged list lengths change.
 */
public class AsyncListMerger<T> implements AsyncList<T> {

    // PRIVATE ===============================================================//

    private List<AsyncList<T>> mAsyncLists = new ArrayList<>();

    // CONSTRUCTORS ==========================================================//

    @SafeVarargs
    public AsyncListMerger(@NotNull AsyncList<T> ... lists) {
        // A nested merger contributes its own sub-lists rather than itself, so mAsyncLists never
        // holds a merger and index lookups do not recurse. The list references are shared with the
        // nested merger.
        List<AsyncList<T>> tempList = Arrays.asList(lists);

        for (AsyncList<T> list : tempList) {
            if (list instanceof AsyncListMerger) {
                AsyncListMerger<T> asyncListMerger = (AsyncListMerger<T>) list;
                mAsyncLists.addAll(asyncListMerger.mAsyncLists);
            } else {
                mAsyncLists.add(list);
            }
        }
    }

    // METHODS ===============================================================//

    @Override
    public void add(@NotNull T item, @Nullable Runnable callback) {
        // The item always goes to the last sub-list, whatever the sizes are. With no sub-lists,
        // get(-1) throws IndexOutOfBoundsException before the null check; a null last entry gives
        // IllegalStateException.
        AsyncList<T> lastList = mAsyncLists.get(mAsyncLists.size() - 1);

        if (lastList == null)
            throw new IllegalStateException();

        lastList.add(item, callback);
    }

    @Override
    public void add(int index, @NotNull T item, @Nullable Runnable callback) {
        // An index equal to size() maps to no sub-list and throws here, so appending at the end
        // needs the index-free add.
        ListAndIndex<T> listAndIndex = getListForIndex(index);

        if (listAndIndex == null)
            throw new IndexOutOfBoundsException();

        listAndIndex.list.add(listAndIndex.index, item, callback);
    }

    @Override
    public void addAll(@NotNull Collection<? extends T> items, @Nullable Runnable callback) {
        AsyncList<T> lastList = mAsyncLists.get(mAsyncLists.size() - 1);

        if (lastList == null)
            throw new IllegalStateException();

        lastList.addAll(items, callback);
    }

    @Override
    public void addAll(int index, @NotNull Collection<? extends T> items, @Nullable Runnable callback) {
        // All items go into the one sub-list that holds index; they are never spread across
        // sub-lists.
        ListAndIndex<T> listAndIndex = getListForIndex(index);

        if (listAndIndex == null)
            throw new IndexOutOfBoundsException();

        listAndIndex.list.addAll(listAndIndex.index, items, callback);
    }

    @Override
    public void clear(@Nullable Runnable callback) {
        throw new RuntimeException("Not Implemented");
    }

    @Override
    public void contains(@NotNull T item, @NotNull Response<Boolean> callback) {
        ObjectHolder<Boolean> success = new ObjectHolder<>();
        success.object = false;

        // Sub-lists are asked one at a time, each awaited, and the search stops at the first
        // match. True is sent from inside the sub-list's callback. False is sent once, only after
        // no match was seen. A sub-list error or an interrupted wait is reported as an exception.
        for (AsyncList<T> list : mAsyncLists) {
            final CountDownLatch latch = new CountDownLatch(1);

            list.contains(item, new Response<Boolean>() {
                @Override
                public void run(@Nullable Boolean response, @Nullable Throwable exception) {
                    if (exception != null) {
                        callback.run(null, exception);
                        success.object = true;
                    } else if (response != null && response) {
                        callback.run(true, null);
                        success.object = true;
                    }

                    latch.countDown();
                }
            });

            try {
                latch.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                callback.run(null, e);
                success.object = true;
                break;
            }

            if (success.object)
                break;
        }

        if (success.object == false)
            callback.run(false, null);
    }

    @Override
    public void containsAll(@NotNull Collection<T> items, @NotNull Response<Boolean> callback) {
        // Each item is checked with this merger's own contains, which already waits on the
        // sub-lists; the latch here waits for that callback, which may fire on another thread. An
        // empty collection yields true.
        ObjectHolder<Boolean> callbackRun = new ObjectHolder<>();
        callbackRun.object = false;

        for (T item : items) {
            final CountDownLatch latch = new CountDownLatch(1);

            contains(item, new Response<Boolean>() {
                @Override
                public void run(@Nullable Boolean response, @Nullable Throwable exception) {
                    if (exception != null) {
                        callback.run(null, exception);
                        callbackRun.object = true;
                    } else if (response == null || !response) {
                        callback.run(false, null);
                        callbackRun.object = true;
                    }

                    latch.countDown();
                }
            });

            try {
                latch.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                callback.run(null, e);
                callbackRun.object = true;
                break;
            }

            if (callbackRun.object)
                break;
        }

        // Reached only when every item was found, including when items is empty.
        if (callbackRun.object == false)
            callback.run(true, null);
    }

    @Override
    public void get(int index, @NotNull Response<T> callback) {
        ListAndIndex<T> listAndIndex = getListForIndex(index);

        if (listAndIndex == null)
            throw new IndexOutOfBoundsException();

        listAndIndex.list.get(listAndIndex.index, callback);
    }

    @Override
    public void indexOf(@NotNull final T item, @NotNull Response<Integer> callback) {
        // indexLocation holds the merged offset of the current sub-list, which is the summed size
        // of the sub-lists already searched without a match.
        final ObjectHolder<Integer> indexLocation = new ObjectHolder<>();
        indexLocation.object = 0;

        final ObjectHolder<Boolean> callbackRun = new ObjectHolder<>();
        callbackRun.object = false;

        for (AsyncList<T> list : mAsyncLists) {
            final CountDownLatch latch = new CountDownLatch(1);
            final AsyncList<T> myList = list;
            list.indexOf(item, new Response<Integer>() {
                @Override
                public void run(@Nullable Integer response, @Nullable Throwable exception) {
                    if (exception != null) {
                        callback.run(null, exception);
                        callbackRun.object = true;
                    } else if (response != null && response.intValue() != -1) {
                        // Example: with sub-lists of sizes 3 and 5 and the item at local index 2
                        // of the second, offset 3 plus 2 gives 5.
                        callback.run(indexLocation.object.intValue() + response.intValue(), null);
                        callbackRun.object = true;
                    } else {
                        // Both -1 and a null answer move the offset past this sub-list.
                        indexLocation.object = indexLocation.object + myList.size();
                    }

                    latch.countDown();
                }
            });

            try {
                latch.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                callback.run(null, e);
                callbackRun.object = true;
                break;
            }

            if (callbackRun.object)
                break;
        }
        // -1 means no sub-list matched, the same convention as List.indexOf.
        if (callbackRun.object == false)
            callback.run(-1, null);
    }

    @Override
    public boolean isEmpty() {
        // Sums the sub-list sizes on each call, so it is only as current as their size() methods.
        return size() == 0;
    }

    @Override
    public void lastIndexOf(@NotNull T item, @NotNull Response<Integer> callback) {
        final ObjectHolder<Integer> indexLocation = new ObjectHolder<>();
        // Starts at the total size and subtracts each sub-list's size before querying it, so the
        // offset is that sub-list's first merged index.
        indexLocation.object = size();

        final ObjectHolder<Boolean> callbackRun = new ObjectHolder<>();
        callbackRun.object = false;

        for (int i = mAsyncLists.size() - 1; i >= 0; i--) {
            final CountDownLatch latch = new CountDownLatch(1);
            final AsyncList<T> list = mAsyncLists.get(i);
            // Example: with sizes 3 and 5, the last sub-list gets offset 8-5=3, so a match at its
            // local index 4 reports 7. If it has no match, the first sub-list is searched next at
            // offset 3-3=0.
            indexLocation.object = indexLocation.object - list.size();
            list.lastIndexOf(item, new Response<Integer>() {
                @Override
                public void run(@Nullable Integer response, @Nullable Throwable exception) {
                    if (exception != null) {
                        callback.run(null, exception);
                        callbackRun.object = true;
                    } else if (response != null && response.intValue() != -1) {
                        callback.run(indexLocation.object.intValue() + response.intValue(), null);
                        callbackRun.object = true;
                    }

                    latch.countDown();
                }
            });

            try {
                latch.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                callback.run(null, e);
                callbackRun.object = true;
                break;
            }

            if (callbackRun.object)
                break;
        }
        if (callbackRun.object == false)
            callback.run(-1, null);
    }

    @Override
    public void remove(int index, @Nullable Runnable callback) {
        ListAndIndex<T> listAndIndex = getListForIndex(index);

        if (listAndIndex == null)
            throw new IndexOutOfBoundsException();

        listAndIndex.list.remove(listAndIndex.index, callback);
    }

    @Override
    public void remove(@NotNull T item, @Nullable final Runnable callback) {
        // Resolves the merged index with indexOf, which blocks until it has an answer, then
        // removes by that index from inside the callback. A missing item, or an indexOf error
        // whose value is null, still runs callback with nothing removed.
        indexOf(item, new Response<Integer>() {
            @Override
            public void run(@Nullable Integer response, @Nullable Throwable exception) {
                if (response == null || response == -1) {
                    if (callback != null)
                        callback.run();
                } else {
                    // Removal is by index, so only the first occurrence is removed.
                    AsyncListMerger.this.remove(response.intValue(), callback);
                }
            }
        });
    }

    @Override
    public void removeAll(@NotNull Collection<T> items, @Nullable Runnable callback) {
        // Removes one occurrence per element of items, each awaited before the next, so a
        // duplicate in items removes another occurrence.
        for (T item : items) {
            final CountDownLatch latch = new CountDownLatch(1);

            remove(item, new Runnable() {
                @Override
                public void run() {
                    latch.countDown();
                }
            });

            try {
                latch.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                // On interrupt the remaining items are skipped, yet callback still runs below.
                break;
            }
        }
        if (callback != null)
            callback.run();
    }

    @Override
    public void retainAll(@NotNull Collection<T> items, @Nullable Runnable callback) {
        // Each sub-list applies retainAll itself, one at a time. Retention does not depend on
        // position, so the result matches retaining on the whole list at once.
        for (AsyncList<T> list : mAsyncLists) {
            final CountDownLatch latch = new CountDownLatch(1);
            list.retainAll(items, new Runnable() {
                @Override
                public void run() {
                    latch.countDown();
                }
            });

            try {
                latch.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }

        if (callback != null)
            callback.run();
    }

    @Override
    public void set(int index, @NotNull T item, @Nullable Runnable callback) {
        ListAndIndex<T> listAndIndex = getListForIndex(index);

        if (listAndIndex == null)
            throw new IndexOutOfBoundsException();

        listAndIndex.list.set(listAndIndex.index, item, callback);
    }

    @Override
    public int size() {
        int size = 0;

        for (AsyncList<T> list : mAsyncLists)
            size += list.size();

        return size;
    }

    @Override
    public void subList(int fromIndex, int toIndex, @NotNull Response<List<T>> callback) {
        throw new RuntimeException("Not Implemented");
    }

    // PROTECTED =============================================================//

    protected @Nullable ListAndIndex<T> getListForIndex(int index) {
        // Walks the sub-lists summing their sizes until index falls below the running total, then
        // subtracts the sizes of the sub-lists before this one. Example: sizes 3 and 5, index 4:
        // 4<3 fails, 4<8 holds, local index 4-8+5 = 1. An index at or past the total returns null,
        // and a negative index is handed to the first sub-list unchanged.
        int position = 0;

        for (AsyncList<T> list : mAsyncLists) {
            position += list.size();

            if (index < position) {
                ListAndIndex<T> found = new ListAndIndex<>();
                found.list = list;
                found.index = index - position + list.size();

                return found;
            }
        }

        return null;
    }

    /**
     * A mutable box that lets anonymous callbacks change a value captured from an effectively
     * final local. The loop reads it after latch.await, which orders the callback's write before
     * that read.
     */
    protected static final class ObjectHolder<T> {

        public T object;

    }

    /**
     * Result of getListForIndex: the sub-list that holds a merged index, and the index local to
     * that sub-list.
     */
    protected static class ListAndIndex<T> {

        public AsyncList<T> list;
        public int index;

    }

}
