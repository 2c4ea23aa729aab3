package com.tibco.spotfire.metrics.presentation;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tibco.spotfire.metrics.R;

/**
 * Presents sectioned data in a vertical list. Every row is the row layout inflated; the section
 * header is a view inside the row, shown only on the first row of its section. The holder view of
 * the row holds the cells: its first child is the cell template, which is stamped out once per
 * column. List cells fill the row, so list rows hold one cell; fixed-width grid cells fill a row
 * with up to three cells (see {@link KpiView#GetAdjustedSizes(View, int, int)}).
 * Positions given to the hooks are data positions, counted across the sections in order.
 */
public abstract class SectionedAdapter extends BaseAdapter {
    private final Activity mActivity;
    private final int mRowLayoutId;
    private final int mHeaderId;
    private final int mHolderId;

    /**
     * Cells per row and their stretched width (0 keeps the template width), worked out once.
     */
    private int mColumns = 0;
    private int mCellWidth = 0;

    private boolean mLayoutCompleted = false;

    /**
     * @param activity - activity hosting the list.
     * @param rowLayoutId - layout of a row.
     * @param headerId - id of the section header view inside the row.
     * @param holderId - id of the view inside the row which holds the cells.
     */
    public SectionedAdapter(Activity activity, int rowLayoutId, int headerId, int holderId) {
        mActivity = activity;
        mRowLayoutId = rowLayoutId;
        mHeaderId = headerId;
        mHolderId = holderId;
    }

    public Activity getActivity() {
        return mActivity;
    }

    protected abstract int getDataCount();

    protected abstract int getSectionsCount();

    protected abstract int getCountInSection(int section);

    protected abstract int getSectionFor(int position);

    protected abstract void bindCellView(int position, View cellView);

    protected abstract void customizeHeader(int section, View header);

    protected abstract void layoutCompleted();

    /**
     * Fits the cell template of the row layout into the display width.
     */
    private int getColumns() {
        if (mColumns == 0) {
            ViewGroup holder = (ViewGroup) LayoutInflater.from(mActivity).inflate(mRowLayoutId, null)
                    .findViewById(mHolderId);
            int[] sizes = KpiView.GetAdjustedSizes(holder.getChildAt(0),
                    mActivity.getResources().getDisplayMetrics().widthPixels,
                    (int) mActivity.getResources().getDimension(R.dimen.kpi_tile_grid_display_margin_right));

            mColumns = sizes[0] > 0 ? sizes[0] : 1;
            mCellWidth = sizes[1];
        }

        return mColumns;
    }

    private int getRowsInSection(int section) {
        return (getCountInSection(section) + getColumns() - 1) / getColumns();
    }

    @Override
    public int getCount() {
        int rows = 0;

        for (int section = 0; section < getSectionsCount(); section++) {
            rows += getRowsInSection(section);
        }

        return rows;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        View row = convertView;

        if (row == null) {
            row = LayoutInflater.from(mActivity).inflate(mRowLayoutId, parent, false);
            row.setTag(new ViewHolderMap());
        }

        View header = ViewHolderMap.getHolderChildViewById(row, mHeaderId);
        ViewGroup holder = (ViewGroup) ViewHolderMap.getHolderChildViewById(row, mHolderId);

        if (header.getTag() == null) {
            header.setTag(new ViewHolderMap());
        }

        if (holder.getTag() == null) {
            holder.setTag(new ViewHolderMap());
        }

        // find the section of the row and the data position of its first cell.
        int section = 0, rowInSection = position, start = 0;

        while (section < getSectionsCount() && rowInSection >= getRowsInSection(section)) {
            rowInSection -= getRowsInSection(section);
            start += getCountInSection(section);
            section++;
        }

        int first = rowInSection * getColumns();
        int cells = Math.min(getColumns(), getCountInSection(section) - first);

        if (rowInSection == 0) {
            header.setVisibility(View.VISIBLE);
            customizeHeader(section, header);
        }
        else {
            header.setVisibility(View.GONE);
        }

        // stamp out further cells from the template of a new row.
        while (holder.getChildCount() < getColumns()) {
            ViewGroup templateHolder = (ViewGroup) LayoutInflater.from(mActivity).inflate(mRowLayoutId, parent, false)
                    .findViewById(mHolderId);
            View cell = templateHolder.getChildAt(0);

            templateHolder.removeView(cell);
            holder.addView(cell);
        }

        for (int i = 0; i < holder.getChildCount(); i++) {
            View cell = holder.getChildAt(i);

            if (cell.getTag() == null) {
                cell.setTag(new ViewHolderMap());

                if (mCellWidth > 0) {
                    cell.getLayoutParams().width = mCellWidth;
                }
            }

            if (i < cells) {
                cell.setVisibility(View.VISIBLE);
                bindCellView(start + first + i, cell);
            }
            else {
                cell.setVisibility(View.INVISIBLE);
            }
        }

        // report the first layout once.
        if (!mLayoutCompleted) {
            mLayoutCompleted = true;
            parent.post(new Runnable() {
                @Override
                public void run() {
                    layoutCompleted();
                }
            });
        }

        return row;
    }
}
