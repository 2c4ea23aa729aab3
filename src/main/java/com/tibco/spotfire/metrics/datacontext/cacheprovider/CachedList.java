package com.tibco.spotfire.metrics.datacontext.cacheprovider;

import java.io.Closeable;
import java.io.IOException;
import java.util.AbstractList;
import java.util.List;

/**
 * Read-only list that keeps each element of its source after the first get, so a cached query
 * result is read from the source only once. The size is fixed when the list is built, and a null
 * source gives an empty list. The source is closed once every element has been read, or on
 * close; after that, elements never read come back as null.
 */
public class CachedList<E> extends AbstractList<E> implements Closeable {

    private List<E> mSource;
    private final int mSize;
    private final Object[] mItems;
    private final boolean[] mLoaded;
    private int mLoadedCount;

    public CachedList(List<E> source) {
        mSource = source;
        mSize = source == null ? 0 : source.size();
        mItems = new Object[mSize];
        mLoaded = new boolean[mSize];
        if (mSize == 0) {
            close();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized E get(int index) {
        if (index < 0 || index >= mSize) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + mSize);
        }
        if (!mLoaded[index] && mSource != null) {
            mItems[index] = mSource.get(index);
            mLoaded[index] = true;
            if (++mLoadedCount == mSize) {
                close();
            }
        }
        return (E) mItems[index];
    }

    @Override
    public int size() {
        return mSize;
    }

    @Override
    public synchronized void close() {
        if (mSource instanceof Closeable) {
            try {
                ((Closeable) mSource).close();
            } catch (IOException e) {
                // Elements already read stay available; the others are lost either way.
            }
        }
        mSource = null;
    }
}
