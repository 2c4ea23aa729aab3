package com.tibco.spotfire.metrics.presentation;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tibco.spotfire.metrics.R;
import com.tibco.spotfire.metrics.concurrent.ConcurrentService;
import com.tibco.spotfire.metrics.eventdispatcher.EventDispatcher;
import com.tibco.spotfire.metrics.model.Feed;
import com.tibco.spotfire.metrics.model.Kpi;
import com.tibco.spotfire.metrics.model.KpiTreeInfo;
import com.tibco.spotfire.metrics.service.CommentService;
import com.tibco.spotfire.metrics.service.ConnectionServiceEvents;
import com.tibco.spotfire.metrics.service.FeedService;
import com.tibco.spotfire.metrics.service.KpiDataRowService;
import com.tibco.spotfire.metrics.service.KpiService;
import com.tibco.spotfire.metrics.service.KpiSort;
import com.tibco.spotfire.metrics.service.KpiTreeInfoService;
import com.tibco.spotfire.metrics.simplecontainer.Inject;
import com.tibco.spotfire.metrics.simplecontainerandroid.SimpleFragment;
import com.tibco.spotfire.metrics.util.EmptyResponse;
import com.tibco.spotfire.metrics.util.Log;
import com.tibco.spotfire.metrics.util.asynclist.AsyncList;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * the fragment used to display KPI information for a given feed.
 * 
 * note: for feeds containing more than one KPI tree, the contents of the fragment will consist of
 * a single ListView with one row per KPI tree (no sections).
 * 
 * for feeds containing a single KPI tree, the contents of the fragment will consist of a
 * KpiCollectionFragment, which will either show a ListView with the available KPIs or a GridView.
 */
