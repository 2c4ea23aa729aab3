/*
 * Shows the user's KPIs under three filter tabs: all, assigned to me and added by me. The chosen
 * tab's spec string is stored in the activity's private preferences. A hosted
 * KpiCollectionFragment calls back here for the section count, each section's data, the header
 * setup and the row layouts. The stored filter spec decides how many sections exist and maps each
 * requested section to either assigned KPIs (0) or added KPIs (1). Section data is fetched by
 * blocking on a latch until the KPI service callback delivers. Observers for favorite updates and
 * finished syncs are registered in onStart and removed in onStop.
 */
package com.tibco.spotfire.metrics.presentation;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.tibco.spotfire.metrics.R;
import com.tibco.spotfire.metrics.eventdispatcher.EventDispatcher;
import com.tibco.spotfire.metrics.model.Kpi;
import com.tibco.spotfire.metrics.service.ConnectionServiceEvents;
import com.tibco.spotfire.metrics.service.FeedService;
import com.tibco.spotfire.metrics.service.KpiEvents;
import com.tibco.spotfire.metrics.service.KpiService;
import com.tibco.spotfire.metrics.service.KpiSort;
import com.tibco.spotfire.metrics.service.Response;
import com.tibco.spotfire.metrics.simplecontainer.Inject;
import com.tibco.spotfire.metrics.simplecontainerandroid.SimpleFragment;
import com.tibco.spotfire.metrics.util.EmptyResponse;
import com.tibco.spotfire.metrics.util.Log;
import com.tibco.spotfire.metrics.util.asynclist.AsyncList;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Acts as the collection fragment's callback provider and as the sort dialog's listener, so sort
 * choices come back through onSortTypeClick.
 */
public class MyKpisFragment extends SimpleFragment implements KPICollectionCallbacks, KpiSortingDialog.KpiSortingDialogListener {
    /**
     * Sizes passed to TextView.setTextSize(float), which reads them as scaled pixels; onCreateView
     * picks one via isTablet for every tab title.
     */
    private static final float TABBAR_TEXT_SIZE_PHONE = 12.0f;
    private static final float TABBAR_TEXT_SIZE_TABLET = 16.0f;

    /**
     * Replaced by a new instance on each onCreateView; most callbacks null-check it because events
     * can arrive before the view exists or after it is gone.
     */
    KpiCollectionFragment mKPIcollectionFragment;

    /**
     * Injected services; onCreate throws IllegalArgumentException if any of them is missing.
     */
    @Inject
    private Log mLog;
    @Inject
    private FeedService mFeedService;
    @Inject
    private KpiService mKpiService;
    @Inject
    private EventDispatcher mEventDispatcher;
    /**
     * Handles returned by observeEvent, kept only so onStop can pass them to removeObserver; they
     * are null between onStop and the next onStart.
     */
    private Object mFavoritesUpdatedEventHandle;
    private Object mSyncFinishedEventHandle;
    /**
     * The inflated root view itself, cast to TabHost.
     */
    TabHost mTabHost;
    /**
     * True while the added-by-me section is in edit mode; it is set by the header's edit and done
     * buttons, saved under "isediting" and used to disable sorting in onPrepareOptionsMenu.
     */
    private boolean mIsEditing;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The logger is checked first and without logging, since the later checks need it to
        // report their failures.
        if (mLog == null) {
            throw new IllegalArgumentException("log");
        }
        if (mFeedService == null) {
            IllegalArgumentException e = new IllegalArgumentException("mFeedService");
            mLog.error(MyKpisFragment.class, e, "onCreate: An instance of mFeedService is null");
            throw e;
        }
        if (mKpiService == null) {
            IllegalArgumentException e = new IllegalArgumentException("mKpiService");
            mLog.error(MyKpisFragment.class, e, "onCreate: An instance of mKpiService is null");
            throw e;
        }
        if (mEventDispatcher == null) {
            IllegalArgumentException e = new IllegalArgumentException("mEventDispatcher");
            mLog.error(MyKpisFragment.class, e, "onCreate: An instance of mEventDispatcher is null");
            throw e;
        }
        mLog.info(MyKpisFragment.class, "Created");

