package com.tibco.spotfire.metrics.presentation;

import android.app.Activity;
import android.view.View;

import com.tibco.spotfire.metrics.R;
import com.tibco.spotfire.metrics.concurrent.ConcurrentService;
import com.tibco.spotfire.metrics.model.Kpi;
import com.tibco.spotfire.metrics.model.KpiTreeInfo;
import com.tibco.spotfire.metrics.service.CommentService;
import com.tibco.spotfire.metrics.service.KpiDataRowService;
import com.tibco.spotfire.metrics.service.KpiService;
import com.tibco.spotfire.metrics.service.KpiSort;
import com.tibco.spotfire.metrics.sparsearray.SparseArray;
import com.tibco.spotfire.metrics.util.Log;
import com.tibco.spotfire.metrics.util.asynclist.AsyncList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * KpiFeedsTileViewAdapter is a subclass of the SectionedAdapter, which
 * represents a customized adapter for tile layout of KPI feed information. This
 * class takes the given KPI Tree info list, given KPI sort type and properly
 * uses the given services to obtain and layout the KPI feed information for all
 * KPI Tree elements, one section with a horizontal row per KPI Tree, with
 * respect to various configurations.
 */
public class KpiFeedsTileViewAdapter extends SectionedAdapter
{
	/**
	 * Log used for logging
	 */
	private final Log mLog;
	
	/**
	 * Activity reference used to perform UI operations
	 */
	private final Activity mActivity;

	/**
	 * List of KPI Tree info elements for this adapter 
	 */
	private final AsyncList<KpiTreeInfo> mKpiTreeInfoList;
	
	/**
	 * Sets to store the KPI sort type and sort ordering for 
	 * data sets retrieved from KPI services
	 */
	private KpiSort mKpiSort;

	/**
	 * KPI service used to allow the adapter to obtain KPIs 
	 */
	private final KpiService mKpiService;

	/**
	 * KPI Data Row service used to allow the adapter to obtain KPI Data Rows
	 */
	private final KpiDataRowService mKpiDataRowService;

	/**
	 * Comment service used to allow the adapter to obtain KPI Comments 
	 */
	private final CommentService mCommentService;

	/**
	 * Concurrent service used to have way of the adapter to perform
	 * background work 
	 */
	private final ConcurrentService mConcurrentService;

	/**
	 * Header reference to track for the given header view for sections
	 * that have been created.
	 */
	private SparseArray<View> mHeaders;

	/**
	 * Invokable list to track the list of tasks that update the views
	 */
	private List<AbortableRunnable> mUpdateTasks;
	
	/**
	 * List of KpiFeedsHorizontalRowViewAdapter adapters
	 */
	private List<KpiFeedsHorizontalRowViewAdapter> mAdapters;
	
	/**
	 * Callback set for the adapter
	 */
	private KpiFeedsViewAdapterCallbacks mCallbacks;
	
