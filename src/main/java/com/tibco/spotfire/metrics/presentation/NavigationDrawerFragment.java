/*
 * Hosts the app's navigation drawer: a list of Settings, All KPIs, My KPIs and one entry per feed,
 * plus a manual sync button. The host calls setUp to bind the DrawerLayout and action bar toggle.
 * It then calls createDrawerItems, which shows a Settings-only list at once and rebuilds the
 * adapter on the UI thread once the feeds arrive. Taps go through selectItem to the
 * NavigationDrawerCallbacks, while a counter blocks taps during rebuilds and survives in the saved
 * state. Between onStart and onStop, sync start and finish events drive the button's animation and
 * text.
 */
package com.tibco.spotfire.metrics.presentation;

import android.app.ActionBar;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.tibco.spotfire.metrics.R;
import com.tibco.spotfire.metrics.concurrent.ConcurrentService;
import com.tibco.spotfire.metrics.eventdispatcher.EventDispatcher;
import com.tibco.spotfire.metrics.model.ConnectionManager;
import com.tibco.spotfire.metrics.model.Feed;
import com.tibco.spotfire.metrics.service.ConnectionService;
import com.tibco.spotfire.metrics.service.ConnectionServiceEvents;
import com.tibco.spotfire.metrics.service.FeedService;
import com.tibco.spotfire.metrics.service.Response;
import com.tibco.spotfire.metrics.simplecontainer.Inject;
import com.tibco.spotfire.metrics.simplecontainerandroid.SimpleFragment;
import com.tibco.spotfire.metrics.util.EmptyResponse;
import com.tibco.spotfire.metrics.util.Log;
import com.tibco.spotfire.metrics.util.asynclist.AsyncList;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.Nullable;

/**
 * Injected services are checked in onCreate, which throws if any is missing, so every later method
 * can use them without null checks.
 */
public class NavigationDrawerFragment extends SimpleFragment {

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";
    private static final String STATE_LASTACTIVE_FEEDITEM_POSITION = "selected_navigation_drawer_feed_item_position";
    private static final String STATE_DISABLE_DRAWER_ITEMS = "disable_drawer_items";
    /**
     * SharedPreferences key, set to true once the user opens the drawer; while it is false and
     * there is no saved state, setUp opens the drawer itself.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

    /**
     * Set in onCreate by casting getActivity(). It is used to post work to the UI thread, to read
     * preferences, to find the drawer view and to store the last selected feed id.
     */
    private MainActivity mMainActivity;
    @Inject private ConnectionService mConnectionService;
    @Inject FeedService mFeedService;
    @Inject private ConcurrentService mConcurrentService;
    @Inject private ConnectionManager mConnectionManager;
    @Inject EventDispatcher mEventDispatcher;

    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerListView;
    private View mFragmentContainerView;

    /**
     * Set by selectItem and saved across recreation, but read nowhere else here.
     */
    private int mCurrentSelectedPosition = 0;
    /**
     * Count of pending disable requests; taps on the list and the sync button work only while it
     * is 0. See enableDrawerItems for how it moves.
     */
    private int mDisableDrawerItems = 0;
    /**
     * True when onCreate got a saved bundle; setUp then skips the first-run auto-open so a
     * restored screen does not pop the drawer again.
     */
    private boolean mFromSavedInstanceState;
    private boolean mUserLearnedDrawer;
    private Button mDrawerSyncButton;
    /**
     * Handles returned by observeEvent in onStart, handed back to removeObserver in onStop.
     */
    private Object mSyncStartedEventHandle;
    private Object mSyncFinishedEventHandle;
    @Inject private Log mLog;

    /**
     * Supplied by setUp and cleared in onDetach; every caller checks for null, so taps with no
     * host simply do nothing.
     */
    private NavigationDrawerCallbacks mCallbacks;

    public NavigationDrawerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Log is checked first because every later check reports its failure through it.
        if(mLog == null){
            throw new IllegalArgumentException("log");
        }

        if(mConnectionManager == null){
            IllegalArgumentException exception = new IllegalArgumentException("mConnectionManager");
            mLog.error(getClass(), exception, "onCreate: An instance of mConnectionManager is null");
            throw exception;
        }

