package com.tibco.spotfire.metrics.simplecache;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An interface for a very simple thread safe cache.
 * @param <K> The object type used to key the item in the cache.
 * @param <V> The item stored in the cache.
 */
public interface SimpleCache<K, V> {
    /**
     * Adds an item to the cache.
     * @param key   The key of the item to add to the cache.
     * @param value The value of the item to add to the cache.
     */
    void add(@NotNull K key, @NotNull V value);

    /**
     * Returns an item stored in the cache.
     * @param key              the key.
     * @param objectMissCallback A callback executed if the object is missing, an item retrieved with this callback will automatically be added to the cache before returning.
     * @return Null, or the object stored in the cache at the given key.
     */
    @Nullable
    V get(@NotNull K key, @NotNull CacheMissCallback<K, V> objectMissCallback);

    /**
     * Returns an item stored in the cache.
     * @param key The key.
     * @return Null, or the object stored in the cache at the given key.
     */
    @Nullable
    V get(@NotNull K key);

    /**
     * Removes an item from the cache.
     * @param key The key of the item to remove.
     */
    void remove(@NotNull K key);

    /**
     * Gets the size of the cache.
     * @return The size of the cache.
     */
    int size();

    /**
     * Clears the cache.
     */
    void clear();
}