        // Without this call the options menu callbacks below are never invoked for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_mykpis, container, false);
        // If inflation fails or no activity is attached, null is returned and none of the tab or
        // collection setup runs.
        if (rootView == null) {
            mLog.error(MyKpisFragment.class, "Unable to create root view.");
            rootView = null;
        } else {
            // The host must be a MainActivity; any other activity makes this cast throw.
            MainActivity mainActivity = (MainActivity) getActivity();
            if (mainActivity == null) {
                rootView = null;
            } else {
                final FragmentManager fragmentManager = getFragmentManager();

                if (fragmentManager != null) {
                    // A sort dialog still registered under its tag gets this new instance as
                    // listener, so its choice reaches onSortTypeClick on the live fragment.
                    KpiSortingDialog dialog = (KpiSortingDialog) fragmentManager
                            .findFragmentByTag(getString(R.string.fragment_kpisortingdialog_tag));
                    if (dialog != null) {
                        dialog.setListener(this);
                    }
                }

                // The layout root must be a TabHost; setup() has to be called before addTab when
                // the host is not owned by a TabActivity.
                mTabHost = (TabHost) rootView;
                mTabHost.setup();

                // Each tab's tag is a filter spec string, the same value that is stored in
                // preferences and compared in getSections and getActualSectionFromFilter.
                mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.kpicollection_filter_spec_all))
                        .setIndicator(getString(R.string.fragment_mykpis_filter_all)).setContent(R.id.bogusview1));
                mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.kpicollection_filter_spec_assignedtome))
                        .setIndicator(getString(R.string.fragment_mykpis_filter_assignedtome)).setContent(R.id.bogusview2));
                mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.kpicollection_filter_spec_addedbyme))
                        .setIndicator(getString(R.string.fragment_mykpis_filter_addedbyme)).setContent(R.id.bogusview3));

                // Restyles each tab title: a resource color, no forced capitals, and the phone or
                // tablet size.
                TabWidget tabWidget = mTabHost.getTabWidget();
                if (tabWidget != null) {
                    for (int i = 0; i < tabWidget.getChildCount(); ++i) {
                        View view = tabWidget.getChildAt(i);
                        if (view != null) {
                            TextView textView = (TextView) view.findViewById(android.R.id.title);
                            if (textView != null) {
                                textView.setTextColor(getResources().getColor(R.color.fragment_mykpis_tabbar_tabtext));
                                textView.setAllCaps(false);
                                textView.setTextSize ( mainActivity.isTablet() ? TABBAR_TEXT_SIZE_TABLET : TABBAR_TEXT_SIZE_PHONE );
                            }
                        }
                    }
                }

                mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
                    public void onTabChanged(String filterSpec) {
                        // A tag on the tab host marks a tab change caused by restoring state
                        boolean fromResumeEvent = false;
                        // mTabHost is read from the field, so the listener also copes with the
                        // field being cleared.
                        if (mTabHost != null) {
                            fromResumeEvent = (mTabHost.getTag() != null);
                        }
                        if (!fromResumeEvent) {
                            // Persists the new spec and refreshes the collection, passing true to
                            // mark a change the user made.
                            onChangeFilterSpec(filterSpec, true);
                        }
                    }
                });

                // The collection fragment is built and configured before the transaction that adds
                // it to the container.
                this.mKPIcollectionFragment = new KpiCollectionFragment();

                // A copy of the saved bundle becomes the collection's arguments, so it can restore
                // what saveInstanceState wrote into the same bundle in onSaveInstanceState.
                if (savedInstanceState != null) {
                    Bundle state = new Bundle(savedInstanceState);
                    mKPIcollectionFragment.setArguments(state);

                    // Only restored when there is saved state; otherwise the field keeps its
                    // current value.
                    mIsEditing = savedInstanceState.getBoolean("isediting");
                }

                mKPIcollectionFragment.setCallbacks(this);
                // The list or grid choice is held by the activity, so it survives this fragment
                // being recreated.
                boolean listMode = mainActivity.getLastListMode();
                mKPIcollectionFragment.setListMode(listMode);

                // Defaults to the "all" spec when nothing is stored.
                String filterSpec = getLastFilterSpec();

                // The update is requested before the tab is selected. Selecting a tab other than
                // the current first one ("all") fires the tab listener, which writes the same spec
                // back and calls update(true).
                this.mKPIcollectionFragment.update();
                mTabHost.setCurrentTabByTag(filterSpec);

                // The collection is placed in kpiscontainer under its tag; commit() is
                // asynchronous, so the fragment attaches after this method returns.
                if (fragmentManager != null) {
                    fragmentManager.beginTransaction()
                            .replace(R.id.kpiscontainer, this.mKPIcollectionFragment, getString(R.string.fragment_kpicollection_tag))
                            .commit();
                }
            }
        }

        return rootView;
    }

    @Override
    public void onResume() {
        // The action bar title is reapplied on resume because another section may have changed it
        // while this one was paused.
        super.onResume();
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            setActionBarTitle(mainActivity);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The title is also set on attach, so it is right before the first resume; the activity is
        // cast to MainActivity inside setActionBarTitle.
        setActionBarTitle(activity);
    }

    @Override
    public void onStart() {
        super.onStart();
        final MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            // The nurture evaluators dialog is posted to the UI thread each time the fragment
            // starts, tagged with the my-KPIs tag.
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mainActivity.getNurtureAppEvaluators().showNurtureAppEvaluatorsDialog(mainActivity, mLog,
                            mainActivity.getString(R.string.nurture_app_evaluators_mykpis_tag));
                }
            });
        }

        // On a favorites update, success refreshes the list with a removal notice and failure
        // posts a failure notice. The work is moved onto the UI thread, and it is skipped if the
        // fragment is no longer attached.
        this.mFavoritesUpdatedEventHandle = this.mEventDispatcher.observeEvent(KpiEvents.FAVORITES_UPDATED,
                new EmptyResponse() {
                    @Override
                    public void run(@Nullable final Throwable exception) {
                        if (exception != null) {
                            MyKpisFragment.this.mLog.error(MyKpisFragment.class, exception,
                                    "failed to update favorites.");
                        }
                        // getActivity() is read again inside the handler because the event can
                        // arrive after the fragment is detached; in that case nothing is shown,
                        // although the error has already been logged.
                        final MainActivity mainActivity = (MainActivity) getActivity();
                        if (mainActivity != null) {
                            mainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (exception == null) {
                                        if (MyKpisFragment.this.mKPIcollectionFragment != null) {
                                            MyKpisFragment.this.mKPIcollectionFragment.updateCollectionWithNotificationMessage(getString(R.string.fragment_mykpis_removal_notification));
                                        }
                                    } else {
                                        LocalNotificationBarService
                                                .PostNotificationMessage(getString(R.string.fragment_mykpis_removal_failed_notification), mainActivity);
                                    }
                                }
                            });
                        }
                    }
                });

        // After a sync finishes, the collection is reloaded only if no exception was reported;
        // failed syncs are ignored here.
        this.mSyncFinishedEventHandle = this.mEventDispatcher.observeEvent(ConnectionServiceEvents.SYNC_FINISHED,
                new EmptyResponse() {
                    @Override
                    public void run(@Nullable final Throwable exception) {
                        final MainActivity mainActivity = (MainActivity) getActivity();
                        if (mainActivity != null) {
                            mainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (exception == null) {
                                        if (MyKpisFragment.this.mKPIcollectionFragment != null) {
                                            // sync was successful, let's refresh here
                                            MyKpisFragment.this.mKPIcollectionFragment.update();
                                        }
                                    }
                                }
                            });
                        }
                    }
                });

    }

    @Override
    public void onStop() {
        // Both observers are removed before super.onStop, so no handler runs on a stopped
        // fragment; the collection is then stopped.
        mEventDispatcher.removeObserver(this.mFavoritesUpdatedEventHandle);
        this.mFavoritesUpdatedEventHandle = null;
        mEventDispatcher.removeObserver(this.mSyncFinishedEventHandle);
        this.mSyncFinishedEventHandle = null;
        if (mKPIcollectionFragment != null) {
            mKPIcollectionFragment.stop();
        }
        super.onStop();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuItem listGridItem = menu.findItem(R.id.action_list_grid_mode);
        MenuItem listSearch = menu.findItem(R.id.action_search);
        // Inflates the menu only when neither item is present yet, so the items are not added
        // twice when the menu already holds them.
        if (listGridItem == null && listSearch == null) {
            inflater.inflate(R.menu.mykpis, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);

        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            // The item is looked up again because it may have been added by the inflate above.
            listGridItem = menu.findItem(R.id.action_list_grid_mode);
            if (listGridItem != null) {
                updateListGridMode(mainActivity, listGridItem);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handledClick = true;

        MainActivity mainActivity = (MainActivity) getActivity();

        switch (item.getItemId()) {
            case R.id.action_list_grid_mode:
                if (mainActivity != null) {
                    // Flips the list or grid mode stored in the activity, then updates the icon to
                    // match the new mode.
                    onChangeListMode(!mainActivity.getLastListMode());
                    updateListGridMode(mainActivity, item);
                }

                break;
            case R.id.action_sortby:
                if (mainActivity != null) {
                    // Opens the sort dialog with the current sort, and this fragment as listener.
                    mainActivity.openKpiSortDialog(mainActivity.getLastKpiSort(), this);
                }

                break;
            default:
                // Items not handled here go to the superclass, which decides the return value.
                handledClick = super.onOptionsItemSelected(item);
        }

        return handledClick;
    }

    /**
     * The icon and title show the mode a tap switches to: in list mode the item offers the tile
     * view, and in grid mode it offers the list view.
     */
    private void updateListGridMode(@Nullable final MainActivity mainActivity, @NotNull MenuItem item) {
        if (mainActivity != null) {
            if (mainActivity.getLastListMode()) {
                item.setIcon(R.drawable.tile_view);
                item.setTitle(R.string.action_tile_view);
            } else {
                item.setIcon(R.drawable.list_view);
                item.setTitle(R.string.action_list_view);
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem menuItem = menu.findItem(R.id.action_sortby);
        if (menuItem != null) {
            // Sorting is blocked while KPIs are being selected for removal.
            menuItem.setEnabled(!mIsEditing);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mKPIcollectionFragment != null) {
            // The collection writes its state into this same bundle first; onCreateView hands a
            // copy back to it as arguments.
            mKPIcollectionFragment.saveInstanceState(outState);
        }
        outState.putBoolean("isediting", mIsEditing);
    }

    private void setActionBarTitle(Activity activity) {
        MainActivity mainActivity = (MainActivity) activity;
        if (mainActivity != null) {
            // Sets the section title and marks the my-KPIs item in the navigation drawer; nothing
            // happens without an activity.
            mainActivity.onSectionAttached(getString(R.string.title_mykpis));
            mainActivity.showNavigationDrawerItemSelected(new NavigationDrawerItem(NavigationDrawerItemType.NAVIGATION_DRAWER_ITEM_TYPE_MYKPIS, R.drawable.favorites,
                    getString(R.string.navigation_drawer_item_mykpis_title)));
        }
    }

    private String getFilterSpec() {
        String filterSpec = getLastFilterSpec();
        // The stored spec can only be empty if an empty value was written; in that case the "all"
        // spec is used and stored back, so later reads agree.
        if (filterSpec == null || filterSpec.length() == 0) {
            //default to the first entry in the filter spec entries
            filterSpec = getString(R.string.kpicollection_filter_spec_all);
            setLastFilterSpec(filterSpec);
        }
        return filterSpec;
    }

    private void onChangeFilterSpec(String filterSpec, boolean fromUiEvent) {
        // The spec is stored before update() so that the collection's callbacks (getSections,
        // getSectionData) read the new filter.
        setLastFilterSpec(filterSpec);
        if (mKPIcollectionFragment != null) {
            mKPIcollectionFragment.update(fromUiEvent);
        }
    }

    private String getLastFilterSpec() {
        // Needs an attached MainActivity; the preference read falls back to the "all" spec when
        // the key is missing.
        SharedPreferences sharedPref = ((MainActivity) getActivity()).getPreferences(Context.MODE_PRIVATE);
        String defaultValue = getString(R.string.kpicollection_filter_spec_all);
        return sharedPref.getString(getString(R.string.preferences_key_mykpis_filterspec), defaultValue);
    }

    private void setLastFilterSpec(String filterSpec) {
        mLog.info(getClass(), String.format("Set filter spec to: '%1$s'.", filterSpec));
        MainActivity mainActivity = (MainActivity) getActivity();
        SharedPreferences sharedPref = mainActivity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(getString(R.string.preferences_key_mykpis_filterspec), filterSpec);
        // commit() writes synchronously, so an immediate getLastFilterSpec sees the new value.
        editor.commit();
    }

    private void onChangeListMode(boolean listMode) {
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            // The mode is stored in the activity and passed to the collection, then the collection
            // is refreshed with fromUiEvent false.
            mainActivity.setLastListMode(listMode);
            if (mKPIcollectionFragment != null) {
                mKPIcollectionFragment.setListMode(listMode);
                mKPIcollectionFragment.update(false);
            }
        }
    }

    /**
     * Maps a requested section to a data section: "assigned to me" always gives 0 and "added by
     * me" always gives 1. Any other spec, such as "all", keeps the index. So under "all", section
     * 0 is assigned and section 1 is added; under "added by me", the single section 0 becomes 1.
     */
    private int getActualSectionFromFilter(int sectionRequested) {
        int section = sectionRequested;

        String filterSpec = getFilterSpec();
        if (filterSpec.equals(getString(R.string.kpicollection_filter_spec_assignedtome))) {
            section = 0;
        } else if (filterSpec.equals(getString(R.string.kpicollection_filter_spec_addedbyme))) {
            section = 1;
        }

        return section;
    }

    /**
     * Returns null for any section that maps to neither 0 nor 1.
     */
    private String getSectionTitle(int section) {
        String title = null;

        int actualSection = getActualSectionFromFilter(section);
        switch (actualSection) {
            case 0:
                title = getString(R.string.fragment_mykpis_filter_assignedtome);
                break;
            case 1:
                title = getString(R.string.fragment_mykpis_filter_addedbyme);
                break;
            default:
                break;
        }
        return title;
    }

    private int getSectionImageResourceId(int section) {
        // -1 means no icon; setupHeader only applies ids of zero or more, so only the added
        // section gets the star.
        int imageId = -1;

        int actualSection = getActualSectionFromFilter(section);
        switch (actualSection) {
            case 1:
                imageId = R.drawable.white_star;
                break;
            default:
                break;
        }
        return imageId;
    }

    @Override
    public int getRowLayoutId(boolean isListLayout) {
        // True selects the list row layout, false the grid row layout.
        return isListLayout ? R.layout.mykpis_list_row : R.layout.mykpis_grid_row;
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
        // The "all" filter shows both sections (assigned and added); either narrower filter shows
        // just one section, for example 1 for "added by me".
        int sections = 2;
        String filterSpec = getFilterSpec();
        if (filterSpec.equals(getString(R.string.kpicollection_filter_spec_assignedtome)) || filterSpec.equals(getString(R.string.kpicollection_filter_spec_addedbyme))) {
            sections = 1;
        }
        return sections;
    }

    /**
     * Blocks the calling thread until the service callback runs, so it must not be called on the
     * thread that delivers that callback. Returns null when no activity is attached or the section
     * maps to neither case.
     */
    @Override
    public AsyncList<Kpi> getSectionData(int section) {

        final MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity == null) {
            return null;
        }

        // The sort last chosen in the activity (see onSortTypeClick) is applied to both queries.
        final KpiSort kpiSort = mainActivity.getLastKpiSort();

        // Carries the callback's result out of the anonymous class; the latch's countDown and
        // await also make the value visible to the waiting thread.
        final AtomicReference<AsyncList<Kpi>> kpisRef = new AtomicReference<AsyncList<Kpi>>();

        int actualSection = getActualSectionFromFilter(section);
        switch (actualSection) {
            case 0: {
                // Return Assigned to Me
                final CountDownLatch latch = new CountDownLatch(1);

                this.mKpiService.getMyKpis(kpiSort , new Response<AsyncList<Kpi>>() {
                    @Override
                    public void run(@Nullable AsyncList<Kpi> response, @Nullable Throwable error) {
                        if (error != null) {
                           mLog.error(MyKpisFragment.class, error, "error occurred while getting assigned kpis.");
                            String errorMessage = error.getLocalizedMessage();
                            // When the error carries no message, a timed-out message for the
                            // assigned list is shown instead.
                            if ( errorMessage == null) {
                                errorMessage = getString( R.string.fragment_mykpis_update_assigned_timedout );
                            }
                            LocalNotificationBarService.PostNotificationMessage( errorMessage, mainActivity );
                        }

                        // The response is stored even when an error was reported, so the caller
                        // receives whatever the service passed, possibly null.
                        kpisRef.set(response);
                        latch.countDown();
                    }
                });


                try {
                    // Waits with no timeout until the callback counts down.
                    latch.await();
                } catch (InterruptedException exception) {
                    mLog.warn(MyKpisFragment.class, exception, "interrupted retrieval of kpis assigned to me.");
                    // The interrupt flag is restored so callers can see it; the method then
                    // returns whatever the reference holds, which may be null.
                    Thread.currentThread().interrupt();
                }

                break;
            }
            case 1: { // Return Me Added
                final CountDownLatch latch = new CountDownLatch(1);

                this.mKpiService.getFavoriteKpis(kpiSort, new Response<AsyncList<Kpi>>() {
                    @Override
                    public void run(@Nullable AsyncList<Kpi> response, @Nullable Throwable error) {
                        if (error != null) {
                            mLog.error(MyKpisFragment.class, error, "error occurred while getting added kpis.");
                            String errorMessage = error.getLocalizedMessage();
                            if ( errorMessage == null ) {
                                // When the error carries no message, a timed-out message for the
                                // added list is shown instead.
                                errorMessage = getString( R.string.fragment_mykpis_update_added_timedout );
                            }
                            LocalNotificationBarService.PostNotificationMessage( errorMessage, mainActivity );
                        }

                        kpisRef.set(response);
                        latch.countDown();
                    }
                });

                try {
                    // Same wait as the assigned case: no timeout, and the method returns only
                    // after the favorites callback has run.
                    latch.await();
                } catch (InterruptedException exception) {
                    mLog.warn(MyKpisFragment.class, exception, "interrupted retrieval of kpis added by me.");
                    Thread.currentThread().interrupt();
                }

                break;
            }

            default:
                break;
        }

        return kpisRef.get();
    }

    @Override
    public boolean allowCellSelection(int position, int section) {
        int actualSection = getActualSectionFromFilter(section);
        // Only KPIs the user added can be selected, because only that section supports removal.
        return (actualSection == 1);
    }

    @Override
    public boolean allowEditMode(int section) {
        int actualSection = getActualSectionFromFilter(section);
        return (actualSection == 1);
    }

    @Override
    public void setupHeader(final int section, final View header) {
        if (mKPIcollectionFragment != null) {
            // Edit mode hides the title, icon and edit button, and shows the done button,
            // separator, selection count and remove button; non-edit mode reverses this. The click
            // handlers call setupHeader again on the same header to redraw it.
            boolean isEditMode = mKPIcollectionFragment.isEditMode(section);
            if (isEditMode) {
                mLog.info(getClass(), String.format("In edit mode."));
                TextView headerTitle = (TextView) header.findViewById(R.id.kpi_list_section_header_title);
                if (headerTitle != null) {
                    headerTitle.setVisibility(View.GONE);
                }
                ImageView headerIcon = (ImageView) header.findViewById(R.id.kpi_list_section_header_icon);
                if (headerIcon != null) {
                    headerIcon.setVisibility(View.GONE);
                }
                Button editButton = (Button) header.findViewById(R.id.kpi_list_section_header_editbutton);
                if (editButton != null) {
                    editButton.setVisibility(View.GONE);
                    editButton.setOnClickListener(null);
                }
                Button doneButton = (Button) header.findViewById(R.id.kpi_list_section_header_donebutton);
                if (doneButton != null) {
                    doneButton.setVisibility(View.VISIBLE);
                    doneButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Done clears the selections and leaves edit mode, then refreshes the
                            // rows and redraws this header.
                            mIsEditing = false;
                            mKPIcollectionFragment.resetKpiSelections();
                            mKPIcollectionFragment.setEditMode(false, section);
                            mKPIcollectionFragment.notifyDataSetChanged();
                            setupHeader(section, header);
                        }
                    });
                }
                ImageView separator = (ImageView) header.findViewById(R.id.kpi_list_section_header_separator);
                if (separator != null) {
                    separator.setVisibility(View.VISIBLE);
                }
                TextView editModeStatus = (TextView) header.findViewById(R.id.kpi_list_section_header_editstatus);
                if (editModeStatus != null) {
                    editModeStatus.setVisibility(View.VISIBLE);
                    final int selections = mKPIcollectionFragment.kpiSelections();
                    // The count picks the message: 1 uses the singular text, more than 1 the
                    // plural, and 0 the no-selection text.
                    editModeStatus.setText(selections == 1 ? String.format(getString(R.string.kpis_selecteditem_message), selections)
                            : (selections > 0 ? String.format(getString(R.string.kpis_selecteditems_message), selections) : getString(R.string.kpis_noselecteditems_message)));
                }
                Button removeButton = (Button) header.findViewById(R.id.kpi_list_section_header_removebutton);
                if (removeButton != null) {
                    removeButton.setVisibility(View.VISIBLE);
                    removeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Removal goes through the collection, which holds the current
                            // selection.
                            mKPIcollectionFragment.onRemoveSelectedKpis();
                        }
                    });
                }

            } else {
                mLog.info(getClass(), String.format("In non-edit mode."));
                Button doneButton = (Button) header.findViewById(R.id.kpi_list_section_header_donebutton);
                if (doneButton != null) {
                    doneButton.setVisibility(View.GONE);
                    doneButton.setOnClickListener(null);
                }
                ImageView separator = (ImageView) header.findViewById(R.id.kpi_list_section_header_separator);
                if (separator != null) {
                    separator.setVisibility(View.GONE);
                }
                TextView editModeStatus = (TextView) header.findViewById(R.id.kpi_list_section_header_editstatus);
                if (editModeStatus != null) {
                    editModeStatus.setVisibility(View.GONE);
                }
                Button removeButton = (Button) header.findViewById(R.id.kpi_list_section_header_removebutton);
                if (removeButton != null) {
                    removeButton.setVisibility(View.GONE);
                    removeButton.setOnClickListener(null);
                }
                TextView headerTitle = (TextView) header.findViewById(R.id.kpi_list_section_header_title);
                if (headerTitle != null) {
                    headerTitle.setVisibility(View.VISIBLE);
                    // May be null for an unknown section, which leaves the title empty.
                    String sectionTitle = getSectionTitle(section);
                    headerTitle.setText(sectionTitle);
                }
                ImageView headerIcon = (ImageView) header.findViewById(R.id.kpi_list_section_header_icon);
                if (headerIcon != null) {
                    headerIcon.setVisibility(View.VISIBLE);
                    int imageId = getSectionImageResourceId(section);
                    if (imageId >= 0) {
                        headerIcon.setBackgroundResource(imageId);
                    }
                }
                Button editButton = (Button) header.findViewById(R.id.kpi_list_section_header_editbutton);
                if (editButton != null) {
                    // Only the added-by-me section gets a working edit button; in other sections
                    // it is hidden and its listener cleared.
                    boolean allowEditMode = allowEditMode(section);
                    if (allowEditMode) {
                        editButton.setVisibility(View.VISIBLE);
                        editButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Entering edit mode sets the flag used by onPrepareOptionsMenu,
                                // then redraws the header in its edit layout.
                                mIsEditing = true;
                                mKPIcollectionFragment.setEditMode(true, section);
                                setupHeader(section, header);
                            }
                        });
                    } else {
                        editButton.setVisibility(View.GONE);
                        editButton.setOnClickListener(null);
                    }
                }
            }
        }
    }

    @Override
    public void onRemoveItems(List<Kpi> kpis) {
        // Removal clears the favorite flag for the given KPIs; the list refreshes when a
        // FAVORITES_UPDATED event arrives in the observer registered in onStart.
        mKpiService.setKpiFavorites(kpis, false);
    }

    @Override
    public void onSelectKpi(Kpi kpi) {
        MainActivity mainActivity = (MainActivity) getActivity();
        // Does nothing without an activity or KPI; otherwise opens the detail view by id, tagged
        // with the my-KPIs evaluator tag.
        if ( mainActivity != null && kpi != null ) {
            mainActivity.openKpiDetailView( kpi.getId(), mainActivity.getString(R.string.nurture_app_evaluators_mykpis_tag) );
        }
    }

    @Override
    public void onLoadingCollection() {
        // Tab switching is disabled while loading and turned back on in
        // onFinishedLoadingCollection; both calls need mTabHost, which is set in onCreateView.
        mTabHost.getTabWidget().setEnabled(false);
    }

    @Override
    public void onFinishedLoadingCollection() {
        mTabHost.getTabWidget().setEnabled(true);
    }

    /**
     * Overscrolling has no effect in this view.
     */
    @Override
    public void onListViewOverscrolledTop() {

    }

    @Override
    public void onListViewOverscrolledBottom() {

    }

    @Override
    public void onSortTypeClick(KpiSort kpiSort) {
        MainActivity mainActivity = (MainActivity) getActivity();
        if ( mainActivity != null ) {
            // The sort is stored in the activity before the refresh, because getSectionData reads
            // it from there.
            mainActivity.setLastKpiSort( kpiSort );
            if (mKPIcollectionFragment != null) {
                mKPIcollectionFragment.update();
            }
        }
    }
}
