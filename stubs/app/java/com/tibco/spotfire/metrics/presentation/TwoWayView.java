/*
 * STAND-IN: the app's copy of an AdapterView-based two-way list view is not in the source and no
 * registry serves that library. This small replacement holds only the members the app calls: it
 * lays out every view of its adapter in one row or column (no scrolling, no recycling) and reports
 * taps on them to the OnItemClickListener.
 */
package com.tibco.spotfire.metrics.presentation;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

public class TwoWayView extends AdapterView<ListAdapter> {

    public enum Orientation {
        HORIZONTAL,
        VERTICAL
    }

    public enum ChoiceMode {
        NONE,
        SINGLE,
        MULTIPLE
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }

    private ListAdapter mAdapter;
    private Orientation mOrientation = Orientation.VERTICAL;
    private ChoiceMode mChoiceMode = ChoiceMode.NONE;
    private int mItemMargin;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillViews();
        }

        @Override
        public void onInvalidated() {
            fillViews();
        }
    };

    public TwoWayView(Context context) {
        super(context);
    }

    public TwoWayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItemMargin(int itemMargin) {
        mItemMargin = itemMargin;
        requestLayout();
    }

    public void setOrientation(Orientation orientation) {
        mOrientation = orientation;
        requestLayout();
    }

    public void setChoiceMode(ChoiceMode choiceMode) {
        mChoiceMode = choiceMode;
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        fillViews();
    }

    /**
     * Always null here, and setSelection below does nothing; the library's TwoWayView keeps a
     * selected position, returns that child and moves to a position it is given.
     */
    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    private void fillViews() {
        removeAllViewsInLayout();
        for (int i = 0; mAdapter != null && i < mAdapter.getCount(); i++) {
            final int position = i;
            View child = mAdapter.getView(position, null, this);
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mChoiceMode != ChoiceMode.NONE) {
                        for (int j = 0; mChoiceMode == ChoiceMode.SINGLE && j < getChildCount(); j++) {
                            getChildAt(j).setActivated(false);
                        }
                        v.setActivated(!v.isActivated() || mChoiceMode == ChoiceMode.SINGLE);
                    }
                    performItemClick(v, position, mAdapter.getItemId(position));
                }
            });
            ViewGroup.LayoutParams params = child.getLayoutParams();
            addViewInLayout(child, i, params != null ? params : new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT), true);
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        boolean horizontal = mOrientation == Orientation.HORIZONTAL;
        int length = 0, breadth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            child.measure(getChildMeasureSpec(widthMeasureSpec, 0, params.width),
                    getChildMeasureSpec(heightMeasureSpec, 0, params.height));
            length += (i > 0 ? mItemMargin : 0) + (horizontal ? child.getMeasuredWidth() : child.getMeasuredHeight());
            breadth = Math.max(breadth, horizontal ? child.getMeasuredHeight() : child.getMeasuredWidth());
        }
        setMeasuredDimension(resolveSize(horizontal ? length : breadth, widthMeasureSpec),
                resolveSize(horizontal ? breadth : length, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Children are placed from the view's own edge, and onMeasure passes zero padding too; the
        // library's view lays its items out inside its padding.
        int offset = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (mOrientation == Orientation.HORIZONTAL) {
                child.layout(offset, 0, offset + child.getMeasuredWidth(), child.getMeasuredHeight());
                offset += child.getMeasuredWidth() + mItemMargin;
            } else {
                child.layout(0, offset, child.getMeasuredWidth(), offset + child.getMeasuredHeight());
                offset += child.getMeasuredHeight() + mItemMargin;
            }
        }
    }
}
