package com.tibco.spotfire.metrics.presentation;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.tibco.spotfire.metrics.R;
import com.tibco.spotfire.metrics.concurrent.ConcurrentService;
import com.tibco.spotfire.metrics.model.Comment;
import com.tibco.spotfire.metrics.model.Kpi;
import com.tibco.spotfire.metrics.model.KpiDataRow;
import com.tibco.spotfire.metrics.model.KpiTreeInfo;
import com.tibco.spotfire.metrics.service.CommentService;
import com.tibco.spotfire.metrics.service.KpiDataRowService;
import com.tibco.spotfire.metrics.service.KpiTreeInfoService;
import com.tibco.spotfire.metrics.service.Response;
import com.tibco.spotfire.metrics.sparsearray.SparseArray;
import com.tibco.spotfire.metrics.util.Log;
import com.tibco.spotfire.metrics.util.asynclist.AsyncList;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 *
 *  Provides an adapter for presenting a {@link Kpi} collection, using {@link KpiView} cells.
 *
 */
public class KpiListViewAdapter extends SectionedAdapter implements KpiCellClickListenerCallbacks {
    /**
     * key: section ID, value: list of {@link Kpi} instances in section.
     */
    private SparseArray<AsyncList<Kpi>> mDataMap = new SparseArray<>();

    /**
     * For updating cells list.
     */
    private List<AbortableRunnable> mCellUpdateTasks;

    /**
     * For retrieving row data for {@link Kpi} instances.
     */
    private KpiDataRowService mKpiDataRowService;

    /**
     * For retrieving {@link com.tibco.spotfire.metrics.model.Comment} instances for {@link Kpi} instances.
     */
    private CommentService  mCommentService;

    /**
     * Used for accepting asynchronous tasks.
     */
    private ConcurrentService mConcurrentService;

    /**
     * For retrieving {@link com.tibco.spotfire.metrics.model.KpiTreeInfo} instance for a given ID.
     */
    private KpiTreeInfoService mKpiTreeInfoService;

    private SparseArray<View> mHeaders;

    private KpiListViewAdapterCallbacks mCallbacks;

    private Log mLog;

    /**
     * See {@link SectionedAdapter#SectionedAdapter(android.app.Activity, int, int, int)}
     * @param activity - as above.
     * @param layout - as above.
     * @param headerLayout - as above.
     * @param holderChildId - as above.
     * @param kpiDataRowService - for retrieving row data for Kpi instances.
     * @param commentService - for retrieving Comment instances for Kpi instances.
     * @param concurrentService - for posting asynchronous tasks.
     * @param kpiTreeInfoService - for retrieving KpiTreeInfo instances for a given ID.
     * @param logger - see {@link com.tibco.spotfire.metrics.util.Log} interface.
     */
    public KpiListViewAdapter(Activity activity, int layout, int headerLayout, int holderChildId,
                              KpiDataRowService kpiDataRowService, CommentService commentService,
                              ConcurrentService concurrentService, KpiTreeInfoService kpiTreeInfoService, Log logger) {
        super(activity, layout, headerLayout, holderChildId);

        // Only these two services are checked here; the others are stored as passed.
        if (kpiDataRowService == null) {
            throw new IllegalArgumentException("Invalid Kpi data row service reference provided.");
        }

        if (kpiTreeInfoService == null) {
            throw new IllegalArgumentException("Invalid KpiTreeInfo service reference provided.");
        }

        mKpiDataRowService = kpiDataRowService;
        mConcurrentService = concurrentService;
        mCommentService = commentService;
        mKpiTreeInfoService = kpiTreeInfoService;
        mLog = logger;
        mCellUpdateTasks = new ArrayList<>();
    }

    public void setCallbacks(KpiListViewAdapterCallbacks callbacks) {
        mCallbacks = callbacks;
    }

    /**
     * Used to associate KPI instances into a section of the adapter.
     * @param sectionID - identifies section in which KPI instances should be presented.
     * @param kpis - list of KPI instances for associating with given section.
     */
    public void putSectionData(int sectionID, AsyncList<Kpi> kpis) {
        // Replaces any list stored earlier under the same ID. getSectionFor only visits IDs 0 to
        // section count - 1, so sections must use IDs in that range.
        mDataMap.set(sectionID, kpis);
    }

    /**
     * Stops every cell update task submitted since the last stop() and forgets them; binding again
     * starts a new list.
     */
    public void stop() {
        // stop tasks.
        if (mCellUpdateTasks != null && mCellUpdateTasks.size() > 0) {
            for (AbortableRunnable runnable : mCellUpdateTasks) {
                runnable.stop();
            }

            mCellUpdateTasks.clear();
        }
    }