        if(mConnectionService == null){
            IllegalArgumentException exception = new IllegalArgumentException("mConnectionService");
            mLog.error(getClass(), exception, "onCreate: An instance of mConnectionService is null");
            throw exception;
        }

        if(mConcurrentService == null){
            IllegalArgumentException exception = new IllegalArgumentException("mConcurrentService");
            mLog.error(getClass(), exception, "onCreate: An instance of mConcurrentService is null");
            throw exception;
        }

        if(mEventDispatcher == null){
            IllegalArgumentException exception = new IllegalArgumentException("mEventDispatcher");
            mLog.error(getClass(), exception, "onCreate: An instance of mEventDispatcher is null");
            throw exception;
        }

        // The cast throws ClassCastException if the host activity is not a MainActivity; the null
        // check below covers a fragment with no activity yet.
        mMainActivity = (MainActivity) getActivity();

        if(mMainActivity == null){
            IllegalArgumentException exception = new IllegalArgumentException("mMainActivity");
            mLog.error(getClass(), exception, "onCreate: An instance of mMainActivity is null");
            throw exception;
        }

        mLog.info(NavigationDrawerFragment.class, "I was injected into a fragment!");

        // Read in the flag indicating whether or not the user has demonstrated awareness of the
        // drawer.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mMainActivity);

        // Defaults to false, so on a fresh install setUp will auto-open the drawer once.
        mUserLearnedDrawer = sp.getBoolean(PREF_USER_LEARNED_DRAWER, false);

        // Missing keys fall back to 0, which means first item selected and drawer items enabled.
        if (savedInstanceState != null) {
            mCurrentSelectedPosition = savedInstanceState.containsKey(STATE_SELECTED_POSITION) ?
                    savedInstanceState.getInt(STATE_SELECTED_POSITION) : 0;

            mDisableDrawerItems = savedInstanceState.containsKey(STATE_DISABLE_DRAWER_ITEMS) ?
                    savedInstanceState.getInt(STATE_DISABLE_DRAWER_ITEMS) : 0;

            mFromSavedInstanceState = true;
        }


        // Without this, onCreateOptionsMenu and onOptionsItemSelected below would not be called
        // for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onStart(){
        super.onStart();

        // Both observers are registered here and removed in onStop, so they only touch views while
        // the fragment is started. Each posts to the UI thread because it changes the sync button.
        mSyncStartedEventHandle = mEventDispatcher.observeEvent(ConnectionServiceEvents.SYNC_STARTED,
                new EmptyResponse() {
                    @Override
                    public void run(@Nullable Throwable exception) {
                        mMainActivity.runOnUiThread(new Runnable(){
							@Override
							public void run() {
								toggleManualSyncRefreshButtonAnimation(true);
		                        mDrawerSyncButton.setText(R.string.navigation_drawer_item_manualsync_updating_message);
							}});
                    }
                });

