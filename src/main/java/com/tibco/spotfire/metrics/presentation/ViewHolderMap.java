/*
 * A SparseArray keyed by resource id holds the cache and is created only on the first put or get.
 * getHolderChildViewById reads the ViewHolderMap from the holder's tag. It returns the cached
 * child, or finds the child with findViewById and caches it. It returns null if the holder is null
 * or has no such tag.
 */
package com.tibco.spotfire.metrics.presentation;

import android.view.View;

import com.tibco.spotfire.metrics.sparsearray.SparseArray;

import org.jetbrains.annotations.Nullable;

/**
 * Caches the child views of a holder view by their resource id.
 */
public class ViewHolderMap {
    private SparseArray<View> mViewMap = null;

    private void initMap() {
        if (mViewMap == null) {
            mViewMap = new SparseArray<View>();
        }
    }

    public View putView(final View view, final Integer id) {
        // A null view or a negative id stores nothing and returns null, so a child that
        // findViewById did not find is searched again on the next call.
        if (view == null || id < 0) {
            return null;
        }
        initMap();
        mViewMap.set(id, view);
        return view;
    }

    public View getView(final Integer id) {
        if (id < 0) {
            return null;
        }
        initMap();
        return mViewMap.get(id);
    }

    public static View getHolderChildViewById(final View holder, final int id) {
        @Nullable View childView = null;
        if (holder != null) {
            @Nullable final ViewHolderMap viewHolderMap = (ViewHolderMap)holder.getTag();
            if (viewHolderMap != null) {
                childView = viewHolderMap.getView(Integer.valueOf(id));
                if (childView == null) {
                    childView = holder.findViewById(id);
                    viewHolderMap.putView(childView, Integer.valueOf(id));
                }
            }
        }
        return childView;
    }
}
