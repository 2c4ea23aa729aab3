/*
 * Combines the Kpi lists of several Kpi trees into one sectioned feed, one section per tree in the
 * order the tree infos are given. The constructor fetches every tree's list once into mDataMap.
 * The section methods and getKpi then map an overall position to a section and an offset within
 * it. bindCellView and selectItemAtIndex do their service calls on the concurrent service and send
 * only view changes back to the UI thread.
 */
package com.tibco.spotfire.metrics.presentation;

import android.app.Activity;
import android.view.View;

import com.tibco.spotfire.metrics.concurrent.ConcurrentService;
import com.tibco.spotfire.metrics.model.Comment;
import com.tibco.spotfire.metrics.model.Kpi;
import com.tibco.spotfire.metrics.model.KpiDataRow;
import com.tibco.spotfire.metrics.model.KpiTreeInfo;
import com.tibco.spotfire.metrics.service.CommentService;
import com.tibco.spotfire.metrics.service.KpiDataRowService;
import com.tibco.spotfire.metrics.service.KpiService;
import com.tibco.spotfire.metrics.service.KpiSort;
import com.tibco.spotfire.metrics.service.KpiTreeInfoService;
import com.tibco.spotfire.metrics.sparsearray.SparseArray;
import com.tibco.spotfire.metrics.util.Log;
import com.tibco.spotfire.metrics.util.asynclist.AsyncList;
import com.tibco.spotfire.metrics.util.asynclist.AsyncLists;

import java.util.List;

public class KpiFeedsListViewAdapter extends KpiFeedsTileViewAdapter {

	private final KpiTreeInfoService mKpiTreeInfoService;
	/**
	 * Section index to that tree's Kpi list; the key is the tree's index in kpiTreeInfoList, which
	 * getSectionFor and getKpi depend on.
	 */
	private SparseArray<AsyncList<Kpi>> mDataMap;

	public KpiFeedsListViewAdapter(Activity activity, int rowLayoutID, int headerID,
			int itemHolderID, AsyncList<KpiTreeInfo> kpiTreeInfoList,
			KpiSort kpiSort, KpiService kpiService,
			KpiDataRowService kpiDataRowService,
			CommentService commentService, ConcurrentService concurrentService,
			KpiTreeInfoService kpiTreeInfoService, Log log) {
		super(activity, rowLayoutID, headerID, itemHolderID, kpiTreeInfoList, kpiSort,
				kpiService, kpiDataRowService, commentService,
				concurrentService, log);

		mKpiTreeInfoService = kpiTreeInfoService;

		// mDataMap initialization
		final int size = kpiTreeInfoList.size();
		final List<KpiTreeInfo> kpiTreeInfos = AsyncLists
				.asList(kpiTreeInfoList);

		mDataMap = new SparseArray<AsyncList<Kpi>>(size);

		// A null tree info, or a null or empty Kpi list, is logged and ends construction with
		// IllegalArgumentException, so each stored section starts with at least one Kpi.
		for (int i = 0; i < size; i++) {
			final KpiTreeInfo kpiTreeInfo = kpiTreeInfos.get(i);
			if (kpiTreeInfo == null) {
				IllegalArgumentException ex = new IllegalArgumentException(
						"mDataMap");
				log.error(
						getClass(),
						ex,
						new Object[] { String
								.format("** kpi tree info for index: %1$d is null.",
										i) });
				throw ex;
			}

			final AsyncList<Kpi> kpiList = KpiOperations
					.getKpiListForTreeInfo(kpiTreeInfo, this.getKpiSortType(),
							kpiService, log);
			if (kpiList == null || kpiList.size() == 0) {
				IllegalArgumentException ex = new IllegalArgumentException(
						"mDataMap");
				log.error(
						getClass(),
						ex,
						new Object[] { String
								.format("** kpi list for tree: %1$s is null or empty.",
										kpiTreeInfo.getName()) });
				throw ex;
			}

			mDataMap.set(i, kpiList);
		}
	}

	@Override
	public Object getItem(int position) {
		// Gives no item for any position; cells look up their Kpi through getKpi on a worker
		// thread instead.
		return null;
	}

	@Override
	protected int getDataCount() {
		// return the sum of all the sections' counts
		int total = 0;

		for (final AsyncList<Kpi> kpiList : mDataMap.valueList()) {
			// A null section list counts as zero here and in the section methods below.
			total += kpiList != null ? kpiList.size() : 0;
		}

		return total;
	}

	@Override
	protected int getSectionsCount() {
		final int total = mDataMap.size();
		return total;
	}

	@Override
	protected int getCountInSection(int section) {
		final AsyncList<Kpi> kpiList = mDataMap.get(section);
		final int count = kpiList != null ? kpiList.size() : 0;
		return count;
	}

