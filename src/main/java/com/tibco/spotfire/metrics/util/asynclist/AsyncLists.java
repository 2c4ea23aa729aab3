/*
 * Turns an AsyncList into a plain List. A ListBacked list returns what its getList gives, which
 * for ListAsyncList is the wrapped list itself. Any other list is copied by one get per index,
 * each awaited before the next.
 */
package com.tibco.spotfire.metrics.util.asynclist;

import com.tibco.spotfire.metrics.service.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AsyncLists {

    public static @NotNull <T> List<T> asList(AsyncList<T> asyncList) {
        if (!(asyncList instanceof ListBacked)) {
            int size = asyncList.size();
            final List<T> list = new ArrayList<>(size);

            // Fetch each element in turn, waiting for its callback before the next one
            for (int i = 0; i < size; i++) {
                final CountDownLatch latch = new CountDownLatch(1);

                asyncList.get(i, new Response<T>() {
                    @Override
                    public void run(@Nullable T response, @Nullable Throwable exception) {
                        // The element is added even when the callback carries an exception, so a
                        // failed get leaves null in that slot.
                        list.add(response);
                        latch.countDown();
                    }
                });

                try {
                    latch.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    // An interrupt ends the copy early, and the partial list is returned.
                    break;
                }
            }

            return list;
        } else {
            ListBacked listBacked = (ListBacked)asyncList;
            return listBacked.getList();
        }
    }

}
