/*
 * Shows the KPIs of one KPI tree within a feed, chosen by the "feed_id" and "kpi_tree_info_id"
 * arguments. Each update() builds a fresh KpiCollectionFragment, swaps it into the kpiscontainer
 * view, and submits a background task that looks up the tree info to set the action bar title or
 * report failure. The child fragment pulls its rows back through the callbacks implemented here,
 * mainly getSectionData, which fetches the tree's KPIs in the sort order MainActivity last stored.
 * Updates run when the view is created, when list/grid mode is toggled, and after each error-free
 * sync reported while the fragment is started. A sort change only refreshes the existing child.
 * List mode and sort order live on MainActivity, not on this fragment.
 */
package com.tibco.spotfire.metrics.presentation;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.tibco.spotfire.metrics.R;
import com.tibco.spotfire.metrics.concurrent.ConcurrentService;
import com.tibco.spotfire.metrics.eventdispatcher.EventDispatcher;
import com.tibco.spotfire.metrics.model.Feed;
import com.tibco.spotfire.metrics.model.Kpi;
import com.tibco.spotfire.metrics.model.KpiTreeInfo;
import com.tibco.spotfire.metrics.service.ConnectionServiceEvents;
import com.tibco.spotfire.metrics.service.FeedService;
import com.tibco.spotfire.metrics.service.KpiService;
import com.tibco.spotfire.metrics.service.KpiSort;
import com.tibco.spotfire.metrics.service.KpiTreeInfoService;
import com.tibco.spotfire.metrics.simplecontainer.Inject;
import com.tibco.spotfire.metrics.simplecontainerandroid.SimpleFragment;
import com.tibco.spotfire.metrics.util.EmptyResponse;
import com.tibco.spotfire.metrics.util.Log;
import com.tibco.spotfire.metrics.util.asynclist.AsyncList;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Acts both as the data source for the KPI collection child and as the receiver of sort choices
 * from KpiSortingDialog.
 */
public class KpiTreesFragment extends SimpleFragment implements KPICollectionCallbacks, KpiSortingDialog.KpiSortingDialogListener {

    @Inject
    private Log                 mLog;
    @Inject
    private FeedService         mFeedService;
    @Inject
    private KpiTreeInfoService  mKpiTreeInfoService;
    @Inject
    private KpiService          mKpiService;
    @Inject
    private ConcurrentService   mConcurrentService;
    @Inject
    private EventDispatcher     mEventDispatcher;
    /**
     * Most recent saved state, copied into the child's arguments on every update() so the child
     * can restore itself.
     */
    private Bundle              mSavedInstanceState;
    private String              mFeedId;
    private String              mKpiTreeInfoId;
    private KpiCollectionFragment mKPIcollectionFragment;
    /**
     * Background title-lookup task; the previous one is stopped before a new one is created, and
     * the current one is stopped in onStop.
     */
    private AbortableRunnable   mMainUpdateTask;
    private View                mRootView;
    /**
     * Handle returned by observeEvent, kept only so onStop can remove the same observer.
     */
    private Object              mSyncFinishedEventHandle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Ensure that all services are correctly injected
        if (mLog == null) {
            // The logger is checked first and without logging, since every other failure below
            // reports through it.
            throw new IllegalArgumentException("log");
        }
        if (mFeedService == null) {
            IllegalArgumentException exception = new IllegalArgumentException("mFeedService");
            mLog.error(KpiTreesFragment.class, exception, "onCreate: An instance of mFeedService is null");
            throw exception;
        }
        if (mKpiTreeInfoService == null) {
            IllegalArgumentException exception = new IllegalArgumentException("mKpiTreeInfoService");
            mLog.error(KpiTreesFragment.class, exception, "onCreate: An instance of mKpiTreeInfoService is null");
            throw exception;
        }
        if (mKpiService == null) {
            IllegalArgumentException exception = new IllegalArgumentException("mKpiService");
            mLog.error(KpiTreesFragment.class, exception, "onCreate: An instance of mKpiService is null");
            throw exception;
        }
        if (mConcurrentService == null) {
            IllegalArgumentException exception = new IllegalArgumentException("mConcurrentService");
            mLog.error(KpiTreesFragment.class, exception, "onCreate: An instance of mConcurrentService is null");
            throw exception;
        }
        if (mEventDispatcher == null) {
            IllegalArgumentException exception = new IllegalArgumentException("mEventDispatcher");
            mLog.error(KpiTreesFragment.class, exception, "onCreate: An instance of mEventDispatcher is null");
            throw exception;
        }

