/*
 * Search screen that embeds a KpiCollectionFragment and registers itself as that child's
 * callbacks, supplying one section of results for the query stored on MainActivity. Submitting a
 * new query stores it on the activity and calls update(), which stops the child, applies the
 * activity's list mode and asks the child to update. getSectionData runs KpiOperations.searchKpis
 * for the stored query and sets the prompt bar text from the result. A SYNC_FINISHED observer is
 * registered in onStart and removed in onStop, and it reruns update() after a successful sync.
 */
package com.tibco.spotfire.metrics.presentation;

import android.app.FragmentManager;
import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.SearchView;
import android.widget.TextView;

import com.tibco.spotfire.metrics.R;
import com.tibco.spotfire.metrics.eventdispatcher.EventDispatcher;
import com.tibco.spotfire.metrics.model.Kpi;
import com.tibco.spotfire.metrics.service.ConnectionServiceEvents;
import com.tibco.spotfire.metrics.service.KpiService;
import com.tibco.spotfire.metrics.simplecontainer.Inject;
import com.tibco.spotfire.metrics.simplecontainerandroid.SimpleFragment;
import com.tibco.spotfire.metrics.util.EmptyResponse;
import com.tibco.spotfire.metrics.util.Log;
import com.tibco.spotfire.metrics.util.asynclist.AsyncList;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class SearchFragment extends SimpleFragment implements KPICollectionCallbacks {

    /**
     * onCreate throws IllegalArgumentException if any of these injected fields is still null after
     * super.onCreate, so later methods use them without null checks.
     */
    @Inject
    private Log mLog;
    @Inject
    private KpiService mKpiService;
    @Inject
    private EventDispatcher mEventDispatcher;
    private KpiCollectionFragment mKPIcollectionFragment;
    private View mRootView;
    /**
     * Handle returned by observeEvent; onStop needs it to remove the observer, and it is null
     * between onStop and the next onStart.
     */
    private Object mSyncFinishedEventHandle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing log is thrown without being logged, since there is nothing to log with.
        if (mLog == null) {
            throw new IllegalArgumentException("log");
        }
        if (mKpiService == null) {
            IllegalArgumentException ex = new IllegalArgumentException("mKpiService");
            mLog.error(SearchFragment.class, ex, "onCreate: An instance of mKpiService is null");
            throw ex;
        }
        if (mEventDispatcher == null) {
            IllegalArgumentException ex = new IllegalArgumentException("mEventDispatcher");
            mLog.error(SearchFragment.class, ex, "onCreate: An instance of mEventDispatcher is null");
            throw ex;
        }

        mLog.info(SearchFragment.class, "Created");
        // Without this, onCreateOptionsMenu would not be called and the search view would never be
        // set up.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        super.onCreateView(layoutInflater, viewGroup, savedInstanceState);
        mRootView = layoutInflater.inflate(R.layout.fragment_search, viewGroup, false);
        if(mRootView == null) {
            mLog.error(SearchFragment.class, "Unable to create root view.");
            return null;
        }

        setActionBarTitle();

        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            mKPIcollectionFragment = new KpiCollectionFragment();
            mKPIcollectionFragment.setCallbacks(this);
            // A saved state is copied into the new child's arguments, and that bundle holds what
            // onSaveInstanceState had the child write through saveInstanceState.
            if(savedInstanceState != null) {
                Bundle bundle = new Bundle(savedInstanceState);
                mKPIcollectionFragment.setArguments(bundle);
            }
            // replace removes any child already in the container, such as one created before the
            // fragment was recreated, before the new child is added.
            fragmentManager.beginTransaction().replace(R.id.kpiscontainer, mKPIcollectionFragment, getString(R.string.fragment_search_kpicollection_tag)).commit();
        }
        update();
        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        final MainActivity mainActivity = (MainActivity) getActivity();
        if(mainActivity != null) {
            // The nurture app evaluators dialog may be presented for the search KPIs view
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    NurtureAppEvaluators nurtureAppEvaluators = mainActivity.getNurtureAppEvaluators();
                    // The search tag is passed as the feed id, so the dialog opens only if that
                    // same tag was recorded earlier through setFeedId.
                    nurtureAppEvaluators.showNurtureAppEvaluatorsDialog(mainActivity, mLog, mainActivity.getString(R.string.nurture_app_evaluators_searchkpis_tag));
                }
            });
        }

        // update() is posted to the UI thread because it drives the child fragment, and a sync
        // that reports an error leaves the results unchanged.
        mSyncFinishedEventHandle = mEventDispatcher.observeEvent(ConnectionServiceEvents.SYNC_FINISHED, new EmptyResponse() {
            @Override
            public void run(@Nullable final Throwable error) {
                final MainActivity mainActivity = (MainActivity) getActivity();
                if(mainActivity != null) {
                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(error == null) {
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
        // Passing null hides the keyboard for whichever view currently has focus.
        hideSoftKeyboard(null);
        // Removing the observer here stops sync events from calling update() while the fragment is
        // stopped.
        mEventDispatcher.removeObserver(mSyncFinishedEventHandle);
        mSyncFinishedEventHandle = null;
        if(mKPIcollectionFragment != null) {
            mKPIcollectionFragment.stop();
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater menuInflater) {
        // Inflate the menu; this adds items to the action bar if it is present
        menuInflater.inflate(R.menu.search, menu);
        super.onCreateOptionsMenu(menu, menuInflater);

        final MainActivity mainActivity = (MainActivity)getActivity();
        if(mainActivity != null) {
            SearchManager searchManager = (SearchManager)mainActivity.getSystemService(Context.SEARCH_SERVICE);
            if (searchManager == null) {
                return;
            }
            MenuItem searchMenuItem = menu.findItem(R.id.search);
            if(searchMenuItem == null) {
                return;
            }
            final SearchView searchView = (SearchView) searchMenuItem.getActionView();
            if(searchView == null) {
                return;
            }
            // Only fetch the ComponentName from the Activity if the Menu item is valid.
            searchView.setSearchableInfo(searchManager.getSearchableInfo(mainActivity.getComponentName()));
            // Shows the query field expanded rather than collapsed to an icon.
            searchView.setIconifiedByDefault(false);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    boolean result = false;
                    String lastSearchQuery = mainActivity.getLastSearchQuery();
                    // Submitting text equal to the stored query does nothing and returns false,
                    // and a null on either side counts as new. Since contentEquals is
                    // case-sensitive, a stored "sales" ignores "sales" but searches again for
                    // "Sales".
                    if ((lastSearchQuery == null) || (query == null) || !lastSearchQuery.contentEquals(query)) {
                        hideSoftKeyboard(searchView);
                        setSearchBarPrompt(getString(R.string.fragment_search_prompt_message_searching));
                        // The query is stored trimmed, and a null query is stored as an empty
                        // string. An empty string still runs a search in getSectionData.
                        mainActivity.setLastSearchQuery(query != null ? query.trim() : "");
                        update();
                        result = true;
                    }
                    return result;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    return false;
                }
            });
            String lastSearchQuery = mainActivity.getLastSearchQuery();
            // With no stored query, the keyboard opens for typing. Otherwise the stored text is
            // put back in the field; setQuery submits it, but the listener ignores it because it
            // equals the stored query.
            if (lastSearchQuery == null) {
                showSoftKeyboard(searchView);
            }
            else {
                setSearchBarPrompt(getString(R.string.fragment_search_prompt_message_searching));
                searchView.setQuery(lastSearchQuery, true);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(mKPIcollectionFragment != null) {
            // Lets the child write its own state into the same bundle, which onCreateView later
            // hands back to a new child as its arguments.
            mKPIcollectionFragment.saveInstanceState(outState);
        }
    }

    private void setActionBarTitle() {
        MainActivity activity = (MainActivity) getActivity();
        if(activity != null) {
            // Sets the activity's section title for this screen.
            activity.onSectionAttached(getString(R.string.fragment_search_title));
        }
    }

    private void update() {
        if(mKPIcollectionFragment != null) {
            // Stop any background processes that are updating the collection right now
            mKPIcollectionFragment.stop();
            MainActivity mainActivity = (MainActivity)getActivity();
            if(mainActivity != null) {
                // Applies the activity's last list or grid choice before every reload.
                boolean listMode = mainActivity != null ? mainActivity.getLastListMode() : false;
                mKPIcollectionFragment.setListMode(listMode);
            }
            // Runs even without an activity, in which case the child keeps its current list mode.
            mKPIcollectionFragment.update();
        }
    }

    private void hideSoftKeyboard(final View theView) {
        final MainActivity mainActivity = (MainActivity)getActivity();
        if(mainActivity != null) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Falls back to the focused view when no view is given; with neither, the
                    // keyboard is left as it is.
                    View view = theView != null ? theView : mainActivity.getCurrentFocus();
                    if (view != null) {
                        view.clearFocus();
                        InputMethodManager imm = (InputMethodManager)mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if(imm != null) {
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                    }
                }
            });
        }
    }

    private void showSoftKeyboard(final View theView) {
        final MainActivity mainActivity = (MainActivity)getActivity();
        // Does nothing without both an activity and a view to focus.
        if(mainActivity != null && theView != null) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    theView.requestFocus();
                    InputMethodManager imm = (InputMethodManager)mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
            });
        }
    }

    private void setSearchBarPrompt(final String message) {
        if(mRootView != null) {
            final MainActivity mainActivity = (MainActivity)getActivity();
            if(mainActivity != null) {
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The view is looked up when the runnable runs; a layout without
                        // searchpromptbartext leaves the prompt unchanged.
                        TextView searchPromptBarTextView = (TextView)mRootView.findViewById(R.id.searchpromptbartext);
                        if(searchPromptBarTextView != null) {
                            searchPromptBarTextView.setText(message);
                        }
                    }
                });
            }
        }
    }

    @Override
    public int getRowLayoutId(boolean listMode) {
        // List mode selects the list row layout, and grid mode selects the grid row layout.
        return listMode ? R.layout.allkpis_list_row : R.layout.allkpis_grid_row;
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
        // A single section; getSectionData ignores its section argument.
        return 1;
    }

    @Override
    public void setupHeader(int section, View sectionHeader) {
    }

    @Override
    public boolean allowCellSelection(int position, int section) {
        // Cell selection and edit mode are both turned off for search results.
        return false;
    }

    @Override
    public boolean allowEditMode(int section) {
        return false;
    }

    @Override
    public void onRemoveItems(List<Kpi> items) {
    }

    @Override
    public void onSelectKpi(Kpi kpi) {
        MainActivity mainActivity = (MainActivity)getActivity();
        if(mainActivity != null && kpi != null) {
            // Passes the same tag that onStart uses for the dialog, along with the KPI id.
            mainActivity.openKpiDetailView(kpi.getId(), mainActivity.getString(R.string.nurture_app_evaluators_searchkpis_tag));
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
    public AsyncList<Kpi> getSectionData(int section) {
        // Stays null when there is no activity or no stored query, so the child gets no data
        // before the first search.
        AsyncList<Kpi> kpis = null;
        MainActivity mainActivity = (MainActivity)getActivity();
        if(mainActivity != null) {
            String searchQuery = mainActivity.getLastSearchQuery();
            mLog.info(getClass(), String.format("getAllKpis() called with search query string: '%1$s'", searchQuery));
            if (searchQuery != null) {
                // For example, query "" with no results shows the not-searched-yet message, query
                // "x" with no results shows the no-results message, and any non-empty result shows
                // the results message.
                kpis = KpiOperations.searchKpis(mainActivity.getLastKpiSort(), searchQuery, mKpiService, mLog);
                // The search bar message depends on the search result and on whether anything was searched yet
                setSearchBarPrompt((kpis != null && kpis.size() != 0) ? getString(R.string.fragment_search_prompt_message_searchresults) : (searchQuery.isEmpty() ? getString(R.string.fragment_search_prompt_message_notsearchedyet) : getString(R.string.fragment_search_prompt_message_nosearchresults)));
            }
        }
        return kpis;
    }
}
