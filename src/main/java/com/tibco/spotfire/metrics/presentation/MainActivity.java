package com.tibco.spotfire.metrics.presentation;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.tibco.spotfire.metrics.R;
import com.tibco.spotfire.metrics.api.NoOpenConnectionException;
import com.tibco.spotfire.metrics.concurrent.CallbackManager;
import com.tibco.spotfire.metrics.concurrent.ConcurrentService;
import com.tibco.spotfire.metrics.eventdispatcher.EventDispatcher;
import com.tibco.spotfire.metrics.model.Connection;
import com.tibco.spotfire.metrics.model.ConnectionManager;
import com.tibco.spotfire.metrics.service.ConnectionService;
import com.tibco.spotfire.metrics.service.ConnectionServiceEvents;
import com.tibco.spotfire.metrics.service.FeedService;
import com.tibco.spotfire.metrics.service.KpiSort;
import com.tibco.spotfire.metrics.service.Response;
import com.tibco.spotfire.metrics.simplecontainer.Inject;
import com.tibco.spotfire.metrics.simplecontainerandroid.SimpleActivity;
import com.tibco.spotfire.metrics.util.EmptyResponse;
import com.tibco.spotfire.metrics.util.Log;
import com.tibco.spotfire.metrics.util.asynclist.AsyncList;
import com.tibco.spotfire.metrics.util.asynclist.AsyncLists;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.Nullable;

/**
 * Main activity of the application.
 */
