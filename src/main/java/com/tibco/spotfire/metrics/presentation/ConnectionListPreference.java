/*
 * A settings preference that lists server connections as radio buttons and opens the one the user
 * picks. update() fills the list on a worker task: the open connection and the saved list are
 * read, non-demo connections are added in list order, and a demo item goes last. Tapping an item's
 * button calls openSelectedConnection, which tries to open the connection first. If that fails, it
 * shows a login dialog, whose credentials come back through onAcceptCredentials to authenticate
 * and open. Both connect paths share mServerConnectTask, and each path ends by rebuilding the
 * list. Every view change is posted to the UI thread through the MainActivity context.
 */
package com.tibco.spotfire.metrics.presentation;

import android.app.FragmentManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.tibco.spotfire.metrics.R;
import com.tibco.spotfire.metrics.concurrent.ConcurrentService;
import com.tibco.spotfire.metrics.model.Connection;
import com.tibco.spotfire.metrics.service.ConnectionService;
import com.tibco.spotfire.metrics.service.Response;
import com.tibco.spotfire.metrics.simplecontainer.Inject;
import com.tibco.spotfire.metrics.simplecontainerandroid.SimplePreference;
import com.tibco.spotfire.metrics.util.Log;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.Nullable;

/**
 * The preference for server connections.
 */
public class ConnectionListPreference extends SimplePreference implements LoginServerDialog.LoginServerDialogListener {
    //region inherited methods
    @Override
    public void onCancel() {
        // nothing for now.
    }