	/**
	 * KpiFeedsTileViewAdapter constructor
	 * 
	 * @param activity
	 *            the main activity for the fragment using it
	 * @param rowLayoutID
	 *            the row layout ID of the list row
	 * @param headerID
	 *            the header ID of the list header
	 * @param itemHolderID
	 *            the item holder ID of the item holding view
	 * @param kpiTreeInfoList
	 *            the KPI Tree info list used to obtain the KPIs
	 * @param kpiSort
	 *            enumeration type used to represent KPI sort type
	 * @param kpiService
	 *            the KPI service for obtaining KPI data
	 * @param kpiDataRowService
	 *            the KPI Data Row service for obtaining KPI Data Rows
	 * @param commentService
	 *            the comment service for obtaining KPI Comments
	 * @param concurrentService
	 *            the concurrent service for performing background operations
	 * @param log
	 *            the log for logging
	 */
	public KpiFeedsTileViewAdapter(
		Activity activity, int rowLayoutID, int headerID, int itemHolderID,
		AsyncList<KpiTreeInfo> kpiTreeInfoList, 
		KpiSort kpiSort,
		KpiService kpiService, 
		KpiDataRowService kpiDataRowService,
		CommentService commentService, 
		ConcurrentService concurrentService,
		Log log
	)
	{
		// setup super
		super(activity, rowLayoutID, headerID, itemHolderID);
		// remember log
		this.mLog = log;
		// remember activity
		this.mActivity = activity;
		// remember kpi tree info list
		this.mKpiTreeInfoList = kpiTreeInfoList;
		// store kpi sort information
		this.mKpiSort = kpiSort;
		// remember kpi service
		this.mKpiService = kpiService;
		// remember kpi data row service
		this.mKpiDataRowService = kpiDataRowService;
		// remember comment service
		this.mCommentService = commentService;
		// remember concurrent service
		this.mConcurrentService = concurrentService;
		// validate activity
		if (this.mActivity == null)
		{
			IllegalArgumentException ex = 
				new IllegalArgumentException("mActivity");
			this.mLog.error(
				KpiFeedsTileViewAdapter.class, ex, 
				"An instance of mActivity is null"
			);
			throw ex;
		}		
		// validate kpi tree info list
		if (this.mKpiTreeInfoList == null)
		{
			IllegalArgumentException ex = 
				new IllegalArgumentException("mKpiTreeInfoList");
			this.mLog.error(
				KpiFeedsTileViewAdapter.class, ex, 
				"An instance of mKpiTreeInfoList is null"
			);
			throw ex;
		}
		// validate kpi service
		if (this.mKpiService == null)
		{
			IllegalArgumentException ex = 
				new IllegalArgumentException("mKpiService");
			this.mLog.error(
				KpiFeedsTileViewAdapter.class, ex, 
				"An instance of mKpiService is null"
			);
			throw ex;
		}		
		// validate kpi data row service
		if (this.mKpiDataRowService == null)
		{
			IllegalArgumentException ex = 
				new IllegalArgumentException("mKpiDataRowService");
			this.mLog.error(
				KpiFeedsTileViewAdapter.class, ex, 
				"An instance of mKpiDataRowService is null"
			);
			throw ex;
		}
		// validate comment service
		if (this.mCommentService == null)
		{
			IllegalArgumentException ex = 
				new IllegalArgumentException("mCommentService");
			this.mLog.error(
				KpiFeedsTileViewAdapter.class, ex, 
				"An instance of mCommentService is null"
			);
			throw ex;
		}
		// validate concurrent service
		if (this.mConcurrentService == null)
		{
			IllegalArgumentException ex = 
				new IllegalArgumentException("mConcurrentService");
			this.mLog.error(
				KpiFeedsTileViewAdapter.class, ex, 
				"An instance of mConcurrentService is null"
			);
			throw ex;
		}
		// validate log
		if (this.mLog == null)
		{
			IllegalArgumentException ex = 
				new IllegalArgumentException("mLog");
			throw ex;
		}
		// setup tracking list
		this.mUpdateTasks = new ArrayList<AbortableRunnable>();
		// setup adapter tracker
		this.mAdapters = Collections.synchronizedList(
			new ArrayList<KpiFeedsHorizontalRowViewAdapter>()
		);
	}
	
	/**
	 * Stop all running work and cleanup tracking
	 */
	public void stop()
	{
		if (this.mUpdateTasks != null && this.mUpdateTasks.size() > 0)
		{
			for (AbortableRunnable task : this.mUpdateTasks)
			{
				// stop work safely so that resources are properly cancelled
				task.stop();
			}
			// clear state
			this.mUpdateTasks.clear();
		}
		synchronized (this.mAdapters)
		{
			if (this.mAdapters.size() > 0)
			{
				for (KpiFeedsHorizontalRowViewAdapter adapter : this.mAdapters)
				{
					// stop here as well and let the adapter properly cleanup
					adapter.stop();
				}
				// clear state
				this.mAdapters.clear();
			}
		}
	}
	
	/**
	 * Set the adapter callbacks reference
	 * 
	 * @param adapterCallbacks
	 * 		the adapter callback reference
	 */
	public void setCallbacks(KpiFeedsViewAdapterCallbacks adapterCallbacks)
	{
		this.mCallbacks = adapterCallbacks;
	}
	
	/**
	 * Get the adapter callbacks reference
	 * 
	 * @return the adapter callbacks reference
	 */
	protected KpiFeedsViewAdapterCallbacks getCallbacks()
	{
		return this.mCallbacks;
	}
	
	/**
	 * Obtain the log
	 * 
	 * @return the log
	 */
	protected Log getLog()
	{
		return this.mLog;
	}

