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

/**
 * KpiFeedsNoSectionsListViewAdapter is a subclass of the KpiFeedsTileViewAdapter, which
 * represents a customized adapter for vertical layout of KPI feed information. This class 
 * takes the given KPI Tree info list, given KPI sort type and properly uses the
 * given services to obtain and layout the KPI feed information for all KPI Tree
 * elements in one, continuous, list with respect to various configurations.
 */
public class KpiFeedsNoSectionsListViewAdapter extends 
	KpiFeedsTileViewAdapter implements KpiCellClickListenerCallbacks
{
	/**
	 * KPI Tree info service used to allow the adapter to obtain KPI Tree info 
	 */
	private final KpiTreeInfoService mKpiTreeInfoService;
	
	/**
	 * Local KPI tree info data map
	 */
	private SparseArray<AsyncList<Kpi>> mDataMap;
	
	/**
	 * KpiFeedsNoSectionsListViewAdapter constructor
	 * 
	 * @param activity
	 * 		the main activity for the fragment using it
	 * @param rowLayoutID
	 * 		the row layout ID of the list row
	 * @param headerID
	 * 		the header ID of the list header
	 * @param itemHolderID
	 * 		the item holder ID of the item holding view
	 * @param kpiTreeInfoList
	 * 		the KPI Tree info list used to obtain the KPIs
	 * @param kpiSort
	 * 		enumeration type used to represent KPI sort type
	 * @param kpiService
	 * 		the KPI service for obtaining KPI data
	 * @param kpiDataRowService
	 * 		the KPI Data Row service for obtaining KPI Data Rows
	 * @param commentService
	 * 		the comment service for obtaining KPI Comments
	 * @param concurrentService
	 * 		the concurrent service for performing background
	 * 		operations
	 * @param kpiTreeInfoService
	 * 		the KPI tree info service for obtaining KPI tree info
	 * @param log
	 * 		the log for logging
	 */
	public KpiFeedsNoSectionsListViewAdapter(
		Activity activity, int rowLayoutID, int headerID, int itemHolderID, 
		AsyncList<KpiTreeInfo> kpiTreeInfoList, KpiSort kpiSort, 
		KpiService kpiService, 
		KpiDataRowService kpiDataRowService, 
		CommentService commentService, 
		ConcurrentService concurrentService, 
		KpiTreeInfoService kpiTreeInfoService, Log log
	) {
		super(
			activity, rowLayoutID, headerID, itemHolderID, 
			kpiTreeInfoList, kpiSort, kpiService, kpiDataRowService, 
			commentService, concurrentService, log 
		);
		this.mKpiTreeInfoService = kpiTreeInfoService;
		int count = kpiTreeInfoList.size();
		List<KpiTreeInfo> kpiTreeInfos = AsyncLists.asList(kpiTreeInfoList);
		this.mDataMap = new SparseArray<AsyncList<Kpi>>(count);
		for (int i = 0; i < count; i++)
		{
			KpiTreeInfo kpiTreeInfo = kpiTreeInfos.get(i);
			if (kpiTreeInfo == null)
			{
				IllegalArgumentException ex = new IllegalArgumentException("mDataMap");
				log.error(
					getClass(), 
					ex, 
					String.format(
						"** kpi tree info for index: %1$d is null.", 
						i
					)
				);
				throw ex;
			}
			// retrieve and configure data map for this KPI tree info 
			AsyncList<Kpi> kpiList = KpiOperations.getKpiListForTreeInfo(
				kpiTreeInfo, getKpiSortType(), kpiService, log);
			if (kpiList == null || kpiList.size() == 0)
			{
				IllegalArgumentException ex = new IllegalArgumentException("mDataMap");
				log.error(
					getClass(), 
					ex, 
					String.format(
						"** kpi list for tree: %1$s is null or empty.", 
						kpiTreeInfo.getName()
					)
				);
				throw ex;
			}
			// store for later
			this.mDataMap.set(i,  kpiList);
		}
	}
	
	//////////////////////////////////////////////////////////////////////////////
	// SectionedAdapter Implementation
	//
	@Override
	public Object getItem(int position) 
	{ 
		return null; 
	}
	
	/**
	 * Obtain the count of data elements available for the given adapter
	 * 
	 * @return the data count
	 */
	@Override
	protected int getDataCount() 
	{ 
		int result = 0; 		
		for (AsyncList<Kpi> kpis : this.mDataMap.valueList())
		{
			result += (kpis != null) ? kpis.size() : 0;
		}
		return result;
	}

	/**
	 * Obtain the count of sections of data available for this adapter
	 * 
	 * @return the section count
	 */
	@Override
	protected int getSectionsCount() 
	{
		return 1;
	}

	/**
	 * Obtain the count of data elements available for the given
	 * section of this adapter.
	 * 
	 * @return the data count for the section
	 */
	@Override
	protected int getCountInSection(int section) 
	{
		return getDataCount();
	}

	/**
	 * Obtain the index of the section that contains the
	 * element at the given position
	 * 
	 * @return the section index for the given position
	 */
	@Override
	protected int getSectionFor(int position) 
	{
		return 0;
	}
	
	/**
	 * Get the KPI for the given position
	 * 
	 * @param position
	 * 		the position for retrieval
	 * @return
	 * 		the KPI at the given position
	 */
	private Kpi getKpi(int position)
	{
		int section = 0;
		int offset = 0;
		for (section = 0; section < this.mDataMap.size(); section++)
		{
			AsyncList<Kpi> kpis = mDataMap.get(section);
			int kpiCount = (kpis != null) ? kpis.size() : 0;
			if (position < (offset + kpiCount))
			{
				break;
			}
			offset += kpiCount;
		}
		int newPosition = position-offset;
		getLog().info(
			KpiFeedsListViewAdapter.class, 
			String.format(
				"** seeking data for position: %1$d, which is in section: %2$d with "
				+ "relative position: %3$d.", 
				position, section, newPosition
			)
		);
		return KpiOperations.getKpi(section, newPosition, mDataMap, getLog());
	}
	
	/**
	 * Binds the KPI data for the given position to the cell view
	 */
	@Override
	protected void bindCellView(int position, final View convertView) 
	{
		// start progress
		KpiView.showProgress(
			convertView, 
			getActivity(), 
			true
		);
		// do work on a background thread
		AbortableRunnable cellUpdateTask = new AbortableRunnable(
			String.format(
				"%1$s_updatecollectionview_task%2$d", 
				getClass().getName(), getUpdateTasksList().size()+1
			),
			getLog()
		) 
		{
			@Override
		    public void onStop(boolean wasCancelled) 
			{
				// stop progress in view asynchronously
				KpiView.showProgress(
					convertView, 
					getActivity(), 
					false
				);
		    }

			public void onRun() 
			{
				// cancel if needed
				cancelTaskIfStopped();
				// retrieve the KPI
				final Kpi kpi = getKpi(position);
				if (kpi == null)
				{
					return;
				}
				// cancel if needed
				cancelTaskIfStopped();
				// retrieve the kpi data row for this KPI
				final KpiDataRow kpiDataRow = KpiOperations.getActualKpiDataRow(
					kpi, getKpiDataRowService(), getLog()
				);
				// cancel if needed
				cancelTaskIfStopped();
				// retrieve the kpi tree info for this kpi
				final KpiTreeInfo kpiTreeInfo = KpiOperations.getKpiTreeInfoFromId(
					kpi.getKpiTreeId(), mKpiTreeInfoService, getLog()
				);
				// retrieve comments info for the Kpi (ok if null comment list)
				AsyncList<Comment> comments = KpiOperations.getComments(
					kpi, getCommentService(), getLog()
				);
				final int commentCount = (comments != null) ? comments.size() : 0; 
				// cancel if needed
				cancelTaskIfStopped();
				// perform UI update on main activity thread
				final Activity activity = getActivity();
				if (activity != null)
				{
					activity.runOnUiThread(
						new Runnable() 
						{
							public void run() 
							{
								if (KpiView.initKpiView(
										convertView, activity, kpi, kpiDataRow, 
										commentCount, 
										kpiTreeInfo, false
									)
								)
								{
									KpiCellClickListener kpiListener = new KpiCellClickListener(
										position, kpi, KpiFeedsNoSectionsListViewAdapter.this);
									convertView.setOnClickListener(kpiListener);
								}
							}
						}
					);
				}
			}
		};
		// add to tracked update tasks
		getUpdateTasksList().add(cellUpdateTask);
		// submit to service thread
		getConcurrentService().submit(cellUpdateTask);
	}		

	/**
	 * Handle selection for the given cell view at the given position
	 * 
	 * @param cell
	 * 		the cell view at the given position
	 * @param position
	 * 		the position for the given cell view
	 */
	public void selectItemAtIndex(View cell, final int position) 
	{
		// only process if there is no progress of updates currently shown for a cell
		if (!KpiView.isShowingProgress(cell, getActivity()))
		{
			// perform retrieval of the KPI on background thread
			getConcurrentService().submit(
				new Runnable()
				{
					@Override
					public void run() 
					{
						// retrieve KPI
						final Kpi kpi = getKpi(position);
						if (kpi != null)
						{
							MainActivity activity = (MainActivity)getActivity();
							if (activity != null)
							{
								// highlight the cell on the main thread
								activity.runOnUiThread(
									new Runnable()
									{
										@Override
										public void run() 
										{
											KpiView.updateItemBackgroundColor(
												cell, kpi, true
											);
										}
									}
								);
								// yield several times to allow drawing to complete
								for (int i = 0; i < 10; i++)
								{
									try
									{
										Thread.sleep(100);
									}
									catch (InterruptedException ex)
									{
										Thread.currentThread().interrupt();
										return;
									}
									// break out if now visibly selected
									if (KpiView.isVisiblySelected(cell, activity)) 
									{
										break;
									}
								}
							}
							if (getCallbacks() != null)
							{
								getCallbacks().onTapKpi(kpi);
							}
						}
					}
				}
			);
		}
	}
	
	/**
	 * Indicates whether this adapter can allow multiple selection of cells
	 * 
	 * @param position
	 * 		the position of the cell that would be selected
	 * @return true if the cell at the given index is allowed to be multiply selected,
	 * 			false otherwise
	 */
	public boolean allowMultipleSelection(int position)
	{
		// never allow multiple selection
		return false;
	}
	
	//////////////////////////////////////////////////////////////////////////////
	// KpiCellClickListenerCallbacks implementation
	//
	/**
	 * Callback executed whenever a KPI cell is tapped with position and KPI info
	 * 
	 * @param cell
	 * @param position
	 * @param kpi
	 */
	@Override
	public void onTapCellAtPosition(View cell, int position, Kpi kpi) 
	{
		selectItemAtIndex(cell, position);		
	}
}
