/*
 * Keeps three tables of callbacks keyed by event name, one each for the start, plain and end
 * phases, and hands out an Observer handle per registration that removeObserver later uses to find
 * and drop it. Each typed, empty and throwable overload reduces to the matching String-keyed
 * method, wrapping the callback where its shape differs. postEvent hands a job to the
 * ConcurrentService and sendEvent runs on the caller's thread, but both walk the phases in the
 * same order: start, then plain, then end. All three maps are read and written only while holding
 * this instance's monitor. Callbacks run on a copy taken under that lock, never while holding it.
 */
package com.tibco.spotfire.metrics.eventdispatcher;

import com.tibco.spotfire.metrics.concurrent.ConcurrentService;
import com.tibco.spotfire.metrics.service.Response;
import com.tibco.spotfire.metrics.util.EmptyResponse;
import com.tibco.spotfire.metrics.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This is not an event queue, it is a (job) concurrent queue
 * <p/>
 * Every posted event results in a synchronous (non-blocking) concurrent job of all listeners of specific events
 * Every observed event returns a deregistration hook, which must be used to remove the observing of an event.
 * <p/>
 * <p/>
 * There are three events:
 * <p/>
 * 1) ...Start
 * 2) ...End
 * 3) ...Event
 * <p/>
 * The order of execution on a post is:
 * <p/>
 * 1) All listeners of a ...Start
 * 2) All listeners of a ...Event
 * 3) All listeners of a ...End
 */
public class SynchronousEventDispatcher implements EventDispatcher {

    /**
     * Plain-phase callbacks per event name, kept in registration order, so the order callbacks
     * were added is the order they run.
     */
    private final Map<String, List<Response<Object>>> mEventToCallbackList;
    /**
     * Start-phase callbacks, run before any plain-phase callback of the same event.
     */
    private final Map<String, List<Response<Object>>> mEventToCallbackListStart;
    /**
     * End-phase callbacks, run after every plain-phase callback of the same event has returned.
     */
    private final Map<String, List<Response<Object>>> mEventToCallbackListEnd;
    private final Log mLog;
    /**
     * Receives the job built by each postEvent, whose Future is handed back to the caller.
     */
    private final ConcurrentService mConcurrentService;

    public SynchronousEventDispatcher(Log log, ConcurrentService concurrentService) {

        final String errPrefix = "SynchronousEventDispatcher: ";

        // A null log is rejected before anything is logged, because there is no logger yet to
        // report it with.
        if (log == null) {

            throw new IllegalArgumentException("log");
        }

        // Unlike the log check, this failure is logged before being thrown, since a usable log is
        // known to exist at this point.
        if (concurrentService == null) {

            final IllegalArgumentException exception = new IllegalArgumentException("concurrentService");
            log.error(SynchronousEventDispatcher.class, exception, errPrefix + "An instance of concurrentService is null");
            throw exception;
        }

        mLog = log;
        mConcurrentService = concurrentService;
        // HashMap is not thread-safe, which is why the observe and remove methods, getCallbackList
        // and the list copies all synchronize on this instance.
        mEventToCallbackList = new HashMap<String, List<Response<Object>>>();
        mEventToCallbackListStart = new HashMap<String, List<Response<Object>>>();
        mEventToCallbackListEnd = new HashMap<String, List<Response<Object>>>();
    }

    /**
     * Creates the event's list on first use and appends. Adding the same callback twice registers
     * it twice, so it runs twice per dispatch and needs both returned handles to be removed. The
     * handle keeps a reference to this exact map so removal targets the right phase.
     */
    @NotNull
    public synchronized Object observeEvent(@NotNull String event, @NotNull Response<Object> callback) {

        List<Response<Object>> responseList = mEventToCallbackList.get(event);

        if (responseList == null) {

            responseList = new ArrayList<Response<Object>>();
            mEventToCallbackList.put(event, responseList);
        }

        responseList.add(callback);

        return new Observer(event, callback, mEventToCallbackList);
    }