	/**
	 * Obtain the KPI Data Row service
	 * 
	 * @return the KPI Data Row service
	 */
	protected KpiDataRowService getKpiDataRowService()
	{
		return this.mKpiDataRowService;
	}

	/**
	 * Obtain the Comment Service
	 * 
	 * @return the Comment Service
	 */
	protected CommentService getCommentService()
	{
		return this.mCommentService;
	}
	
	/**
	 * Obtain the Concurrent Service
	 * 
	 * @return the Concurrent Service
	 */
	protected ConcurrentService getConcurrentService()
	{
		return this.mConcurrentService;
	}
	
	/**
	 * Obtain the Update Tasks List
	 * 
	 * @return the Update Tasks List
	 */
	protected List<AbortableRunnable> getUpdateTasksList()
	{
		return this.mUpdateTasks;
	}	
	
	/**
	 * Obtain the KPI sort type
	 * 
	 * @return the KPI Sort Type
	 */
	protected KpiSort getKpiSortType()
	{
		return this.mKpiSort;
	}
	
	/**
	 * Show or hide the header progress
	 * 
	 * @param header
	 * 		the header reference
	 * @param show
	 * 		true to show progress, false otherwise
	 */
	private void showHeaderProgress(final View header, final boolean show)
	{
		if (header != null)
		{
			Activity activity = getActivity();
			if (activity != null)
			{
				activity.runOnUiThread(
					new Runnable()
					{
						public void run() 
						{
							if (mCallbacks != null)
							{
								mCallbacks.showHeaderProgress(header, show);
							}
						}
					}
				);
			}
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
		return (mKpiTreeInfoList != null) ? 
			mKpiTreeInfoList.size() : 0; 
	}

	/**
	 * Obtain the count of sections of data available for this adapter
	 * 
	 * @return the section count
	 */
	@Override
	protected int getSectionsCount() 
	{
		return getDataCount();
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
		return 1;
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
		return position;
	}

	/**
	 * Binds the header data for the given section to the header view
	 */
	@Override
	protected void customizeHeader(final int section, final View header) 
	{
		// add to internal tracking
		if (this.mHeaders == null)
		{
			this.mHeaders = new SparseArray<View>();
		}
		this.mHeaders.set(
			section, 
			header
		);
		// start progress
		showHeaderProgress(header, true);
		// do work on a background thread
		final AbortableRunnable headerUpdateTask = new AbortableRunnable(
			String.format(
				"%1$s_headerupdatetask",
				getClass().getName()
			),
			mLog
		) 
		{
			@Override
		    public void onStop(boolean wasCancelled) 
			{
				// stop progress in view asynchronously
				showHeaderProgress(header, false);
		    }

			@Override
			public void onRun() 
			{
				// cancel if needed
				cancelTaskIfStopped();
				// get tree info
				mLog.info(
					KpiFeedsTileViewAdapter.class, 
					String.format(
						"** seeking header tree data for section: %1$d.", 
						section
					)
				);
				final KpiTreeInfo kpiTreeInfo = KpiOperations.getKpiTreeInfoAtIndex(
					section, 
					mKpiTreeInfoList,
					mLog
				);
				// cancel if needed
				cancelTaskIfStopped();
				// update header on main thread if kpi tree info is available
				if (kpiTreeInfo == null)
				{
					mLog.warn(
						KpiFeedsTileViewAdapter.class, 
						String.format(
							"** kpi tree info for index: %1$d is null.", 
							section
						)
					);
				} 
				else 
				{
					final Activity activity = getActivity();
					if (activity != null)
					{
						activity.runOnUiThread(
							new Runnable()
							{
								public void run()
								{
									if (mCallbacks != null)
									{
										mCallbacks.setupHeader(section, header, kpiTreeInfo);
									}
								}
							}
						);
					}
				}
			}
		};
		// add to tracked update tasks
		this.mUpdateTasks.add(headerUpdateTask);
		// submit to run
		mConcurrentService.submit(
			headerUpdateTask
		);
	}

	/**
	 * Binds the row of KPIs for the given position to the cell view 
	 */
	@Override
	protected void bindCellView(final int position, final View convertView) 
	{		
		// mark the view with this bind so that a later bind supersedes it
		final Object bindToken = new Object();
		convertView.setTag(R.id.kpifeedrow_listrow, bindToken);
		// do work on a background thread
		final AbortableRunnable rowUpdateTask = new AbortableRunnable(
			String.format(
				"%1$s_rowupdatetask",
				getClass().getName()
			),
			mLog
		) 
		{
			@Override
		    public void onStop(boolean wasCancelled) 
			{
				// stopped--do nothing
		    }

			@Override
			public void onRun() 
			{
				// cancel if needed
				cancelTaskIfStopped();
				// get tree info
				mLog.info(
					KpiFeedsTileViewAdapter.class, 
					String.format(
						"** seeking row tree info data for position: %1$d.", 
						position
					)
				);
				final KpiTreeInfo kpiTreeInfo = KpiOperations.getKpiTreeInfoAtIndex(
					position, 
					mKpiTreeInfoList,
					mLog
				);
				// cancel if needed
				cancelTaskIfStopped();
				// use the kpi tree info if available
				if (kpiTreeInfo == null)
				{
					mLog.warn(
						KpiFeedsTileViewAdapter.class, 
						String.format(
							"** kpi tree info for index: %1$d is null.", 
							position
						)
					);
				} 
				else
				{
					// retrieve the KPI List for the given KPI Tree info
					AsyncList<Kpi> kpiList = KpiOperations.getKpiListForTreeInfo(
						kpiTreeInfo, 
						mKpiSort,
						mKpiService, 
						mLog
					);
					// cancel if needed
					cancelTaskIfStopped();
					// examine list result
					if (kpiList != null && kpiList.size() != 0)
					{
						// create activity reference
						final Activity activity = getActivity();
						// holder for the row adapter
						final AtomicReference<KpiFeedsHorizontalRowViewAdapter> adapterRef = 
							new AtomicReference<KpiFeedsHorizontalRowViewAdapter>(null);
						try
						{
							// create a new adapter for the row's list of KPI info
							adapterRef.set(
								new KpiFeedsHorizontalRowViewAdapter(
									kpiTreeInfo,
									kpiList,
									mCallbacks,
									getActivity(), 
									mKpiDataRowService, 
									mCommentService, 
									mConcurrentService,
									mLog
								)
							);							
						}
						catch (IllegalArgumentException ex)
						{
							mLog.error(
								KpiFeedsTileViewAdapter.class, 
								ex,
								"unable to create adapter for rows."
							);
						}
						final KpiFeedsHorizontalRowViewAdapter adapter = adapterRef.get();
						if (adapter != null)
						{
							mAdapters.add(adapter);
							// update the list view reference in the list row on main thread
							if (activity != null)
							{
								activity.runOnUiThread(
									new Runnable()
									{
										public void run() 
										{
											// skip if the view has been bound again since
											if (convertView.getTag(R.id.kpifeedrow_listrow) != bindToken)
											{
												return;
											}
											// attempt to locate the list view
											TwoWayView listView = (TwoWayView)convertView.findViewById(
												R.id.kpifeedrow_listrow
											);
											if (listView != null)
											{
												// configure
												listView.setItemMargin(5);
												listView.setOrientation(TwoWayView.Orientation.HORIZONTAL);
												listView.setChoiceMode(TwoWayView.ChoiceMode.SINGLE);
												// assign adapter
												listView.setAdapter(adapter);
												// create the cell click listener
												KpiFeedsHorizontalRowCellClickListener kpiListener = 
													new KpiFeedsHorizontalRowCellClickListener();
												listView.setOnItemClickListener(kpiListener);
											}
										}
									}
								);
							}
						}
					} 
					else
					{
						mLog.warn(
							KpiFeedsTileViewAdapter.class, 
							String.format(
								"** kpi list for kpi tree: %1$s is null.",
								kpiTreeInfo.getName()
							)
						);
					}
				}
			}
		};
		// add to tracked update tasks
		this.mUpdateTasks.add(rowUpdateTask);
		// submit to run
		mConcurrentService.submit(
			rowUpdateTask
		);
	}
	
	/**
	 * Called by sectioned adapter when the layout is fully completed
	 */
	@Override
	protected void layoutCompleted()
	{
		if (mCallbacks != null)
		{
			final Activity activity = getActivity();
			if (activity != null)
			{
				activity.runOnUiThread(
					new Runnable()
					{
						@Override
						public void run() 
						{
							mCallbacks.onLayoutCompleted();	
						}
					}
				);
			}
		}
	}
}