        // Get the Feed and KpiTreeInfo identifiers
        Bundle args = this.getArguments();
        mFeedId = args.getString("feed_id");
        mKpiTreeInfoId = args.getString("kpi_tree_info_id");
        if (mFeedId == null || mFeedId.isEmpty()) {
            IllegalArgumentException exception = new IllegalArgumentException("mFeedId");
            mLog.error(KpiTreesFragment.class, exception, "onCreate: The feed identifier is null or empty.");
            throw exception;
        }
        if (mKpiTreeInfoId == null || mKpiTreeInfoId.isEmpty()) {
            IllegalArgumentException exception = new IllegalArgumentException("mKpiTreeInfoId");
            mLog.error(KpiTreesFragment.class, exception, "onCreate: The Kpi Tree Info identifier is null or empty.");
            throw exception;
        }

        mLog.info(KpiTreesFragment.class, "Created");

        // Without this, onCreateOptionsMenu is not called and the list/grid and sort actions do
        // not appear.
        this.setHasOptionsMenu(true);

        mSavedInstanceState = savedInstanceState;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Replaces the state stored in onCreate with the one passed here, so update() uses the
        // newest bundle.
        mSavedInstanceState = savedInstanceState;

        // Create layout
        mRootView = inflater.inflate(R.layout.fragment_trees, container, false);
        if (mRootView == null) {
            mLog.error(KpiTreesFragment.class, "Unable to create root view.");
            return null;
        }

