package com.tibco.spotfire.metrics.eventdispatcher;

import com.tibco.spotfire.metrics.service.Response;
import com.tibco.spotfire.metrics.util.EmptyResponse;

import java.util.concurrent.Future;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An implementation of EventDispatcher needs to be thread-safe
 */
public interface EventDispatcher {

    /**
     * @param event
     * @param callback
     * @deprecated Use the more type-safe variant observeEvent(TypedEvent<T>, Response<T>) instead
     */
    @Deprecated
    @NotNull
    Object observeEvent(@NotNull String event, @NotNull Response<Object> callback);

    /**
     * Returns an opaque handle; pass it to removeObserver to stop observing.
     */
    @NotNull
    <T> Object observeEvent(@NotNull TypedEvent<T> event, @NotNull Response<T> callback);

    /**
     * The callback receives neither the event data nor the exception.
     */
    @NotNull
    Object observeEvent(@NotNull EmptyEvent event, @NotNull Runnable callback);

    /**
     * The callback receives only the exception, which may be null.
     */
    @NotNull
    Object observeEvent(@NotNull ThrowableEvent event, @NotNull EmptyResponse callback);

    /**
     * @param event
     * @param callback
     * @deprecated Use the more type-safe variant observeEventStart(TypedEvent<T>, Response<T>) instead
     */
    @Deprecated
    @NotNull
    Object observeEventStart(@NotNull String event, @NotNull Response<Object> callback);

    /**
     * Start listeners run before the plain listeners on every post or send of the same event.
     */
    @NotNull
    <T> Object observeEventStart(@NotNull TypedEvent<T> event, @NotNull Response<T> callback);

    @NotNull
    Object observeEventStart(@NotNull EmptyEvent event, @NotNull Runnable callback);

    @NotNull
    Object observeEventStart(@NotNull ThrowableEvent event, @NotNull EmptyResponse callback);

    /**
     * @param event
     * @param callback
     * @deprecated Use the more type-safe variant observeEventEnd(TypedEvent<T>, Response<T>) instead
     */
    @Deprecated
    @NotNull
    Object observeEventEnd(@NotNull String event, @NotNull Response<Object> callback);

    /**
     * End listeners run after the plain listeners on every post or send of the same event.
     */
    @NotNull
    <T> Object observeEventEnd(@NotNull TypedEvent<T> event, @NotNull Response<T> callback);

    @NotNull
    Object observeEventEnd(@NotNull EmptyEvent event, @NotNull Runnable callback);

    @NotNull
    Object observeEventEnd(@NotNull ThrowableEvent event, @NotNull EmptyResponse callback);

    /**
     * Takes a handle returned by one of the observe methods.
     */
    void removeObserver(@NotNull Object observer);

    /**
     * Post an event, asynchronously
     *
     * @param event The event associated with the post
     * @param eventData Additional meta data associated with this event
     *
     * @deprecated Use the more type-safe variant postEvent(TypedEvent<T>, T, Throwable) instead
     **/
    @Deprecated
    @NotNull
    Future postEvent(@NotNull String event, @Nullable Object eventData, Throwable exception); //NOPMD

    /**
     * Post an event, asynchronously
     *
     * @param event The event associated with the post
     * @param eventData Additional meta data associated with this event
     */
    @NotNull
    <T> Future postEvent(@NotNull TypedEvent<T> event, @Nullable T eventData, @Nullable Throwable exception);

    /**
     * Post an event, asynchronously
     *
     * @param event The empty event associated with the post
     */
    @NotNull
    Future postEvent(@NotNull EmptyEvent event);

    /**
     * Post an event, asynchronously
     *
     * @param event The dispatched event associated with the post
     * @param exception An exception thrown by the operation (could be null)
     */
    @NotNull
    Future postEvent(@NotNull ThrowableEvent event, Throwable exception);


    /*****
     * Send an event, synchronously
     *
     * @param event The event associated with the post
     * @param eventData Additional meta data associated with this event
     ***/
    void sendEvent(@NotNull String event, @Nullable Object eventData, Throwable exception);

    /**
     * Send an event, synchronously
     *
     * @param event The event associated with the post
     * @param eventData Additional meta data associated with this event
     **/
    <T> void sendEvent(@NotNull TypedEvent<T> event, @Nullable T eventData, Throwable exception);

    /**
     * Send an event, synchronously
     *
     * @param event The event associated with the post
     * @param exception An exception thrown by the operation (could be null)
     */
    void sendEvent(@NotNull ThrowableEvent event, @Nullable Throwable exception);

    /**
     * Send an event, synchronously
     *
     * @param event The event associated with the post
     */
    void sendEvent(@NotNull EmptyEvent event);
}