    @Override
    public Object getItem(int position) {
        // Always null; KPIs are read through getKpi and getItemAsync instead.
        return null;
    }

    /**
     * Retrieves KPI at given position.
     * @param position - position in adapter to obtain KPI.
     * @return - Kpi instance at given position, aka item; otherwise, null.
     */
    private Kpi getKpi(int position) {
        // Example: sections of sizes 3 and 4, position 5 gives section 1, start position 3 and
        // relative position 2. When getSectionFor returns -1 the loop does not run and the
        // relative position equals the position.
        int section = getSectionFor(position), startPosition = 0;

        // determine start position.
        for (int i = 0; i < section; i++) {
            startPosition += getCountInSection(i);
        }

        int itemPosition = position - startPosition;

        mLog.info(KpiListViewAdapter.class, String.format("** seeking data for position: %1$d, which " +
                                                                      "is in section: %2$d with relative position: %3$d.",
                                                          position, section, itemPosition));

        return KpiOperations.getKpi(section, itemPosition, mDataMap, mLog);
    }

    private void getItemAsync(int position, @NotNull Response<Kpi> response) {
        int section = getSectionFor(position), startPosition = 0;

        // determine start position.
        for (int i = 0; i < section; i++) {
            startPosition += getCountInSection(i);
        }

        int itemPosition = position - startPosition;

        mLog.info(KpiListViewAdapter.class, String.format("** seeking data for position: %1$d, which " +
                                                                  "is in section: %2$d with relative position: %3$d.",
                                                          position, section, itemPosition));

        // When no list is stored for the section, the response is never called.
        AsyncList<Kpi> kpis = mDataMap.get(section);

        if (kpis != null) {
            kpis.get(itemPosition, response);
        }
    }

    /**
     * Blocks the calling thread until every selected position has answered. The result keeps the
     * order in which responses arrive, not position order. A null Kpi from a response is added
     * as-is.
     */
    public List<Kpi> getSelectedItems(HashSet<Integer> selectedPositions) {
        final AtomicReference<ArrayList<Kpi>> kpisRef = new AtomicReference<>();

        kpisRef.set(new ArrayList<Kpi>());

        // wait for async retrieval of kpis and only handle when all have completed - or been canceled.
        final CountDownLatch latch = new CountDownLatch(selectedPositions.size());
        // Holds the last position submitted, so the interruption warning can name one.
        int position = -1;

        for (int pos : selectedPositions) {
            position = pos; // memoize last position, used if interrupted.

            getItemAsync(position, new Response<Kpi>() {
                @Override
                public void run(@Nullable Kpi o, @Nullable Throwable throwable) {
                    if (throwable == null) {
                        ArrayList<Kpi> kpis = kpisRef.get();
                        kpis.add(o);
                    }
                    else {
                        mLog.warn(KpiListViewAdapter.class, throwable, "retrieval of selected Kpi failed.");
                    }
                    latch.countDown();
                }
            });
        }

        try {
            // On interruption the list collected so far is returned, which may hold fewer items
            // than were selected.
            latch.await(); // wait for all tasks to complete or be canceled.
        }
        catch (InterruptedException interruptedException) {
            mLog.warn(KpiListViewAdapter.class, interruptedException, String
                    .format("interrupted retrieval of selected Kpi at position: %1$d was canceled.", position));
            Thread.currentThread().interrupt();
        }

        return kpisRef.get();
    }

    /**
     * Returns count of data contained by sections.
     * @return as above.
     */
    @Override
    protected int getDataCount() {
        int count = 0;

        for (AsyncList<Kpi> kpis : mDataMap.valueList()) {
            // A section with no list counts as zero items.
            count += kpis != null ? kpis.size() : 0;
        }

        return count;
    }

    /**
     * Returns count of sections.
     * @return as above.
     */
    @Override
    protected int getSectionsCount() {
        int count = mDataMap.size();

        return count;
    }

    /**
     * Returns count of Kpi instances in given section.
     * @param section - ID of section in which count should be returned.
     * @return as above.
     */
    @Override
    protected int getCountInSection(int section) {
        AsyncList<Kpi> kpi = mDataMap.get(section);

        return kpi != null ? kpi.size() : 0;
    }