public class MainActivity
		extends SimpleActivity
		implements NavigationDrawerFragment.NavigationDrawerCallbacks
		, LoginServerDialog.LoginServerDialogListener
		, FirstRunDialogProtocol {

	//region Declarations

	/**
	 * Used to store the last screen title. For use in {@link #restoreActionBar()}.
	 */
	private CharSequence mTitle;

	/**
	 * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
	 */
	private NavigationDrawerFragment mNavigationDrawerFragment;

	/**
	 * Used to store whether to restore the last selected scree upon start up.
	 */
	private boolean mRestoreSelectedScreen = true;

	/**
	 * Used to store whether the activity is being recreated from a saved instance state.
	 */
	private boolean mRestoringState;

	/*
	 * Instance of the core library service used to request core actions.
	 */
	@Inject
	private ConnectionService mConnectionService;

	/*
	 * Instance of the core library service used to request feed-like resources.
	 */
	@Inject
	FeedService mFeedService;

	/*
	 * Instance of the core library service used to publish/subscribe to core library events.
	 */
	@Inject
	EventDispatcher mEventDispatcher;

	/*
	 * Instance of the core library service used to manage core library connections.
	 */
	@Inject
	private ConnectionManager mConnectionManager;

	/*
	 * Instance of the core library service used to allow the developer to execute callbacks on receipt of success or failure.
	 */
	@Inject
	CallbackManager mCallbackManager;

	/*
	 * Service used to run tasks in the background.
	 */
	@Inject
	private ConcurrentService mConcurrentService;

	/*
	 * Simple logging capabilities used to log messages to the debugger console of only debugging information and
	 * not-handled error conditions.
	 */
	@Inject
	private Log mLog;

	/**
	 * Stores the last search query entered by the user.
	 */
	private String mLastSearchQuery;

	/**
	 * Used to store whether to lock the UI during connection operations.
	 */
	private boolean mLockUIDuringConnectionOps;

	/**
	 * Used to store a handler to a subscription to connection service authentication events.
	 */
	private Object mConnectionAuthenticationHandle;

	/**
	 * Used to store a handler to a subscription to connection service open events.
	 */
	private Object mConnectionOpenedHandle;

	/**
	 * Used to store a handler to a subscription to connection service closed events.
	 */
	private Object mConnectionClosedHandle;

	/**
	 * Used to store a handler to a subscription to connection service sync started events.
	 */
	private Object mSyncStartedEventHandle;

	/**
	 * Used to store a handler to a subscription to connection service sync finished events.
	 */
	private Object mSyncFinishedEventHandle;

	/**
	 * Stores an optional reference to a server connect task (which will be used to manage aborting the task should it fail
	 * on the first attempt).
	 */
	private AbortableRunnable mServerConnectTask;

	/**
	 * Used to store whether or not to ignore firing NEED_AUTHENTICATION events..
	 */
	private boolean mIgnoreNeedsAuthenticationEvent;

	//endregion

	//region Associated Nurture AppEvaluator(s)

	/**
	 * The object that handles various Nurture-related goals and actions.
	 */
	private static NurtureAppEvaluators mNurtureAppEvaluators = null;

	/**
	 * Returns the {@link com.tibco.spotfire.metrics.presentation.NurtureAppEvaluators} instance that represents several
	 * Nurture related goals and actions.
	 *
	 * @return The Nurture AppEvaluators instance.
	 */
	public NurtureAppEvaluators getNurtureAppEvaluators() {
		// Static, so one instance outlives activity recreation for the life of the process and
		// keeps the feed, tree info and dialog values set through it.
		if (mNurtureAppEvaluators == null) {
			mNurtureAppEvaluators = new NurtureAppEvaluators();
		}
		return mNurtureAppEvaluators;
	}

	//endregion

	//region FirstRunDialog Methods
	/**=========================================================================*/
	/**
	 * This method is invoked to display the FirstRunDialog, if it hasn't already
	 * been shown.
	 *
	 * @param {@code boolean} displayRegardless - If true, will not set delegate
	 * (delegate is used to persist a flag that the dialog has been shown unless
	 * the user chooses "Remind me later").
	 *
	 * @return {@code true} is dialog displayed, {@code false} otherwise.
	 */
	public boolean showFirstRunDialog(boolean displayRegardless) {
		boolean isDialogShown = false;
		final FragmentManager fm = getFragmentManager();
		if (fm == null) {
			return isDialogShown;
		}

		//Check if FirstRunDialog has already been displayed.
		FirstRunDialog frd = (FirstRunDialog) fm.findFragmentByTag(getString(R.string.firstrun_dialog_tag));
		// A dialog already present under the tag, for example after rotation, is re-bound and
		// counted as shown. The stored flag is neither read nor written in that case.
		if (frd != null) {
			if (! displayRegardless) {
				frd.setDelegate(this);
			}
			isDialogShown = true;
			return isDialogShown;
		}

		// Activity-private preferences, separate from the default preferences read for logging and
		// auto sync.
		SharedPreferences sharedPrefs = getPreferences(Context.MODE_PRIVATE);
		boolean firstRunDialogShown = sharedPrefs.getBoolean(getString(R.string.preferences_key_displayed_firstrundialog), false);
		// Shown when it was never shown before, and always when forced.
		if ( (! firstRunDialogShown) || displayRegardless) {
			this.mLog.info(getClass(), "Showing first run dialog.");
			//For the duration of the FirstRunDialog, ensure that any local notifications are disabled.
			LocalNotificationBarService.ShutdownNotificationService(this);
			// Notification messages stay disabled after this method returns; nothing here turns
			// them back on.
			LocalNotificationBarService.disableLocalNotificationMessages(true);
			final FragmentTransaction ft = fm.beginTransaction();
			FirstRunDialog newFrd = new FirstRunDialog();
			//If arbitrarily displaying FirstRunDialog, don't need to set the delegate (delegate is used to
			//set a flag that the dialog was shown - so it's not shown upon each startup)
			if (! displayRegardless) {
				newFrd.setDelegate(this);
			}
			newFrd.show(ft, getString(R.string.firstrun_dialog_tag));
			isDialogShown = true;

			//TODO: Only do this IF dialog just created (ie. don't set NeverShowFirstRunDialog to true if the FirstRunDialog has ALREADY been dismissed - eg. on an orientation change)
			SharedPreferences.Editor spe = sharedPrefs.edit();
			// The flag is written as soon as the dialog is shown, not on dismissal, and also when
			// forced. A forced display therefore suppresses the automatic one on later starts, and
			// so does a process that ends with the dialog still open.
			spe.putBoolean(getString(R.string.preferences_key_displayed_firstrundialog), true);
			spe.commit();
		}

		return isDialogShown;
	}

	/**=========================================================================*/
	/**
	 * This method is invoked to display the FirstRunDialog, if it hasn't already
	 * been shown.
	 *
	 * @return {@code true} is dialog displayed, {@code false} otherwise.
	 */
	public boolean showFirstRunDialog() {
		return showFirstRunDialog(false);
	}
	//endregion

	//region UI Methods

	/**
	 * Used to show or hide the progress view which indicates a long running operation in progress.
	 *
	 * @param visible Whether to make the progress view visible or not.
	 */
	public void showProgress(boolean visible) {
		// The view lookup runs on the calling thread and only the visibility change is posted, so
		// background callbacks can call this. A layout without the progress view makes this do
		// nothing.
		final View progressView = findViewById(R.id.main_progressview);
		if (progressView != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					progressView.setVisibility(visible ? View.VISIBLE : View.GONE);
				}
			});
		}
	}

	/**
	 * Shows an error dialog with the specified title and message.
	 *
	 * @param title   The title of the error dialog.
	 * @param message The error message to show on the dialog.
	 */
	private void showErrorDialog(final String title, final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mLog.warn(getClass(), String.format("Showing error dialog with title: '%1$s' and message: '%2$s'.", title, message));
				ErrorDialog dialogError = new ErrorDialog();
				dialogError.setTitleAndMessage(title, message);
				dialogError.show(getFragmentManager(), getString(R.string.fragment_error_dialog_tag));
			}
		});
	}

	/**
	 * Sets the action bar title.
	 *
	 * @param title The title to use in the action bar.
	 */
	private void setActionBarTitle(CharSequence title) {
		// A null title clears mTitle but leaves the action bar as it is.
		mTitle = title;
		if (mTitle != null) {
			ActionBar actionBar = getActionBar();
			if (actionBar != null) {
				actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
				actionBar.setDisplayShowTitleEnabled(true);
				actionBar.setTitle(mTitle);
			}
		}
	}

	/**
	 * Whether the current screen can go back to a previously selected screen in the history of selected
	 * screens.
	 *
	 * @return {@code true} if the current screen can be navigated back, {@code false} otherwise.
	 */
	public boolean canGoBack() {
		Boolean canGoBack = false;
		FragmentManager fm = getFragmentManager();
		if (fm != null) {
			canGoBack = fm.getBackStackEntryCount() > 0;
		}
		return canGoBack;
	}

	/**
	 * Whether the ActionBar should display a closing drawer chevron.
	 */
	private void shouldDisplayHomeUp() {
		// With back stack entries the drawer indicator is turned off and home pops the stack in
		// onOptionsItemSelected. With none, the drawer icon shows.
		boolean canGoBack = canGoBack();
		if (mNavigationDrawerFragment != null) {
			mNavigationDrawerFragment.setDrawerIndicatorEnabled(! canGoBack);
		}
	}

	/**
	 * Used to indicate whether to ignore (if true) or handle (if false) any NEED_AUTHENTICATION events which
	 * are encountered upon establishing a server connection.
	 *
	 * @param ignore Whether to ignore events or not.
	 */
	public void ignoreNeedsAuthenticationEvent(boolean ignore) {
		mIgnoreNeedsAuthenticationEvent = ignore;
	}

	/**
	 * Whether to lock the UI during connection operations or not. When connection operations are in progress,
	 * should the UI be locked.
	 *
	 * @param lockUI Whether to lock the UI or not.
	 */
	public void setLockUIDuringConnectionOps(boolean lockUI) {
		mLockUIDuringConnectionOps = lockUI;
	}

	/**
	 * Whether the UI is locked during connection operations or not. When connection operations are in progress,
	 * is the UI locked.
	 *
	 * @return {@code true} if the UI should be locked during operations as opposed to if they should be allowed, {@code false} otherwise.
	 */
	public boolean isLockUIDuringConnectionOps() {
		return mLockUIDuringConnectionOps;
	}

	/**
	 * Used to enable or disable all the views (in the view hierarchy) using the provided viewGroup as the root view.
	 *
	 * @param viewGroup The root viewGroup to use as the base in disabling or re-enabling views.
	 */
	public static void setViewGroupEnabled(ViewGroup viewGroup, boolean enabled) {
		// Depth-first: every descendant gets the same state, so views that were disabled on their
		// own are re-enabled too. A null root does nothing.
		if (viewGroup != null) {
			int numberOfChildren = viewGroup.getChildCount();
			for (int i = 0; i < numberOfChildren; ++i) {
				View child = viewGroup.getChildAt(i);
				if (child instanceof ViewGroup) {
					setViewGroupEnabled((ViewGroup)child, enabled);
				}
				child.setEnabled(enabled);
			}
			viewGroup.setEnabled(enabled);
		}
	}

	//endregion

	//region Lifecycle Handlers

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The log is checked first and fails without logging, because every later check reports
		// through it. Logging to file starts right after, so failures of the remaining checks can
		// reach the file.
		if (this.mLog == null) {
			throw new IllegalArgumentException("log");
		}

		//Immediately start up the log so logging errors due to app class initializations can be caught.
		initializeAppLogging();

		if (this.mFeedService == null) {
			IllegalArgumentException exception = new IllegalArgumentException("mFeedService");
			this.mLog.error(MainActivity.class, exception, "An instance of mFeedService is null");
			throw exception;
		}

		if (this.mConnectionService == null) {
			IllegalArgumentException exception = new IllegalArgumentException("mConnectionService");
			this.mLog.error(MainActivity.class, exception, "onCreate: An instance of mConnectionService is null");
			throw exception;
		}

		if (this.mConcurrentService == null) {
			IllegalArgumentException exception = new IllegalArgumentException("mConcurrentService");
			this.mLog.error(MainActivity.class, exception, "onCreate: An instance of mConcurrentService is null");
			throw exception;
		}

		if (this.mEventDispatcher == null) {
			IllegalArgumentException exception = new IllegalArgumentException("mEventDispatcher");
			this.mLog.error(MainActivity.class, exception, "onCreate: An instance of mEventDispatcher is null");
			throw exception;
		}

		if (this.mConnectionManager == null) {
			IllegalArgumentException exception = new IllegalArgumentException("mConnectionManager");
			this.mLog.error(MainActivity.class, exception, "onCreate: An instance of mConnectionManager is null");
			throw exception;
		}

		if (this.mCallbackManager == null) {
			IllegalArgumentException exception = new IllegalArgumentException("mCallbackManager");
			this.mLog.error(MainActivity.class, exception, "onCreate: An instance of mCallbackManager is null");
			throw exception;
		}

		this.mLog.info(MainActivity.class, "Hello World! I was injected :-)");

		// The layout must be set before the drawer lookup below. setDefaultValues with readAgain
		// false writes the appsettings defaults only once and never overwrites values already
		// stored.
		setContentView(R.layout.activity_main);

		//Set default values for all preferences in the specified resource.
		PreferenceManager.setDefaultValues(this, R.xml.appsettings, false);

		mRestoringState = false;

		if (savedInstanceState != null) {
			mRestoringState = true;
			// Keys missing from a saved state read as false or null. A restored instance without
			// restoreselectedscreen therefore does not re-navigate, unlike a fresh start, where
			// the field defaults to true.
			mRestoreSelectedScreen = savedInstanceState.containsKey("restoreselectedscreen") ? savedInstanceState.getBoolean("restoreselectedscreen") : false;
			mLastSearchQuery = savedInstanceState.containsKey("searchquery") ? savedInstanceState.getString("searchquery") : null;
			mLockUIDuringConnectionOps = savedInstanceState.containsKey("lockuiduringconnectionops") ? savedInstanceState.getBoolean("lockuiduringconnectionops") : false;
		}

		FragmentManager fragmentManager = getFragmentManager();

		// The drawer fragment comes from the layout and is used below without a null check, so
		// activity_main must contain navigation_drawer.
		mNavigationDrawerFragment = (NavigationDrawerFragment) fragmentManager.findFragmentById(R.id.navigation_drawer);
		mTitle = getTitle();

		//If our server credentials dialog (loginserver dialog) is currently showing in the context of a rotation...
		LoginServerDialog loginServerDialog = (LoginServerDialog)fragmentManager.findFragmentByTag(getString(R.string.mainactivity_loginserver_dialog_tag));
		// A login dialog that survived recreation is re-bound to this instance. Notifications stay
		// disabled, as they were when it was first shown.
		if (loginServerDialog != null) {
			//Ensure that when rotating with the server credentials dialog showing NO local notifications show.
			LocalNotificationBarService.disableLocalNotificationMessages(true);
			loginServerDialog.setListener(this);
		}

		//Tell the navigation drawer all the information about how to setup the navigation drawer and get it's state ready.
		mNavigationDrawerFragment.setUp(this, R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));

		fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				shouldDisplayHomeUp();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						FragmentManager fragmentManager = getFragmentManager();
						if (fragmentManager != null) {
							if (fragmentManager.getBackStackEntryCount() > 0) {
								// Index 0 is the first entry pushed, the bottom of the stack.
								FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(0);
								mLog.info(getClass(), "onBackStackChanged() - Top backstack entry name: " + entry.getName());
							} else {
								mLog.info(getClass(), "onBackStackChanged() - Top backstack entry is empty.");
							}
						}
					}
				});
			}
		});

		/*
		 * Have the current open connection get established. This will handle the following cases:
		 * If a connection is currently open, the drawer menu will be filled with the menu items from that
		 * connection.
		 * If a connection is not currently open, then the default implementation will open the demo data
		 * connection, pull in the menu items from that demo data connection and populate the navigation
		 * drawer with those menu items.
		 */
		shouldDisplayHomeUp();
		// Notifications are posted only on a fresh start that restores the last screen. After
		// recreation the screen is still restored, but nothing is announced again.
		establishCurrentOpenConnection(mRestoreSelectedScreen && ! mRestoringState, mRestoreSelectedScreen);

		// Runs once connection setup has only been started. The demo, open and sync steps continue
		// in callbacks.
		showFirstRunDialog();
	}

	/**
	 * Observers are registered here and removed in onStop, so events fired while the activity is
	 * stopped reach none of these handlers. That is why a sync still running after recreation is
	 * detected by polling isSyncing below. Each handle is kept only to pass to removeObserver.
	 */
	@Override
	public void onStart() {
		super.onStart();

		//Ensure that the call back manager's default timeout is set to what is specified in the core timeout settings
		updateCallbackManagerTimeoutFromSettings();

		//If we have a core operation that is potentially running in the background (eg. sync)...
		if (mRestoringState && mLockUIDuringConnectionOps && this.mConnectionService.isSyncing()) {
			//Lock UI to reflect the correct state.
			showProgress(true);
			// Restores the locked state when the activity is recreated mid-sync, since
			// SYNC_STARTED fired before these observers existed. This applies only to a restored
			// instance whose saved lock flag was set.
			mNavigationDrawerFragment.createDrawerItems(mRestoreSelectedScreen);
			invalidateOptionsMenu();
		}

		//Initially store handle to the observer for any potential "NEED_AUTHENTICATION" anomalous event responses.
		mConnectionAuthenticationHandle = this.mEventDispatcher.observeEvent(ConnectionServiceEvents.NEED_AUTHENTICATION, new Runnable() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The ignore flag is read when the event is handled on the UI thread, not
						// when the event was raised.
						if (! mIgnoreNeedsAuthenticationEvent) {
							if (mLockUIDuringConnectionOps) {
								showProgress(true);
							}
							//Get the connection for which the authentication occurred...
							Connection connection = mConnectionService.getOpenConnection();
							// With no open connection there is no one to re-authenticate, so no
							// dialog appears.
							if (connection != null) {
								//Show a dialog allowing the user to try to reauthenticate.
								mLog.warn(getClass(), String.format("Authentication request occurred for connection: (id='%1$s', name='%2$s', url='%3$s').",
										connection.getId(), connection.getName(), connection.getUrl()));
								//For the duration of the LoginServerDialog, ensure that any local notifications are disabled.
								LocalNotificationBarService.ShutdownNotificationService(MainActivity.this);
								LocalNotificationBarService.disableLocalNotificationMessages(true);
								showLoginDialog(getString(R.string.connectionlistpreference_login_dialog_title),
										getString(R.string.mainactivity_loginserver_dialog_message), connection);
							}
						}
					}
				});
			}
		});

		//Initially store handle to the observer for any potential "CONNECTION_CLOSED" anomalous event responses.
		mConnectionClosedHandle = this.mEventDispatcher.observeEvent(ConnectionServiceEvents.CONNECTION_CLOSED, new Response<Connection>() {
			@Override
			public void run(@Nullable Connection response, @Nullable Throwable exception) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A null connection with an exception means closing failed. A null
						// connection with no exception is ignored.
						if (response == null) {
							if (exception != null) {
								mLog.error(MainActivity.class, exception, "failed to close the current connection");
								//TODO: Ensure that the message is, potentially, not silenced (Eg. for an 'app-evaluator' client).
								LocalNotificationBarService.PostNotificationMessage(getString(R.string.connection_closing_failed_notification), MainActivity.this);
							}
						} else {
							if (mLockUIDuringConnectionOps) {
								//Lock the UI.
								showProgress(true);
								//Still allow Settings menu item to be used (assuming above lock UI succeeds)
								mNavigationDrawerFragment.createSettingsDrawerItem(false);
								// Re-querying the menu makes onPrepareOptionsMenu disable every
								// item while mLockUIDuringConnectionOps is set.
								invalidateOptionsMenu();
								//Disable the menu.
								mNavigationDrawerFragment.enableDrawerItems(false);
								//Disable the visible UI.
								ViewGroup viewGroup = (ViewGroup)findViewById(R.id.container);
								setViewGroupEnabled(viewGroup, false);
							}

							//TODO: Ensure that the message is, potentially, not silenced (Eg. for an 'app-evaluator' client).
							mLog.info(getClass(), String.format("Connection closed for:  (id='%1$s', name='%2$s', url='%3$s').",
									response.getId(), response.getName(), response.getUrl()));
							LocalNotificationBarService.PostNotificationMessage(String.format(getString(R.string.connection_closing_notification),
									response.getName()), MainActivity.this);
						}
					}
				});
			}
		});

		//Initially store handle to the observer for receipt of anomalous "CONNECTION_OPENED" event responses.
		mConnectionOpenedHandle = this.mEventDispatcher.observeEvent(ConnectionServiceEvents.CONNECTION_OPENED, new Response<Connection>() {
			@Override
			public void run(@Nullable Connection response, @Nullable Throwable exception) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// An open event unlocks the UI whether or not it carries an exception.
						// With no connection, the message uses an empty name.
						showProgress(false);
						//Re-enable the menu.
						mNavigationDrawerFragment.enableDrawerItems(true);
						invalidateOptionsMenu();
						//Re-enable the visible UI.
						ViewGroup viewGroup = (ViewGroup)findViewById(R.id.container);
						setViewGroupEnabled(viewGroup, true);
						String updateMessage;
						if (exception != null) {
							updateMessage = exception.getLocalizedMessage();
						} else {
							updateMessage = String.format(getString(R.string.connection_opened_notification), (response != null) ? response.getName() : "");
						}
						if (response == null) {
							//TODO: Ensure that the message is, potentially, not silenced (Eg. for an 'app-evaluator' client).
							mLog.info(getClass(), updateMessage);
						} else {
							//TODO: Ensure that the message is, potentially, not silenced (Eg. for an 'app-evaluator' client).
							mLog.info(getClass(), String.format("Connection opened for:  (id='%1$s', name='%2$s', url='%3$s').",
									response.getId(), response.getName(), response.getUrl()));
						}
						// Rebuilds the drawer with mRestoreSelectedScreen as it stands when the
						// event is handled, not when the connection was requested.
						mNavigationDrawerFragment.createDrawerItems(mRestoreSelectedScreen);
						LocalNotificationBarService.PostNotificationMessage(updateMessage, MainActivity.this);
					}
				});
			}
		});

		//Initially store handle to the observer for receipt of "SYNC_STARTED" event responses.
		mSyncStartedEventHandle = this.mEventDispatcher.observeEvent(ConnectionServiceEvents.SYNC_STARTED, new EmptyResponse() {
			@Override
			public void run(@Nullable Throwable throwable) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mLockUIDuringConnectionOps) {
							//Lock the UI.
							showProgress(true);
							invalidateOptionsMenu();
							//Disable the menu.
							mNavigationDrawerFragment.enableDrawerItems(false);
							//Disable the visible UI.
							ViewGroup viewGroup = (ViewGroup)findViewById(R.id.container);
							setViewGroupEnabled(viewGroup, false);
						}

						//TODO: Ensure that the message is, potentially, not silenced (Eg. for an 'app-evaluator' client).
						mLog.info(getClass(), getString(R.string.connection_update_inprogress_notification));
						LocalNotificationBarService.PostNotificationMessage(getString(R.string.connection_update_inprogress_notification), MainActivity.this);
					}
				});
			}
		});

		//Initially store handle to the observer for receipt of "SYNC_FINISHED" event responses.
		mSyncFinishedEventHandle = this.mEventDispatcher.observeEvent(ConnectionServiceEvents.SYNC_FINISHED, new EmptyResponse() {
			@Override
			public void run(@Nullable Throwable exception) {
				//Force this state as a way to ensure we no longer lock UI
				setLockUIDuringConnectionOps(false);
				// The lock flag was cleared on the event thread before this is posted, so the menu
				// invalidated below comes back enabled through onPrepareOptionsMenu. The UI
				// unlocks whether or not the sync failed. A failure shows the exception's message
				// in place of the success text.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showProgress(false);
						//Re-enable the menu.
						mNavigationDrawerFragment.enableDrawerItems(true);
						invalidateOptionsMenu();
						//Re-enable the visible UI.
						ViewGroup viewGroup = (ViewGroup)findViewById(R.id.container);
						setViewGroupEnabled(viewGroup, true);
						String updateMessage;
						if (exception != null) {
							updateMessage = exception.getLocalizedMessage();
						} else {
							updateMessage = getString(R.string.connection_update_success_notification);
						}
						//TODO: Ensure that the message is, potentially, not silenced (Eg. for an 'app-evaluator' client).
						mLog.info(getClass(), updateMessage);
						mNavigationDrawerFragment.createDrawerItems(mRestoreSelectedScreen);
						LocalNotificationBarService.PostNotificationMessage(updateMessage, MainActivity.this);
					}
				});
			}
		});
	}

	@Override
	public void onStop() {
		super.onStop();

		// Any pending credentials task is stopped along with the activity. A new one is created on
		// each accept.
		if (mServerConnectTask != null) {
			mServerConnectTask.stop();
		}

		// Handles are cleared once removed; onStart assigns fresh ones.
		this.mEventDispatcher.removeObserver(mSyncStartedEventHandle);
		mSyncStartedEventHandle = null;

		this.mEventDispatcher.removeObserver(mSyncFinishedEventHandle);
		mSyncFinishedEventHandle = null;

		this.mEventDispatcher.removeObserver(mConnectionClosedHandle);
		mConnectionClosedHandle = null;

		this.mEventDispatcher.removeObserver(mConnectionOpenedHandle);
		mConnectionOpenedHandle = null;

		this.mEventDispatcher.removeObserver(mConnectionAuthenticationHandle);
		mConnectionAuthenticationHandle = null;

		//Stop the local notification handling.
		LocalNotificationBarService.ShutdownNotificationService(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		//Immediately shutdown the logging to file operations when the app is no longer in action.
		this.mLog.shutdownLogToFile();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keys must match those read in onCreate.
		outState.putString("searchquery", mLastSearchQuery);
		outState.putBoolean("lockuiduringconnectionops", mLockUIDuringConnectionOps);
		outState.putBoolean("restoreselectedscreen", mRestoreSelectedScreen);
	}

	//endregion

	//region Connection Methods

	public long getCoreTimeout() {
		// Defaults to 20000 ms (20 s) when no timeout is stored. The stored value must be a long,
		// because SharedPreferences.getLong throws ClassCastException for any other type.
		long timeout = 20000;
		SharedPreferences sharedPreferences = this.getPreferences(Context.MODE_PRIVATE);
		timeout = sharedPreferences.getLong(getString(R.string.preferences_key_core_timeout), timeout);
		return timeout;
	}

	/**
	 * Used to update the default callback timeout that is used when awaiting callbacks for core operations.
	 * This method makes a call to obtain the core timeout from settings, and as such should only be called
	 * in cases where the core timeout setting is known to have changed.
	 */
	public void updateCallbackManagerTimeoutFromSettings() {
		long timeout = getCoreTimeout();
		// The stored value is taken as milliseconds. It is reapplied in onStart, so a changed
		// timeout takes effect the next time the activity starts.
		this.mCallbackManager.setDefaultCallbackTimeout(timeout, TimeUnit.MILLISECONDS);
	}

	//endregion Connection Methods

	//region Activity Callback Methods

	public void showNavigationDrawerItemSelected(NavigationDrawerItem navigationDrawerItem) {
		if (mNavigationDrawerFragment != null) {
			mNavigationDrawerFragment.showDrawerItemSelected(navigationDrawerItem);
		}
	}

	@Override
	public void onNavigationDrawerItemSelected(NavigationDrawerItem navigationDrawerItem, int restoredPosition, boolean byTap) {
		if (navigationDrawerItem != null) {
			// update the main content/view by replacing fragments
			Fragment fragment;
			// Any item type other than the three listed opens a feed screen. Such an item must
			// carry a feed, because its id is read without a null check.
			switch (navigationDrawerItem.getType()) {
				case NAVIGATION_DRAWER_ITEM_TYPE_ALLKPIS:
					fragment = new AllKpisFragment();
					break;
				case NAVIGATION_DRAWER_ITEM_TYPE_MYKPIS:
					fragment = new MyKpisFragment();
					break;
				case NAVIGATION_DRAWER_ITEM_TYPE_SETTINGS:
					fragment = new SettingsFragment();
					break;
				default:
					fragment = new KpiFeedsFragment();
					Bundle args = new Bundle();
					args.putString("feed_id", navigationDrawerItem.getFeed().getId());
					fragment.setArguments(args);
					break;
			}

			//Include the feed in the logged name when drilling down into feeds.
			String viewFragmentName = fragment.getClass().getName();
			if (fragment.getClass() == KpiFeedsFragment.class) {
				viewFragmentName = String.format("%1$s, feed: (id=%2$s, name=%3$s)", fragment.getClass().getName(), navigationDrawerItem.getFeed().getId(), navigationDrawerItem.getFeed().getName());
			}
			this.mLog.info(getClass(), String.format("Selected view fragment: '%1$s' from navigation bar.", viewFragmentName));

			FragmentManager fragmentManager = getFragmentManager();

			//False when the selected fragment is the same as the one currently shown.
			boolean addToBackStack = true;

			//TODO: Taking this approach does not allow for an empty container going back to a previously empty container.
			Fragment currentFragment = fragmentManager.findFragmentById(R.id.container);
			// Two fragments count as the same screen when their class names match. For feed
			// screens the feed_id arguments must also match. Both feed fragments must carry a
			// non-null feed_id, because contentEquals throws NullPointerException on null.
			if (currentFragment != null) {
				//Don't replace a Kpi feeds fragment with itself. That is, unless the feed ID has changed.
				addToBackStack = (! fragment.getClass().getName().contentEquals(currentFragment.getClass().getName()));
				if (! addToBackStack) {
					if (fragment instanceof KpiFeedsFragment) {
						String currentFeedId = currentFragment.getArguments().getString("feed_id");
						String selectedFeedId = fragment.getArguments().getString("feed_id");
						addToBackStack = (! selectedFeedId.contentEquals(currentFeedId));
					}
				}
			}

			// Decides how the new screen enters the container. The very first screen is added with
			// no back stack entry, so back leaves the app instead of showing an empty container.
			// Re-selecting the screen already shown replaces it only when tapped. At the root, any
			// screen but settings replaces the current one without an entry, so switching
			// top-level screens never grows the stack. Settings, and any new screen once the stack
			// has entries, is pushed.
			if ((fragmentManager.getBackStackEntryCount() == 0) && (currentFragment == null)) {
				//If there is nothing behind the starting screen the first screen entered shouldn't be put on the backstack.
				fragmentManager.beginTransaction().add(R.id.container, fragment).commit();
			} else if (! addToBackStack) {
				//If the fragment is not to be added to the backstack simply replace it as the currently selected fragment.
				if (byTap) {
					// A restore-driven selection of the screen already shown leaves that fragment
					// and its state alone. Only a tap rebuilds it.
					fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();
				}
			} else if ((fragmentManager.getBackStackEntryCount() == 0) && (fragment.getClass() != SettingsFragment.class)) {
				//If this is a primary screen...
				//TODO: Taking this approach does not allow for an empty container going back to a previously empty container.
				fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();
			} else {
				// The entry is named after the fragment class, which is the name the back stack
				// listener logs.
				fragmentManager.beginTransaction().replace(R.id.container, fragment).addToBackStack(fragment.getClass().getName()).commit();
			}
		}
	}

	/**
	 * Instructs the main activity to perform a manual sync of the current connection (if a current connection is open).
	 *
	 * @return A localizable error message or {@code null} if successful.
	 */
	@Override
	public String onNavigationDrawerManualSyncButtonTapped() {
		return doConnectionSync();
	}

	public void onSectionAttached(String title) {
		// Null or empty titles keep the current title.
		if ((title != null) && (title.length() != 0)) {
			setActionBarTitle(title);
		}
	}

	public void restoreActionBar() {
		setActionBarTitle(mTitle);
	}

	/**
	 * Instructs the main activity to open the drawer.
	 */
	public void openNavigationDrawer() {
		if (mNavigationDrawerFragment != null) {
			mNavigationDrawerFragment.openDrawer();
		}
	}

	/**
	 * Instructs the main activity to close the drawer.
	 */
	public void closeNavigationDrawer() {
		if (mNavigationDrawerFragment != null) {
			mNavigationDrawerFragment.closeDrawer();
		}
	}

	//endregion Activity Callback Methods

	//region User Preferences Accessors

	public KpiSort getLastKpiSort(int preferencesKeyId) {
		// A negative key id selects the global sort key. The stored text is parsed with valueOf,
		// which throws IllegalArgumentException for a name that is not a KpiSort constant. It is
		// written with toString, so both agree while KpiSort keeps the default enum toString.
		int keyId = (preferencesKeyId < 0 ? R.string.preferences_key_global_kpisort : preferencesKeyId);
		SharedPreferences sharedPreferences = this.getPreferences(Context.MODE_PRIVATE);
		String enumStringValue = sharedPreferences.getString(getString(keyId), KpiSort.NAME_ASCENDING.toString());
		return KpiSort.valueOf(enumStringValue);
	}

	public KpiSort getLastKpiSort() {
		return getLastKpiSort(-1);
	}

	public void setLastKpiSort(KpiSort kpiSort, int preferencesKeyId) {
		int keyId = (preferencesKeyId < 0 ? R.string.preferences_key_global_kpisort : preferencesKeyId);
		SharedPreferences sharedPreferences = this.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// kpiSort must be non-null. commit writes synchronously on the calling thread.
		editor.putString(getString(keyId), kpiSort.toString());
		editor.commit();
		String sortingTypeName = KpiSortingDialog.getSortingTypeNameForType(kpiSort, this);
		if (sortingTypeName != null) {
			this.mLog.info(getClass(), String.format("Setting kpi sort type to: %1$s.", sortingTypeName));
		}
	}

	public void setLastKpiSort(KpiSort kpiSort) {
		setLastKpiSort(kpiSort, -1);
	}

	public boolean getLastListMode(int preferencesKeyId) {
		int keyId = (preferencesKeyId < 0 ? R.string.preferences_key_global_listmode : preferencesKeyId);
		SharedPreferences sharedPreferences = this.getPreferences(Context.MODE_PRIVATE);
		// List mode is off when nothing is stored.
		boolean booleanValue = sharedPreferences.getBoolean(getString(keyId), false);
		return booleanValue;
	}

	public boolean getLastListMode() {
	    return getLastListMode(-1);
	}

	public void setLastListMode(boolean listMode, int preferencesKeyId) {
		int keyId = (preferencesKeyId < 0 ? R.string.preferences_key_global_listmode : preferencesKeyId);
		SharedPreferences sharedPreferences = this.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(getString(keyId), listMode);
		editor.commit();
		this.mLog.info(getClass(), String.format("Setting kpi list mode to: %1$s.", (listMode ? "on." : "off.")));
	}

	public void setLastListMode(boolean listMode) {
	    setLastListMode(listMode, -1);
	}

	public String getLastSelectedFeedId() {
		SharedPreferences sharedPreferences = this.getPreferences(Context.MODE_PRIVATE);
		// The stored value is either a feed id or a drawer item type name. MYKPIS is the default,
		// and openAllKpisView stores ALLKPIS.
		String stringValue = sharedPreferences.getString(getString(R.string.preferences_key_global_selectedfeedid),
				NavigationDrawerItemType.NAVIGATION_DRAWER_ITEM_TYPE_MYKPIS.toString());
		return stringValue;
	}

	public void setLastSelectedFeedId(String feedId) {
		SharedPreferences sharedPreferences = this.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(getString(R.string.preferences_key_global_selectedfeedid), feedId);
		editor.commit();
		this.mLog.info(getClass(), String.format("Setting selected feed id to: %1$s.", feedId));
	}

	public String getLastSearchQuery() {
		return mLastSearchQuery;
	}

	public void setLastSearchQuery(String searchQuery) {
		mLastSearchQuery = searchQuery;
		this.mLog.info(getClass(), String.format("Setting last search query to: '%1$s'.", mLastSearchQuery));
	}

	//endregion User Preferences Accessors

	//region Fragment Helper Methods

	/**
	 * Opens the kpi detail screen. Passes several parameters to the screen. The kpi id
	 * is required. The feedId the kpi resides within and treeInfoId if it is encountered
	 * while hierarchically navigating through a kpi tree info are optional parameters.
	 * When this method returns it has just pushed (and committed, but not waited until
	 * completion) the opening of the kpi detail screen.
	 *
	 * @param kpiId      The id of the kpi that is to be displayed on the kpi detail screen.
	 * @param feedId     The id of the feed the kpi resides within.
	 * @param treeInfoId The id of the tree info within which the kpi was hierarchically selected.
	 */
	public void openKpiDetailView(String kpiId, String feedId, String treeInfoId) {

		// A null or empty kpi id opens nothing. The feed and tree info ids go to the Nurture
		// evaluators even when null, replacing earlier values.
		if ((kpiId != null) && (kpiId.length() != 0)) {
			this.mLog.info(getClass(), String.format("Opening kpi detail view for kpi id: '%1$s' for feed id: '%2$s' and tree info id: '%3$s'.",
					kpiId, (feedId != null ? feedId : "not specified"), (treeInfoId != null ? treeInfoId : "not specified")));

			getNurtureAppEvaluators().setFeedId(feedId);
			getNurtureAppEvaluators().setTreeInfoId(treeInfoId);

			KpiDetailFragment fragment = new KpiDetailFragment();
			Bundle args = new Bundle();
			args.putString("kpi_id", kpiId);
			fragment.setArguments(args);
			FragmentManager fragmentManager = getFragmentManager();
			// The back stack entry is named after the kpi id.
			fragmentManager.beginTransaction().replace(R.id.container, fragment).addToBackStack(kpiId).commit();
		}
	}

	/**
	 * Opens the kpi detail screen. Passes several parameters to the screen. The kpi id
	 * is required. The feedId the kpi resides within and treeInfoId if it is encountered
	 * while hierarchically navigating through a kpi tree info are optional parameters.
	 * When this method returns it has just pushed (and committed, but not waited until
	 * completion) the opening of the kpi detail screen.
	 *
	 * @param kpiId  The id of the kpi that is to be displayed on the kpi detail screen.
	 * @param feedId The id of the feed the kpi resides within.
	 */
	public void openKpiDetailView(String kpiId, String feedId) {
		openKpiDetailView(kpiId, feedId, null);
	}

	/**
	 * Opens the kpi detail screen. Passes several parameters to the screen. The kpi id
	 * is required. The feedId the kpi resides within and treeInfoId if it is encountered
	 * while hierarchically navigating through a kpi tree info are optional parameters.
	 * When this method returns it has just pushed (and committed, but not waited until
	 * completion) the opening of the kpi detail screen.
	 *
	 * @param kpiId The id of the kpi that is to be displayed on the kpi detail screen.
	 */
	public void openKpiDetailView(String kpiId) {
		openKpiDetailView(kpiId, null, null);
	}

	/**
	 * Opens the kpi tree view screen. Passes two parameters to the screen. The feed id is required (it is used to get the kpi tree
	 * information object). If the kpi tree information id is not specified then the view is not opened.
	 *
	 * @param feedId        The id of the feed that contains the specified kpi tree information object.
	 * @param kpiTreeInfoId The id of the kpi tree information object. This value is required (if it is not present, the tree view is not opened).
	 */
	public void openKpiTreeView(String feedId, String kpiTreeInfoId) {

		// Both ids must be non-empty, or nothing opens.
		if ((feedId != null) && (!feedId.isEmpty()) && (kpiTreeInfoId != null) && (!kpiTreeInfoId.isEmpty())) {
			this.mLog.info(getClass(), String.format("Opening kpi tree view for feed id: '%1$s' and tree info id: '%2$s'.", feedId, kpiTreeInfoId));

			KpiTreesFragment fragment = new KpiTreesFragment();
			Bundle args = new Bundle();
			args.putString("feed_id", feedId);
			args.putString("kpi_tree_info_id", kpiTreeInfoId);
			fragment.setArguments(args);
			FragmentManager fragmentManager = getFragmentManager();
			// The back stack entry is named after the feed id.
			fragmentManager.beginTransaction().replace(R.id.container, fragment).addToBackStack(feedId).commit();
		}
	}

	/**
	 * Opens an instance of the fragment specified by the passed in class name. If the class name is not formatted properly, or what is being instantiated
	 * if not compatible with the 'Fragment' class, then no fragment is created and no action is taken. It is expected that any arguments to be passed to the
	 * fragment will be specified in the arguments bundle.
	 *
	 * @param fragmentClassName The name of the class that will be opened.
	 * @param arguments         The optional arguments for the fragment being opened. If no arguments are necessary then this is expected to be null.
	 * @param pushOnBackStack   Whether to push this fragment on the stack so that pressing the back arrow on Android to return
	 *                          to this fragment or not.
	 */
	public void openFragment(String fragmentClassName, Bundle arguments, boolean pushOnBackStack) {
		if ((fragmentClassName != null) && (!fragmentClassName.isEmpty())) {
			Class fragmentClass = null;
			try {
				// Reflection needs a class with an accessible no-argument constructor. A missing
				// class or a failed instantiation is logged and nothing opens.
				fragmentClass = Class.forName(fragmentClassName);
			} catch (ClassNotFoundException classNotFoundException) {
				this.mLog.error(getClass(), classNotFoundException, String.format("class not found for specified fragment: '%1$s'.", fragmentClassName));
			}
			Fragment fragment = null;
			if (fragmentClass != null) {
				try {
					fragment = (Fragment) fragmentClass.newInstance();
				} catch (IllegalAccessException illegalAccessException) {
					this.mLog.error(getClass(), illegalAccessException, String.format("illegal access exception when instantiating specified fragment: '%1$s'.",
							fragmentClassName));
				} catch (InstantiationException instantiationException) {
					this.mLog.error(getClass(), instantiationException, String.format("failed to instantiate specified fragment: '%1$s'.", fragmentClassName));
				}
			}
			if (fragment != null) {
				if (arguments != null) {
					fragment.setArguments(arguments);
				}
				this.mLog.info(getClass(), String.format("Opening fragment view: '%1$s'.", fragmentClassName));
				FragmentManager fragmentManager = getFragmentManager();
				if (pushOnBackStack) {
					// The back stack entry is named after the class name.
					fragmentManager.beginTransaction().replace(R.id.container, fragment).addToBackStack(fragmentClassName).commit();
				} else {
					fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();
				}
			}
		}
	}

	/**
	 * Opens an instance of the fragment specified by the passed in class name. If the class name is not formatted properly, or what is being instantiated
	 * if not compatible with the 'Fragment' class, then no fragment is created and no action is taken. It is expected that any arguments to be passed to the
	 * fragment will be specified in the arguments bundle. This fragment will always be pushed to the back stack, so that pressing the back arrow
	 * on Android will move back to this fragment.
	 *
	 * @param fragmentClassName The name of the class that will be opened.
	 * @param arguments         The optional arguments for the fragment being opened. If no arguments are necessary then this is expected to be null.
	 */
	public void openFragment(String fragmentClassName, Bundle arguments) {
		openFragment(fragmentClassName, arguments, true);
	}

	/**
	 * Used to display the dialog to the user which allows them to select the manner in which kpis
	 * are sorted on the overall application.
	 *
	 * @param kpiSort  The initial selection value for the picker.
	 * @param listener The entity which will be notified when the dialog selection is made and the
	 *                 dialog is dismissed.
	 */
	public void openKpiSortDialog(KpiSort kpiSort, KpiSortingDialog.KpiSortingDialogListener listener) {

		FragmentManager fragmentManager = getFragmentManager();
		if (fragmentManager != null) {
			this.mLog.info(getClass(), String.format("Opening kpi sorting dialog with default sort type: '%1$s'.",
					KpiSortingDialog.getSortingTypeNameForType(kpiSort, this)));
			KpiSortingDialog dialogPickerKpiSort = new KpiSortingDialog();
			dialogPickerKpiSort.setListener(listener);
			dialogPickerKpiSort.setDefaultSortType(kpiSort);
			dialogPickerKpiSort.show(fragmentManager, getString(R.string.fragment_kpisortingdialog_tag));
		}
	}

	//endregion Fragment Helper Methods

	//region Menu Methods

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean handled = false;
		// While the drawer is open the main menu is not inflated and the title is not restored.
		if (!mNavigationDrawerFragment.isDrawerOpen()) {
			getMenuInflater().inflate(R.menu.main, menu);
			restoreActionBar();
			handled = true;
		} else {
			handled = super.onCreateOptionsMenu(menu);
		}
		return handled;
	}

	/**
	 * Handles the logic on whether to enable or disable any of the supported menu items.
	 *
	 * @param menu - The published menu.
	 * @return {@code true} if the menu was successfully prepared, {@code false} otherwise.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		int menuItemCount = menu.size();
		for (int menuItemIndex = 0; menuItemIndex < menuItemCount; ++menuItemIndex) {
			MenuItem menuItem = menu.getItem(menuItemIndex);
			// Every item is disabled while connection operations lock the UI. Callers invalidate
			// the menu after changing the lock so that this runs again.
			menuItem.setEnabled(!mLockUIDuringConnectionOps);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				//When the user indicates they only want to move 'back' to the previous screen we expect it to work with the device back stack
				//(that is, the stack defined by: fragmentManager.addToBackStack(name))
				FragmentManager fragmentManager = getFragmentManager();
				// With an empty stack nothing is popped.
				if (fragmentManager.getBackStackEntryCount() > 0) {
					fragmentManager.popBackStack();
				}
				break;
			case R.id.action_search:
				closeNavigationDrawer();
				openSearch();
				break;
			default:
				closeNavigationDrawer();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	//endregion

	/**
	 * This method is called when the user selects the search function. It opens the search fragment.
	 */
	@Override
	public boolean onSearchRequested() {
		openSearch();
		// Returning false reports that no system search was started; the in-app search fragment is
		// opened instead.
		return false;
	}

	/**
	 * Causes the application to go to the top level AllKpis screen.
	 */
	public void openAllKpisView() {
		clearBackStack();
		FragmentManager fragmentManager = getFragmentManager();
		if (fragmentManager != null) {
			// Runs the pop at once so the replace below starts from an empty stack. The second
			// call commits the replace before the selected feed id is saved.
			fragmentManager.executePendingTransactions();
		}
		openFragment(AllKpisFragment.class.getName(), null, false);
		if (fragmentManager != null) {
			fragmentManager.executePendingTransactions();
		}
		//TODO: These actions need to be encapsulated up better. Break out into full-fledged methods.
		setLastSelectedFeedId(NavigationDrawerItemType.NAVIGATION_DRAWER_ITEM_TYPE_ALLKPIS.toString());
	}

	/**
	 * Pops to the top of the fragment manager's back stack.
	 */
	private void clearBackStack() {
		FragmentManager fragmentManager = getFragmentManager();
		if (fragmentManager != null) {
			int count = fragmentManager.getBackStackEntryCount();
			if (count > 0) {
				FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(0);
				// Popping inclusively from the bottom entry empties the whole stack.
				fragmentManager.popBackStack(entry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
		}
	}

	/**
	 * Pushes the kpi search fragment on the stack.
	 */
	protected void openSearch() {
		openFragment(SearchFragment.class.getName(), null);
	}

	/**
	 * Shows the login dialog and allows the user to enter a username and password.
	 * Permits callers to define a title and message for the user to see above the user name
	 * and password entry fields.
	 *
	 * @param title              The localized title to apply to the displayed dialog.
	 * @param message            The localized message to show to the user requesting they
	 *                           enter a user name and password.
	 * @param connectionSelected The connection for which to show the dialog.
	 */
	private void showLoginDialog(final String title, final String message, final Connection connectionSelected) {
		if (connectionSelected != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					//TODO: Ensure that the message is, potentially, not silenced (Eg. for an 'app-evaluator' client).
					mLog.info(getClass(), String.format("Authentication request for connection: (name='%1$s', url='%2$s').", connectionSelected.getName(), connectionSelected.getUrl()));
					LoginServerDialog loginServerDialog = new LoginServerDialog();
					// The dialog carries only the connection id and stored user name. On accept,
					// the connection is looked up again by that id.
					loginServerDialog.setDialogMembers(title, message, connectionSelected.getId(), connectionSelected.getUserName());
					loginServerDialog.setListener(MainActivity.this);
					loginServerDialog.show(getFragmentManager(), getString(R.string.mainactivity_loginserver_dialog_tag));
				}
			});
		}
	}

	/**
	 * Used to initialize the logging capabilities such that these capabilities will be parameterized by
	 * the application settings.
	 */
	private void initializeAppLogging() {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		if (sharedPrefs != null) {
			// Logging to file stays off unless settings_logging_on is set in the default
			// preferences.
			boolean loggingOn = sharedPrefs.getBoolean("settings_logging_on", false);
			if (loggingOn) {
				this.mLog.startLogToFile();
			}
		}
	}

	/**
	 * Starts a sync of the currently open connection.
	 *
	 * @return A localized error message if there is no open connection, {@code null} otherwise.
	 */
	private String doConnectionSync(boolean restoreSelectedScreen) {
		String errorMessage = null;
		//Force a synch with the server for this connection.
		try {
			// Stored before the sync starts so the SYNC_FINISHED handler rebuilds the drawer with
			// this value. It stays set even when no connection is open and the sync throws.
			mRestoreSelectedScreen = restoreSelectedScreen;
			this.mConnectionService.syncOpenConnection();
		} catch (NoOpenConnectionException e) {
			this.mLog.error(MainActivity.class, e, e.getMessage());
			errorMessage = getString(R.string.navigation_drawer_item_manualsync_updatefailed_message);
		}
		return errorMessage;
	}

	/**
	 * Manual syncs pass false, so the drawer rebuilt after the sync does not re-navigate to the
	 * last screen.
	 */
	private String doConnectionSync() {
		return doConnectionSync(false);
	}

	/**
	 * Initializes auto synchronization of the open connection based on the settings specified in Settings.
	 */
	private void initializeAutoSyncSchedule() {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		if (sharedPrefs != null) {
			boolean autoSyncOn = sharedPrefs.getBoolean("settings_autosync_on", false);
			String autoSyncInterval = sharedPrefs.getString("settings_autosync_interval", null);
			// The interval is passed as stored, which is null when it was never set.
			AutosyncIntervalPreference.updateSyncSchedule(autoSyncOn, autoSyncInterval, mConnectionService);
		}
	}

	/**
	 * @param connection                The connection with which to sync.
	 * @param displayLocalNotifications Whether to display local notifications during the operation or not.
	 * @param restoreSelectedScreen     Whether upon synchronous connection opening the
	 *                                  last screen viewed by the user should be re-navigated to
	 *                                  or not.
	 */
	public void syncWithConnection(@Nullable Connection connection, boolean displayLocalNotifications, boolean restoreSelectedScreen) {
		if (connection != null) {
			if (displayLocalNotifications) {
				//TODO: Ensure that the message is, potentially, not silenced (Eg. for an 'app-evaluator' client).
				LocalNotificationBarService.PostNotificationMessage(String.format(getString(
						R.string.mainactivity_establishconnection_notification_message_loadingconnection), connection.getName()), this);
			}

			// A connection that has never synced gets a full sync, and the UI lock stays as the
			// caller set it until SYNC_FINISHED. A connection that has synced is unlocked at once
			// and the drawer is built right away.
			if (connection.getLastSyncTime() == null) {
				//Ensure a datasync is forced now.
				doConnectionSync(restoreSelectedScreen);
			} else {
				setLockUIDuringConnectionOps(false);
				//TODO: Ensure that the message is, potentially, not silenced (Eg. for an 'app-evaluator' client).
				if (displayLocalNotifications) {
					LocalNotificationBarService.PostNotificationMessage(String.format(getString(R.string.connection_loading_success_notification), connection.getName()), this);
				}
				mNavigationDrawerFragment.createDrawerItems(restoreSelectedScreen);
				mNavigationDrawerFragment.updateUIAfterManualSync(null);
			}
		}
	}

	public boolean isLandscape() {
		Configuration config = getResources().getConfiguration();
		return (config.orientation == Configuration.ORIENTATION_LANDSCAPE);
	}

	public boolean isTablet() {
		// The size bits are compared as numbers, so large (3) and xlarge (4) both count. For
		// example, a size of 4 gives 4 >= 3, true, while normal (2) gives false.
		return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public void showStatusBar(boolean show) {
		final View decorView = getWindow().getDecorView();
		if (decorView != null) {
			int newUiOptions = (show ? View.SYSTEM_UI_FLAG_VISIBLE : View.SYSTEM_UI_FLAG_FULLSCREEN);
			// setSystemUiVisibility replaces all flags, so either choice clears any other flags
			// set earlier.
			decorView.setSystemUiVisibility(newUiOptions);
		}
	}

	/**
	 * Establishes the currently open connection, or opens the demo data connection if none is open, and
	 * records whether the nurture app evaluators dialog can be displayed.
	 */
	private void establishCurrentOpenConnection(boolean displayLocalNotifications, boolean restoreSelectedScreen) {

		Connection connection = mConnectionManager.getOpenConnection();
		if (connection == null) {
			// With no open connection, the Nurture evaluators dialog may be shown. The UI is
			// locked with only a settings drawer item while the demo connection is fetched, opened
			// and synced. The lock flag set here is cleared by the SYNC_FINISHED handler.
			getNurtureAppEvaluators().setCanShowNurtureAppEvaluatorsDialog(true);
			//Ensure that prior to the view appearing with the connection lists, that the 'My KPIs' view will say the app is still loading the data.
			setLockUIDuringConnectionOps(true);
			// Only the settings item exists while the demo connection loads.
			mNavigationDrawerFragment.createSettingsDrawerItem(false);
			mNavigationDrawerFragment.updateUIAfterManualSync(null);

			showProgress(true);

			if (displayLocalNotifications) {
				//TODO: Ensure that the message is, potentially, not silenced (Eg. for an 'app-evaluator' client).
				LocalNotificationBarService.PostNotificationMessage(getString(R.string.mainactivity_establishconnection_notification_message_loadingdemodata), this);
			}
			//Trigger immediate download of the demo data server.
			this.mLog.info(this.getClass(), "Connecting to demo data server.");
			this.mConnectionService.getDemoConnection(new Response<Connection>() {
				@Override
				public void run(@Nullable Connection connection, @Nullable Throwable throwable) {
					//Defensively handle the case where we cannot establish the initial demo data connection.
					if (connection == null) {
						if (throwable != null) {
							mLog.error(MainActivity.class, throwable, "failed to get demo data connection.");
						}
						showProgress(false);
						//TODO: Ensure that the message is, potentially, not silenced (Eg. for an 'app-evaluator' client).
						LocalNotificationBarService.PostNotificationMessage(getString(R.string.mainactivity_establishconnection_notification_message_failedtofinddemodata), MainActivity.this, 10000);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mNavigationDrawerFragment.createDrawerItems(true);
							}
						});
					} else {
						//Auto open the demo data server
						mConnectionService.openConnection(connection, new Response<Boolean>() {
							@Override
							public void run(@Nullable Boolean response, @Nullable Throwable throwable) {
								// Drawer changes in these callbacks are posted to the UI thread
								// explicitly; showProgress posts its own change.
								showProgress(false);
								// The open counts as a success unless an error was reported and
								// the response is not true. Success starts the first sync and the
								// auto-sync schedule. Failure logs, posts a notification and
								// rebuilds the drawer with restore on.
								if ((response != null && response) || (throwable == null)) {
									//Kick off an initial data sync...
									doConnectionSync(restoreSelectedScreen);
									//Initialize auto sync schedule upon opening of each connection.
									initializeAutoSyncSchedule();
								} else {
									mLog.error(MainActivity.class, throwable, "failed to open demo data connection.");
									LocalNotificationBarService.PostNotificationMessage(getString(R.string.mainactivity_establishconnection_notification_message_failedtoopendemodata), MainActivity.this, 10000);
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											mNavigationDrawerFragment.createDrawerItems(true);
										}
									});
								}
							}
						});
					}
				}
			});
		} else {
			// With a connection already open, the cached list is fetched only to decide whether
			// the Nurture evaluators dialog may show. The sync below does not wait for it.
			mConnectionService.getConnections(new Response<AsyncList<Connection>>() {
				@Override
				public void run(@Nullable AsyncList<Connection> response, @Nullable Throwable exception) {
					if (response == null) {
						if (exception != null) {
							mLog.error(MainActivity.class, exception, "error occurred while checking list of connections.");
						}
					} else {
						//Log the connections cached to the device.
						List<Connection> connectionList = AsyncLists.asList(response);
						if ((connectionList != null) && (connectionList.size() > 0)) {
							for (Connection currentConnection : connectionList) {
								//TODO: Ensure that the message is, potentially, not silenced (Eg. for an 'app-evaluator' client).
								mLog.info(getClass(), String.format("Connection: (id='%1$s', name='%2$s', url='%3$s') is cached to device.",
										currentConnection.getId(), currentConnection.getName(), currentConnection.getUrl()));
							}
						}

						// True when nothing is cached or when the only cached connection is the
						// demo one. For example, [demo] gives true and [demo, server] gives false.
						// A failed lookup leaves the earlier setting in place.
						boolean handled = ((connectionList == null) || (connectionList.size() == 0) ||
								(connectionList != null && connectionList.size() == 1 && connectionList.get(0).isDemoConnection()));
						getNurtureAppEvaluators().setCanShowNurtureAppEvaluatorsDialog(handled);
					}
				}
			});

			syncWithConnection(connection, displayLocalNotifications, restoreSelectedScreen);

			//Initialize auto sync schedule upon opening of each connection.
			initializeAutoSyncSchedule();
		}
	}

	/**
	 * Called when the dialog for the server credentials is canceled.
	 */
	@Override
	public void onCancel() {
		//Allow the application to display local notifications again.
		LocalNotificationBarService.disableLocalNotificationMessages(false);
	}

	/**
	 * Called when the user elects to sign into the server using the provided server credentials.
	 *
	 * @param selectedConnectionId The identifier of hte connection selected.
	 * @param username             The user name to use with the given server credentials.
	 * @param password             The password to use with the given server credentials.
	 */
	@Override
	public void onAcceptCredentials(final String selectedConnectionId, final String username, final String password) {

		//Allow the application to display local notifications again.
		LocalNotificationBarService.disableLocalNotificationMessages(false);

		/*
		 * In a background task, find the selected connection, authenticate it and then open it.
		 */
		if ((selectedConnectionId != null) && (!selectedConnectionId.isEmpty())) {
			//Show progress bar as we perform data transfer over the network
			showProgress(true);

			// Only one credentials task is kept at a time. A previous one is stopped before the
			// new one replaces it.
			if (mServerConnectTask != null) {
				mServerConnectTask.stop();
			}

			mServerConnectTask = new AbortableRunnable(String.format("%1$s_serverconnecttask", getClass().getName()), mLog) {
				@Override
				public void onStop(boolean canceled) {
					showProgress(false);
				}

				@Override
				public void onRun() {
					// Stop requests are checked between each blocking step of the lookup,
					// authentication and open.
					cancelTaskIfStopped();
					final AtomicReference<Connection> connectionSelectedRef = new AtomicReference<>(null);
					List<Connection> connectionList = ConnectionOperations.getConnections(mConnectionService, mLog);
					if ((connectionList != null) && (connectionList.size() > 0)) {
						for (int currentIndex = 0; currentIndex < connectionList.size(); ++currentIndex) {
							cancelTaskIfStopped();
							Connection connection = connectionList.get(currentIndex);
							// Connection ids must be non-null. The first match wins.
							if ((connection != null) && (connection.getId().contentEquals(selectedConnectionId))) {
								connectionSelectedRef.set(connection);
								break;
							}
						}
					}
					cancelTaskIfStopped();
					//If we've determined the connection that was selected...
					Connection connectionSelected = connectionSelectedRef.get();
					// With no matching connection, an error dialog is shown and the task ends
					// without authenticating.
					if (connectionSelected == null) {
						mLog.warn(ConnectionListPreference.class, String.format("failed to find selected connection object with id: '%1$s'.", selectedConnectionId));
						showErrorDialog(
								getString(R.string.connectionlistpreference_error_title_selectedconnectionnotfound),
								getString(R.string.connectionlistpreference_error_message_selectedconnectionnotfound));
						return;
					}

					boolean result;
					//Attempt first to authenticate, then upon successful authentication, attempt to open the connection...
					result = ConnectionOperations.authenticateConnection(connectionSelected, password, mConnectionService, mLog);
					cancelTaskIfStopped();
					// The connection is opened only after authentication succeeds. Failed
					// authentication shows the login dialog again with the wrong-credentials
					// message, and accepting it comes back into this method.
					if (result) {
						//Attempt to open the connection
						result = ConnectionOperations.openConnection(connectionSelected, mConnectionService, mLog);
						cancelTaskIfStopped();
						if (!result) {
							showErrorDialog(getString(R.string.connectionlistpreference_error_title_connectionopenerror),
									String.format(getString(R.string.connectionlistpreference_error_message_connectionopenerror), connectionSelected.getName()));
						}
					} else {
						//Since this authentication serves the purpose of re-authenticating, replace the old login dialog with a fresh set (if appropriate).
						showLoginDialog(getString(R.string.connectionlistpreference_login_dialog_title),
								getString(R.string.fragment_editconnection_login_dialog_wrongcredentials), connectionSelected);
					}
				}
			};
			mConcurrentService.submit(mServerConnectTask);
		}
	}

	/**
	 * Called when the server credentials dialog is dismissed.
	 */
	@Override
	public void onDismiss() {
		//Allow the application to display local notifications again.
		LocalNotificationBarService.disableLocalNotificationMessages(false);
	}
}