    /**
     * Receives the login dialog's result. The id is matched against a freshly fetched connection
     * list instead of a held object. A demo connection is opened without authenticating. Any other
     * connection is authenticated with the password and then opened. The username argument is not
     * read here.
     */
    @Override
    public void onAcceptCredentials (
            final String selectedConnectionId,
            final String username,
            final String password) {

        // Without a bound view there is nothing to show progress in. Without an id there is
        // nothing to look up, so the call is ignored.
        if (mRootView == null || selectedConnectionId == null || selectedConnectionId.isEmpty()) {
            return;
        }

        // The list is hidden behind the progress view, and adding is blocked, until the task's
        // onStop restores them.
        showRadioGroup(false);
        showProgress(true);
        enableAddConnectionButton(false);

        // mServerConnectTask is shared with openSelectedConnection, so any connect attempt already
        // under way is stopped before being replaced.
        if (mServerConnectTask != null) {
            mServerConnectTask.stop();
        }

        mServerConnectTask =
            new AbortableRunnable(String.format("%1$s_serverconnecttask",
                ConnectionListPreference.this.getClass().getName()), mLog) {
                // Runs when the task ends, whether it succeeded, failed or was stopped. It always
                // restores the list and the add button, then rebuilds the list so the checked item
                // matches the connection now open.
                @Override
                public void onStop (boolean cancelled) {
                    ConnectionListPreference.this.showProgress(false);
                    ConnectionListPreference.this.showRadioGroup(true);
                    ConnectionListPreference.this.enableAddConnectionButton(true);
                    ConnectionListPreference.this.triggerUpdate();
                }

                @Override
                public void onRun() {
                    // cancelTaskIfStopped is called between each blocking step, so a stop issued
                    // meanwhile is acted on before the next step starts.
                    cancelTaskIfStopped();
                    AtomicReference<Connection> connectionSelectedRef = new AtomicReference<>(null);

                    List<Connection> connectionList =
                        ConnectionOperations.getConnections(mConnectionService, mLog);

                    if (connectionList != null && connectionList.size() > 0) {
                        for (int index = 0; index < connectionList.size(); index++) {
                            cancelTaskIfStopped();
                            Connection connection = connectionList.get(index);
                            // Ids are compared by content. The first match wins, so a duplicate id
                            // later in the list is never used.
                            if (connection != null && connection.getId().contentEquals(selectedConnectionId)) {
                                connectionSelectedRef.set(connection);
                                break;
                            }
                        }
                    }

                    cancelTaskIfStopped();
                    final Connection connectionSelected = connectionSelectedRef.get();
                    // The connection can disappear between showing the dialog and accepting it.
                    // The error dialog is posted to the UI thread, because this runs on the
                    // worker.
                    if (connectionSelected == null) {
                        mLog.warn(ConnectionListPreference.class, String.format("failed to find selected connection object with id: '%1$s'.", selectedConnectionId));
                        showErrorDialog(mMainActivity.getString(R.string.connectionlistpreference_error_title_selectedconnectionnotfound), mMainActivity.getString(R.string.connectionlistpreference_error_message_selectedconnectionnotfound));
                        return;
                    }

                    // Demo connections skip authentication and go straight to opening.
                    if (connectionSelected.isDemoConnection()) {
                        boolean connected =
                            ConnectionOperations.openConnection(connectionSelected, mConnectionService, mLog);
                        cancelTaskIfStopped();
                        if (connected) {

                            // syncWithConnection is run on the UI thread, because onRun executes
                            // on the concurrent service's worker.
                            mMainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mMainActivity.syncWithConnection(connectionSelected, true, false);
                                }
                            });

                        } else {
                            showErrorDialog(mMainActivity.getString(R.string.connectionlistpreference_error_title_connectionopenerror), String.format(mMainActivity.getString(R.string.connectionlistpreference_error_message_connectionopenerror), connectionSelected.getName()));
                        }
                    } else {
                        // For a non-demo connection, a failed authentication and a failed open
                        // each get their own error dialog, both naming the connection.
                        boolean authenticated =
                            ConnectionOperations.authenticateConnection(connectionSelected, password, mConnectionService, mLog);
                        cancelTaskIfStopped();
                        if (authenticated) {
                            boolean connected =
                                ConnectionOperations.openConnection(connectionSelected, mConnectionService, mLog);
                            cancelTaskIfStopped();
                            if (connected) {
                                mMainActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mMainActivity.syncWithConnection(connectionSelected, true, false);
                                    }
                                });

                            } else {
                                showErrorDialog(mMainActivity.getString(R.string.connectionlistpreference_error_title_connectionopenerror), String.format(mMainActivity.getString(R.string.connectionlistpreference_error_message_connectionopenerror), connectionSelected.getName()));
                            }
                        } else {
                            showErrorDialog(mMainActivity.getString(R.string.connectionlistpreference_error_title_connectionauthenticateerror), String.format(mMainActivity.getString(R.string.connectionlistpreference_error_message_connectionauthenticateerror), connectionSelected.getName()));
                        }
                    }
                }
            };
        // The task is only constructed above; submitting it here is what starts the work.
        mConcurrentService.submit(mServerConnectTask);
    }
    //endregion

    //region private methods
    private void init() {
        // The preference's context must be a MainActivity, or the cast throws. The null check only
        // catches a missing context.
        mMainActivity=(MainActivity)this.getContext();
        if (mMainActivity == null) {
            throw new IllegalArgumentException("mMainActivity");
        }

        // The @Inject fields must already be filled when the constructor calls init. Each missing
        // service fails construction with an IllegalArgumentException, and the two service checks
        // are also logged.
        if (mLog == null) {
            throw new IllegalArgumentException("mLog");
        }

        if (mConnectionService == null) {
            IllegalArgumentException ex =
                new IllegalArgumentException("mConnectionService");
            mLog.error(ConnectionListPreference.class, ex, "An instance of mConnectionService is null");
            throw ex;
        }

        if (mConcurrentService == null) {
            IllegalArgumentException ex =
                new IllegalArgumentException("mConcurrentService");
            mLog.error(ConnectionListPreference.class, ex, "An instance of mConcurrentService is null");
            throw ex;
        }

        // Selects the widget layout that provides the radio_group, progressview, brokenview and
        // add_to_list views looked up by the helpers below.
        setWidgetLayoutResource(R.layout.preference_radio_group);
    }

    /**
     * Safe to call from the worker tasks, because the dialog is built and shown on the UI thread
     * under the error-dialog tag.
     */
    private void showErrorDialog(final String title, final String message) {
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLog.warn(getClass(), String.format("Displaying error dialog with title: '%1$s' and message: '%2$s'.", title, message));
                ErrorDialog dialogBox = new ErrorDialog();
                dialogBox.setTitleAndMessage(title, message);
                dialogBox.show(mMainActivity.getFragmentManager(), mMainActivity.getString(R.string.fragment_error_dialog_tag));
            }
        });
    }

    /**
     * Rebuilds the list. It clears and hides the group, shows progress and disables adding, then
     * re-wires the add button and starts a worker task to load the connections. It touches views
     * directly, so callers run it on the UI thread, as triggerUpdate and onBindView do.
     */
    private void update() {
        if (mRootView == null) {
            return;
        }

        clearRadioGroup();
        showRadioGroup(false);
        showProgress(true);
        enableAddConnectionButton(false);

        final Button addConnectionButton = (Button) mRootView.findViewById(R.id.add_to_list);
        if (addConnectionButton != null) {
            addConnectionButton.setOnTouchListener(null);

            // Returning true consumes the touch, so while the preference is disabled the click
            // listener never fires. The click handler checks the same flag again.
            addConnectionButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch (View v, MotionEvent event) {
                    return mAddConnectionButtonDisabled;
                }
            });

            addConnectionButton.setOnClickListener(null);

            addConnectionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick (View v) {
                    if (!mAddConnectionButtonDisabled) {
                        // A null bundle opens the edit screen with no connection, which is the
                        // path for adding a new one.
                        mMainActivity.openFragment(EditConnectionFragment.class.getName(), null);
                    }
                }
            });
        }

        // Only one list load runs at a time; a new update stops the previous one.
        if (mUpdateTask != null) {
            mUpdateTask.stop();
        }

        // Set by the worker when the list is unusable, and read in onStop to choose between the
        // broken view and the list.
        final AtomicReference<Boolean> errorOccurredRef = new AtomicReference<>(false);
        mUpdateTask =
            new AbortableRunnable(String.format("%1$s_updatetask", this.getClass().getName()), mLog) {
                @Override
                public void onStop (boolean cancelled) {
                    ConnectionListPreference.this.showProgress(false);
                    // For example, cancelled=false with an error gives: progress hidden, broken
                    // view shown, list hidden, add button enabled. A clean run shows the list and
                    // hides the broken view.
                    ConnectionListPreference.this.showBroken(cancelled || errorOccurredRef.get());
                    ConnectionListPreference.this.showRadioGroup(!cancelled && !errorOccurredRef.get());
                    ConnectionListPreference.this.enableAddConnectionButton(true);
                }

                @Override
                public void onRun() {
                    cancelTaskIfStopped();
                    Connection currentConnection = mConnectionService.getOpenConnection();
                    cancelTaskIfStopped();
                    List<Connection> connectionList = ConnectionOperations.getConnections(mConnectionService, mLog);
                    cancelTaskIfStopped();

                    if (connectionList != null && connectionList.size() != 0) {
                        // The clear is posted again from the worker, so it is queued behind any
                        // item additions that an earlier, stopped run already posted.
                        ConnectionListPreference.this.clearRadioGroup();
                        Connection demoConnection = null;

                        for (int index = 0; index < connectionList.size(); index++) {
                            cancelTaskIfStopped();
                            Connection connection = connectionList.get(index);
                            // One null entry aborts the whole load and marks it as an error. Items
                            // already posted stay in the group but are hidden by onStop.
                            if (connection == null) {
                                mLog.warn(ConnectionListPreference.class, String.format("failed to get connection at index: '%1$d'.", index));
                                errorOccurredRef.set(true);
                                return;
                            } else if (connection.isDemoConnection()) {
                                demoConnection = connection;
                            } else {
                                boolean connectionSelected = false;
                                if (currentConnection != null) {
                                    connectionSelected = connection.getId().contentEquals(currentConnection.getId());
                                }
                                // An item is pre-checked when its id matches the open connection's
                                // id. If no connection is open, nothing is checked.
                                ConnectionListPreference.this.addRadioButtonForConnection(connection, connectionSelected, false);
                            }
                        }

                        // The demo item is always placed last. When the list holds no demo
                        // connection, a placeholder item stands in for it.
                        if (demoConnection == null) {
                            addDummyDemoConnection();
                        } else {
                            boolean demoConnectionSelected = false;
                            if (currentConnection != null) {
                                demoConnectionSelected = demoConnection.getId().contentEquals(currentConnection.getId());
                            }

                            // The check indicator is hidden when the demo is the only connection.
                            // For example, a list of size 1 holding just the demo gives
                            // hideCheckBox=true.
                            addRadioButtonForConnection(demoConnection, demoConnectionSelected, (connectionList.size() == 1));
                        }
                    } else {
                        // An empty or null list adds no items, not even the demo placeholder. The
                        // run does not count as an error, so the empty group is shown.
                        mLog.warn(ConnectionListPreference.class, "connection list is invalid or empty.");
                    }
                }
            };

        mConcurrentService.submit(mUpdateTask);
    }

    /**
     * Queues one list item plus a 1-pixel divider on the UI thread. activate pre-checks the item,
     * and hideCheckBox swaps the indicator for an empty drawable.
     */
    private void addRadioButtonForConnection (
            final Connection connection, final boolean activate, final boolean hideCheckBox) {
        if (connection == null || mRootView == null) {
            return;
        }

        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RadioGroup radioGroup = (RadioGroup) mRootView.findViewById(R.id.radio_group);
                if (radioGroup == null) {
                    return;
                }

                View existing = null;
                // Items are matched by the id of their Connection tag. Dividers carry no tag and
                // are skipped, so a connection whose id is already listed is not added twice.
                for (int i = 0; i < radioGroup.getChildCount() && existing == null; i++) {
                    Object tag = radioGroup.getChildAt(i).getTag();
                    if (tag instanceof Connection && connection.getId().contentEquals(((Connection) tag).getId())) {
                        existing = radioGroup.getChildAt(i);
                    }
                }
                if (existing != null) {
                    return;
                }

                RadioButton radioButton = new RadioButton(getContext());
                // An empty StateListDrawable removes the default left-hand button. The theme's
                // single-choice indicator is then drawn on the right as a compound drawable
                // instead.
                radioButton.setButtonDrawable(new StateListDrawable());
                int[] attrs={android.R.attr.listChoiceIndicatorSingle};
                TypedArray array=getContext().getTheme().obtainStyledAttributes(attrs);
                Drawable drawable=array.getDrawable(0);
                radioButton.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    hideCheckBox ? new StateListDrawable() : drawable, null);
                // The drawable is read out before the TypedArray is recycled. Reading from it
                // after recycle is not allowed.
                array.recycle();
                radioButton.setCompoundDrawablePadding(20);
                radioButton.setTextSize(20);
                radioButton.setText(connection.getName());
                radioButton.setTextColor(getContext().getResources().getColor(R.color.settings_color_radiobutton_text));
                radioButton.setTag(connection);
                radioButton.setChecked(activate);
                radioButton.setPadding(
                    (int)getContext().getResources().getDimension(R.dimen.preferences_connection_list_item_left_offset),
                    0, (int)getContext().getResources().getDimension(R.dimen.preferences_connection_list_item_right_offset),
                    0);
                radioButton.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    (int)mMainActivity.getResources().getDimension(R.dimen.preferences_connection_list_item_height)));

                // Touching the text edits the connection, touching the button opens it.
                RadioButtonEnhancements.handleTouchEventsOnRadioButton(radioButton, new RadioButtonEnhancements.RadioButtonTouchEventCallbacks() {
                    @Override
                    public boolean onTouchText(RadioButton radioButton) {
                        // Tapping the text opens the demo-data screen for the demo, or the edit
                        // screen for any other connection. The demo screen is not opened when its
                        // indicator is hidden, that is, when the demo is the only connection.
                        if (!mRadioGroupDisabled && radioButton != null) {
                            Connection selectedConnection = (Connection) radioButton.getTag();
                            if (selectedConnection != null) {
                                if (selectedConnection.isDemoConnection()) {
                                    if (!hideCheckBox) {
                                        Bundle bundle =
                                                DemoDataFragment.prepareBundleForConnection(selectedConnection);
                                        mMainActivity.openFragment(DemoDataFragment.class.getName(), bundle);
                                    }
                                } else {
                                    Bundle bundle =
                                            EditConnectionFragment.prepareBundleForConnection(selectedConnection);
                                    mMainActivity.openFragment(EditConnectionFragment.class.getName(), bundle);
                                }
                            }
                        }

                        // Returning true marks the touch as handled in both callbacks, including
                        // when the group is disabled.
                        return true;
                    }

                    @Override
                    public boolean onTouchButton(RadioButton radioButton) {
                        if (radioButton == null || mRadioGroupDisabled) {
                            return true;
                        }

                        Connection selectedConnection = (Connection) radioButton.getTag();
                        Connection currentConnection = mConnectionService.getOpenConnection();
                        // The objects are compared by reference, not by id. An open attempt starts
                        // only when the tapped item's tag is not the very object the service
                        // reports as open.
                        if (selectedConnection != currentConnection) {
                            openSelectedConnection(selectedConnection);
                        }

                        return true;
                    }
                });

                // The button and then its divider are appended, so the group's children alternate
                // item, divider.
                radioGroup.addView(radioButton);

                View dividerView = new View(getContext());
                dividerView.setLayoutParams(new RadioGroup.LayoutParams(
                    RadioGroup.LayoutParams.MATCH_PARENT, 1));
                dividerView.setBackgroundColor(getContext().getResources().getColor(R.color.settings_color_preference_listitem_dividers));
                radioGroup.addView(dividerView);
            }
        });
    }

    /**
     * Adds a placeholder demo item tagged with the string "dummyDemoData". Its Connection is
     * fetched from the service only when its button is tapped.
     */
    private void addDummyDemoConnection() {
        if (mRootView == null) {
            return;
        }

        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RadioGroup radioGroup = (RadioGroup) mRootView.findViewById(R.id.radio_group);
                if (radioGroup == null) {
                    return;
                }

                // findViewWithTag matches the tag with equals, so only one placeholder can exist
                // in the group at a time.
                View existing = radioGroup.findViewWithTag("dummyDemoData");
                if (existing != null) {
                    return;
                }

                RadioButton radioButton = new RadioButton(getContext());
                radioButton.setButtonDrawable(new StateListDrawable());
                int[] attrs={android.R.attr.listChoiceIndicatorSingle};
                TypedArray array=getContext().getTheme().obtainStyledAttributes(attrs);
                Drawable drawable=array.getDrawable(0);
                radioButton.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                array.recycle();
                radioButton.setCompoundDrawablePadding(20);
                radioButton.setTextSize(20);
                radioButton.setText(getContext().getString(R.string.demo_data_connection_title));
                radioButton.setTextColor(getContext().getResources().getColor(R.color.settings_color_radiobutton_text));
                radioButton.setTag("dummyDemoData");
                radioButton.setChecked(false);
                radioButton.setPadding(
                    (int)getContext().getResources().getDimension(R.dimen.preferences_connection_list_item_left_offset),
                    0, (int)getContext().getResources().getDimension(R.dimen.preferences_connection_list_item_right_offset),
                    0);
                radioButton.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, (int)mMainActivity.getResources().getDimension(R.dimen.preferences_connection_list_item_height)));

                RadioButtonEnhancements.handleTouchEventsOnRadioButton(radioButton, new RadioButtonEnhancements.RadioButtonTouchEventCallbacks() {
                    @Override
                    public boolean onTouchText(RadioButton radioButton) {
                        // Tapping the placeholder's text reloads the list, which stops any load in
                        // progress and starts a new one.
                        if (!mRadioGroupDisabled) {

                            //
                            // If there was an update process running, stop it and re-boot it up
                            //
                            mMainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run () {
                                    update();
                                }
                            });
                        }

                        return true;
                    }

                    @Override
                    public boolean onTouchButton(RadioButton radioButton) {
                        if (radioButton == null || mRadioGroupDisabled) {
                            return true;
                        }

                        Connection currentConnection = mConnectionService.getOpenConnection();
                        // An open attempt starts only when no connection is open or the open one
                        // is not a demo. Tapping again while the demo is open does nothing.
                        if (currentConnection == null || !currentConnection.isDemoConnection()) {
                            mConnectionService.getDemoConnection(new Response<Connection>() {
                                @Override
                                public void run (@Nullable Connection response, @Nullable Throwable exception) {
                                    // On failure the error is only logged. The list and progress
                                    // state stay as they are, because no task was started.
                                    if (exception != null) {
                                        mLog.error(getClass(), exception, "failed to get demo data connection.");
                                        return;
                                    }

                                    mMainActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run () {
                                            // Opening is posted to the UI thread, because the
                                            // Response callback's thread is not fixed by this
                                            // code.
                                            openSelectedConnection(response);
                                        }
                                    });
                                }
                            });
                        }

                        return true;
                    }
                });

                radioGroup.addView(radioButton);

                View dividerView = new View(getContext());
                dividerView.setLayoutParams(new RadioGroup.LayoutParams(
                    RadioGroup.LayoutParams.MATCH_PARENT, 1));
                dividerView.setBackgroundColor(getContext().getResources().getColor(R.color.settings_color_preference_listitem_dividers));
                radioGroup.addView(dividerView);
            }
        });
    }

    /**
     * Empties the group on the UI thread. Posts queued after it will repopulate the group.
     */
    private void clearRadioGroup() {
        if (mRootView == null) {
            return;
        }

        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RadioGroup radioGroup = (RadioGroup) mRootView.findViewById(R.id.radio_group);
                if (radioGroup == null) {
                    return;
                }

                radioGroup.removeAllViews();
            }
        });
    }

    /**
     * The visibility helpers are no-ops before the view is bound. Each one posts to the UI thread,
     * so it can be called from the workers.
     */
    private void showProgress(final boolean show) {
        if (mRootView == null) {
            return;
        }

        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View progressView = mRootView.findViewById(R.id.progressview);
                if (progressView != null) {
                    progressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    /**
     * Shows or hides the broken view, which update's onStop displays when a load was stopped or
     * failed.
     */
    private void showBroken(final boolean show) {
        if (mRootView == null) {
            return;
        }

        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View brokenView = mRootView.findViewById(R.id.brokenview);
                if (brokenView != null) {
                    brokenView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    private void showRadioGroup(final boolean show) {
        if (mRootView == null) {
            return;
        }

        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View radioGroup = mRootView.findViewById(R.id.radio_group);
                if (radioGroup != null) {
                    radioGroup.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    /**
     * setEnabled only greys out the button; the mAddConnectionButtonDisabled flag is what actually
     * blocks taps.
     */
    private void enableAddConnectionButton (final boolean enable) {
        if (mRootView == null) {
            return;
        }

        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Button addConnectionButton = (Button) mRootView.findViewById(R.id.add_to_list);
                if (addConnectionButton != null) {
                    addConnectionButton.setEnabled(enable);
                }
            }
        });
    }

    /**
     * Lets the worker tasks' onStop rebuild the list, because update touches views and must run on
     * the UI thread.
     */
    private void triggerUpdate() {
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ConnectionListPreference.this.update();
            }
        });
    }

    /**
     * The dialog carries the connection's id and stored user name. It reports back to this
     * preference through onAcceptCredentials or onCancel.
     */
    private void showLoginDialog(final String title, final String message, final Connection connectionSelected) {
        if (mMainActivity == null || connectionSelected == null) {
            return;
        }

        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLog.info(getClass(), String.format("Authentication request for connection: (name='%1$s', url='%2$s').", connectionSelected.getName(), connectionSelected.getUrl()));
                LoginServerDialog serverLoginDialog = new LoginServerDialog();
                serverLoginDialog.setDialogMembers(title, message, connectionSelected.getId(), connectionSelected.getUserName());
                serverLoginDialog.setListener(ConnectionListPreference.this);
                serverLoginDialog.show(mMainActivity.getFragmentManager(), mMainActivity.getString(R.string.fragment_loginserver_dialog_tag));
            }
        });
    }

    /**
     * Tries to open the connection without asking for credentials. A failed open is taken to mean
     * login is needed, and the login dialog is shown, which sends the user back through
     * onAcceptCredentials.
     */
    private void openSelectedConnection (final Connection connectionSelected) {
        showRadioGroup(false);
        showProgress(true);
        enableAddConnectionButton(false);

        // This stops any connect attempt started by onAcceptCredentials too, because both use the
        // same field.
        if (mServerConnectTask != null) {
            mServerConnectTask.stop();
        }

        mServerConnectTask =
            new AbortableRunnable(String.format("%1$s_selectedconnectiontask",
                    this.getClass().getName()), mLog) {
                @Override
                public void onStop (boolean cancelled) {
                    ConnectionListPreference.this.showProgress(false);
                    ConnectionListPreference.this.showRadioGroup(true);
                    ConnectionListPreference.this.enableAddConnectionButton(true);
                    ConnectionListPreference.this.triggerUpdate();
                }

                @Override
                public void onRun() {
                    cancelTaskIfStopped();
                    boolean connected =
                        ConnectionOperations.openConnection(connectionSelected, mConnectionService, mLog);
                    cancelTaskIfStopped();
                    if (connected) {
                        mMainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The UI is locked before syncing with the connection. The
                                // credential path in onAcceptCredentials syncs without setting
                                // this lock.
                                mMainActivity.setLockUIDuringConnectionOps(true);
                                mMainActivity.syncWithConnection(connectionSelected, true, false);
                            }
                        });

                    } else {
                        showLoginDialog(mMainActivity.getString(R.string.connectionlistpreference_login_dialog_title), String.format(mMainActivity.getString(R.string.connectionlistpreference_login_dialog_message), connectionSelected.getName()), connectionSelected);
                    }
                }
            };
        mConcurrentService.submit(mServerConnectTask);
    }
    //endregion

    //region constructor
    public ConnectionListPreference(Context context, AttributeSet attributeSet) {
        // The super constructor is expected to fill the @Inject fields, because init checks them
        // straight away.
        super(context, attributeSet);
        init();
    }
    //endregion

    //region public methods
    public void stopTasks () {
        if (mServerConnectTask != null) {
            mServerConnectTask.stop();
        }

        if (mUpdateTask != null) {
            mUpdateTask.stop();
        }
    }
    //endregion

    //region inherited methods
    @Override
    protected void onBindView(View view) {
        // The bound view is kept as the root for every later view lookup. Binding always triggers
        // a fresh load of the list.
        super.onBindView(view);

        mRootView = (ViewGroup) view;

        FragmentManager fragmentManager = mMainActivity.getFragmentManager();
        if (fragmentManager != null) {
            // A login dialog that is still showing when the view is bound again is pointed at this
            // instance, so its result is not lost.
            LoginServerDialog loginDialogFragment =
                    (LoginServerDialog) fragmentManager.findFragmentByTag(mMainActivity.getString(R.string.fragment_loginserver_dialog_tag));
            if (loginDialogFragment != null) {
                loginDialogFragment.setListener(this);
            }
        }

        update();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // Both flags are only read when a touch happens, so changing them does not redraw
        // anything.
        mRadioGroupDisabled = !enabled;
        mAddConnectionButtonDisabled = !enabled;
    }
    //endregion

    //region fields
    private MainActivity mMainActivity;

    /**
     * Injected. Used for logging by every task and callback, and checked for null in init.
     */
    @Inject
    private Log mLog;

    @Inject
    private ConnectionService mConnectionService;

    @Inject
    private ConcurrentService mConcurrentService;

    /**
     * Null until onBindView runs. Every view helper returns early while it is null.
     */
    private ViewGroup mRootView;

    /**
     * The current list-loading task. It is replaced, and the previous one stopped, on each update.
     */
    private AbortableRunnable mUpdateTask;

    /**
     * When true, the add button's touch listener consumes touches so no click fires.
     */
    private boolean mAddConnectionButtonDisabled;

    /**
     * Checked by every item's touch callbacks. When true, taps on both text and button are
     * swallowed.
     */
    private boolean mRadioGroupDisabled;

    /**
     * The single connect task shared by onAcceptCredentials and openSelectedConnection. Starting
     * either one stops the other's running attempt.
     */
    private AbortableRunnable mServerConnectTask;
    //endregion
}
