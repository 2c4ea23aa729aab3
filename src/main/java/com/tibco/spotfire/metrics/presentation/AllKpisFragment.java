/*
 * Shows every KPI by hosting a child KpiCollectionFragment in R.id.kpiscontainer and acting as its
 * callbacks: one section whose rows come from KpiOperations.getAllKpis, with list or grid row
 * layouts. update() builds a fresh child, seeds it with any saved state for rotation, and swaps it
 * in with a fragment transaction. It runs after the view is inflated, after a successful sync
 * reported while the fragment is started, and when the list/grid toggle changes. The list mode and
 * sort order live on MainActivity, so they persist across recreations of this fragment and are
 * read again on each refresh.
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
import com.tibco.spotfire.metrics.eventdispatcher.EventDispatcher;
import com.tibco.spotfire.metrics.model.Kpi;
import com.tibco.spotfire.metrics.service.ConnectionServiceEvents;
import com.tibco.spotfire.metrics.service.KpiService;
import com.tibco.spotfire.metrics.service.KpiSort;
import com.tibco.spotfire.metrics.simplecontainer.Inject;
import com.tibco.spotfire.metrics.simplecontainerandroid.SimpleFragment;
import com.tibco.spotfire.metrics.util.EmptyResponse;
import com.tibco.spotfire.metrics.util.Log;
import com.tibco.spotfire.metrics.util.asynclist.AsyncList;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AllKpisFragment extends SimpleFragment implements KPICollectionCallbacks, KpiSortingDialog.KpiSortingDialogListener{
    @Inject private EventDispatcher mEventDispatcher;
    @Inject private KpiService mKpiService;
    @Inject private Log mLog;
    /**
     * Handle from observeEvent in onStart, handed back to removeObserver in onStop; null while no
     * sync observer is registered.
     */
    private Object mSyncFinishedEventHandle;

    //--rotation--
    private KpiCollectionFragment mKPIcollectionFragment;
    /**
     * Copied into the arguments of each new child fragment so it can restore its own state after
     * rotation; null on a first creation.
     */
    private Bundle mSavedInstanceState;
    private View mRootView;
    //---

    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Log is checked first because the later checks report through it; every callback below
        // dereferences these injected fields.
        if (mLog == null)
            throw new IllegalArgumentException("log");
        if (mKpiService == null) {
            final IllegalArgumentException e = new IllegalArgumentException("mKpiService");
            mLog.error(AllKpisFragment.class, e, "onCreate: An instance of mKpiService is null");
            throw e;
        }
        if (mEventDispatcher == null) {
            final IllegalArgumentException e = new IllegalArgumentException("mEventDispatcher");
            mLog.error(AllKpisFragment.class, e, "onCreate: An instance of mEventDispatcher is null");
            throw e;
        }

        mLog.info(AllKpisFragment.class, "Created");

        // Without this the framework never calls onCreateOptionsMenu, so the list/grid and sort
        // actions would not appear.
        setHasOptionsMenu(true);
        mSavedInstanceState = savedInstanceState;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public AllKpisFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        //--rotation--
        mSavedInstanceState = savedInstanceState;
        //---

        mRootView = inflater.inflate(R.layout.fragment_allkpis, container, false);

        // Returning null leaves the fragment with no view and skips update(), which requires
        // mRootView.
        if(mRootView == null){
            mLog.error(AllKpisFragment.class, "Unable to create root view.");
            return null;
        }

        // A sorting dialog still showing from before a recreation is found by tag and pointed back
        // at this instance, so its choice still reaches onSortTypeClick.
        final FragmentManager fragmentManager = getFragmentManager();
        if(fragmentManager != null){
            KpiSortingDialog sortDialog = (KpiSortingDialog)fragmentManager.findFragmentByTag(getString(R.string.fragment_kpisortingdialog_tag));
            if(sortDialog != null)
                sortDialog.setListener(this);

        }

        // Must follow inflation because update() does nothing while mRootView is null.
        update();

        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        //request update of the view whenever the list of kpis are changed
        super.onStart();

        final MainActivity mainActivity = (MainActivity)getActivity();
        //ensure this line of code runs on UI thread
        if (mainActivity != null) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mainActivity.getNurtureAppEvaluators().showNurtureAppEvaluatorsDialog(mainActivity, mLog,
                            mainActivity.getString(R.string.nurture_app_evaluators_allkpis_tag));
                }
            });
        }

        // The callback may arrive on any thread, so it hops to the UI thread; a failed sync
        // (non-null exception) leaves the current list as it is, and a detached fragment ignores
        // the event.
        mSyncFinishedEventHandle = mEventDispatcher.observeEvent(ConnectionServiceEvents.SYNC_FINISHED, new EmptyResponse() {
            @Override
            public void run(@Nullable final Throwable exception) {
                final MainActivity mainActivity = (MainActivity)getActivity();
                if (mainActivity != null) {
                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (exception == null) { //sync okay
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

        // Pairs with the registration in onStart so a stopped fragment gets no sync refreshes; the
        // child collection is stopped too.
        mEventDispatcher.removeObserver(mSyncFinishedEventHandle);
        mSyncFinishedEventHandle = null;

        if (mKPIcollectionFragment != null) {
            mKPIcollectionFragment.stop();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.allkpis, menu);
        super.onCreateOptionsMenu(menu, inflater);

        final MainActivity mainActivity = (MainActivity)getActivity();

        final MenuItem listGridModeMenuItem = menu.findItem(R.id.action_list_grid_mode);
        if (listGridModeMenuItem != null)
            updateListGridMode(mainActivity, listGridModeMenuItem);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        // Handle item selection
        final MainActivity mainActivity = (MainActivity)getActivity();
        switch (item.getItemId()) {
            case R.id.action_list_grid_mode:
                if(mainActivity != null) {
                    // The mode is flipped first so updateListGridMode reads the new value;
                    // switching to list mode (true) shows the tile_view icon, offering the grid as
                    // the next choice.
                    onChangeListMode(! mainActivity.getLastListMode());
                    updateListGridMode(mainActivity, item);
                }
                break;

            case R.id.action_sortby:
                if(mainActivity != null) {
                    // This fragment is passed as the dialog's listener, so the chosen sort comes
                    // back through onSortTypeClick.
                    mainActivity.openKpiSortDialog(mainActivity.getLastKpiSort(), this);
                }
                break;

            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    private void updateListGridMode(@Nullable final MainActivity mainActivity, @NotNull final MenuItem listGridModeMenuItem){
        if(mainActivity != null){
            // The icon and title name the mode the user would switch to, not the current one.
            if (mainActivity.getLastListMode()) {
                //kpis displayed as list
                listGridModeMenuItem.setIcon(R.drawable.tile_view);
                listGridModeMenuItem.setTitle(R.string.action_tile_view);
            } else {
                //kpis displayed as grid
                listGridModeMenuItem.setIcon(R.drawable.list_view);
                listGridModeMenuItem.setTitle(R.string.action_list_view);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The child writes into the same bundle, which comes back as mSavedInstanceState and is
        // copied into the next child's arguments.
        if (mKPIcollectionFragment != null) {
            mKPIcollectionFragment.saveInstanceState(outState);
        }
    }

    private void onChangeListMode(boolean listMode) {
        final MainActivity mainActivity = (MainActivity)getActivity();
        if (mainActivity != null) {
            mainActivity.setLastListMode(listMode);
            update();
        }
    }

    private void setActionBarTitle(){
        final MainActivity mainActivity = (MainActivity)getActivity();
        if(mainActivity != null) {
            mainActivity.onSectionAttached(getString(R.string.fragment_allkpis_title));
        }
    }

    private void update() {

        if(mRootView != null) {
            setActionBarTitle();

            // A new child on every call; the replace below discards the previous one.
            mKPIcollectionFragment = new KpiCollectionFragment();
            if(mSavedInstanceState != null){ //rotating
                Bundle arguments = new Bundle(mSavedInstanceState);
                mKPIcollectionFragment.setArguments(arguments);
            }
            mKPIcollectionFragment.setCallbacks(this);

            MainActivity mainActivity = (MainActivity)getActivity();
            // Falls back to grid mode (false) when the fragment is detached.
            boolean mListMode = mainActivity != null ? mainActivity.getLastListMode() : false;
            mKPIcollectionFragment.setListMode(mListMode);
            // The child is configured and updated before the transaction is committed.
            mKPIcollectionFragment.update();

            final FragmentManager fragmentManager = getFragmentManager();
            //just replace the shown fragment
            fragmentManager.beginTransaction()
                    .replace(R.id.kpiscontainer, mKPIcollectionFragment, getString(R.string.fragment_kpicollection_tag))
                    .commit();
        }
    }

    @Override
    public int getRowLayoutId(boolean isListLayout) {
        return isListLayout ? R.layout.allkpis_list_row : R.layout.allkpis_grid_row;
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
        // Only one section, so getSectionData ignores its index.
        return 1;
    }

    @Override
    public AsyncList<Kpi> getSectionData(int section) {
        final MainActivity mainActivity = (MainActivity)getActivity();
        // Returns null when detached; otherwise an async list of all KPIs in the sort order stored
        // on the activity.
        return mainActivity == null ? null : KpiOperations.getAllKpis(mainActivity.getLastKpiSort(), mKpiService, mLog);
    }

    @Override
    public boolean allowCellSelection(int position, int section) {
        // Selection and edit mode are both disabled for this view; rows are opened through
        // onSelectKpi instead.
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
    public void onLoadingCollection() {}

    @Override
    public void onFinishedLoadingCollection() {}

    @Override
    public void onRemoveItems(List<Kpi> items) {}

    @Override
    public void onListViewOverscrolledTop() {}

    @Override
    public void onListViewOverscrolledBottom() {}

    @Override
    public void onSelectKpi(Kpi kpi) {
        final MainActivity mainActivity = (MainActivity)getActivity();
        if ((mainActivity != null) && (kpi != null)) {
            // The allkpis tag is passed along with the KPI id to the detail view, the same tag
            // used for the nurture dialog in onStart.
            mainActivity.openKpiDetailView(kpi.getId(), mainActivity.getString(R.string.nurture_app_evaluators_allkpis_tag));
        }
    }


    @Override
    public void onSortTypeClick(KpiSort sort) {
        final MainActivity mainActivity = (MainActivity)getActivity();
        if(mainActivity != null){
            // The sort is saved before refreshing so the child's getSectionData reads it; if no
            // child exists yet the saved sort is simply used by the next update().
            mainActivity.setLastKpiSort(sort);
            if(mKPIcollectionFragment != null){
                mKPIcollectionFragment.update();
            }
        }
    }
}