    /**
     * Returns section ID for item at given position.
     * @param position - position of item, in adapter for which section ID should be returned.
     * @return as above; otherwise, -1 when not found.
     */
    @Override
    protected int getSectionFor(int position) {
        // Example: section sizes 2, 0 and 3. Position 1 gives 0, position 2 gives 2 (the empty
        // section 1 never matches), position 5 gives -1. A negative position gives the first
        // section visited.
        int count = 0;

        // for all sections
        for (int i = 0; i < mDataMap.size(); i++) {
            AsyncList<Kpi> kpis = mDataMap.get(i);

            // sections without cached results hold no items.
            int sectionCount = kpis != null ? kpis.size() : 0;

            // if position is in range, then this is the section.
            if (position < count + sectionCount) {
                return i;
            }

            count += sectionCount;
        }

        return -1;
    }


    /**
     * Memoizes views for header of given section.
     * @param sectionID - identifies section in which header is associated.
     * @param header - provides header for given section.
     */
    @Override
    protected void customizeHeader(final int sectionID, View header) {
        // Created on the first header customization.
        if (mHeaders == null) {
            mHeaders = new SparseArray<>();
        }

        // A later header for the same section replaces this one. onTapCellAtPosition reads it to
        // update the selection count text.
        mHeaders.set(sectionID, header);

        // if custom setup code associated with header, then setup header.
        if (mCallbacks != null) mCallbacks.setupHeader(sectionID, header);
    }