        // A non-null exception means the sync failed: the failure text is shown and the drawer
        // stays open. On success the message is null, so updateLastManualSyncTime builds the
        // "updated" text and the drawer is closed.
        mSyncFinishedEventHandle = mEventDispatcher.observeEvent(ConnectionServiceEvents.SYNC_FINISHED,
                new EmptyResponse() {
            
					@Override
					public void run(@Nullable Throwable exception) {
						final String message;
						if(exception != null){
							message = getString(R.string.navigation_drawer_item_manualsync_updatefailed_message);
						} else {
							message = null;
						}

						mMainActivity.runOnUiThread(new Runnable(){
							@Override
							public void run() {
								updateUIAfterManualSync(message);
								if(exception == null){
									closeDrawer();
								}
							}});
					}});
    }

    @Override
    public void onStop(){
        super.onStop();
        // Observers must be removed here; otherwise a sync event after stop would run against
        // views that may be gone.
        mEventDispatcher.removeObserver(mSyncStartedEventHandle);
        mSyncStartedEventHandle = null;
        mEventDispatcher.removeObserver(mSyncFinishedEventHandle);
        mSyncFinishedEventHandle = null;
    }

    /**
     * Stops the button animation and sets its label. A null message means "show the last sync
     * time"; any other string is shown as it is.
     */
    public void updateUIAfterManualSync(String message){
        toggleManualSyncRefreshButtonAnimation(false);
        updateLastManualSyncTime(message);
    }

    /**
     * Does nothing until setUp has supplied the DrawerLayout; closeDrawer below follows the same
     * rule.
     */
    public void openDrawer(){
        if(mDrawerLayout != null){
            mDrawerLayout.openDrawer(mFragmentContainerView);
        }
    }

    public void closeDrawer(){
        if(mDrawerLayout != null){
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
    }

    /**
     * With a null message the label is built from the open connection's last sync time, formatted
     * with the app's date/time pattern. When there is no open connection or no recorded time, the
     * "never" string fills the same template.
     */
    private void updateLastManualSyncTime(String message){
        if(message == null){
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(getString(R.string.app_date_time_format));
            Date lastSyncTime = null;
            if(mConnectionManager.getOpenConnection() != null){
                lastSyncTime = mConnectionService.getOpenConnection().getLastSyncTime();
            }
            if(lastSyncTime == null){
                message = String.format(getString(R.string.navigation_drawer_item_manualsync_updated_message),
                        getString(R.string.navigation_drawer_item_manualsync_updatednever));
            } else {
                message = String.format(getString(R.string.navigation_drawer_item_manualsync_updated_message), simpleDateFormat.format(lastSyncTime));
            }
        }

        mDrawerSyncButton.setText(message);
    }
    
    /**
     * Inflates without a parent; the DrawerLayout that holds this view is bound later through
     * setUp.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    	final View rootNavigationDrawerView = inflater.inflate(R.layout.fragment_navigation_drawer, null);

    	if(rootNavigationDrawerView == null){
    		mLog.error(NavigationDrawerFragment.class, "rootNavigationDrawerView is null");
    	} else {
	    	mDrawerSyncButton = (Button)rootNavigationDrawerView.findViewById(R.id.navigation_drawer_sync_button);
	    	mDrawerSyncButton.setOnClickListener(new View.OnClickListener(){
	
				@Override
				public void onClick(View v) {
					// Taps are ignored while a list rebuild is pending, so a sync cannot start
					// against a half-built drawer.
					if(isEnabledDrawerItems()){
						mLog.info(NavigationDrawerFragment.class, "tapped on manual sync button");
						doConnectionSync();
					}
				}});
	    	
	        mDrawerListView = (ListView) rootNavigationDrawerView.findViewById(R.id.navigation_drawer_listview);
	        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            @Override
	            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	                selectItem(position, true);
	            }
	        });
	        // Returning true consumes the touch, so the list ignores scrolls and clicks while the
	        // disable counter is above 0.
	        mDrawerListView.setOnTouchListener(new View.OnTouchListener(){
	            @Override
	            public boolean onTouch(View view, MotionEvent motionEvent) {
	            	return (isEnabledDrawerItems() == false);
	            }});
	
	        /*
	         * In case the app is restored when the app was in the process
	         * of syncing, need to update the button animation.
	         */
	        if(mConnectionService.isSyncing()){
	        	// Covers recreation during a sync: the SYNC_STARTED event was already sent, so the
	        	// animation and "updating" text are restored here from the service state.
	        	toggleManualSyncRefreshButtonAnimation(true);
	            mDrawerSyncButton.setText(R.string.navigation_drawer_item_manualsync_updating_message);
	        }
    	}

        return rootNavigationDrawerView;
    }

    /**
     * False before setUp, since there is no layout to ask yet.
     */
    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    /**
     * Must run after onCreate, because it uses mMainActivity. Until it runs, the drawer open and
     * close methods, the toggle and onConfigurationChanged have nothing to act on. fragmentId
     * names the view that the DrawerLayout treats as the drawer.
     */
    public void setUp(NavigationDrawerCallbacks callbacks, int fragmentId, DrawerLayout drawerLayout) {
        mCallbacks = callbacks;
        mFragmentContainerView = mMainActivity.findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        // set a custom shadow that overlays the main content when the drawer opens
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        // Shows the drawer icon in place of Up and makes the home button clickable, so
        // onOptionsItemSelected can pass it to the toggle.
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the navigation drawer and the action bar app icon.
        mDrawerToggle = new ActionBarDrawerToggle(
                mMainActivity,                    /* host Activity */
                mDrawerLayout,                    /* DrawerLayout object */
                R.drawable.menu,             /* nav drawer image to replace 'Up' caret */
                R.string.navigation_drawer_open,  /* "open drawer" description for accessibility */
                R.string.navigation_drawer_close  /* "close drawer" description for accessibility */
        ) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // The drawer can finish closing after the fragment is removed; invalidating the
                // menu then would act for a fragment that is no longer attached.
                if (!isAdded()) {
                    return;
                }

                mMainActivity.invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }

                // The first manual open is persisted with apply(), which writes in the background;
                // later launches then skip the auto-open.
                if (!mUserLearnedDrawer) {
                    // The user manually opened the drawer; store this flag to prevent auto-showing
                    // the navigation drawer automatically in the future.
                    mUserLearnedDrawer = true;
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mMainActivity);
                    sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
                }

                mMainActivity.invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }
        };

        // If the user hasn't 'learned' about the drawer, open it to introduce them to the drawer.
        if (!mUserLearnedDrawer && !mFromSavedInstanceState) {
            openDrawer();
        }

        // Defer code dependent on restoration of previous instance state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });

        // The toggle listens to drawer open and close events so it can update its icon and the
        // options menu.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }
    
    /**
     * Finds the list entry that matches the given item and checks it without calling the
     * callbacks. Non-feed types match on type alone, and feed entries also need equal feed ids.
     * For example, a feed item with id "x" matches only the feed row whose feed id is "x".
     */
    public void showDrawerItemSelected(NavigationDrawerItem navigationDrawerItem){
    	if(navigationDrawerItem != null && mDrawerListView != null){
    		NavigationDrawerItemAdapter navigationDrawerItemAdapter = (NavigationDrawerItemAdapter) mDrawerListView.getAdapter();
    		
    		if(navigationDrawerItemAdapter != null){
    			ArrayList<NavigationDrawerItem> navigationDrawerItems = navigationDrawerItemAdapter.getData();
    			
    			if(navigationDrawerItems != null){
		    		NavigationDrawerItem drawerItemFound = null;
		    		for(NavigationDrawerItem drawerItem : navigationDrawerItems){
		    			if(drawerItem.getType() == navigationDrawerItem.getType()){
		    				drawerItemFound = drawerItem;
		    				if(drawerItem.getType() == NavigationDrawerItemType.NAVIGATION_DRAWER_ITEM_TYPE_FEED){
		    					drawerItemFound = null;
		    					Feed feed = drawerItem.getFeed();
		    					Feed compareWithFeed = navigationDrawerItem.getFeed();
		    					
		    					if(feed.getId().contentEquals(compareWithFeed.getId())){
		    						drawerItemFound = drawerItem;
		    					}
		    				}
		    			}
		    			
		    			if(drawerItemFound != null){
		    				break;
		    			}
		    		}
			    	
			    	if(drawerItemFound != null){
		    			// drawerItemFound came from this list, so indexOf finds it and returns a
		    			// valid position.
		    			final int indexToSelect = navigationDrawerItems.indexOf(drawerItemFound);
		    			checkDrawerFeedItem(indexToSelect, true);
		    		}
    			}
    		}
    	}
    }
    
    /**
     * The callback returns an error text when the sync cannot start, and that text is shown at
     * once. A null return means a sync began, so the SYNC_STARTED and SYNC_FINISHED events update
     * the button instead.
     */
    private void doConnectionSync(){
    	if(mCallbacks != null){
    		final String errorMessage = mCallbacks.onNavigationDrawerManualSyncButtonTapped();
    		if(errorMessage != null){
    			updateUIAfterManualSync(errorMessage);
    		}
    	}
    }
    
    /**
     * Selection goes through selectItem, so it still honours the disable counter and notifies the
     * callbacks.
     */
    private void selectNavigationDrawerItem(boolean selectItem, int selectedItemIndex){
    	if(selectItem){
    		selectItem(selectedItemIndex);
    	}
    }
    
    /**
     * Replaces the adapter on the UI thread with a copy of the list taken when the runnable runs.
     * It then undoes one disable request and finally applies the optional selection, after the new
     * adapter exists so getItem reads the new rows.
     */
    private void updateNavigationDrawerAdapter(final ArrayList<NavigationDrawerItem> navigationDrawerItems, final boolean selectItem, final int selectedItemIndex){
    	if(mDrawerListView != null && navigationDrawerItems != null){
	    	    mMainActivity.runOnUiThread(new Runnable(){
	    	        @Override
	    	        public void run() {
	    	        	// make sure the list is not visible
	    	        	mDrawerListView.setVisibility(View.GONE);
	    	        	// need to set the adapter to null. Otherwise the UI does not update for some reason after
	    	        	// removing and adding items to the listview in a async task
	    	        	mDrawerListView.setAdapter(null);
	    	            // The copy keeps the adapter apart from the caller's list, which
	    	            // createDrawerItems keeps adding to.
	    	            ArrayList<NavigationDrawerItem> items = new ArrayList<NavigationDrawerItem>(navigationDrawerItems);
	    	            final NavigationDrawerItemAdapter adapter = new NavigationDrawerItemAdapter(mMainActivity, R.layout.navigation_drawer_item, items);
	    	            mDrawerListView.setAdapter(adapter);
	    	            mDrawerListView.setVisibility(View.VISIBLE);
	    	            // Indicate that the drawer items is enabled
	    	            enableDrawerItems(true);

	    	            selectNavigationDrawerItem(selectItem, selectedItemIndex);
	    	        }});
   	}
    }

    /**
     * Shows only the Settings entry, selecting index 0 when asked.
     */
    public void createSettingsDrawerItem(boolean selectItem){
    	// Disable interaction while creating the drawer items
    	enableDrawerItems(false);
    	ArrayList<NavigationDrawerItem> navigationDrawerItems = new ArrayList<NavigationDrawerItem>();
    	navigationDrawerItems.add(new NavigationDrawerItem(NavigationDrawerItemType.NAVIGATION_DRAWER_ITEM_TYPE_SETTINGS, R.drawable.gear, getString(R.string.navigation_drawer_item_settings_title)));

    	updateNavigationDrawerAdapter(navigationDrawerItems, selectItem, 0);
    }
    
    /**
     * Builds the list in two stages. First it shows Settings alone, selected when there is no open
     * connection. With a connection it then fetches the feeds and inserts All KPIs, My KPIs and
     * the feed rows ahead of Settings, selecting the row whose id matches the last selected id.
     */
    public void createDrawerItems(final boolean selectLastItem){
    	// Disable interaction while creating the drawer items
    	enableDrawerItems(false);
        final ArrayList<NavigationDrawerItem> navigationDrawerItems = new ArrayList<NavigationDrawerItem>();
        navigationDrawerItems.add(new NavigationDrawerItem(NavigationDrawerItemType.NAVIGATION_DRAWER_ITEM_TYPE_SETTINGS, R.drawable.gear, mMainActivity.getString(R.string.navigation_drawer_item_settings_title)));

        // With no open connection only Settings can be shown, so it is selected and no feeds are
        // fetched.
        final boolean selectItem = (mConnectionService.getOpenConnection() == null);
        /*
         * This call is needed to remove the drawer items from the Navigation Drawer.
         * If there is no connection, only "Settings" item must be in the list. So this
         * is why the rest is skipped in that case. If there is a connection,
         * then the current selected feed gets selected. If that is not available, then
         * the first item in the list is selected instead.
         */
    	updateNavigationDrawerAdapter(new ArrayList<NavigationDrawerItem>(navigationDrawerItems), selectItem, 0);
    	// A second disable request is taken for the feed rebuild; the update that follows gives it
    	// back, so after both updates the counter is back to where it started.
    	if(!selectItem){
    		// Disable interaction while creating the drawer items
    		enableDrawerItems(false);

    		final String lastSelectedFeedId = mMainActivity.getLastSelectedFeedId();
    		
    		 mFeedService.getAllFeeds(
    		        new Response<AsyncList<Feed>>() {
    		            @Override
    		            public void run(final AsyncList<Feed> feeds, @Nullable Throwable exception) {
    		                // With no feeds the Settings-only list is shown again with no
    		                // selection, which still releases the disable request.
    		                if (feeds == null) {
    		                    /*
    		                    * if the mFeeds are null, then I can't construct
    		                    * the assets list.
    		                    */
    		                    if(exception != null){
    		                    	mLog.error(NavigationDrawerFragment.class, exception, "failed to get a list of feeds from the current connection.");
    		                    }
    		                    updateNavigationDrawerAdapter(navigationDrawerItems, false, 0);
    		                } else {
	    		                /* create a navigational item for each feed retrieved from the server */
    		                	final AtomicReference<Integer> selectedPositionRef = new AtomicReference<>(0);
    		                	final AtomicReference<Integer> startIndexRef = new AtomicReference<>(0);
                                // The KPI list rows store their type name as the last selected id,
                                // and feed rows store their feed id; both are compared against the
                                // same saved string.
                                if(lastSelectedFeedId.contentEquals(NavigationDrawerItemType.NAVIGATION_DRAWER_ITEM_TYPE_ALLKPIS.toString())){
                                    selectedPositionRef.set(startIndexRef.get());
                                }
                                navigationDrawerItems.add(startIndexRef.get(),
                                        new
                                                NavigationDrawerItem(NavigationDrawerItemType.NAVIGATION_DRAWER_ITEM_TYPE_ALLKPIS,
                                                R.drawable.feed_2, getString(R.string.navigation_drawer_item_allkpis_title)));
                                startIndexRef.set(startIndexRef.get() + 1);

                                if (lastSelectedFeedId.contentEquals(NavigationDrawerItemType.NAVIGATION_DRAWER_ITEM_TYPE_MYKPIS.toString())) {
                                    selectedPositionRef.set(startIndexRef.get());
                                }
                                navigationDrawerItems.add(startIndexRef.get(),
                                        new NavigationDrawerItem(NavigationDrawerItemType.NAVIGATION_DRAWER_ITEM_TYPE_MYKPIS,
                                                R.drawable.favorite_nav, getString(R.string.navigation_drawer_item_mykpis_title)));
                                // Inserting at startIndex keeps Settings last. With feeds A and B
                                // and a saved id equal to B's, the list becomes [All KPIs, My
                                // KPIs, A, B, Settings], and selected is 3.
                                startIndexRef.set(startIndexRef.get() + 1);
    		                    if(feeds.size() > 0){
    		                    	// Build the feed items in the background.
    		                    	mConcurrentService.submit(new Runnable(){
										@Override
										public void run() {
											for(int feedIndex = 0; feedIndex < feeds.size(); feedIndex++){
												// A null feed adds no row and does not advance the
												// index, so later rows stay contiguous.
												Feed feed = KpiOperations.getFeedAtIndex(feedIndex, feeds, mLog);
												if(feed != null){
													if(lastSelectedFeedId.contentEquals(feed.getId())){
    					    		                    	selectedPositionRef.set(startIndexRef.get());
    					    		                    }
    						                        navigationDrawerItems.add(startIndexRef.get(), new NavigationDrawerItem(feed, R.drawable.feed));
    						                        startIndexRef.set(startIndexRef.get() + 1);
												}
	    		                            }
											
	    		                            // Check if the user has navigated to some KPIs element
	    		                            // do not select the first item in the drawer list
	    		                            // since the user might want to select another feed
	    		                            // that is already in the list.
	    		                            updateNavigationDrawerAdapter(navigationDrawerItems, selectLastItem && !mMainActivity.canGoBack(), selectedPositionRef.get());
										}});
    		                    } else {
    		                        // Check if the user has navigated to some KPIs element
    		                        // do not select the first item in the drawer list
    		                        // since the user might want to select another feed
    		                        // that is already in the list.
    		                    	updateNavigationDrawerAdapter(navigationDrawerItems, selectLastItem && !mMainActivity.canGoBack(), selectedPositionRef.get());
    		                    }
    		                }
    		            }
    		        });
    	}
    }
    
    /**
     * A false call always adds one; a true call subtracts one only while the count is above 0, so
     * the count never goes below 0. For example, false, false, true, true, true gives 1, 2, 1, 0,
     * 0.
     */
    public void enableDrawerItems(boolean enable){
    	if(mDisableDrawerItems != 0 || enable == false){
    		mDisableDrawerItems += (enable)?-1:1;
    	} 
    }
    
    /**
     * Zero pending disable requests means the drawer accepts input.
     */
    private boolean isEnabledDrawerItems(){
    	return (mDisableDrawerItems == 0);
    }
    
    /**
     * Marks a row checked or unchecked and, for any row but Settings, saves it as the last
     * selected id: the type name for the KPI list rows, or the feed id for feed rows.
     * createDrawerItems reads this id to restore the selection.
     */
    private void checkDrawerFeedItem(int position, boolean value){
    	if(mDrawerListView != null){
	    	final NavigationDrawerItem navigationDrawerItem = (NavigationDrawerItem) mDrawerListView.getAdapter().getItem(position);
	    	if(position >= 0 && navigationDrawerItem.getType() != NavigationDrawerItemType.NAVIGATION_DRAWER_ITEM_TYPE_SETTINGS){
                if(navigationDrawerItem != null) {
                    if(navigationDrawerItem.getType() == NavigationDrawerItemType.NAVIGATION_DRAWER_ITEM_TYPE_MYKPIS ||
                            navigationDrawerItem.getType() == NavigationDrawerItemType.NAVIGATION_DRAWER_ITEM_TYPE_ALLKPIS) {
                        // KPI list item id
                        mMainActivity.setLastSelectedFeedId(navigationDrawerItem.getType().toString());
                    } else {
                        // feed item id
                        mMainActivity.setLastSelectedFeedId(navigationDrawerItem.getFeed().getId());
                    }
                }
            }
	    	mDrawerListView.setItemChecked(position, value);
    	}
    }

    /**
     * Programmatic selection; the callbacks receive selectedViaTap false.
     */
    private void selectItem(int position) {
    	selectItem(position, false);
    }
    
    /**
     * Ignored while the disable counter is above 0. Otherwise it records the position, checks the
     * row, closes the drawer and passes the adapter's item at that position to the callbacks.
     */
    private void selectItem(int position, boolean selectedViaTap) {
    	if(isEnabledDrawerItems()){
	        mCurrentSelectedPosition = position;
	        checkDrawerFeedItem(position, true);
	        closeDrawer();
	        if (mCallbacks != null && position > -1 && mDrawerListView != null) {
	        	final NavigationDrawerItem drawerItem = (NavigationDrawerItem) mDrawerListView.getAdapter().getItem(position);
	            mCallbacks.onNavigationDrawerItemSelected(drawerItem, position, selectedViaTap);
	        }
    	}
    }
    
    /**
     * Reads the first compound drawable, the left one. The cast needs the button's left drawable
     * in the layout to be an AnimationDrawable.
     */
    private void toggleManualSyncRefreshButtonAnimation(boolean on){
    	Drawable[] animationDrawables = mDrawerSyncButton.getCompoundDrawables();
    	if(animationDrawables != null && animationDrawables.length > 0){
    		AnimationDrawable drawable = (AnimationDrawable) animationDrawables[0];
    		if(on){
    			drawable.start();
    		} else {
    			drawable.stop();
    		}
    	}
    }

    /**
     * Has no effect before setUp creates the toggle.
     */
    public void setDrawerIndicatorEnabled(boolean enabled) {
        if (mDrawerToggle != null) {
            mDrawerToggle.setDrawerIndicatorEnabled(enabled);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the callbacks means taps after detach reach no host.
        mCallbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
        // The counter is saved too, so a recreation during a rebuild still blocks taps until the
        // matching enable calls arrive.
        outState.putInt(STATE_DISABLE_DRAWER_ITEMS, mDisableDrawerItems);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // If the drawer is open, show the global app actions in the action bar. See also
        // showGlobalContextActionBar, which controls the top-left area of the action bar.
        if (mDrawerLayout != null && isDrawerOpen()) {
            inflater.inflate(R.menu.main, menu);
            showGlobalContextActionBar();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // The toggle is asked first so the home icon opens or closes the drawer; every other item
        // goes to the default handling.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            handled = true;
        } else {
            switch (item.getItemId()) {
                default:
                    handled = super.onOptionsItemSelected(item);
                    break;
            }
        }
        return handled;
    }

    /**
     * Shows the app name with standard navigation while the drawer is open, in place of whatever
     * the current screen set.
     */
    private void showGlobalContextActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle(R.string.app_name);
    }

    private ActionBar getActionBar() {
        return mMainActivity.getActionBar();
    }

    /**
     * Implemented by the host. The sync method returns an error text to show, or null when a sync
     * has started.
     */
    public static interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(NavigationDrawerItem navigationDrawerItem, int position, boolean selectedViaTap);
        String onNavigationDrawerManualSyncButtonTapped();
    }
}
