package com.tibco.spotfire.metrics.presentation;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.tibco.spotfire.metrics.R;
import com.tibco.spotfire.metrics.concurrent.ConcurrentService;
import com.tibco.spotfire.metrics.model.Comment;
import com.tibco.spotfire.metrics.model.Kpi;
import com.tibco.spotfire.metrics.model.KpiDataRow;
import com.tibco.spotfire.metrics.model.KpiTreeInfo;
import com.tibco.spotfire.metrics.service.CommentService;
import com.tibco.spotfire.metrics.service.KpiDataRowService;
import com.tibco.spotfire.metrics.util.Log;
import com.tibco.spotfire.metrics.util.asynclist.AsyncList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Objects of this class support collection view of kpi elements.
 * 
 */
public class KpiFeedsHorizontalRowViewAdapter extends BaseAdapter {

	/**
	 * Used to inflate tiles, read dimensions and post view updates back to the UI thread.
	 */
	private final Activity mActivity;
	private final KpiTreeInfo mKpiTreeInfo;
	private final AsyncList<Kpi> mKpiList;
	private final KpiFeedsViewAdapterCallbacks mCallbacks;
	private final KpiDataRowService mKpiDataRowService;
	private final CommentService mCommentService;
	private final ConcurrentService mConcurrentService;
	private final Log mLog;
	/**
	 * Grows by one task per getView call and is emptied only by stop().
	 */
	private List<AbortableRunnable> mCellUpdateTasks;
	/**
	 * The latest cell update task for each tile view; an older task for a recycled view is stopped.
	 */
	private final Map<View, AbortableRunnable> mViewTasks = Collections
			.synchronizedMap(new HashMap<View, AbortableRunnable>());

	/**
	 * Creates a KpiFeedsHorizontalRowViewAdapter object.
	 * 
	 * @param kpiTreeInfo :
	 *            provides kpi tree info detail.
	 * @param kpiList
	 *            : provides list of KPI objects.
	 * @param callbacks
	 *            : allows to track user taps on KPI items in the feed
	 * @param activity
	 *            : the parent activity.
	 * @param kpiDataRowService
	 *            : provides access to kpi data.
	 * @param commentService
	 *            : provides access to comments.
	 * @param concurrentService
	 *            : provides the concurrency service.
	 * @param log
	 *            : provides access to the logging service.
	 */
	public KpiFeedsHorizontalRowViewAdapter(KpiTreeInfo kpiTreeInfo,
			AsyncList<Kpi> kpiList, KpiFeedsViewAdapterCallbacks callbacks,
			Activity activity, KpiDataRowService kpiDataRowService,
			CommentService commentService, ConcurrentService concurrentService,
			Log log) {

		mActivity = activity;
		mKpiTreeInfo = kpiTreeInfo;
		mKpiList = kpiList;
		mCallbacks = callbacks;
		mKpiDataRowService = kpiDataRowService;
		mCommentService = commentService;
		mConcurrentService = concurrentService;
		mLog = log;

		// Each dependency is checked after assignment; a failed check logs and throws
		// IllegalArgumentException, so no adapter exists without them.
		if (mKpiTreeInfo == null) {
			IllegalArgumentException ex = new IllegalArgumentException(
					"mKpiTreeInfo");
			mLog.error(KpiFeedsHorizontalRowViewAdapter.class, ex,
					new Object[] { "An instance of mKpiTreeInfo is null" });
			throw ex;
		}

		// An empty list is rejected as well as a null one, so getCount() is always at least 1 at
		// construction.
		if (mKpiList == null || mKpiList.size() == 0) {
			IllegalArgumentException ex = new IllegalArgumentException(
					"mKpiList");
			mLog.error(KpiFeedsHorizontalRowViewAdapter.class, ex,
					new Object[] { "An instance of mKpiList is null" });
			throw ex;
		}

		if (mActivity == null) {
			IllegalArgumentException ex = new IllegalArgumentException(
					"mActivity");
			mLog.error(KpiFeedsHorizontalRowViewAdapter.class, ex,
					new Object[] { "An instance of mActivity is null" });
			throw ex;
		}

		if (mKpiDataRowService == null) {
			IllegalArgumentException ex = new IllegalArgumentException(
					"mKpiDataRowService");
			mLog.error(KpiFeedsHorizontalRowViewAdapter.class, ex,
					new Object[] { "An instance of mKpiDataRowService is null" });
			throw ex;
		}

		if (mConcurrentService == null) {
			IllegalArgumentException ex = new IllegalArgumentException(
					"mConcurrentService");
			mLog.error(
					KpiFeedsHorizontalRowViewAdapter.class,
					ex,
					new Object[] { "An instance of mConcurrentService is null" });
			throw ex;
		}

		if (mCommentService == null) {
			IllegalArgumentException ex = new IllegalArgumentException(
					"mCommentService");
			mLog.error(KpiFeedsHorizontalRowViewAdapter.class, ex,
					new Object[] { "An instance of mCommentService is null" });
			throw ex;
		}

		if (mLog == null) {
			IllegalArgumentException ex = new IllegalArgumentException("mLog");
			throw ex;
		}

		mCellUpdateTasks = new ArrayList<AbortableRunnable>();
	}