    @NotNull
    public <T> Object observeEvent(@NotNull final TypedEvent<T> event, @NotNull final Response<T> callback) {

        final String eventString = event.getEvent();
        // Generics are erased at runtime, so this cast checks nothing. The data a callback
        // receives matches T only when it is posted through a TypedEvent of the same type.
        @SuppressWarnings("unchecked") Response<Object> objectCallback = (Response<Object>) callback;
        return observeEvent(eventString, objectCallback);
    }

    /**
     * The stored callback is this wrapper, not the caller's Runnable, so only the returned handle
     * can remove it. Event data and exception are dropped.
     */
    @NotNull
    public Object observeEvent(@NotNull final EmptyEvent event, @NotNull final Runnable callback) {
        final String eventString = event.getEvent();
        return observeEvent(eventString, new Response<Object>() {
            @Override
            public void run(@Nullable Object response, @Nullable Throwable exception) {
                callback.run();
            }
        });
    }

    /**
     * Forwards only the exception, which may be null; any event data is dropped.
     */
    @NotNull
    public Object observeEvent(@NotNull final ThrowableEvent event, @NotNull final EmptyResponse callback) {
        final String eventString = event.getEvent();
        return observeEvent(eventString, new Response<Object>() {
            @Override
            public void run(@Nullable Object response, @Nullable Throwable exception) {
                callback.run(exception);
            }
        });
    }


    /**
     * Same registration logic as observeEvent, but on the start map.
     */
    @NotNull
    public synchronized Object observeEventStart(@NotNull String event, @NotNull Response<Object> callback) {

        List<Response<Object>> responseList = mEventToCallbackListStart.get(event);

        if (responseList == null) {

            responseList = new ArrayList<Response<Object>>();
            mEventToCallbackListStart.put(event, responseList);
        }

        responseList.add(callback);

        return new Observer(event, callback, mEventToCallbackListStart);
    }

    @NotNull
    public <T> Object observeEventStart(@NotNull final TypedEvent<T> event, @NotNull final Response<T> callback) {

        final String eventString = event.getEvent();
        @SuppressWarnings("unchecked") Response<Object> objectCallback = (Response<Object>) callback;
        return observeEventStart(eventString, objectCallback);
    }

    @NotNull
    public Object observeEventStart(@NotNull final EmptyEvent event, @NotNull final Runnable callback) {
        final String eventString = event.getEvent();
        return observeEventStart(eventString, new Response<Object>() {
            @Override
            public void run(@Nullable Object response, @Nullable Throwable exception) {
                callback.run();
            }
        });
    }

    @NotNull
    public Object observeEventStart(@NotNull final ThrowableEvent event, @NotNull final EmptyResponse callback) {
        final String eventString = event.getEvent();
        return observeEventStart(eventString, new Response<Object>() {
            @Override
            public void run(@Nullable Object response, @Nullable Throwable exception) {
                callback.run(exception);
            }
        });
    }


    /**
     * Same registration logic again, on the end map.
     */
    @NotNull
    public synchronized Object observeEventEnd(@NotNull String event, @NotNull Response<Object> callback) {

        List<Response<Object>> responseList = mEventToCallbackListEnd.get(event);

        if (responseList == null) {

            responseList = new ArrayList<Response<Object>>();
            mEventToCallbackListEnd.put(event, responseList);
        }

        responseList.add(callback);

        return new Observer(event, callback, mEventToCallbackListEnd);
    }

    @NotNull
    public <T> Object observeEventEnd(@NotNull final TypedEvent<T> event, @NotNull final Response<T> callback) {

        final String eventString = event.getEvent();
        @SuppressWarnings("unchecked") Response<Object> objectCallback = (Response<Object>) callback;
        return observeEventEnd(eventString, objectCallback);
    }

