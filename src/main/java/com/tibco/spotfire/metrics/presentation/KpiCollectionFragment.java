/*
 * Shows KPI rows grouped into sections in a KpiListView, with per-section edit mode and
 * position-based cell selection, and hands layout choice, section data, headers and removals to a
 * KPICollectionCallbacks owner. updateCollectionView stops any running load. A background
 * AbortableRunnable on the ConcurrentService then builds a KpiListViewAdapter, fills it section by
 * section from the callbacks and posts it to the list on the UI thread. Edit modes, selections and
 * scroll position live in fields that saveInstanceState writes to a Bundle, and they are read back
 * from the bundle kept in mSavedInstanceState. Removal goes through a confirmation dialog whose
 * listener is this fragment, followed by a second background task.
 */
package com.tibco.spotfire.metrics.presentation;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tibco.spotfire.metrics.R;
import com.tibco.spotfire.metrics.concurrent.ConcurrentService;
import com.tibco.spotfire.metrics.model.Kpi;
import com.tibco.spotfire.metrics.service.CommentService;
import com.tibco.spotfire.metrics.service.KpiDataRowService;
import com.tibco.spotfire.metrics.service.KpiService;
import com.tibco.spotfire.metrics.service.KpiTreeInfoService;
import com.tibco.spotfire.metrics.simplecontainer.Inject;
import com.tibco.spotfire.metrics.simplecontainerandroid.SimpleFragment;
import com.tibco.spotfire.metrics.sparsearray.SparseArray;
import com.tibco.spotfire.metrics.util.Log;
import com.tibco.spotfire.metrics.util.asynclist.AsyncList;

import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Kpi collection fragment, this fragment shows a list of kpi groups/rows.
 */