	@Override
	protected int getSectionFor(int position) {
		// Adds up section sizes until the position falls inside one: with sizes 3, 2 and 4,
		// position 4 fails 4 < 3, then passes 4 < 5, giving section 1; a position of 9 or more
		// gives -1.
		int total = 0;

		for (int i = 0; i < mDataMap.size(); i++) {

			final AsyncList<Kpi> kpiList = mDataMap.get(i);
			final int count = kpiList != null ? kpiList.size() : 0;
			if (position < total + count) {
				// position is here in section i
				return i;
			}

			total += count;
		}

		return -1;
	}

	// maps an overall position to its section and the position within it
	private Kpi getKpi(int position) {
		// With sizes 3, 2 and 4, position 4 lies in section 1, the earlier sections hold 3
		// entries, so the relative position is 1.
		final int section = getSectionFor(position);
		int transcribedPosition = 0;
		for (int i = 0; i < section; i++) {
			transcribedPosition += this.getCountInSection(i);
		}
		int relativePosition = position - transcribedPosition;

		this.getLog().info(
				KpiFeedsListViewAdapter.class,
				String.format(
						"** seeking data for position: %1$d, which is in section: %2$d with relative position: %3$d.",
						position, section, relativePosition));

		return KpiOperations.getKpi(section, relativePosition, mDataMap,
				this.getLog());
	}

	@Override
	protected void bindCellView(final int position,
			final View convertView) {
		KpiView.showProgress(convertView, this.getActivity(), true);

		// The task name carries its number, one more than the tasks already in the shared update
		// list.
		AbortableRunnable cellUpdateTask = new AbortableRunnable(String.format(
				"%1$s_updatecollectionview_task%2$d", getClass().getName(), this.getUpdateTasksList()
						.size() + 1), this.getLog()) {
			@Override
			public void onStop(boolean canceled) {
				KpiView.showProgress(convertView, KpiFeedsListViewAdapter.this.getActivity(), false);
			}

			@Override
			public void onRun() {
				// get kpi
				cancelTaskIfStopped();
				final Kpi kpi = getKpi(position);
				if (kpi == null) {
					return;
				}

				// get actual data
				cancelTaskIfStopped();
				final KpiDataRow kpiDataRow = KpiOperations
						.getActualKpiDataRow(kpi, KpiFeedsListViewAdapter.this.getKpiDataRowService(), 
								KpiFeedsListViewAdapter.this.getLog());

				// get kpi's tree info
				cancelTaskIfStopped();
				// The tree info is looked up by the Kpi's own tree id, since this feed mixes Kpis
				// from several trees.
				final KpiTreeInfo kpiTreeInfo = KpiOperations
						.getKpiTreeInfoFromId(kpi.getKpiTreeId(),
								mKpiTreeInfoService, KpiFeedsListViewAdapter.this.getLog());

				// get comments
				final AsyncList<Comment> comments = KpiOperations.getComments(
						kpi, KpiFeedsListViewAdapter.this.getCommentService(),
						KpiFeedsListViewAdapter.this.getLog());
				final int totalComments = comments != null ? comments.size() : 0;

				cancelTaskIfStopped();

				final Activity activity = KpiFeedsListViewAdapter.this.getActivity();
				if (activity != null) {
					// Only the view update runs on the UI thread; all data above was fetched on
					// the worker thread.
					activity.runOnUiThread(new Runnable() {
						public void run() {
							KpiView.initKpiView(convertView, activity, kpi,
									kpiDataRow, totalComments, kpiTreeInfo,
									false);
						}
					});
				}
			}
		};

		// Keeping the task in the shared list lets the base adapter reach it later, and it also
		// sets the number in the next task's name.
		this.getUpdateTasksList().add(cellUpdateTask);
		this.getConcurrentService().submit(cellUpdateTask);
	}

	public void selectItemAtIndex(final View cell, final int position) {
		// A tap is ignored while the cell still shows progress, that is, while its data is still
		// loading.
		if (KpiView.isShowingProgress(cell, this.getActivity()) == false) {
			// cell is not busy and can be tapped by the user
			this.getConcurrentService().submit(new Runnable() {
				public void run() {
					// get kpi
					final Kpi kpi = getKpi(position);

					if (kpi != null) {
						// we continue only if kpi is valid

						final MainActivity activity = (MainActivity) KpiFeedsListViewAdapter.this
								.getActivity();
						if (activity != null) {

							// highlight the selected item
							activity.runOnUiThread(new Runnable() {
								public void run() {
									KpiView.updateItemBackgroundColor(cell,
											kpi, true);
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

								if (KpiView.isVisiblySelected(cell, activity)) {
									break;
								}
							}
						}

						// now move to detail view
						if (KpiFeedsListViewAdapter.this.getCallbacks() != null) {
							KpiFeedsListViewAdapter.this.getCallbacks().onTapKpi(kpi);
						}
					}
				}
			});
		}
	}
}
