package com.tibco.spotfire.metrics.persistence.core;

import com.tibco.spotfire.metrics.util.LazyUnCachedList;
import com.tibco.spotfire.metrics.util.Log;

import java.util.AbstractList;

import de.greenrobot.dao.query.LazyList;

/**
 * Read-only view over an uncached greenDAO LazyList: each get reads its row from the cursor again.
 * Once closed the list is empty and get gives null after a warning.
 */
public class LazyUnCachedListImp<E> extends AbstractList<E> implements LazyUnCachedList<E> {

    private final Log mLog;
    private final LazyList<? extends E> mList;

    public LazyUnCachedListImp(Log log, LazyList<? extends E> list) {
        mLog = log;
        mList = list;
    }

    @Override
    public synchronized E get(int index) {
        if (mList.isClosed()) {
            mLog.warn(LazyUnCachedListImp.class, "get(", index, ") on a closed list");
            return null;
        }
        return mList.get(index);
    }

    @Override
    public synchronized int size() {
        return mList.isClosed() ? 0 : mList.size();
    }

    @Override
    public synchronized boolean isClosed() {
        return mList.isClosed();
    }

    @Override
    public synchronized void close() {
        mList.close();
    }
}