public class KpiCollectionFragment extends SimpleFragment implements KpiListViewAdapterCallbacks,
                                                                     MyKpisRemoveConfirmationDialog.MyKpisRemoveConfirmationDialogListener,
                                                                     KpiListView.KpiListViewListener {
    /**
     * Chooses between list and grid row layouts when no callbacks supply one; it is read on the
     * worker thread while the adapter is built, so a change takes effect on the next update.
     */
    private boolean mListMode;
    private SparseArray<Boolean> mEditModeMap;             // map of sections -> edit mode on or off
    /**
     * Created lazily by initKpiSelectedSet and may be replaced by the set from the kept bundle,
     * which is null when that key is absent.
     */
    private HashSet<Integer> mSelectedCells;               // selected adapter positions

    /**
     * Holds the fragment arguments taken in onCreate; update(true) drops it so later loads stop
     * restoring edit modes, selections and scroll position.
     */
    private Bundle mSavedInstanceState;                    // saved instance state of this fragment

    private View mRootView;
    private KpiListView mListView;
    private KpiListViewAdapter mListViewAdapter;

    private KPICollectionCallbacks mCallbacks;
    /**
     * Only the latest collection load is kept; updateCollectionView stops the previous one before
     * replacing it.
     */
    private AbortableRunnable mMainUpdateTask;
    /**
     * Replaced on each confirmed removal; stop() halts whichever one is current.
     */
    private AbortableRunnable mRemoveCellsTask;

    /**
     * These injected fields must be filled by the time onCreate checks them after super.onCreate.
     */
    @Inject
    private CommentService mCommentService;
    @Inject
    private ConcurrentService mConcurrentService;
    @Inject
    private KpiService mKpiService;
    @Inject
    private KpiTreeInfoService mKpiTreeInfoService;
    @Inject
    private KpiDataRowService mKpiDataRowService;
    @Inject
    private Log mLog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The log is checked first and thrown without logging, because every later failure is
        // reported through it.
        if(mLog == null) {
            throw(new IllegalArgumentException("log"));
        }
        if(mKpiService == null) {
            IllegalArgumentException exception = new IllegalArgumentException("mKpiService");
            mLog.error(KpiCollectionFragment.class, exception, "onCreate: An instance of mKpiService is null");
            throw(exception);
        }
        if(mKpiTreeInfoService == null) {
            IllegalArgumentException exception = new IllegalArgumentException("mKpiTreeInfoService");
            mLog.error(KpiCollectionFragment.class, exception, "onCreate: An instance of mKpiTreeInfoService is null");
            throw(exception);
        }
        if(mConcurrentService == null) {
            IllegalArgumentException exception = new IllegalArgumentException("mConcurrentService");
            mLog.error(KpiCollectionFragment.class, exception, "onCreate: An instance of mConcurrentService is null");
            throw(exception);
        }
        if(mKpiDataRowService == null) {
            IllegalArgumentException exception = new IllegalArgumentException("mKpiDataRowService");
            mLog.error(KpiCollectionFragment.class, exception, "onCreate: An instance of mKpiDataRowService is null");
            throw(exception);
        }
        if(mCommentService == null) {
            IllegalArgumentException exception = new IllegalArgumentException("mCommentService");
            mLog.error(KpiCollectionFragment.class, exception, "onCreate: An instance of mCommentService is null");
            throw(exception);
        }
        mLog.info(KpiCollectionFragment.class, "KPICollection fragment started");
        // Keeping the arguments bundle lets a caller pass edit modes, selections and a scroll
        // position under the same keys saveInstanceState writes.
        mSavedInstanceState = this.getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mRootView = inflater.inflate(R.layout.fragment_kpilistview, container, false);
        // Cleared so initViews looks up the list in the newly inflated root instead of keeping the
        // view from an earlier creation.
        mListView = null;
        initViews();
        // If our remove confirmation dialog is showing, just reattach the listener if we're being reinstated.
        FragmentManager fragmentManager = getFragmentManager();
        if(fragmentManager != null) {
            // Looking up the dialog by the same tag onRemoveSelectedKpis shows it under lets a
            // dialog still on screen call back into this instance.
            MyKpisRemoveConfirmationDialog confirmationDialog =
                    (MyKpisRemoveConfirmationDialog)fragmentManager.findFragmentByTag(getString(R.string.fragment_mykpisremoveconfirmationdialog_tag));
            if(confirmationDialog != null) {
                confirmationDialog.setListener(this);
            }
        }
        // Starts the first background load as soon as the view exists; without a root view
        // updateCollectionView does nothing.
        updateCollectionView();
        return mRootView;
    }

    @Override
    public void onAttach(Activity activity) {
        // The host must be a MainActivity, since the cast that follows throws ClassCastException
        // for any other activity.
        super.onAttach(activity);
        ((MainActivity)activity).onSectionAttached(null);
    }

    /**
     * Halts the adapter and both background tasks; nothing restarts them until the next update or
     * removal.
     */
    public void stop() {
        if(mListViewAdapter != null) {
            mListViewAdapter.stop();
        }
        if(mMainUpdateTask != null) {
            mMainUpdateTask.stop();
        }
        if(mRemoveCellsTask != null) {
            mRemoveCellsTask.stop();
        }
    }

    /**
     * Writes under the keys updateCollectionView and onLayoutCompleted read. Scroll is stored as
     * the first visible position plus the top of its view: if row 12 is scrolled 40 pixels off the
     * top, top is -40 and setSelectionFromTop(12, -40) puts it back. A null outState writes
     * nothing; without a list view only edit modes and selections are written.
     */
    public void saveInstanceState(Bundle outState) {
        int firstVisibleIndex;
        int top;
        if(outState != null) {
            // Ensures the list view is looked up even if saving happens before any update.
            initViews();
            outState.putSerializable("editmode", mEditModeMap);
            outState.putSerializable("listviewselections", mSelectedCells);
            if(mListView != null) {
                firstVisibleIndex =  mListView.getFirstVisiblePosition();
                View v = mListView.getChildAt(0);
                // An empty list has no child, so an offset of 0 is stored.
                top = (v == null) ? 0 : v.getTop();
                outState.putInt("listviewindex", firstVisibleIndex);
                outState.putInt("listviewtop", top);
            }
        }
    }

    /**
     * Set the kpi collection callbacks
     *
     * @param callbacks the collection callbacks
     */
    public void setCallbacks(KPICollectionCallbacks callbacks) {
        mCallbacks = callbacks;
    }

    /**
     * Updates the kpi collection view, with an option to reset the edit mode, cell selections and saved instance state.
     *
     * @param reset if true, resets the edit mode map, kpi selections, and saved instance state.  use this when a fresh
     *              update of the collection view is needed.
     */
    public void update(boolean reset) {
        if(reset) {
            resetEditMode();
            resetKpiSelections();
            // Dropping the bundle also stops onLayoutCompleted from scrolling back to the saved
            // position.
            mSavedInstanceState = null;
        }
        updateCollectionView();
    }

    /**
     * Updates the kpi collection view.
     */
    public void update() {
        this.update(false);
    }

    boolean isListMode() {
        return mListMode;
    }

    public void setListMode(boolean listMode) {
        mListMode = listMode;
    }

    public void notifyDataSetChanged() {
        if(mListView != null) {
            // Refreshes the rows of whatever adapter the list holds, without rebuilding the
            // adapter as update does.
            BaseAdapter baseAdapter = (BaseAdapter) mListView.getAdapter();
            baseAdapter.notifyDataSetChanged();
        }
    }

    private void initViews() {
        if(mRootView != null) {
            // The lookup runs once per root view and registers this fragment for over-scroll and
            // layout-complete events.
            if(mListView == null) {
                mListView = (KpiListView) mRootView.findViewById(R.id.kpilistview);
                mListView.setKpiListViewListener(this);
            }
        }
    }

    /**
     * Shows/hides our progress view.
     *
     * @param show if true, show the progress view, otherwise hide it.
     */
    private void showProgress(final boolean show) {
        // Can be called from the worker task because the visibility change is posted to the UI
        // thread; with no activity or no root view nothing happens.
        final MainActivity mainActivity = (MainActivity)getActivity();
        if(mainActivity != null && mRootView != null) {
            final View progressView = mRootView.findViewById(R.id.kpilistview_progressview);
            if(progressView != null) {
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressView.setVisibility(show ? View.VISIBLE : View.GONE);
                    }
                });
            }
        }
    }

    /**
     * Updates and repopulates the kpi collection view.
     */
    private void updateCollectionView() {
        if(mRootView != null) {
            initViews();

            if (mListView != null) {
                // While a bundle is kept, every load replaces the current edit modes and
                // selections with the bundle's copies; a missing key yields null, which the lazy
                // init methods later turn into empty collections.
                mEditModeMap = ((mSavedInstanceState != null) ? (SparseArray<Boolean>) mSavedInstanceState.getSerializable("editmode") : mEditModeMap);
                mSelectedCells = ((mSavedInstanceState != null) ? (HashSet) mSavedInstanceState.getSerializable("listviewselections") : mSelectedCells);
                if(mCallbacks != null) {
                    mCallbacks.onLoadingCollection();
                }
                // Stopping the previous task and adapter first keeps one load at a time writing
                // mListViewAdapter.
                if(mMainUpdateTask != null) {
                    mMainUpdateTask.stop();
                }
                if(mListViewAdapter != null) {
                    mListViewAdapter.stop();
                }
                // Shown here and hidden again in onStop.
                showProgress(true);
                mMainUpdateTask = new AbortableRunnable(String.format("%1$s_updatecollectionview", getClass().getName()), mLog) {
                    // The canceled flag is not used: either way the progress view is hidden and
                    // completion is reported to the callbacks on the UI thread.
                    @Override
                    public void onStop(final boolean canceled) {
                        showProgress(false);
                        MainActivity mainActivity = (MainActivity)getActivity();
                        if (mainActivity != null) {
                            mainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mCallbacks != null) {
                                        mCallbacks.onFinishedLoadingCollection();
                                    }
                                }
                            });
                        }
                    }

                    // Each cancelTaskIfStopped call is a checkpoint, so a load stopped by a newer
                    // update or by stop() can end before building the adapter, before each section
                    // and before touching the UI.
                    @Override
                    public void onRun() {
                        cancelTaskIfStopped();
                        int rowLayoutId;
                        int rowHeaderId;
                        int rowHolderId;

                        // Layout ids come from the callbacks when present; otherwise the built-in
                        // layouts are used, with the row layout chosen by list mode and the header
                        // and holder ids fixed.
                        if(mCallbacks != null) {
                            rowLayoutId = mCallbacks.getRowLayoutId(isListMode());
                        } else if(isListMode()) {
                            rowLayoutId = R.layout.mykpis_list_row;
                        } else {
                            rowLayoutId = R.layout.mykpis_grid_row;
                        }

                        if(mCallbacks != null) {
                            rowHeaderId = mCallbacks.getRowHeaderId();
                        } else {
                            rowHeaderId = R.id.kpiRow_header;
                        }

                        if(mCallbacks != null) {
                            rowHolderId = mCallbacks.getRowHolderId();
                        } else {
                            rowHolderId = R.id.kpiRow_holder;
                        }
                        // The reference stays empty when the constructor rejects an argument,
                        // which leads to the failure notification below instead of an exception
                        // escaping the worker thread.
                        AtomicReference<KpiListViewAdapter> adapterRef = new AtomicReference<>();

                        try {
                            MainActivity mainActivity = (MainActivity) getActivity();
                            adapterRef
                                    .set(new KpiListViewAdapter(mainActivity, rowLayoutId, rowHeaderId, rowHolderId, mKpiDataRowService, mCommentService, mConcurrentService, mKpiTreeInfoService, mLog));
                        } catch (IllegalArgumentException argumentException) {
                            mLog.error(KpiCollectionFragment.class, argumentException, "unable to create adapter for listview.");
                        }
                        cancelTaskIfStopped();

                        // Assigned on the worker thread and read again in the UI runnable, which
                        // sets whichever adapter the field holds when it runs.
                        mListViewAdapter = adapterRef.get();
                        if(mListViewAdapter != null) {
                            mListViewAdapter.setCallbacks(KpiCollectionFragment.this);
                            if (mCallbacks != null) {
                                int sections = mCallbacks.getSections();
                                // With no callbacks or zero sections, the adapter is set with no
                                // data.
                                if (sections > 0) {
                                    for (int section = 0; section < sections; section++) {
                                        cancelTaskIfStopped();
                                        // Sections are loaded in order from 0 to sections-1, each
                                        // as an AsyncList handed straight to the adapter.
                                        AsyncList<Kpi> data = mCallbacks.getSectionData(section);
                                        mListViewAdapter.putSectionData(section, data);
                                    }
                                }
                            }
                        }
                        cancelTaskIfStopped();
                        final MainActivity mainActivity = (MainActivity)getActivity();
                        if (mainActivity != null) {
                            mainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(mListViewAdapter != null) {
                                        mListView.setAdapter(mListViewAdapter);
                                        mListView.setDividerHeight(0);
                                    } else {
                                        // Reached when adapter creation failed; the list keeps its
                                        // previous adapter.
                                        LocalNotificationBarService.PostNotificationMessage(getString(R.string.fragment_kpicollection_update_failed), mainActivity);
                                    }
                                }
                            });
                        }
                    }
                };
                // Returns at once; all the work above runs on the concurrent service.
                mConcurrentService.submit(mMainUpdateTask);
            }
        }
    }

    public boolean allowEditMode(int section) {
        boolean allowEditMode = false;
        // Without callbacks the answer is false, so edit mode is offered only when the owner
        // allows it for that section.
        if(mCallbacks != null) {
            allowEditMode = mCallbacks.allowEditMode(section);
        }
        return allowEditMode;
    }

    /**
     * Initializes the edit mode SparseArray.
     */
    private void initEditModeMap() {
        if(mEditModeMap == null) {
            mEditModeMap = new SparseArray<>();
        }
    }

    /**
     * Checks if a section is in edit mode.
     *
     * @param section the section to query
     * @return true if the section is in edit mode, otherwise false
     */
    public boolean isEditMode(int section) {
        boolean isEditMode = false;
        initEditModeMap();
        // Sections never set, or cleared by resetEditMode, read as off.
        if(mEditModeMap.size() != 0 && mEditModeMap.containsKey(section)) {
            Boolean editModeValue = mEditModeMap.get(section);
            if (editModeValue != null) {
                isEditMode = editModeValue.booleanValue();
            }
        }
        return isEditMode;
    }

    /**
     * Sets edit mode for a section.
     *
     * @param editMode the edit mode to set
     * @param section the section to set edit mode on
     */
    public void setEditMode(boolean editMode, int section) {
        initEditModeMap();
        // Changing one section's edit mode does not touch the other sections or the current
        // selections.
        mEditModeMap.set(section, editMode);
    }

    /**
     * Resets the edit mode map to default (all sections off)
     */
    void resetEditMode() {
        initEditModeMap();
        // Keeps the map instance and empties it, so every section reads as off.
        mEditModeMap.clear();
    }

    private void initKpiSelectedSet() {
        if(mSelectedCells == null) {
            mSelectedCells = new HashSet<>();
        }
    }

    public void resetKpiSelections() {
        initKpiSelectedSet();
        // Leaves an empty set, so kpiSelections returns 0 afterwards.
        mSelectedCells.clear();
    }

    public void onRemoveSelectedKpis() {
        // With no selection nothing happens, so an empty removal never reaches the dialog.
        if(mSelectedCells != null && mSelectedCells.size() != 0) {
            FragmentManager fragmentManager = getFragmentManager();
            if(fragmentManager != null) {
                MyKpisRemoveConfirmationDialog confirmationDialog = new MyKpisRemoveConfirmationDialog();
                confirmationDialog.setListener(this);
                // The tag is the one onCreateView searches for to reattach this fragment as
                // listener.
                confirmationDialog.show(fragmentManager, getString(R.string.fragment_mykpisremoveconfirmationdialog_tag));
            }
        }
    }

    public void updateCollectionWithNotificationMessage(final String message) {
        // Reloads in the background but posts the message at once, so the message can appear
        // before the new rows do.
        updateCollectionView();
        final MainActivity mainActivity = (MainActivity)getActivity();
        LocalNotificationBarService.PostNotificationMessage(message, mainActivity);
    }

    @Override
    public boolean allowCellSelection(int position, int section) {
        // Selection needs both the section in edit mode and the owner's permission; without
        // callbacks it is always refused.
        boolean editmode = isEditMode(section);
        boolean allowCellSelection = false;
        if (mCallbacks != null) {
            allowCellSelection = mCallbacks.allowCellSelection(position, section);
        }
        return editmode && allowCellSelection;
    }

    @Override
    public void setupHeader(int section, View headerViewLayout) {
        if (mCallbacks != null) {
            mCallbacks.setupHeader(section, headerViewLayout);
        }
    }

    @Override
    public boolean isKpiSelectedAtPosition(int position) {
        initKpiSelectedSet();
        return mSelectedCells.contains(position);
    }

    /**
     * Toggles a position and returns its new state: tapping position 3 twice first adds it and
     * returns true, then removes it and returns false.
     */
    @Override
    public boolean setKpiSelectedAtPosition(int position) {
        boolean isSelected = false;
        initKpiSelectedSet();
        if(mSelectedCells.contains(position)) {
            mSelectedCells.remove(position);
        } else {
            isSelected = true;
            mSelectedCells.add(position);
        }
        return isSelected;
    }

    /**
     * One set serves every section, so this counts selected positions across all of them.
     */
    @Override
    public int kpiSelections() {
        initKpiSelectedSet();
        return mSelectedCells.size();
    }

    @Override
    public void onLayoutCompleted() {
        int firstVisibleIndex;
        int top;
        // set list index
        if (mSavedInstanceState != null) {
            initViews();
            if(mListView != null) {
                firstVisibleIndex = mSavedInstanceState.getInt("listviewindex", -1);
                top = mSavedInstanceState.getInt("listviewtop", 0);
                if (firstVisibleIndex != -1) {
                    mListView.setSelectionFromTop(firstVisibleIndex, top);
                }
            }
        }
    }

    @Override
    public void onTapKpi(Kpi kpi) {
        // Null taps are dropped before reaching the owner.
        if(kpi != null) {
            if(mCallbacks != null) {
                mCallbacks.onSelectKpi(kpi);
            }
        }
    }

    @Override
    public void onRemoveClick(final DialogFragment dialog) {
        initViews();
        if(mListView != null && mCallbacks != null) {
            final KpiListViewAdapter adapter = (KpiListViewAdapter) mListView.getAdapter();
            if(adapter != null) {
                initKpiSelectedSet();
                // A snapshot, so the background task works on the positions confirmed in the
                // dialog even if selections change meanwhile.
                final HashSet<Integer> selectedCells = new HashSet<>(mSelectedCells);
                mRemoveCellsTask = new AbortableRunnable(String.format("%1$s_removecellstask", getClass().getName()), mLog) {
                    @Override
                    public void onStop(final boolean canceled) {}

                    @Override
                    public void onRun() {
                        // selectedCells holds adapter positions. Clearing the selections is posted
                        // to the UI thread before onRemoveItems, so the removed positions cannot
                        // stay selected against a changed list.
                        List<Kpi> kpisSelected = adapter.getSelectedItems(selectedCells);
                        cancelTaskIfStopped();
                        // When the positions map to no KPIs, nothing is reset or removed.
                        if(kpisSelected != null && kpisSelected.size() != 0) {
                            MainActivity mainActivity = (MainActivity)getActivity();
                            if(mainActivity != null) {
                                mainActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        resetKpiSelections();
                                    }
                                });
                            }
                            // Called on the worker thread, not the UI thread; the owner receives
                            // KPI objects rather than positions.
                            mCallbacks.onRemoveItems(kpisSelected);
                        }
                    }
                };
                // stop() can halt this task; its onStop does nothing.
                mConcurrentService.submit(mRemoveCellsTask);
            }
        }
    }

    /**
     * Cancelling leaves the selections and edit modes as they were.
     */
    @Override
    public void onCancelClick(DialogFragment dialog) {}

    @Override
    public void onOverScrollTop(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        // Only the event is forwarded; the scroll offsets and clamp flags are dropped.
        if(mCallbacks != null) {
            mCallbacks.onListViewOverscrolledTop();
        }
    }

    @Override
    public void onOverScrollBottom(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        // Same as the top case, for the bottom edge.
        if(mCallbacks != null) {
            mCallbacks.onListViewOverscrolledBottom();
        }
    }
}
