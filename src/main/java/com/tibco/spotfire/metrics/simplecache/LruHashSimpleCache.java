package com.tibco.spotfire.metrics.simplecache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A simple thread safe FIFO LRU cache.
 * This is all synchronized except for the cache access.
 *
 * @param <K> The type of the key used to access the item.
 * @param <V> The type of the value stored in the cache.
 */
public class LruHashSimpleCache<K, V> implements SimpleCache<K, V> {

    /**
     * Eviction runs before each new key is inserted, so a capacity of 0 still keeps one entry.
     */
    private int mCapacity;

    private Map<K, Item<K, V>> mMap;

    /**
     * Anchor of the circular list. New and read items are linked right after it, and eviction
     * removes this item itself.
     */
    private AtomicReference<Item<K, V>> mLastItem;

    /**
     * Constructor.
     * @param capacity The capacity of the cache, objects exceeding this will remove the objects that were accessed the earliest.
     */
    public LruHashSimpleCache(int capacity) {
        if (capacity < 0) {
            throw new IllegalArgumentException("capacity");
        }

        mCapacity = capacity;
        // The argument only sizes the map initially, and mCapacity enforces the limit.
        // ConcurrentHashMap rejects null keys and values.
        mMap = new ConcurrentHashMap(capacity);
        mLastItem = new AtomicReference<>(null);
    }

    /**
     * Adds an item to the cache.
     * @param key The key of the item to add to the cache.
     * @param value The value of the item to add to the cache.
     */
    @Override
    public synchronized void add(@NotNull K key, @NotNull V value) {
        Item<K, V> item = mMap.get(key);
        if (item == null) {
            // Only a new key can evict; replacing the value of an existing key never does.
            if (mMap.size() >= mCapacity) {
                popLastItem();
            }
            item = new Item(key, value);
            mMap.put(key, item);
        }
        else {
            // item already in cache, just change the value
            item.mValue = value;
        }
        // The first item into an empty cache becomes the anchor, and later ones are linked after
        // it. A re-added anchor passes the anchor on to its neighbour, the next oldest, and so
        // stays right after it.
        if (!mLastItem.compareAndSet(null, item) && !mLastItem.compareAndSet(item, item.mPrevious)) {
            item.placeAfter(mLastItem.get());
        }
    }

    /**
     * Returns an item stored in the cache.
     * @param key              the key.
     * @param objectMissCallback A callback executed if the object is missing, an item retrieved with this callback will automatically be added to the cache before returning.
     * @return Null, or the object stored in the cache at the given key.
     */
    @Override
    public V get(@NotNull K key, @NotNull CacheMissCallback<K, V> objectMissCallback) {
        V value;
        Item<K, V> item = mMap.get(key);

        if (item == null) {
            // The callback runs outside the lock, so concurrent misses on one key may each call
            // it.
            value = objectMissCallback.call(key);
            if (value == null) {
                return null;
            }
            synchronized (this) {
                // Re-checked under the lock so only the first of those loads is stored. Later
                // callers still return their own loaded value.
                if (!mMap.containsKey(key)) {
                    add(key, value);
                }
            }
        }
        else {
            // A hit here does not relink the item, unlike get(key). The field is read because
            // another thread may have evicted the item since the lookup.
            value = item.mValue;
        }
        return value;
    }

    /**
     * Returns an item stored in the cache.
     * @param key The key.
     * @return Null, or the object stored in the cache at the given key.
     */
    @Override
    @Nullable
    public synchronized V get(@NotNull K key) {
        V value = null;
        Item<K, V> item = mMap.get(key);
        if (item != null) {
            // Reading the anchor itself passes the anchor on to its neighbour, the next oldest.
            if (!mLastItem.compareAndSet(null, item) && !mLastItem.compareAndSet(item, item.mPrevious)) {
                item.placeAfter(mLastItem.get());
            }
            value = item.getValue();
        }
        return value;
    }

    /**
     * Removes an item from the cache.
     * @param key The key.
     */
    @Override
    public synchronized void remove(@NotNull K key) {
        Item<K, V> item = mMap.get(key);
        if (item != null) {
            remove(item);
        }
    }

    /**
     * Removes an item from the cache.
     * @param item The item to remove from the cache.
     */
    private synchronized void remove(@NotNull Item<K, V> item) {
        mMap.remove(item.getKey());
        Item<K,V> previous = item.remove();
        // The anchor moves to the removed item's neighbour. If it was the only item, previous is
        // the item itself, so the first swap changes nothing and the second clears the anchor.
        mLastItem.compareAndSet(item, previous);
        mLastItem.compareAndSet(item, null);
    }

    /**
     * Gets the size of the cache.
     * @return The size of the cache.
     */
    @Override
    public int size() {
        return mMap.size();
    }

    /**
     * Clears the cache.
     */
    @Override
    public synchronized void clear() {
        mMap.clear();
        mLastItem.set(null);
    }

    /**
     * Pops an item off the stack, removing the least recently used item in the cache.
     */
    private synchronized void popLastItem() {
        Item<K, V> itemToPop = mLastItem.get();
        if (itemToPop != null) {
            remove(itemToPop);
        }
    }

    /**
     * A private class to store information about the items in the cache.
     * @param <K> The key into the cache.
     * @param <V> The value of the objects in the cache.
     */
    private static class Item<K, V> {
        protected K mKey;

        protected V mValue;

        protected Item<K, V> mPrevious;

        protected Item<K, V> mNext;

        protected boolean mRemoved;

        public Item(K key, V value) {
            mKey = key;
            mValue = value;
            // A new item is a ring of one, so its links are never null until it is removed.
            mPrevious = this;
            mNext = this;
        }

        public Item<K, V> remove() {
            Item<K, V> previous = mPrevious;
            mPrevious.setNext(mNext);
            mNext.setPrevious(mPrevious);
            mNext = null;
            mPrevious = null;
            // Links are nulled and the flag set so a later placeAfter or getValue on this detached
            // item throws.
            mRemoved = true;
            return previous;
        }

        public void placeAfter(Item<K, V> item) {
            if (null == item) {
                throw new NullPointerException("item is null");
            }
            if (null == mPrevious || null == mNext) {
                throw new IllegalStateException();
            }
            // Unlinks this item from its current place before reinserting it after the given item.
            mPrevious.setNext(mNext);
            mNext.setPrevious(mPrevious);
            setNext(item.mNext);
            item.setNext(this);
        }

        protected void setNext(Item<K, V> next) {
            if (next == null) {
                throw new NullPointerException("next is null");
            }
            this.mNext = next;
            next.mPrevious = this;
            verifyNextAndPrevious();
        }

        protected void setPrevious(Item<K, V> previous) {
            if (previous == null) {
                throw new NullPointerException("previous is null");
            }
            this.mPrevious = previous;
            previous.mNext = this;
            verifyNextAndPrevious();
        }

        protected void verifyNextAndPrevious() {
            if (null == mPrevious || null == mNext) {
                throw new IllegalStateException();
            }
            // Closes a ring of one: linking B to a lone A also points A's other side at B, giving
            // a two-item ring.
            if (mNext.mNext == mNext) {
                mNext.mNext = this;
            }
            if (mPrevious.mPrevious == mPrevious) {
                mPrevious.mPrevious = this;
            }
        }

        public K getKey() {
            return mKey;
        }

        public V getValue() {
            if (mRemoved) {
                throw new IllegalStateException();
            }
            return mValue;
        }
    }
}