    @NotNull
    public Object observeEventEnd(@NotNull final EmptyEvent event, @NotNull final Runnable callback) {
        final String eventString = event.getEvent();
        return observeEventEnd(eventString, new Response<Object>() {
            @Override
            public void run(@Nullable Object response, @Nullable Throwable exception) {
                callback.run();
            }
        });
    }

    @NotNull
    public Object observeEventEnd(@NotNull final ThrowableEvent event, @NotNull final EmptyResponse callback) {
        final String eventString = event.getEvent();
        return observeEventEnd(eventString, new Response<Object>() {
            @Override
            public void run(@Nullable Object response, @Nullable Throwable exception) {
                callback.run(exception);
            }
        });
    }

    /**
     * Finds the handle's callback in the map it was registered in, comparing by reference, and
     * removes only the first match. A list emptied this way stays in its map, so later dispatches
     * find an empty list rather than null.
     */
    public synchronized void removeObserver(@NotNull Object observer) {

        final String errPrefix = "removeObserver: ";
        // Class.cast returns null only for a null argument; an object of another type makes cast
        // throw ClassCastException.
        final Observer observerCast = Observer.class.cast(observer);

        if (observerCast == null) {

            final IllegalArgumentException exception = new IllegalArgumentException("observer");
            mLog.error(SynchronousEventDispatcher.class, exception, errPrefix + "An instance of observer is null or of the wrong type");
            throw exception;
        }

        final Map<String, List<Response<Object>>> eventCallbackMap = observerCast.getCallbackMap();
        final List<Response<Object>> responseList = eventCallbackMap.get(observerCast.getEvent());

        // Reached when no callback was ever registered for this event in this phase.
        if (responseList == null) {

            mLog.warn(SynchronousEventDispatcher.class, "Tried to remove an observer for an event that does not exist");
            return;
        }

        int len = responseList.size();
        // The size is read once; this is safe only because the loop stops straight after the
        // single removal.
        for (int i = 0; i < len; i++) {

            Response<?> response = responseList.get(i);
            if (response == observerCast.getCallback()) {

                responseList.remove(i);
                break;
            }
        }
    }

    /**
     * Posting an event is a non-blocking call, which guarantees thread safe access to the queue
     * of observers.
     *
     * @param event The event associated with the post
     * @param eventData Additional meta data associated with this event
     * @deprecated Use the more type-safe variant postEvent(TypedEvent<T>, T, Throwable) instead
     */
    @NotNull
    public Future postEvent(@NotNull final String event, @Nullable final Object eventData, final Throwable exception) {

        // The job reads nothing from the maps until it runs, so observers added or removed between
        // submission and execution are taken into account.
        return mConcurrentService.submitProgenitor(new Runnable() {

            @Override
            public void run() {

                // By this time the listener may have been removed from the mapping
                // but the lookup and the copy both hold the lock, so no concurrent modification exception is thrown
                List<Response<Object>> externalList = getCallbackList(mEventToCallbackListStart, event);
                List<Response<Object>> localList;

                if (externalList != null) {

                    // The copy is made under the lock, so removals during the callbacks cannot
                    // disturb iteration. A callback removed after the copy still runs once in this
                    // dispatch.
                    synchronized (SynchronousEventDispatcher.this) {
                        localList = new ArrayList<Response<Object>>(externalList);
                    }

                    // Callbacks run outside the lock, so they may observe or remove without
                    // blocking other threads. An exception thrown here stops the remaining
                    // callbacks and the later phases of this dispatch.
                    for (Response<Object> response : localList) {
                        response.run(eventData, exception);
                    }
                }

                // Plain phase, looked up only after every start callback has returned.
                externalList = getCallbackList(mEventToCallbackList, event);

                if (externalList != null) {

                    synchronized (SynchronousEventDispatcher.this) {
                        localList = new ArrayList<Response<Object>>(externalList);
                    }

                    for (Response<Object> response : localList) {
                        response.run(eventData, exception);
                    }
                }

                // End phase, looked up last.
                externalList = getCallbackList(mEventToCallbackListEnd, event);

                if (externalList != null) {

                    synchronized (SynchronousEventDispatcher.this) {
                        localList = new ArrayList<Response<Object>>(externalList);
                    }

                    for (Response<Object> response : localList) {
                        response.run(eventData, exception);
                    }
                }
            }
        });
    }

