package com.tibco.spotfire.metrics.presentation;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.tibco.spotfire.metrics.R;
import com.tibco.spotfire.metrics.concurrent.ConcurrentService;
import com.tibco.spotfire.metrics.model.Connection;
import com.tibco.spotfire.metrics.service.ConnectionService;
import com.tibco.spotfire.metrics.simplecontainer.Inject;
import com.tibco.spotfire.metrics.simplecontainerandroid.SimpleFragment;
import com.tibco.spotfire.metrics.util.Log;

import java.util.List;

/**
 * Fragment class for deleting a demo data connection.
 */
public class DemoDataFragment extends SimpleFragment implements
        AskQuestionDialog.AskQuestionDialogListener {
    /**
     * String identifying the connection owning Demo Data.
     */
    private String mConnectionId;

    /**
     * Root view for this fragment.
     */
    private View mRootView;

    /**
     * Reference to a task that deletes the connection.
     */
    private AbortableRunnable mDeleteConnectionTask;

    /**
     * Injected reference to a ConnectionService.
     */
    @Inject
    private ConnectionService mConnectionService;

    /**
     * Injected reference to a ConcurrentService.
     */
    @Inject
    private ConcurrentService mConcurrentService;

    /**
     * Reference the logging service.
     */
    @Inject
    private Log mLog;

    /**
     * Implementation of onCreate for the Demo Data fragment.
     * @param savedInstanceState the Bundle containing this fragment's previous state.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Injected fields are checked before anything else runs, so a missing injection fails at
        // creation rather than at the first tap.
        super.onCreate(savedInstanceState);

        // mLog is checked first because the two checks below report their failures through it; a
        // missing mLog can only be thrown, not logged.
        if (mLog == null) {
            throw new IllegalArgumentException("mLog");
        }

        mLog.info(getClass(), "Demo Data fragment started");

        if (mConnectionService == null) {
            final IllegalArgumentException e = new IllegalArgumentException("mConnectionService");
            mLog.error(getClass(), e, "An instance of mConnectionService is null");
            throw e;
        }

        if (mConcurrentService == null) {
            final IllegalArgumentException e = new IllegalArgumentException("mConcurrentService");
            mLog.error(getClass(), e, "An instance of mConcurrentService is null");
            throw e;
        }

        // Arguments take precedence over saved state. When arguments exist, saved state is never
        // read. When neither holds "connection_id", mConnectionId stays null.
        final Bundle args = getArguments();
        if (args != null) {
            mConnectionId = args.containsKey("connection_id")
                    ? args.getString("connection_id") : null;
        } else if (savedInstanceState != null) {
            mConnectionId = savedInstanceState.containsKey("connection_id")
                    ? savedInstanceState.getString("connection_id") : null;
        }
    }
    
    /**
     * Creates the view hierarchy for this fragment.
     * @param inflater the LayoutInflater to use when inflating views.
     * @param container the parent view that this fragment's view will be attached to.
     * @param savedInstanceState the Bundle containing this fragment's previous state.
     * @return the Root View for this fragment.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The host is assumed to be MainActivity; any other host makes this cast throw
        // ClassCastException.
        final MainActivity mainActivity = (MainActivity) getActivity();

        // Reattach this fragment as listener of an already shown confirmation dialog.
        final FragmentManager fragmentManager = getFragmentManager();
        // The lookup uses the same tag the click handler below shows the dialog with. A dialog
        // that was restored after recreation is found by that tag, and setting the listener again
        // routes its answer to this fragment instance.
        if (fragmentManager != null) {
            final AskQuestionDialog askQuestionDialog = (AskQuestionDialog) fragmentManager
                    .findFragmentByTag(mainActivity
                            .getString(R.string.fragment_askquestion_dialog_tag));
            if (askQuestionDialog != null) {
                askQuestionDialog.setListener(this);
            }
        }

        mRootView = inflater.inflate(R.layout.fragment_demodata, container, false);
        
        if (mRootView != null) {
            // Setup the "Delete demo data" button.
            final Button deleteDemoDataButton = (Button) mRootView
                    .findViewById(R.id.delete_demo_data_button);
            if (deleteDemoDataButton != null) {
                deleteDemoDataButton.setOnClickListener(new View.OnClickListener() {
                    /**
                     * Handles clicks on this button.
                     * @param v the button that was clicked.
                     */
                    @Override
                    public void onClick(final View v) {
                        final MainActivity mainActivity = (MainActivity) getActivity();
                        if (mainActivity != null) {
                            // The connection id is handed to the dialog as extra data and comes
                            // back through onYes, so the delete targets the id held when the
                            // dialog was shown.
                            final AskQuestionDialog dialog = new AskQuestionDialog();
                            dialog.setTitleMessageAndButtonCaptions(
                                    mainActivity.getString(R.string
                                            .fragment_demodata_question_title_deletedemodata),
                                    mainActivity.getString(R.string
                                            .fragment_demodata_question_message_deletedemodata),
                                    mainActivity.getString(R.string
                                            .fragment_demodata_question_button_caption_delete),
                                    mainActivity.getString(R.string
                                            .fragment_demodata_question_button_caption_cancel),
                                    mConnectionId);
                            dialog.setListener(DemoDataFragment.this);
                            dialog.show(mainActivity.getFragmentManager(), mainActivity
                                    .getResources().getString(
                                            R.string.fragment_askquestion_dialog_tag));
                        }
                    }
                });
            }
        }

        return mRootView;
    }

    /**
     * Handles onStart by changing the title, and selected menu section.
     */
    @Override
    public void onStart() {
        super.onStart();

        final MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            // The section title is set on every start, so it is restored when the user returns to
            // this page.
            mainActivity.onSectionAttached(getString(R.string.fragment_demodata_title));
        }
    }

    /**
     * Saves state in case of a rotate or similar.
     * @param state the state bundle object to save the connection id into.
     */
    @Override
    public void onSaveInstanceState(final Bundle state) {
        super.onSaveInstanceState(state);

        // This is written even when null. onCreate reads it back only when the fragment has no
        // arguments.
        state.putString("connection_id", mConnectionId);
    }

    /**
     * Prepares a bundle for the fragment for a connection.
     * @param connection the Connection object holding information about the host to load.
     * @return a Bundle containing all the info required to populate the fragment.
     */
    public static Bundle prepareBundleForConnection(final Connection connection) {
        // A null connection yields a null bundle. onCreate then falls back to saved state, or
        // leaves the id null.
        Bundle bundle;
        if (connection == null) {
            bundle = null;
        } else {
            bundle = new Bundle();
            bundle.putString("connection_id", connection.getId());
        }
        return bundle;
    }
    
    /**
     * Enables or disables controls to prepare them for deleting a Connection.
     * @param enable true if controls are to be enabled, false if they are to be disabled.
     */
    private void enableControls(final boolean enable) {
        final MainActivity mainActivity = (MainActivity) getActivity();
        // mRootView is null before onCreateView has run. The button change is posted to the UI
        // thread because this method is also called from the delete task's onStop on a worker
        // thread.
        if ((mainActivity != null) && (mRootView != null)) {
            mainActivity.runOnUiThread(new Runnable() {
                /**
                 * Performs the actual work.
                 */
                @Override
                public void run() {
                    // The button may not exist. Just skip it if that's the case.
                    final Button delete_demo_data_button = (Button) mRootView
                            .findViewById(R.id.delete_demo_data_button);
                    if (delete_demo_data_button != null) {
                        delete_demo_data_button.setEnabled(enable);
                    }
                }
            });
        }
    }

    /**
     * Shows or hides the progress view.
     * @param show true if the progress view is to be shown, false otherwise.
     */
    private void showProgress(final boolean show) {
        final MainActivity mainActivity = (MainActivity) getActivity();
        if ((mainActivity != null) && (mRootView != null)) {
            // The view is looked up on the calling thread, and only the visibility change is
            // posted to the UI thread. If the fragment is detached, the request is dropped.
            final View progressView = mRootView.findViewById(R.id.progressview);
            if (progressView != null) {
                mainActivity.runOnUiThread(new Runnable() {
                    /**
                     * Performs the actual show/hide progress view work.
                     */
                    @Override
                    public void run() {
                        progressView.setVisibility(show ? View.VISIBLE : View.GONE);
                    }
                });
            }
        }
    }
    
    /**
     * Shows an error dialog describing a problem.
     * @param title the title of the error dialog.
     * @param message the error message.
     */
    private void showErrorDialog(final String title, final String message) {
        // This is called from the worker task, so creating and showing the dialog are posted to
        // the UI thread. Nothing is shown if the fragment is no longer attached.
        final MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            mainActivity.runOnUiThread(new Runnable() {
                /**
                 * Performs the actual work.
                 */
                @Override
                public void run() {
                    final ErrorDialog dialog = new ErrorDialog();
                    dialog.setTitleAndMessage(title, message);
                    dialog.show(mainActivity.getFragmentManager(),
                            mainActivity.getString(R.string.fragment_error_dialog_tag));
                }
            });
        }
    }

    /**
     * Deletes the selected connection.
     * @param connectionId string corresponding to the connection that is about to be deleted.
     */
    private void deleteSelectedConnectionId(final String connectionId) {
        // A null or empty id does nothing: no progress view is shown and no task is submitted.
        if ((connectionId != null) && (!connectionId.isEmpty())) {
            final MainActivity mainActivity = (MainActivity) getActivity();
            if (mainActivity != null) {
                // Disable controls and show progress.
                enableControls(false);
                // Both are switched before the task is submitted. The task's onStop switches them
                // back on both normal completion and cancellation.
                showProgress(true);

                // Create the task that will delete the requested Connection, and start it.
                mDeleteConnectionTask = new AbortableRunnable(String.format("%1$s_deleteconnectiontask",
                        getClass().getName()), mLog) {
                    /**
                     * Performs required actions once the task has completed.
                     * @param canceled true if the task was explicitly canceled by stop(), false if
                     * it completed normally.
                     */
                    @Override
                    public void onStop(final boolean canceled) {
                        // Re-enable the controls and hide the progress view.
                        enableControls(true);
                        // This runs for every outcome, including the error dialogs and the early
                        // return after a failed open.
                        showProgress(false);
                    }
                    
                    /**
                     * Performs the actual work, checking for cancellation by calling
                     * cancelTaskIfStopped().
                     */
                    @Override
                    public void onRun() {
                        // These checkpoints let stop() end the task while it is still searching.
                        // There are none after the search, so once removal begins the task runs to
                        // the end.
                        cancelTaskIfStopped();

                        // Get a list of all Connection Definitions.          
                        Connection connectionToDelete = null;
                        if ((connectionId != null) && (!connectionId.isEmpty())) {
                            final List<Connection> connectionList = ConnectionOperations
                                    .getConnections(mConnectionService, mLog);
                            if ((connectionList != null) && (connectionList.size() > 0)) {
                                // Loop through list of Connections and identify the one to delete.
                                for (int index = 0; index < connectionList.size(); index++) {
                                    cancelTaskIfStopped();
                                    final Connection connection = connectionList.get(index);
                                    cancelTaskIfStopped();
                                    // The first entry whose id matches wins, and null entries are
                                    // skipped.
                                    if ((connection != null) && (connection.getId()
                                            .contentEquals(connectionId))) {
                                        connectionToDelete = connection;
                                        break;
                                    }
                                }
                            }
                        }

                        cancelTaskIfStopped();

                        // Did we find a connection?
                        if (connectionToDelete == null) {
                            // No match, which includes a null or empty connection list, shows this
                            // error and leaves the page open.
                            showErrorDialog(
                                    mainActivity.getString(R.string
                                            .fragment_editconnection_error_title_noconnectionfound),
                                    mainActivity.getString(R.string
                                            .fragment_editconnection_error_message_noconnectionfound));
                        } else {
                            // We found the selected connection.
                            final boolean deleteActiveConnection = connectionToDelete.isLastOpen();
                            // Attempt to delete the requested connection.
                            if (!ConnectionOperations.removeConnection(connectionToDelete,
                                    mConnectionService, mLog)) {
                                // Connection removal did not work out.
                                showErrorDialog(
                                        mainActivity.getString(R.string
                                                .fragment_editconnection_error_title_failedtoremoveconnection),
                                        mainActivity.getString(R.string
                                                .fragment_editconnection_error_message_failedtoremoveconnection));
                            } else {
                                // The connection removal worked out.
                                // If the currently active connection was deleted we should connect
                                // to the next Connection if one exists.
                                if (deleteActiveConnection) {
                                    // Get a list of all Connection Definitions.          
                                    final List<Connection> connectionList = ConnectionOperations
                                            .getConnections(mConnectionService, mLog);
                                    // The list is fetched again after removal so that it reflects
                                    // the deletion, and its first entry becomes the active
                                    // connection. If no connection remains, nothing is opened and
                                    // the page still closes.
                                    if ((connectionList != null) && (connectionList.size() > 0)) {
                                        final Connection topConnection = connectionList.get(0);
                                        if (topConnection != null) {
                                            boolean opened = ConnectionOperations
                                                    .openConnection(topConnection,
                                                            mConnectionService, mLog);
                                            // A failed open returns before the popBackStack below,
                                            // so the page stays open behind the error dialog.
                                            if (!opened) {
                                                // Connection open did not work out.
                                                showErrorDialog(
                                                        mainActivity.getString(
                                                                R.string
                                                                        .fragment_editconnection_error_title_connectfailed),
                                                        mainActivity.getString(
                                                                R.string
                                                                        .fragment_editconnection_error_message_connectfailed));
                                                // Skip the section below.
                                                return;
                                            }
                                            // Sync with the top connection.
                                            mainActivity.runOnUiThread(new Runnable() {
                                                /**
                                                 * Performs the actual sync.
                                                 */
                                                @Override
                                                public void run() {
                                                    // This is posted before the popBackStack request.
                                                    // Both run on the UI thread in the order they were
                                                    // posted, so the sync starts before the page closes.
                                                    mainActivity.syncWithConnection(topConnection,
                                                            true, false);
                                                }
                                            });
                                        }
                                    }
                                }
                                // At this point all is OK and we can close the page.
                                mainActivity.runOnUiThread(new Runnable() {
                                    /**
                                     * Performs the actual work.
                                     */
                                    @Override
                                    public void run() {
                                        // The page is closed only after a successful removal and,
                                        // when the active connection was removed, a successful
                                        // open of its replacement.
                                        mainActivity.getFragmentManager().popBackStack();
                                    }
                                });
                            }
                        }
                    }
                };
                
                // Start the task.
                mConcurrentService.submit(mDeleteConnectionTask);
            }
        }
    }

    /**
     * Method handling Yes button clicks on the confirmation dialog.
     * @param extraData a string containing the extra data. This would be the connection id in
     * this case.
     */
    @Override
    public void onYes(final String extraData) {
        // extraData is the connection id that was passed to the dialog when it was shown.
        deleteSelectedConnectionId(extraData);
    }
}
