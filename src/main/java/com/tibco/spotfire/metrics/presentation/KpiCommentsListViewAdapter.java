/*
 * Adapter that shows KPI comments held in an AsyncList, fetching each row's comment in the
 * background as the row is bound. getView reuses row views through a ViewHolder tag and calls
 * updateCommentAtIndex. That stops the row's older load, shows its spinner and submits a new task.
 * The task fetches the comment and fills the row on the UI thread, but only while it is still the
 * row's latest task. stop() ends every pending row load, for example when the owning dialog stops.
 */
package com.tibco.spotfire.metrics.presentation;

import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tibco.spotfire.metrics.R;
import com.tibco.spotfire.metrics.concurrent.ConcurrentService;
import com.tibco.spotfire.metrics.model.Comment;
import com.tibco.spotfire.metrics.util.Log;
import com.tibco.spotfire.metrics.util.asynclist.AsyncList;

import java.util.ArrayList;
import java.util.List;

public class KpiCommentsListViewAdapter
    extends ArrayAdapter<Comment>
{
    private final Log mLog;
    private final ConcurrentService mConcurrentService;

    /**
     * Every row load is kept here so stop() can end all of them. Each load removes itself when it
     * ends, and stop() empties the list.
     */
    private List<AbortableRunnable> mUpdateTasks;

    /**
     * The row count and every comment come from here; ArrayAdapter's own item list is left empty.
     */
    private AsyncList<Comment> mCommentList;

    private static class ViewHolder
    {
        View commentProgressView;
        TextView commentCreatorView;
        TextView commentTextView;
        TextView commentDateView;
        /**
         * The load last started for this row view, so a recycled view can stop it and stale
         * results can be spotted.
         */
        AbortableRunnable updateTask;
    }

    private final MainActivity mActivity;

    public KpiCommentsListViewAdapter(MainActivity activity,
            AsyncList<Comment> commentList,
            ConcurrentService concurrentService,
            Log log)
    {
        // Calling inflate with parent and false gives the row the list's layout parameters without
        // attaching it twice.
        super(activity, R.layout.kpicomment_list_item);

        mActivity = activity;
        mCommentList = commentList;
        mConcurrentService = concurrentService;
        mLog = log;

        if (mActivity == null) {
            IllegalArgumentException exception = new IllegalArgumentException("mActivity");
            mLog.error(getClass(), exception, "An instance of mActivity is null");
            throw exception;
        }

        if (mConcurrentService == null) {
            IllegalArgumentException exception = new IllegalArgumentException("mConcurrentService");
            mLog.error(getClass(), exception, "An instance of mConcurrentService is null");
            throw exception;
        }

        if (mLog == null) {
            IllegalArgumentException exception = new IllegalArgumentException("mLog");
            throw exception;
        }

        mUpdateTasks = new ArrayList<AbortableRunnable>();
    }

    @Override
    public int getCount()
    {
        // A null list gives zero rows, so the list shows nothing and no row loads start.
        return mCommentList != null ? mCommentList.size() : 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent)
    {
        ViewHolder viewHolder;
        View view;

        if (convertView == null) {
            viewHolder = new ViewHolder();

            view = LayoutInflater.from(getContext()).inflate(R.layout.kpicomment_list_item, parent, false);

            viewHolder.commentCreatorView = (TextView) view.findViewById(R.id.kpicomment_creator);
            viewHolder.commentTextView = (TextView) view.findViewById(R.id.kpicomment_comment);
            viewHolder.commentDateView = (TextView) view.findViewById(R.id.kpicomment_date);
            viewHolder.commentProgressView = view.findViewById(R.id.kpicomment_progress);

            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) convertView.getTag();
        }

        updateCommentAtIndex(position, viewHolder);

        return view;
    }

    public void stop()
    {
        if (mUpdateTasks != null && mUpdateTasks.size() > 0) {
            // Stops tasks from a copy, so the list can change while they are being stopped; it is
            // then emptied.
            for(AbortableRunnable task : new ArrayList<AbortableRunnable>(mUpdateTasks)) {
                task.stop();
            }

            mUpdateTasks.clear();
        }
    }

    private void showProgress(final ViewHolder viewHolder, final boolean show)
    {
        if (viewHolder != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Runs on the UI thread because the loading task calls this from a background
                    // thread.
                    viewHolder.commentProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        }
    }

    private void updateCommentAtIndex(final int position, final ViewHolder viewHolder)
    {
        if (mCommentList == null) {
            return;
        }

        if (mCommentList.size() == 0) {
            return;
        }

        // Positions outside 0 to size - 1 are ignored; with 4 comments, only 0 to 3 load.
        if (position > mCommentList.size() - 1 || position < 0) {
            return;
        }

        if (viewHolder == null) {
            return;
        }

        // A recycled row view may still be loading the comment of the position it showed before;
        // stopping that load keeps two tasks from writing to one row.
        if (viewHolder.updateTask != null) {
            viewHolder.updateTask.stop();
        }

        showProgress(viewHolder, true);

        AbortableRunnable cellUpdateTask = new AbortableRunnable(String.format("%1$s_cellupdatetask", getClass().getName()), mLog) {

            @Override
            public void onStop(boolean canceled) {
                final AbortableRunnable task = this;
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mUpdateTasks.remove(task);
                        // Hides the row spinner whether the load finished or was cancelled,
                        // unless the row has since started a newer load.
                        if (viewHolder.updateTask == task) {
                            showProgress(viewHolder, false);
                        }
                    }
                });
            }

            @Override
            public void onRun() {
                cancelTaskIfStopped();
                // The fetch may block, which is why it runs on the concurrent service and not the
                // UI thread.
                final Comment comment = KpiOperations.getCommentAtIndex(mCommentList, position, mLog);

                cancelTaskIfStopped();
                final AbortableRunnable task = this;
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A row scrolled to another position has a newer task, so this result is
                        // dropped and does not overwrite that row.
                        if (viewHolder.updateTask != task) {
                            return;
                        }
                        viewHolder.commentCreatorView.setText(comment.getAuthor());
                        viewHolder.commentTextView.setText(comment.getMessage());

                        String dateString = DateUtils.formatDateTime(mActivity, comment.getCreatedDate().getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
                        viewHolder.commentDateView.setText(dateString);
                    }
                });
            }
        };

        // Set before submitting, so the checks in onRun and onStop already see this task as the
        // row's current one.
        viewHolder.updateTask = cellUpdateTask;
        mUpdateTasks.add(cellUpdateTask);
        mConcurrentService.submit(cellUpdateTask);
    }
}