    @NotNull
    public <T> Future postEvent(@NotNull TypedEvent<T> event, @Nullable T eventData, Throwable exception) {
        // Delegates by event name; the type parameter only constrains what callers can pass as
        // data.
        return postEvent(event.getEvent(), eventData, exception);
    }

    @NotNull
    public Future postEvent(@NotNull EmptyEvent event) {
        // An empty event carries neither data nor exception, so both are sent as null.
        return postEvent(event.getEvent(), null, null);
    }

    @NotNull
    public Future postEvent(@NotNull ThrowableEvent event, Throwable exception) {
        // Throwable events carry no data, only the possibly null exception.
        return postEvent(event.getEvent(), null, exception);
    }



    /**
     * Runs the same three phases as postEvent, but on the calling thread, returning only after
     * every callback has finished. For example, with start callbacks A and B and plain callback C,
     * the calls are A, B, C. A callback exception propagates to the caller.
     */
    public void sendEvent(@NotNull final String event, @Nullable final Object eventData, final Throwable exception) {

        // By this time the listener may have been removed from the mapping
        // but the lookup and the copy both hold the lock, so no concurrent modification exception is thrown
        List<Response<Object>> externalList = getCallbackList(mEventToCallbackListStart, event);
        List<Response<Object>> localList;

        if (externalList != null) {

            synchronized (this) {
                localList = new ArrayList<Response<Object>>(externalList);
            }

            for (Response<Object> response : localList) {
                response.run(eventData, exception);
            }
        }

        externalList = getCallbackList(mEventToCallbackList, event);

        if (externalList != null) {

            synchronized (this) {
                localList = new ArrayList<Response<Object>>(externalList);
            }

            for (Response<Object> response : localList) {
                response.run(eventData, exception);
            }
        }

        externalList = getCallbackList(mEventToCallbackListEnd, event);

        if (externalList != null) {

            synchronized (this) {
                localList = new ArrayList<Response<Object>>(externalList);
            }

            for (Response<Object> response : localList) {
                response.run(eventData, exception);
            }
        }
    }

    public <T> void sendEvent(@NotNull TypedEvent<T> event, @Nullable T eventData, Throwable exception) {
        sendEvent(event.getEvent(), eventData, exception);
    }

    public void sendEvent(@NotNull ThrowableEvent event, @Nullable Throwable exception) {
        sendEvent(event.getEvent(), null, exception);
    }

    public void sendEvent(@NotNull EmptyEvent event) {
        sendEvent(event.getEvent(), null, null);
    }

    /**
     * Synchronized so the HashMap read happens under the same lock as the writes. The returned
     * list is shared, so callers copy it under the lock before iterating.
     */
    private synchronized List<Response<Object>> getCallbackList(Map<String, List<Response<Object>>> map, String event) {
        return map.get(event);
    }

    /**
     * Opaque handle returned by every observe method, holding the event name, the exact callback
     * reference and the phase map it was added to.
     */
    private static class Observer {

        private String mEvent;
        private Response<Object> mCallback;
        private Map<String, List<Response<Object>>> mCallbackMap;

        public Observer(String event, Response<Object> callback, Map<String, List<Response<Object>>> callbackMap) {

            mEvent = event;
            mCallback = callback;
            mCallbackMap = callbackMap;
        }

        public String getEvent() {

            return mEvent;
        }

        public Response<?> getCallback() {

            return mCallback;
        }

        public Map<String, List<Response<Object>>> getCallbackMap() {

            return mCallbackMap;
        }
    }
}
