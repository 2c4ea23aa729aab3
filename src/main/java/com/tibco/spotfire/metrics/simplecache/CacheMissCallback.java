package com.tibco.spotfire.metrics.simplecache;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An interface for an object that will be called in the event that an
 * object being queried for in the cache is missing and needs to be
 * retrieved.
 * @param <K> The object type used to key the item in the cache.
 * @param <V> The item stored in the cache.
 */
public interface CacheMissCallback<K, V> {
    /**
     * Returning null means nothing is cached and the cache's get returns null.
     */
    @Nullable
    V call(@NotNull K key1);
}