	/**
	 * Stops every cell update scheduled so far, which hides their progress indicators, and forgets
	 * them.
	 */
	public void stop() {
		if (mCellUpdateTasks != null && mCellUpdateTasks.size() > 0) {
			for (final AbortableRunnable task : mCellUpdateTasks) {
				task.stop();
			}
			mCellUpdateTasks.clear();
		}
	}

	// ******************************************************
	// BaseAdapter
	// ******************************************************
	@Override
	public int getCount() {
		return mKpiList.size();
	}

	/**
	 * Returns the position itself, not the Kpi; the Kpi is only looked up inside the background
	 * task.
	 */
	@Override
	public Integer getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		mLog.info(KpiFeedsHorizontalRowViewAdapter.class, String.format(
				"** get kpi data at position: %1$d for kpi tree: %2$s",
				position, mKpiTreeInfo.getName()));

		// Holds the recycled view, or the freshly inflated one, so kpiView below is the same view
		// this call returns.
		AtomicReference<View> convertViewRef = new AtomicReference<View>(
				convertView);
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.kpi_tile_wide, parent, false);
			if (convertView == null) {
				// Nothing can be shown without an inflated tile.
				return null;
			} else {
				convertView.setTag(new ViewHolderMap());
				convertViewRef.set(convertView);
			}
		}

		final View kpiView = convertViewRef.get();

		// tile adjusts to grid cell size regardless of how many we have
		final int[] adjustedResults = KpiView.GetAdjustedSizes(kpiView,
				parent.getWidth(), (int) (mActivity.getResources()
						.getDimension(
								R.dimen.kpi_tile_horizontal_grid_display_margin_right)));

		final ViewGroup.LayoutParams originalParams = kpiView
				.getLayoutParams();
		int kpiWidth;
		// Index 1 carries the adjusted width and index 2 the height; a value of zero or less falls
		// back to the tile's existing layout params.
		if (adjustedResults[1] > 0) {
			kpiWidth = adjustedResults[1];
		} else {
			kpiWidth = originalParams.width;
		}
		int kpiHeight;
		if (adjustedResults[2] > 0) {
			kpiHeight = adjustedResults[2];
		} else {
			kpiHeight = originalParams.height;
		}

		// give the parent the height of the tile
		final ViewGroup.LayoutParams originalParentParams = parent
				.getLayoutParams();
		// The parent keeps its width but takes the tile height, so the row is exactly one tile
		// tall.
		final FrameLayout.LayoutParams parentParams = new FrameLayout.LayoutParams(
				originalParentParams.width, kpiHeight);
		parent.setLayoutParams(parentParams);

		// now set layout param for the given kpi
		kpiView.setLayoutParams(new TwoWayView.LayoutParams(kpiWidth, kpiHeight));

		// Progress stays visible until the task stops; onStop hides it, unless a newer task has
		// taken over the tile, whether the task was canceled or ran to the end.
		KpiView.showProgress(kpiView, mActivity, true);
		AbortableRunnable cellUpdateTask = new AbortableRunnable(
				String.format("%1$s_cellupdatetask", getClass().getName()),
				mLog) {
			@Override
			public void onStop(boolean canceled) {
				if (mViewTasks.get(kpiView) == this) {
					KpiView.showProgress(kpiView, mActivity, false);
				}
			}

			@Override
			public void onRun() {
				final AbortableRunnable self = this;
				// get kpi
				cancelTaskIfStopped();
				final Kpi kpi = KpiOperations.getKpiAtIndex(position,
						mKpiList, mLog);

				// get actual data row
				cancelTaskIfStopped();
				// A missing Kpi is logged and leaves the tile unfilled.
				if (kpi == null) {
					mLog.warn(KpiFeedsHorizontalRowViewAdapter.class, String
							.format("** kpi at position: %1$d is null.",
									position));
					return;
				}
				final KpiDataRow kpiDataRow = KpiOperations.getActualKpiDataRow(
						kpi, mKpiDataRowService, mLog);

				cancelTaskIfStopped();
				if (kpiDataRow == null) {
					mLog.warn(
							KpiFeedsHorizontalRowViewAdapter.class,
							String.format(
									"** ACTUAL kpi data row for kpi: %1$s at position: %2$d is null.",
									kpi.getName(), position));
				}

				// get comments
				AsyncList<Comment> comments = KpiOperations.getComments(kpi,
						mCommentService, mLog);
				// A missing comment list counts as zero comments.
				final int totalComments = comments != null ? comments.size()
						: 0;

				cancelTaskIfStopped();
				if (mActivity != null) {
					// Filling the tile touches views, so it is posted to the UI thread rather than
					// run on this worker.
					mActivity.runOnUiThread(new Runnable() {
						public void run() {
							if (mViewTasks.get(kpiView) == self) {
								KpiView.initKpiView(kpiView, mActivity, kpi,
										kpiDataRow, totalComments, mKpiTreeInfo,
										false);
							}
						}
					});
				}
			}
		};

		AbortableRunnable previousTask = mViewTasks.put(kpiView, cellUpdateTask);
		if (previousTask != null) {
			previousTask.stop();
		}

		// Recorded so that stop() can cancel it later.
		mCellUpdateTasks.add(cellUpdateTask);
		mConcurrentService.submit(cellUpdateTask);

		return convertView;
	}

	public void selectItemAtIndex(final View cell, final int position) {
		// Taps on a tile still loading are ignored; the work is submitted to the concurrency
		// service because the wait below sleeps.
		if (KpiView.isShowingProgress(cell, mActivity) == false) {
			// cell is not busy and can be tapped by the user
			this.mConcurrentService.submit(new Runnable() {
				public void run() {
					// get kpi
					final Kpi kpi = KpiOperations.getKpiAtIndex(position,
							mKpiList, mLog);
					if (kpi != null) {
						// we continue only if kpi is valid

						// highlight the selected item
						mActivity.runOnUiThread(new Runnable() {
							public void run() {
								KpiView.updateItemBackgroundColor(cell, kpi,
										true);
							}
						});

						// wait up to one second for the selection to be
						// painted before moving to the detail view
						for (int f = 0; f < 10; f++) {
							try {
								Thread.sleep(100);
							} catch (InterruptedException ex) {
								Thread.currentThread().interrupt();
								return;
							}

							// After ten tries (1 second) the callback fires even if the selection
							// never shows.
							if (KpiView.isVisiblySelected(cell, mActivity)) {
								break;
							}
						}

						// now move to detail view
						if (mCallbacks != null) {
							// Runs on the worker thread, not the UI thread.
							mCallbacks.onTapKpi(kpi);
						}
					}
				}
			});
		}
	}
}
