/*
 * Wraps caller callbacks so each one fires at most once: either the wrapper handed back to the
 * caller runs it with the real result, or one background thread runs it with a
 * CallbackTimedoutException after its deadline passes. Each submit method records the callback and
 * its expiry in a set ordered by expiry, then starts or wakes that thread. The thread sleeps until
 * the earliest expiry and removes that entry, and the timeout call goes to the concurrent service.
 * Removal from the shared set decides which side wins. Once the set is empty, the thread lingers
 * two minutes before exiting.
 */
package com.tibco.spotfire.metrics.concurrent;

import com.tibco.spotfire.metrics.service.Response;
import com.tibco.spotfire.metrics.util.EmptyResponse;
import com.tibco.spotfire.metrics.util.Log;

import java.util.Date;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DefaultCallbackManager implements CallbackManager {

    // instance of our shared logger
    private Log mLog;

    // shared instance for our concurrent services
    private ConcurrentService mConcurrentService;

    // callbacks added into a priority set, based on when they expire
    private Set<CallbackContainer> mCallbackSet;

    // our single callback thread
    private AtomicBoolean mThreadRunning;
    /**
     * True only while the background thread is inside one of its sleeps; submitters interrupt it
     * only if they can flip this from true to false, so a thread busy dispatching is not
     * interrupted.
     */
    private AtomicBoolean mThreadSleeping;
    /**
     * Holds the most recently started background thread; it is not cleared when that thread exits.
     */
    private AtomicReference<Thread> mTimeoutThread;

    // default timeout values
    private AtomicLong mTimeout;
    /**
     * Together with mTimeout, the deadline used by the overloads that take no timeout; both start
     * at 10 seconds.
     */
    private AtomicReference<TimeUnit> mTimeUnit;

    // default timeout values if not explicitly set
    public static final int DEFAULT_TIMEOUT = 10;
    public static final TimeUnit DEFAULT_TIME_UNIT = TimeUnit.SECONDS;

    /**
     * Both arguments are required; a null concurrentService can be logged before being thrown only
     * because log was checked first. The background thread is not started here but on the first
     * submit.
     */
    public DefaultCallbackManager(Log log, ConcurrentService concurrentService) {
        if (log == null) throw new IllegalArgumentException("log");

        if (concurrentService == null) {
             IllegalArgumentException iae = new IllegalArgumentException("concurrentService");
            log.error(DefaultCallbackManager.class, iae, "DefaultCallbackManager: An instance of concurrentService is null");
            throw iae;
        }

        mLog = log;
        mConcurrentService = concurrentService;
        mCallbackSet = new ConcurrentSkipListSet<>();
        mThreadRunning = new AtomicBoolean(false);
        mThreadSleeping = new AtomicBoolean(false);
        mTimeoutThread = new AtomicReference<>(null);
        mTimeout = new AtomicLong(DEFAULT_TIMEOUT);
        mTimeUnit = new AtomicReference<>(DEFAULT_TIME_UNIT);
    }

    /**
     * The deadline is wall-clock now plus the timeout, e.g. 10 SECONDS gives now + 10000 ms. The
     * container is added before the thread is started or woken so the thread can see it. The
     * caller must run the returned Runnable when its work completes; it runs the callback only if
     * it removes the container first, otherwise the timeout has already claimed it.
     */
    @Override
    @NotNull
    public Runnable submitRunnable(long timeout, @NotNull TimeUnit unit, @NotNull final EmptyResponse callback) {
        final CallbackContainer container = new CallbackContainer();
        container.callback = callback;
        container.expires = new Date(new Date().getTime() + unit.toMillis(timeout));
        mCallbackSet.add(container);
        setupThreadIfNecessary();
        return new Runnable() {
            @Override
            public void run() {
                if (mCallbackSet.remove(container)) callback.run(null);
                else mLog.warn(DefaultCallbackManager.class, "Callback returned after it had timed out.");
            }
        };
    }

    /**
     * Reads the default timeout at submit time, so later changes do not affect this callback.
     */
    @Override
    @NotNull
    public Runnable submitRunnable(@NotNull EmptyResponse callback) {
        return submitRunnable(mTimeout.get(), mTimeUnit.get(), callback);
    }

    /**
     * Same claim-by-removal scheme as submitRunnable, but the wrapper passes the result and error
     * through unchanged.
     */
    @Override
    @NotNull
    public <T> Response<T> submitResponse(long timeout, @NotNull TimeUnit unit, @NotNull final Response<T> callback) {
        final CallbackContainer container = new CallbackContainer();
        container.callback = callback;
        container.expires = new Date(new Date().getTime() + unit.toMillis(timeout));
        mCallbackSet.add(container);
        setupThreadIfNecessary();
        return new Response<T>() {
            @Override
            public void run(@Nullable T response, @Nullable Throwable error) {
                if (mCallbackSet.remove(container)) callback.run(response, error);
                else mLog.warn(DefaultCallbackManager.class, "Callback returned after it had timed out.");
            }
        };
    }

    @Override
    @NotNull
    public <T> Response<T> submitResponse(@NotNull Response<T> callback) {
        return submitResponse(mTimeout.get(), mTimeUnit.get(), callback);
    }

    /**
     * Like submitRunnable, but the wrapper forwards the caller's error instead of null.
     */
    @Override
    @NotNull
    public EmptyResponse submitEmptyResponse(long timeout, @NotNull TimeUnit unit, @NotNull final EmptyResponse callback) {
        final CallbackContainer container = new CallbackContainer();
        container.callback = callback;
        container.expires = new Date(new Date().getTime() + unit.toMillis(timeout));
        mCallbackSet.add(container);
        setupThreadIfNecessary();
        return new EmptyResponse() {
            @Override
            public void run(@Nullable Throwable error) {
                if (mCallbackSet.remove(container)) callback.run(error);
                else mLog.warn(DefaultCallbackManager.class, "Callback returned after it had timed out.");
            }
        };
    }

    @Override
    @NotNull
    public EmptyResponse submitEmptyResponse(@NotNull EmptyResponse callback) {
        return submitEmptyResponse(mTimeout.get(), mTimeUnit.get(), callback);
    }

    /**
     * Affects only callbacks submitted afterwards; deadlines already queued keep their values.
     */
    @Override
    public void setDefaultCallbackTimeout(long timeout, @NotNull TimeUnit unit) {
        mTimeout.set(timeout);
        mTimeUnit.set(unit);
    }

    /**
     * compareAndSet lets only one caller create the thread. Every other caller interrupts the
     * thread if it is sleeping, so it recomputes the earliest deadline; this matters when the new
     * callback expires sooner than the one being slept on.
     */
    private void setupThreadIfNecessary() {
        // start the callback thread if there is work and it is not running yet
        if (mCallbackSet.size() > 0 && mThreadRunning.compareAndSet(false, true)) {

            mTimeoutThread.set(new Thread(new Runnable() {

                @Override
                public void run() {
                    String origName = Thread.currentThread().getName();
                    Thread.currentThread().setName(origName + " - CallbackManager");

                    mLog.info(DefaultCallbackManager.class, "Starting callback thread.");

                    while (true) {
                        try {
                            // is our set alive?
                            if (!mCallbackSet.isEmpty()) {

                                // grab the next callback to expire
                                CallbackContainer nextExpiringCallback;
                                try {
                                    // The skip-list iterator yields entries in compareTo order, so
                                    // the first entry has the earliest deadline; another thread
                                    // may have removed the last entry since the isEmpty check.
                                    nextExpiringCallback = mCallbackSet.iterator().next();
                                }
                                // unfortunately, a simple isEmpty call is already too late
                                catch (NoSuchElementException e) {
                                    // lets just jump back into another loop
                                    continue;
                                }

                                // Example: an expiry 1500 ms ahead gives a 1500 ms sleep; a
                                // deadline already past gives a negative delay, clamped to 0
                                // because Thread.sleep rejects negative values.
                                long nextExpiringDelay = nextExpiringCallback.expires.getTime() - new Date().getTime();
                                if (nextExpiringDelay < 0) nextExpiringDelay = 0; // it has expired already

                                // wait until this node expires
                                mThreadSleeping.set(true);
                                // An interrupt from a new submit ends this sleep early, and the
                                // loop restarts with the possibly earlier head entry.
                                Thread.sleep(nextExpiringDelay);
                                mThreadSleeping.set(false);

                                // take over the node to ensure callback only gets covered once
                                if (mCallbackSet.remove(nextExpiringCallback)) {
                                    // Getting here means the caller's wrapper did not remove the
                                    // entry first, so this thread alone delivers the timeout.
                                    mLog.warn(DefaultCallbackManager.class, "Callback has expired.");

                                    // make a final reference to work with in this block
                                    final Object callback = nextExpiringCallback.callback;

                                    // identify the type of callback that timed out
                                    if (callback instanceof EmptyResponse) {
                                        // call this threaded
                                        mConcurrentService.submit(new Runnable() {
                                            // Timeout callbacks run on the concurrent service
                                            // instead of this thread, so a slow callback does not
                                            // delay later deadlines.
                                            @Override
                                            public void run() {
                                                ((EmptyResponse) callback).run(new CallbackTimedoutException());
                                            }
                                        });
                                    }
                                    else if (callback instanceof Response) {
                                        // call this threaded
                                        mConcurrentService.submit(new Runnable() {
                                            @Override
                                            public void run() {
                                                ((Response) callback).run(null, new CallbackTimedoutException());
                                            }
                                        });
                                    }
                                    else {
                                        // The entry is already removed, so an unrecognised
                                        // callback is dropped after this warning.
                                        mLog.warn(DefaultCallbackManager.class, "Unknown callback type!");
                                    }
                                }
                            }

                            // check if we are done with the thread
                            if (mCallbackSet.isEmpty()) {
                                // sleep for a while to make sure that no one tries to just add a task right as we finish
                                mThreadSleeping.set(true);
                                // 120000 ms is two minutes; a submit during this sleep interrupts
                                // it, and the loop continues instead of exiting.
                                Thread.sleep(120000);
                                mThreadSleeping.set(false);
                                if (!mCallbackSet.isEmpty()) continue;
                            } else {
                                // Entries remain, so go back and wait for the next deadline.
                                continue;
                            }

                            // the extra wait passed without interruption, so we leave
                            break;
                        }
                        // this is thrown when a new callback is added and we postpone to deal with the new callback
                        catch (InterruptedException e) {
                            // Clears any interrupt that arrived after the one caught, so the next
                            // sleep is not cut short.
                            Thread.interrupted();
                            mThreadSleeping.set(false);
                        } catch (Exception e) {
                            // Any other exception is logged and the loop keeps running, so pending
                            // callbacks are still timed out.
                            mLog.warn(DefaultCallbackManager.class, e, e.getMessage());
                        }
                    } // end while we need to run

                    // Reset so a later submit can start a fresh thread.
                    mThreadRunning.set(false);
                    mLog.info(DefaultCallbackManager.class, "Stopping callback thread.");
                } // end run
            }));

            mTimeoutThread.get().start();

        } else {
            Thread thread = mTimeoutThread.get();
            // wake the sleeping thread so it picks up the new callback
            if (thread != null && mThreadSleeping.compareAndSet(true, false)) {
                thread.interrupt();
            }
        }
    }

    /**
     * Pairs a callback with its deadline; ordering by expiry makes the skip-list set act as a
     * queue of deadlines.
     */
    public static class CallbackContainer implements Comparable<CallbackContainer> {

        /**
         * Held as Object and dispatched by instanceof on the background thread.
         */
        public Object callback;
        /**
         * Absolute wall-clock deadline; it must be set before the container is added, because
         * compareTo reads it.
         */
        public Date expires;

        @Override
        public int compareTo(@NotNull CallbackContainer o) {
            // order by date first, followed by hashcode
            int comparison = this.expires.compareTo(o.expires);
            // Equal deadlines fall back to identity hash codes so that both callbacks are kept,
            // since the set treats a compareTo result of 0 as a duplicate.
            if (comparison == 0) return Integer.compare(this.hashCode(), o.hashCode());
            else return comparison;
        }
    }
}