    @Override
    protected void layoutCompleted() {
        if (mCallbacks != null) {
            // onLayoutCompleted always runs on the UI thread, and is dropped when there is no
            // activity.
            Activity activity = getActivity();

            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mCallbacks.onLayoutCompleted();
                    }
                });
            }
        }
    }

    /**
     * Updates state for Kpi cell at given position.
     * @param position - identifies Kpi cell for binding with view.
     * @param convertView - View instance which has been stamped out with the template and pushed into layout.
     */
    @Override
    protected void bindCellView(final int position, final View convertView) {
        // show progress while the cell is updated; taps on the cell are ignored meanwhile.
        KpiView.showProgress(convertView, getActivity(), true); // freeze displayed KPI state
        // Numbers the task name from the current list size. Because the list only grows until
        // stop() clears it, each binding gets the next number.
        final int totalTasks = mCellUpdateTasks.size() + 1;

        // launch async task to obtain data and update created view with KPI data from data source.
        AbortableRunnable task = new AbortableRunnable(String.format("%1$s_updatecollectionview_task%2$d",
                                                                           getClass().getName(), totalTasks),
                                                                           mLog) {
            @Override
            public void onStop(boolean wasAborted) {
                // thaw - restore ability to display Kpi state.
                KpiView.showProgress(convertView, KpiListViewAdapter.this.getActivity(), false);
            }

            @Override
            public void onRun() {
                // Checked before and between each lookup so that stop() is noticed between steps
                // rather than after all of them.
                cancelTaskIfStopped();

                // obtain KPI data, required to obtain other required data for in-place KPI updates.
                final Kpi kpi = getKpi(position);

                if (kpi == null) {
                    return;
                }

                cancelTaskIfStopped();

                // obtain actual KPI data row.
                final KpiDataRow kpiDataRow = KpiOperations.getActualKpiDataRow(kpi, mKpiDataRowService,
                                                                                KpiListViewAdapter.this.mLog);

                cancelTaskIfStopped();

                // obtain KpiTreeInfo instance for the KPI's tree.
                final KpiTreeInfo kpiTreeInfo = KpiOperations.getKpiTreeInfoFromId(kpi.getKpiTreeId(),
                                                                                   mKpiTreeInfoService,
                                                                                   KpiListViewAdapter.this.mLog);

                cancelTaskIfStopped();

                // obtain comments, to display cardinality of comment collection.
                AsyncList<Comment> comments = KpiOperations.getComments(kpi, mCommentService,
                                                                        KpiListViewAdapter.this.mLog);

                // A null comment list is shown as zero comments.
                final int totalComments = comments != null ? comments.size() : 0;

                cancelTaskIfStopped();

                // obtain activity, so that the remaining work can be executed on the UI thread.
                final Activity activity = KpiListViewAdapter.this.getActivity();

                // With no activity the cell is not initialised and no click listener is set.
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // if parent has a list of selected KPIs to determine whether KPI at position is selected.
                            final boolean isKpiSelected = mCallbacks != null ? mCallbacks.isKpiSelectedAtPosition(position) : false;

                            // init view.
                            if (KpiView.initKpiView(convertView, activity, kpi, kpiDataRow, totalComments, kpiTreeInfo, isKpiSelected)) {
                                // setup cell touch listener.
                                // NOTE: because cells are re-used, a new task listener is necessary to map view and kpi to the position.
                                KpiCellClickListener cellClickListener = new KpiCellClickListener(position, kpi, KpiListViewAdapter.this);
                                // A new listener is set on every binding, because a recycled view
                                // may have shown another position.
                                convertView.setOnClickListener(cellClickListener);
                            }
                        }
                    });
                }
            }
        };

        // Added before submitting, so stop() can reach the task even if it starts at once.
        mCellUpdateTasks.add(task);
        mConcurrentService.submit(task);
    }

    @Override
    public boolean allowMultipleSelection(int position) {
        // Without callbacks, multiple selection is never allowed.
        boolean allowCellSelection = false;

        if (mCallbacks != null) {
            int sectionID = getSectionFor(position);

            allowCellSelection = mCallbacks.allowCellSelection(position, sectionID);
        }

        return allowCellSelection;
    }

    @Override
    public void onTapCellAtPosition(final View cell, final int position, final Kpi kpi) {
        // The host activity must be a MainActivity, because the cast throws otherwise.
        MainActivity mainActivity = (MainActivity)getActivity();

        // if currently showing progress for the cell, then do not perform any gesture.
        if (!KpiView.isShowingProgress(cell, mainActivity)) {
            // determine if tap should select or launch KPI view.
            // KPI selection is permitted only when the flag is set for a given section.
            boolean allowCellSelection = true;

            // if sections KPI selection setting available, then retrieve it.
            if (mCallbacks != null) {
                // determine KPI selection capability for tapped KPI.
                final int sectionID = getSectionFor(position);

                // Without callbacks the default stays true, so a tap takes the selection path. It
                // then shows unselected with a selection count of zero.
                allowCellSelection = mCallbacks.allowCellSelection(position, sectionID);
            }

            // if selection is allowed then ...
            if (allowCellSelection) {
                // determine whether to show select state or not.
                boolean showSelectedState = false;

                // toggle KPI selection state for item at position, given the current state.
                if (mCallbacks != null) {
                    // Toggles selection at the position and returns whether the cell should now
                    // show as selected.
                    showSelectedState = mCallbacks.setKpiSelectedAtPosition(position);
                }

                // toggle background of item clicked.
                KpiView.updateItemBackgroundColor(cell, kpi, showSelectedState);

                // update status of edit mode, if visible.
                int sectionID = getSectionFor(position);

                View section = null;

                if (mHeaders != null) {
                    section = mHeaders.get(sectionID);
                }

                if (section != null) {
                    // Looks in the header stored by customizeHeader for this section ID.
                    TextView view = (TextView) ViewHolderMap.getHolderChildViewById(section, R.id.kpi_list_section_header_editstatus);

                    // update display of number of selected items.
                    if (view != null) {
                        // get selected count.
                        int selections = 0;

                        if (mCallbacks != null) {
                            selections = mCallbacks.kpiSelections();
                        }

                        // update selection count.
                        String statusText = null;

                        // One selection uses the singular message, more than one the plural, and
                        // zero uses the no-selection message.
                        if (selections == 1) {
                            statusText = String.format(getActivity()
                                                               .getString(R.string.kpis_selecteditem_message), selections);
                        }
                        else if (selections > 0) {
                            statusText = String.format(getActivity()
                                                               .getString(R.string.kpis_selecteditems_message), selections);

                        }
                        else {
                            statusText = getActivity().getString(R.string.kpis_noselecteditems_message);
                        }

                        view.setText(statusText);
                    }
                }
            }
            else {
                if (mainActivity != null) {
                    // show the tapped state on the cell before the KPI is opened.
                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            KpiView.updateItemBackgroundColor(cell, kpi, true);
                        }
                    });

                    // wait a limited time for the cell to show as selected.
                    final int numberMillis = 100, attempts = 10;

                    for (int i = 0; i < attempts; i++) {
                        try {
                            Thread.sleep(numberMillis);
                        } catch (InterruptedException e) {
                            // An interruption cancels the tap.
                            Thread.currentThread().interrupt();
                            return;
                        }

                        if (KpiView.isVisiblySelected(cell, mainActivity)) {
                            break;
                        }
                    }
                }

                // Runs whether or not the activity was available for the wait.
                if (mCallbacks != null) {
                    mCallbacks.onTapKpi(kpi);
                }
            }
        }
    }
}