public class KpiFeedsFragment extends SimpleFragment
		implements KPICollectionCallbacks, KpiFeedsViewAdapterCallbacks, KpiSortingDialog.KpiSortingDialogListener {

	// flag indicating that KPI trees are displayed without sections.
	private final boolean mDisplayNoKpiTreeSections = true;

	// the bundle used to store data that needs to be persisted when the device is rotated.
	private Bundle mSavedInstanceState;

	// the root view!
	private View mRootView;

	// our data adapter, if we're displaying a list of KPI trees.
	private KpiFeedsTileViewAdapter mDataAdapter;

	// the collection fragment, if we're using one!
	private KpiCollectionFragment mKPIcollectionFragment;

	// note: injected fields can't be final - otherwise, injection fails.
	@Inject
	private KpiService mKpiService;

	@Inject
	private KpiDataRowService mKpiDataRowService;

	@Inject
	private KpiTreeInfoService mKpiTreeInfoService;

	@Inject
	private CommentService mCommentService;

	@Inject
	private FeedService mFeedService;

	@Inject
	private ConcurrentService mConcurrentService;

	@Inject
	private EventDispatcher mEventDispatcher;

	@Inject
	private Log mLog;


	// the feed identifier
	private String mFeedId;

	// the background task responsible for updating the presented KPI data to the current state.
	// this variable can be used to check if the task is still running or to stop the task.
	private AbortableRunnable mMainUpdateTask;

	// the handle to our sync finished event callback.
	private Object mSyncFinishedEventHandle;

	/**
	 * Every injected service is checked before use and a missing one throws
	 * IllegalArgumentException. A fragment missing a service therefore fails in onCreate instead
	 * of failing later on a background thread.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// mLog is checked first because every later failure path reports through it.
		if (mLog == null) {
			throw new IllegalArgumentException("log");
		}

		if (mConcurrentService == null) {
			IllegalArgumentException exception = new IllegalArgumentException("mConcurrentService");
			mLog.error(KpiFeedsFragment.class, exception,
					"onCreate: An instance of mConcurrentService is null");
			throw exception;
		}

		if (mFeedService == null) {
			IllegalArgumentException exception = new IllegalArgumentException("mFeedService");
			mLog.error(KpiFeedsFragment.class, exception,
					"onCreate: An instance of mFeedService is null");
			throw exception;
		}

		if (mKpiTreeInfoService == null) {
			IllegalArgumentException exception = new IllegalArgumentException("mKpiTreeInfoService");
			mLog.error(KpiFeedsFragment.class, exception,
					"onCreate: An instance of mKpiTreeInfoService is null");
			throw exception;
		}

		if (mKpiDataRowService == null) {
			IllegalArgumentException exception = new IllegalArgumentException("mKpiDataRowService");
			mLog.error(KpiFeedsFragment.class, exception,
					"onCreate: An instance of mKpiDataRowService is null");
			throw exception;
		}

		if (mKpiService == null) {
			IllegalArgumentException exception = new IllegalArgumentException("mKpiService");
			mLog.error(KpiFeedsFragment.class, exception,
					"onCreate: An instance of mKpiService is null");
			throw exception;
		}

		if (mEventDispatcher == null) {
			IllegalArgumentException exception = new IllegalArgumentException("mEventDispatcher");
			mLog.error(KpiFeedsFragment.class, exception,
					"onCreate: An instance of mEventDispatcher is null");
			throw exception;
		}

		if (mCommentService == null) {
			IllegalArgumentException exception = new IllegalArgumentException("mCommentService");
			mLog.error(KpiFeedsFragment.class, exception,
					"onCreate: An instance of mCommentService is null");
			throw exception;
		}

		// The fragment must be created with an arguments bundle holding a non-empty "feed_id".
		// Without any arguments bundle, the getString call throws NullPointerException.
		Bundle args = getArguments();
		mFeedId = args.getString("feed_id");
		if ((mFeedId == null) || (mFeedId.isEmpty())) {
			IllegalArgumentException exception = new IllegalArgumentException("mFeedId");
			mLog.error(KpiFeedsFragment.class, exception,
					"onCreate: The feed identifier is null or empty");
			throw exception;
		}

		mLog.info(KpiFeedsFragment.class,"Created");

		// note that we have options (menu) available..
		setHasOptionsMenu(true);
		// This is kept so that update() can hand a copy of it to a newly created
		// KpiCollectionFragment as that fragment's arguments.
		mSavedInstanceState = savedInstanceState;
	}


	/**
	 * inflate the fragment's root view and start updating its contents.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		// This replaces the state stored in onCreate. Both values come from the same recreation.
		mSavedInstanceState = savedInstanceState;

		View root = inflater.inflate(R.layout.fragment_feeds, container, false);
		mRootView = root;

		// mRootView is assigned before this check, so on failure it stays null and every later
		// update() call does nothing.
		if (root == null) {
			mLog.error(KpiFeedsFragment.class, "Unable to create root view.");
			return null;
		}
		else {
			// A sorting dialog that outlived a rotation still points at the old fragment instance.
			// Finding it by its tag and resetting the listener routes the chosen sort back here.
			FragmentManager fragmentManager = getFragmentManager();
			if (fragmentManager != null) {
				Fragment fragment = fragmentManager
						.findFragmentByTag(getString(R.string.fragment_kpisortingdialog_tag));
				if (fragment != null) {
					((KpiSortingDialog) fragment).setListener(this);
				}
			}

			// update the presentation.
			update();
		}

		return root;
	}


	@Override
	public void onResume() {
		super.onResume();
	}


	@Override
	public void onStart() {

		super.onStart();

		final MainActivity mainActivity = (MainActivity) getActivity();
		if (mainActivity != null) {
			mainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mainActivity.getNurtureAppEvaluators().showNurtureAppEvaluatorsDialog(mainActivity,
							mLog, mFeedId);
				}
			});
		}

		// set up update observer
		// (for when we finish syncing..)
		mSyncFinishedEventHandle = mEventDispatcher.observeEvent(
				ConnectionServiceEvents.SYNC_FINISHED,
				new EmptyResponse() {

					// This callback may run off the UI thread, so the refresh is posted to the UI
					// thread. It is skipped when the fragment is detached or the sync reported an
					// exception.
					@Override
					public void run(@Nullable final Throwable exception) {

						MainActivity mainActivity = (MainActivity) getActivity();
						if (mainActivity != null) {
							mainActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (exception == null) {
										update();	// sync finished and no exception? let's update the UI.
									}
								}
							});
						}
					}
				}
		);
	}


	/**
	 * This undoes what onStart set up. The observer is removed so a sync finishing while stopped
	 * does not start an update, and all background loading is halted.
	 */
	@Override
	public void onStop() {

		super.onStop();

		// remove from observation list.
		mEventDispatcher.removeObserver(mSyncFinishedEventHandle);
		mSyncFinishedEventHandle = null;

		// stop any (background) update-related activity.
		if (mMainUpdateTask != null) {
			// Stopping the task also hides the progress view through the task's onStop callback.
			mMainUpdateTask.stop();
		}

		if (mDataAdapter != null) {
			mDataAdapter.stop();
		}

		if (mKPIcollectionFragment != null) {
			mKPIcollectionFragment.stop();
		}
	}


	/**
	 * inflate menu to display.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		// set list / grid appearance and update to match the _lastListMode;
		// add items to action bar, if present.
		inflater.inflate(R.menu.kpifeeds, menu);
		super.onCreateOptionsMenu(menu, inflater);

		MainActivity mainActivity = (MainActivity) getActivity();
		if (mainActivity != null) {
			MenuItem item = menu.findItem(R.id.action_list_grid_mode);
			if (item != null) {
				updateListGridMode(mainActivity, item);
			}
		}
	}


	/**
	 * handle menu item clicks in the action bar (if available) here.
	 *
	 * @param item an menuitem object.
	 * @return method result.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean bReturn = true;

		// get currently selected / actioned item.
		final MainActivity mainActivity = (MainActivity) getActivity();
		switch (item.getItemId()) {

			// onChangeListMode stores the new mode before updateListGridMode reads it, so these
			// two calls must stay in this order.
			case R.id.action_list_grid_mode:
				if (mainActivity != null) {
					// toggle the current state (list/grid) and update display accordingly.
					onChangeListMode(!mainActivity.getLastListMode());

					// swap the ui state (list/grid).
					updateListGridMode(mainActivity, item);
				}
				break;

			case R.id.action_sortby:
				if (mainActivity != null) {
					mainActivity.openKpiSortDialog(
							mainActivity.getLastKpiSort(),
							this);
				}
				break;

			default:
				// let the default action bar handlers handle the other
				// items.
				bReturn = super.onOptionsItemSelected(item);
				break;
		}

		// return result.
		return bReturn;
	}


	/**
	 * update the UI to represent the current state (list/grid appearance).
	 *
	 * @param item the menuitem.
	 */
	private void updateListGridMode(@Nullable MainActivity mainActivity, @NotNull MenuItem item) {

		if (mainActivity != null) {
			// The item shows the mode a tap switches to. In list mode it offers the tile view, and
			// in grid mode the list view.
			if (mainActivity.getLastListMode()) {
				item.setIcon(R.drawable.tile_view);
				item.setTitle(R.string.action_tile_view);
			}
			else {
				item.setIcon(R.drawable.list_view);
				item.setTitle(R.string.action_list_view);
			}
		}
	}


	/**
	 * retain rotation states.
	 *
	 * @param bundle bundle object.
	 */
	@Override
	public void onSaveInstanceState(Bundle bundle) {

		// call super (required)
		super.onSaveInstanceState(bundle);

		if (mKPIcollectionFragment != null) {
			mKPIcollectionFragment.saveInstanceState(bundle);
		}
	}


	/**
	 * handle list/grid view changes.
	 * *
	 * @param listMode - the state to set the app to.
	 *
	 * (true = list, false = grid)
	 */
	private void onChangeListMode(boolean listMode) {

		// set the _lastListMode to match.
		MainActivity main = (MainActivity) getActivity();
		if (main != null) {
			main.setLastListMode(listMode);
		}

		// update the presentation layer.
		update();
	}


	/**
	 * retrieve the appropriate id for the list (or grid) row layout.
	 *
	 * @param listMode - list (true) or grid (false)?
	 * @return - the id associated with the row layout to use.
	 */
	private int getFeedsRowLayoutId(boolean listMode) {
		// This must stay in step with getRowLayoutId, which maps list mode to the same two
		// layouts.
		return (listMode) ? R.layout.allkpis_list_row : R.layout.allkpis_grid_row;
	}


	/**
	 * post an error notification.
	 *
	 * @param activity activity object.
	 */
	private void postErrorNotification(final MainActivity activity) {

		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					LocalNotificationBarService.PostNotificationMessage(
							activity.getString(R.string.fragment_feeds_update_failed),
							activity);
				}
			});
		}
	}


	/**
	 * update the actionbar title.
	 * @param actionBarTitle the actionbar title.
	 */
	private void setActionBarTitle(String actionBarTitle) {

		MainActivity mainActivity = (MainActivity) getActivity();
		if (mainActivity != null) {
			String actionBarTitleToUse = actionBarTitle;
			// A null or empty title falls back to the generic feeds title. update() passes null on
			// purpose so the generic title shows until the feed name is loaded.
			if ((actionBarTitleToUse == null) || (actionBarTitleToUse.isEmpty())) {
				actionBarTitleToUse = getString(R.string.fragment_feeds_generic_title);
			}
			mainActivity.onSectionAttached(actionBarTitleToUse);
		}
	}


	/**
	 * show / hide the inline progress UI element.
	 *
	 * @param show to show or hide the progress view?
	 */
	private void showProgress(final boolean show) {

		MainActivity mainActivity = (MainActivity) getActivity();
		// This may be called from the update task's worker thread, so the visibility change is
		// posted to the UI thread.
		if ((mainActivity != null) && (mRootView != null)) {
			final View progressView = mRootView.findViewById(R.id.kpifeeds_progressview);
			if (progressView != null) {
				mainActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressView.setVisibility((show) ? View.VISIBLE : View.GONE);
					}
				});
			}
		}
	}


	/**
	 * reload the feed's KPI trees in the background and update the presentation accordingly.
	 */
	private void update() {

		// This does nothing until the root view exists. Each call stops any earlier task, then
		// builds and submits a new task and overwrites mMainUpdateTask with it.
		if (mRootView != null) {

			if (mMainUpdateTask != null) {
				mMainUpdateTask.stop();
			}

			// update the action bar title (feed name)
			setActionBarTitle(null);

			// show progress ui.
			showProgress(true);

			mMainUpdateTask = new AbortableRunnable(String.format("%1$s_updatetask", getClass().getName()), mLog) {

				@Override
				public void onStop(boolean wasStopped) {
					// hide progress ui..
					showProgress(false);
				}


				@Override
				public void onRun() {

					// Each cancelTaskIfStopped call is a checkpoint between slow service calls. At
					// these points a stop() from onStop ends the run before more UI work is
					// posted.
					cancelTaskIfStopped();

					Feed feed = KpiOperations.getFeed(mFeedId, mFeedService, mLog);

					// did we get the feed? (otherwise, go back to the full list of feeds)
					cancelTaskIfStopped();
					final MainActivity mainActivity = (MainActivity) getActivity();
					// An unknown or deleted feed sends the user back to the full KPI list rather
					// than leaving an empty screen.
					if (feed == null) {
						if (mainActivity != null) {
							mainActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mainActivity.openAllKpisView();
								}
							});
						}
					}
					else {

						// set actionbar title (feed name) and update slide out menu state to show
						// the current feed as the selected item.
						// note: this must be done on the UI thread because ui elements are being touched!
						if (mainActivity != null) {
							mainActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {

									setActionBarTitle(feed.getName());

									mainActivity.showNavigationDrawerItemSelected(
											new NavigationDrawerItem(feed, R.drawable.feed));
								}
							});
						}

						// and retrieve the KPI trees.
						cancelTaskIfStopped();
						AsyncList<KpiTreeInfo> kpiTreeInfoList = KpiOperations.getKpiTreeInfoListForFeed(
								feed, mKpiTreeInfoService, mLog);

						cancelTaskIfStopped();
						// A null or empty tree list is treated as a failure. It posts an error
						// notification and leaves the current UI unchanged.
						if ((kpiTreeInfoList != null) && (0 != kpiTreeInfoList.size())) {

							// Grid mode (false) is used when the activity is already gone.
							boolean listModeToUse = (mainActivity != null)
									? mainActivity.getLastListMode() : false;

							// only 1 tree? show a KpiCollectionFragment
							// multiple KPI trees? show a ListView
							int numberOfTreesInFeed = kpiTreeInfoList.size();
							// Example: a feed with 1 tree shows that tree's KPIs directly in a
							// KpiCollectionFragment. A feed with 3 trees shows a list of 3 tree
							// rows.
							if (numberOfTreesInFeed == 1) {

								//NOTE: using the collection fragment... not the data adapter
								// based approach!:

								mKPIcollectionFragment = new KpiCollectionFragment();
								// The copied saved state becomes the new fragment's arguments.
								// This lets it restore what saveInstanceState wrote into the
								// bundle before a rotation.
								if (mSavedInstanceState != null) {
									Bundle args = new Bundle(mSavedInstanceState);
									mKPIcollectionFragment.setArguments(args);
								}
								mKPIcollectionFragment.setCallbacks(KpiFeedsFragment.this);

								if (mainActivity != null) {

									// A final copy is needed so the UI-thread runnable can read
									// the mode.
									final boolean listMode = listModeToUse;

									mainActivity.runOnUiThread(new Runnable() {
										@Override
										public void run() {

											// show the collection container, hide list ui.
											View container = mRootView.findViewById(R.id.kpiscontainer);
											if (container != null) {
												container.setVisibility(View.VISIBLE);
											}

											ListView listView = (ListView) mRootView
													.findViewById(R.id.kpifeeds_listview);
											if (listView != null) {
												listView.setVisibility(View.GONE);
											}

											// The mode is set and the data loaded before the
											// transaction is committed.
											mKPIcollectionFragment
													.setListMode(listMode);
											mKPIcollectionFragment.update();

											// Using replace with a fixed tag means a repeated
											// update swaps out the previous collection fragment
											// instead of stacking a second one.
											FragmentManager fragmentManager = getFragmentManager();
											fragmentManager.beginTransaction()
													.replace(R.id.kpiscontainer, mKPIcollectionFragment,
															getString(R.string.fragment_kpicollection_tag))
													.commit();
										}
									});
								}
							}
							else {

								// show more than 1 KPI tree!
								// (use the ListView - without headers).

								// get the ID of the row layout to use for this list.
								final int layoutId = getFeedsRowLayoutId(listModeToUse);

								// create adapter to show 1 row for every tree.
								// (and NO sections)
								final AtomicReference<KpiFeedsTileViewAdapter> selectedAdapterRef =
										new AtomicReference<>(null);
								// The adapter constructor may throw IllegalArgumentException. In
								// that case the adapter is null, the list view is still shown, and
								// it gets no new adapter.
								try {
									if (mainActivity != null) {
										selectedAdapterRef.set(new KpiFeedsNoSectionsListViewAdapter(
												mainActivity, layoutId, R.id.kpiRow_header,
												R.id.kpiRow_holder, kpiTreeInfoList,
												mainActivity.getLastKpiSort(),
												mKpiService, mKpiDataRowService, mCommentService,
												mConcurrentService, mKpiTreeInfoService, mLog));
									}
								}
								catch (IllegalArgumentException iae) {
									mLog.error(KpiFeedsFragment.class, iae,
											"unable to create adapter for listview.");
									selectedAdapterRef.set(null);
								}

								// abort task?
								cancelTaskIfStopped();

								// no listview adapter? (failure)!
								final KpiFeedsTileViewAdapter adapter = selectedAdapterRef.get();
								// When creation fails, mDataAdapter keeps whatever adapter an
								// earlier update stored.
								if (adapter != null) {
									mDataAdapter = adapter;
									mDataAdapter.setCallbacks(KpiFeedsFragment.this);
								}

								// abort task?
								cancelTaskIfStopped();

								// bind the adapter to the listview.
								// setup listview adapters from worker thread, show listview onto UI thread.
								if (mainActivity != null) {
									mainActivity.runOnUiThread(new Runnable() {
										@Override
										public void run() {

											// toggle visibility of relevant ui.
											View container = mRootView.findViewById(R.id.kpiscontainer);
											if (container != null) {
												container.setVisibility(View.GONE);
											}

											ListView listView = (ListView) mRootView
													.findViewById(R.id.kpifeeds_listview);
											if (listView != null) {

												// first make the listview visible...
												// otherwise, the setAdapter call below will not
												// properly bind the GridView ui elements together.
												listView.setVisibility(View.VISIBLE);

												if (adapter != null) {

													// set the adapter - and make sure to remove
													// the divider height from the listview
													listView.setAdapter(adapter);
													// Rows carry their own spacing, so the list draws no
													// dividers.
													listView.setDividerHeight(0);

													// note: inquire the _lastListMode state.
													// if listMode, then setup an item selection
													// click handler.
													if (mainActivity.getLastListMode()) {
														listView.setOnItemClickListener(new AdapterView
																.OnItemClickListener() {

															@Override
															public void onItemClick(AdapterView<?> parent,
																					View v,
																					int position, long id) {

																// This cast holds because the only adapter set on
																// this list view is created as a
																// KpiFeedsNoSectionsListViewAdapter.
																KpiFeedsNoSectionsListViewAdapter nsAdapter =
																		(KpiFeedsNoSectionsListViewAdapter) parent.getAdapter();
																if (nsAdapter != null) {
																	// notify the adapter that the specified item
																	// has been selected. (it will notify the UI).
																	nsAdapter.selectItemAtIndex(v, position);
																}
															}
														});
													}
												}
											}
										}
									});
								}
							}
						}
						else {
							// could not get kpi tree info list :(
							postErrorNotification(mainActivity);
						}
					}
				}
			};

			// The task does its blocking loads on the concurrent service. All view changes inside
			// it go through runOnUiThread.
			mConcurrentService.submit(mMainUpdateTask);
		}
	}


	/**
	 * This fills one tree's header with its name and its total, red, green and yellow child
	 * counts. A tap on the header opens that tree's view for the current feed.
	 */
	@Override
	public void setupHeader(int section,
							View headerView,
							final KpiTreeInfo kpiTreeInfo) {

		if ((headerView != null) && (kpiTreeInfo != null)) {

			// set the KPI tree name.
			TextView childView = (TextView) headerView.findViewById(R.id.kpi_list_section_header_treename);
			if (childView != null) {
				childView.setText(kpiTreeInfo.getName());
			}

			// set the total number of children.
			childView = (TextView) headerView.findViewById(R.id.kpi_list_section_header_totalchildren);
			if (childView != null) {
				// The counts are formatted with the default locale, so digits follow the device's
				// language.
				childView.setText(String.format("%1$d", kpiTreeInfo.getNumberOfChildren()));
			}

			// set the number of 'red' children.
			childView = (TextView) headerView.findViewById(R.id.kpi_list_section_header_redchildren);
			if (childView != null) {
				childView.setText(String.format("%1$d", kpiTreeInfo.getRedChildren()));
			}

			// set the number of 'green' children.
			childView = (TextView) headerView.findViewById(R.id.kpi_list_section_header_greenchildren);
			if (childView != null) {
				childView.setText(String.format("%1$d", kpiTreeInfo.getGreenChildren()));
			}

			// set the number of 'yellow' children
			childView = (TextView) headerView.findViewById(R.id.kpi_list_section_header_yellowchildren);
			if (childView != null) {
				childView.setText(String.format("%1$d", kpiTreeInfo.getYellowChildren()));
			}

			headerView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					mLog.info(KpiFeedsFragment.class,
							String.format("** tapped on header for tree: %1$s.",
									kpiTreeInfo.getName()));

					// open the associated KpiTreeView.
					final MainActivity mainActivity = (MainActivity) getActivity();
					if (mainActivity != null) {
						mainActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if ((mFeedId != null) &&
										(!mFeedId.isEmpty()) &&
										(kpiTreeInfo != null)) {
									mainActivity.openKpiTreeView(
											mFeedId,
											kpiTreeInfo.getKpiModelId());
								}
							}
						});
					}
				}
			});
		}
	}

	@Override
	public void onTapKpi(Kpi kpi) {
		onSelectKpi(kpi);
	}


	@Override
	public void showHeaderProgress(View headerView, boolean showProgress) {

		if (headerView != null) {
			// The progress view is looked up in the header's parent, not in mRootView. This keeps
			// each header's spinner separate from the fragment-wide one.
			ViewParent headerParentViewParent = headerView.getParent();
			if ((headerParentViewParent != null) &&
					(headerParentViewParent instanceof View)) {
				final View progressView = ((View) headerParentViewParent)
						.findViewById(R.id.kpifeeds_progressview);
				if (progressView != null) {
					progressView.setVisibility((showProgress) ? View.VISIBLE : View.GONE);
				}
			}
		}
	}

	@Override
	public void onLayoutCompleted() {
		//NA - no op
	}

	@Override
	public int getRowLayoutId(boolean inListMode) {
		return (inListMode) ? R.layout.allkpis_list_row : R.layout.allkpis_grid_row;
	}

	@Override
	public int getRowHeaderId() {
		return R.id.kpiRow_header;
	}

	@Override
	public int getRowHolderId() {
		return R.id.kpiRow_holder;
	}

	/**
	 * Only one section exists. It matches getSectionData, which always reads the tree at index 0.
	 */
	@Override
	public int getSections() {
		int sections = 1;
		return sections;
	}

	/**
	 * This loads the feed, its trees and the KPIs synchronously on the calling thread. It returns
	 * null when the activity is detached, the feed is missing or the feed has no trees.
	 */
	@Override
	public AsyncList<Kpi> getSectionData(int section) {

		AsyncList<Kpi> list = null;

		MainActivity mainActivity = (MainActivity) getActivity();
		if (mainActivity != null) {

			// get the feed.
			Feed feed = KpiOperations.getFeed(mFeedId, mFeedService, mLog);
			if (feed != null) {

				// get the kpi tree info list associated with the feed.
				AsyncList<KpiTreeInfo> kpiTreeInfoList = KpiOperations.getKpiTreeInfoListForFeed(
						feed,
						mKpiTreeInfoService,
						mLog);

				if ((kpiTreeInfoList != null) && (kpiTreeInfoList.size() > 0)) {

					// get the KPI tree info we're interesting in.
					// note: section parameter ignored right now b/c we only have 1 section.
					KpiTreeInfo kpiTreeInfo = KpiOperations.getKpiTreeInfoAtIndex(0, kpiTreeInfoList, mLog);

					// get the list of KPIs for the specified section's KpiTreeInfo.
					list = KpiOperations.getKpiListForTreeInfo(kpiTreeInfo,
							mainActivity.getLastKpiSort(),
							mKpiService, mLog);
				}
			}
		}

		return list;
	}

	/**
	 * No cell is selectable in any section. Taps go through onTapKpi instead.
	 */
	@Override
	public boolean allowCellSelection(int position, int section) {
		boolean allowCellSelection = false;
		return allowCellSelection;
	}

	@Override
	public boolean allowEditMode(int section) {

		// disallow edit mode (for now).
		return false;
	}

	@Override
	public void setupHeader(int section, View headerView) {
	}

	@Override
	public void onRemoveItems(List<Kpi> kpis) {
		//table view editing not allowed - no op.
	}

	@Override
	public void onSelectKpi(Kpi kpi) {

		// open detail (KPI) view...
		MainActivity mainActivity = (MainActivity) getActivity();
		if ((mainActivity != null) && (kpi != null)) {
			mainActivity.openKpiDetailView(kpi.getId(),
					mFeedId);
		}
	}


	@Override
	public void onLoadingCollection() {
		//NA - no op
	}


	@Override
	public void onFinishedLoadingCollection() {
		//NA - no op
	}

	@Override
	public void onListViewOverscrolledTop() {
		//NA - no op
	}

	@Override
	public void onListViewOverscrolledBottom() {
		//NA - no op
	}


	/**
	 * The chosen sort is stored on the activity so it outlives this fragment, and then the data is
	 * reloaded. Nothing happens while detached.
	 */
	@Override
	public void onSortTypeClick(KpiSort kpiSort) {

		final MainActivity mainActivity = (MainActivity) getActivity();
		if (mainActivity != null) {
			mainActivity.setLastKpiSort(kpiSort);
			update();
		}
	}
}