        // Reattach this fragment as listener of an already shown sorting dialog
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            KpiSortingDialog sortingDialog = (KpiSortingDialog) fragmentManager.findFragmentByTag(getString(R.string.fragment_kpisortingdialog_tag));
            if (sortingDialog != null) {
                sortingDialog.setListener(this);
            }
        }

        // The first real update happens here, because update() returns early until mRootView is
        // set.
        update();

        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();

        final MainActivity mainActivity = (MainActivity)getActivity();
        if (mainActivity != null) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Show nurture app evaluators
                    mainActivity.getNurtureAppEvaluators().showNurtureAppEvaluatorsDialog(mainActivity, mLog, mFeedId, mKpiTreeInfoId);
                }
            });
        }

        // Registered in onStart and removed in onStop, so sync-driven refreshes only happen while
        // the fragment is started.
        mSyncFinishedEventHandle = mEventDispatcher.observeEvent(
                ConnectionServiceEvents.SYNC_FINISHED,
                new EmptyResponse() {
                    @Override
                    public void run(@Nullable final Throwable throwable) {
                        // The activity is read when the event arrives; if the fragment is detached
                        // by then, the event is dropped.
                        final MainActivity mainActivity = (MainActivity) getActivity();
                        if (mainActivity != null) {
                            mainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Update view only if no error was produced
                                    if (throwable == null) {
                                        update();
                                    }
                                }
                            });
                        }
                    }
                });
    }

    @Override
    public void onStop() {
        super.onStop();

        // Removing the observer and stopping the child and the title task ends all work that would
        // otherwise reach the UI after stop.
        mEventDispatcher.removeObserver(mSyncFinishedEventHandle);
        mSyncFinishedEventHandle = null;

        if (mKPIcollectionFragment != null) {
            mKPIcollectionFragment.stop();
        }

        if (mMainUpdateTask != null) {
            mMainUpdateTask.stop();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.kpitrees, menu);
        super.onCreateOptionsMenu(menu, inflater);

        MainActivity mainActivity = (MainActivity)getActivity();
        MenuItem listGridModeItem = menu.findItem(R.id.action_list_grid_mode);
        if (listGridModeItem != null) {
            updateListGridMode(mainActivity, listGridModeItem);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isEventHandled = true;
        MainActivity mainActivity = (MainActivity)getActivity();
        switch (item.getItemId()) {
            case R.id.action_list_grid_mode:
                if (mainActivity != null) {
                    // Flips the stored mode, which rebuilds the child through update(), then
                    // refreshes the action's icon and title to match.
                    this.onChangeListMode(!mainActivity.getLastListMode());
                    updateListGridMode(mainActivity, item);
                }
                break;

            case R.id.action_sortby:
                if (mainActivity != null) {
                    mainActivity.openKpiSortDialog(mainActivity.getLastKpiSort(), this);
                }
                break;

            default:
                isEventHandled = super.onOptionsItemSelected(item);
                break;
        }
        return isEventHandled;
    }

    /**
     * The icon offers the other mode: in list mode (true) it shows the tile icon and title, in
     * grid mode (false) the list ones.
     */
    private void updateListGridMode(@Nullable MainActivity mainActivity, @NotNull MenuItem listGridModeItem) {
        if (mainActivity != null) {
            if (mainActivity.getLastListMode()) {
                listGridModeItem.setIcon(R.drawable.tile_view);
                listGridModeItem.setTitle(R.string.action_tile_view);
            }
            else {
                listGridModeItem.setIcon(R.drawable.list_view);
                listGridModeItem.setTitle(R.string.action_list_view);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The child writes its state into the same bundle, which later returns here as
        // savedInstanceState and becomes the next child's arguments.
        if (mKPIcollectionFragment != null) {
            mKPIcollectionFragment.saveInstanceState(outState);
        }
    }

    private void onChangeListMode(boolean showAsList) {
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            mainActivity.setLastListMode(showAsList);
            update();
        }
    }

    private void setActionBarTitle(String kpiTreeInfoName) {
        MainActivity mainActivity = (MainActivity)getActivity();
        if (mainActivity != null) {
            String kpiTreeInfoNameErrorText;
            // Null or empty falls back to the generic title; update() passes null on purpose so
            // this placeholder shows until the lookup finishes.
            if (kpiTreeInfoName == null || kpiTreeInfoName.isEmpty()) {
                kpiTreeInfoNameErrorText = this.getString(R.string.fragment_trees_generic_title);
            }
            else {
                kpiTreeInfoNameErrorText = kpiTreeInfoName;
            }

            mainActivity.onSectionAttached(kpiTreeInfoNameErrorText);
        }
    }

    /**
     * Returns null when the fragment is detached, the feed cannot be found, its tree info list is
     * null, or no entry matches. It runs on the background task and also inside getSectionData,
     * which may make it slow.
     */
    private KpiTreeInfo getKpiTreeInfo() {
        KpiTreeInfo kpiTreeInfo = null;
        MainActivity mainActivity = (MainActivity)getActivity();
        if (mainActivity == null) {
            kpiTreeInfo = null;
        }
        else {
            Feed activeFeed = KpiOperations.getFeed(mFeedId, mFeedService, mLog);
            if (activeFeed != null) {
                AsyncList<KpiTreeInfo> kpiTreeInfos = KpiOperations.getKpiTreeInfoListForFeed(activeFeed, mKpiTreeInfoService, mLog);
                if (kpiTreeInfos != null) {
                    int count = kpiTreeInfos.size();
                    for (int i = 0; i < count; i++) {
                        KpiTreeInfo next = KpiOperations.getKpiTreeInfoAtIndex(i, kpiTreeInfos, mLog);
                        // Matches on getKpiModelId against the stored tree id, and the first match
                        // ends the scan.
                        if (next.getKpiModelId().contentEquals(mKpiTreeInfoId)) {
                            kpiTreeInfo = next;
                            break;
                        }
                    }
                }
            }
        }
        return kpiTreeInfo;
    }

    private void update() {
        // Nothing to update until the root view has been created
        if (mRootView == null) {
            return;
        }

        // Configure the action bar
        this.setActionBarTitle(null);

        // Update KPI collection fragment
        mKPIcollectionFragment = new KpiCollectionFragment();
        // The saved state is copied into a new bundle rather than passed directly as the child's
        // arguments.
        if (mSavedInstanceState != null) {
            Bundle args = new Bundle(mSavedInstanceState);
            mKPIcollectionFragment.setArguments(args);
        }
        mKPIcollectionFragment.setCallbacks(this);
        MainActivity mainActivity = (MainActivity)getActivity();
        // Defaults to grid mode (false) when no activity is attached.
        boolean lastListMode = mainActivity != null? mainActivity.getLastListMode(): false;
        mKPIcollectionFragment.setListMode(lastListMode);
        mKPIcollectionFragment.update();

        // Set KPI collection fragment in main layout
        FragmentManager fragmentManager = this.getFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.kpiscontainer, mKPIcollectionFragment, this.getString(R.string.fragment_kpicollection_tag)).commit();

        // Load the Tree Info content
        if (mMainUpdateTask != null) {
            mMainUpdateTask.stop();
        }
        // The task name is the fragment's class name with "_updatetask" appended.
        mMainUpdateTask = new AbortableRunnable(String.format("%1$s_updatetask", getClass().getName()), mLog) {
            @Override
            public void onStop(boolean canceled) {
            }

            @Override
            public void onRun() {
                // The lookup is bracketed by cancelTaskIfStopped calls, so a stop() from a newer
                // update() or from onStop() can take effect both before and after it.
                cancelTaskIfStopped();
                final KpiTreeInfo kpiTreeInfo = getKpiTreeInfo();
                cancelTaskIfStopped();

                final MainActivity mainActivity = (MainActivity)getActivity();
                if (mainActivity != null) {
                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // When the tree cannot be found, the user gets a notification and the
                            // navigation drawer opens so another tree can be picked.
                            if (kpiTreeInfo == null) {
                                LocalNotificationBarService.PostNotificationMessage(getString(R.string.fragment_trees_update_failed), mainActivity);
                                mainActivity.openNavigationDrawer();
                            }
                            else {
                                String kpiTreeInfoName = kpiTreeInfo.getName();
                                mainActivity.onSectionAttached(kpiTreeInfoName);
                            }
                        }
                    });
                }
            }
        };
        mConcurrentService.submit(mMainUpdateTask);
    }

    @Override
    public int getRowLayoutId(boolean listMode) {
        // true selects the list row layout, false the grid row layout.
        return listMode? R.layout.kpitrees_list_row: R.layout.kpitrees_grid_row;
    }

    @Override
    public int getRowHeaderId() {
        return R.id.kpiRow_header;
    }

    @Override
    public int getRowHolderId() {
        return R.id.kpiRow_holder;
    }

    @Override
    public int getSections() {
        // Only a single section is offered, so getSectionData ignores its section argument.
        return 1;
    }

    @Override
    public AsyncList<Kpi> getSectionData(int section) {
        AsyncList<Kpi> asyncKpiList;
        MainActivity mainActivity = (MainActivity)getActivity();
        if (mainActivity == null) {
            asyncKpiList = null;
        }
        else {
            // The tree info is looked up again on each call, and a null result is passed on to
            // KpiOperations unchanged.
            KpiTreeInfo kpiTreeInfo = getKpiTreeInfo();
            // The sort comes from MainActivity at call time, which is why onSortTypeClick only
            // needs to store it and refresh the child.
            asyncKpiList = KpiOperations.getKpiListForTreeInfo(kpiTreeInfo, mainActivity.getLastKpiSort(), mKpiService, mLog);
        }
        return asyncKpiList;
    }

    @Override
    public boolean allowCellSelection(int position, int section) {
        // Cells cannot be selected and edit mode is off, which matches the empty onRemoveItems
        // below.
        return false;
    }

    @Override
    public boolean allowEditMode(int section) {
        return false;
    }

    @Override
    public void setupHeader(int section, View headerView) {
    }

    @Override
    public void onRemoveItems(List<Kpi> items) {
    }

    @Override
    public void onSelectKpi(Kpi kpi) {
        MainActivity mainActivity = (MainActivity) getActivity();
        // Both context ids are passed along with the KPI id so the detail view knows which feed
        // and tree the KPI belongs to.
        if (mainActivity != null && kpi != null) {
            mainActivity.openKpiDetailView(kpi.getId(), mFeedId, mKpiTreeInfoId);
        }
    }

    @Override
    public void onLoadingCollection() {
    }

    @Override
    public void onFinishedLoadingCollection() {
    }

    @Override
    public void onListViewOverscrolledTop() {
    }

    @Override
    public void onListViewOverscrolledBottom() {
    }

    @Override
    public void onSortTypeClick(KpiSort kpiSort) {
        MainActivity mainActivity = (MainActivity)getActivity();
        if (mainActivity != null) {
            // Only the existing child is refreshed; it picks up the new sort through
            // getSectionData. No new child is built and no title lookup runs.
            mainActivity.setLastKpiSort(kpiSort);

            // Reload the list of KPI items
            if (mKPIcollectionFragment != null) {
                mKPIcollectionFragment.update();
            }
        }
    }
}
