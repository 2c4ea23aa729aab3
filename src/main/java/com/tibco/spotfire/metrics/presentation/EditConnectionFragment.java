/*
 * Shows a form for adding or editing one server connection (server URL, username, nickname) and
 * for deleting it from the options menu. Values start from the fragment arguments or saved state,
 * and each edit updates the fields and enables Done only when all three are non-blank. Done starts
 * a background task: if the URL or username differs from the original, a login dialog asks for
 * credentials and onAcceptCredentials connects to check them; otherwise only the nickname is
 * updated and saved. Delete asks for confirmation, and onYes runs a task that may open another
 * connection or the demo one afterwards. Background work is submitted to the ConcurrentService,
 * posts every UI change through runOnUiThread, and is stopped in onStop.
 */
package com.tibco.spotfire.metrics.presentation;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tibco.spotfire.metrics.R;
import com.tibco.spotfire.metrics.concurrent.ConcurrentService;
import com.tibco.spotfire.metrics.model.Connection;
import com.tibco.spotfire.metrics.service.ConnectionService;
import com.tibco.spotfire.metrics.service.InvalidCredentialsException;
import com.tibco.spotfire.metrics.simplecontainer.Inject;
import com.tibco.spotfire.metrics.simplecontainerandroid.SimpleFragment;
import com.tibco.spotfire.metrics.util.Log;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.Nullable;

/**
 * Acts as the listener for both the login dialog and the question dialog, so dialog results come
 * back through onAcceptCredentials, onCancel and onYes.
 */
public class EditConnectionFragment extends SimpleFragment implements LoginServerDialog.LoginServerDialogListener, AskQuestionDialog.AskQuestionDialogListener {

    /**
     * Filled by the injection container before onCreate, which fails fast with an
     * IllegalArgumentException if this or either service below is missing.
     */
    @Inject
    private Log mLog;

    @Inject
    private ConnectionService mConnectionService;

    @Inject
    private ConcurrentService mConcurrentService;

    /**
     * Identifier of the connection being edited; when null or empty, findConnectionWithId finds
     * nothing and the flows treat the form as a new connection.
     */
    private String mConnectionId;
    /**
     * Values as they were when the form opened; acceptEditedConnection compares the current URL
     * and username against these to decide whether credentials must be checked again.
     */
    private String mServerUrlOriginal;
    private String mUsernameOriginal;
    private String mServerNicknameOriginal;

    /**
     * Current form values, updated by the text watchers on each edit and read again from the
     * widgets when Done is clicked.
     */
    private String mServerUrl;
    private String mUsername;
    private String mServerNickname;

    /**
     * References to the most recently started background tasks, kept so onStop can stop them; each
     * start replaces the previous reference.
     */
    private AbortableRunnable mDeleteConnectionTask;
    private AbortableRunnable mServerConnectTask;
    private AbortableRunnable mAcceptConnectionTask;

    /**
     * Kept so helpers that run later on the UI thread can look the controls up again by id.
     */
    private View mRootView;
    /**
     * Set in onAcceptCredentials when the open connection is the demo one and the only connection,
     * so the demo connection can be removed once a new connection has been saved and opened.
     */
    private Connection mDemoConnection;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The logger is checked first because the following checks report their failures through
        // it.
        if (mLog == null) {
            throw new IllegalArgumentException("mLog");
        }
        mLog.info(getClass(), "Add/Edit Connection fragment started");

        if (mConnectionService == null) {
            IllegalArgumentException exception = new IllegalArgumentException("mConnectionService");
            mLog.error(getClass(), exception, "An instance of mConnectionService is null");
            throw exception;
        }

        if (mConcurrentService == null) {
            IllegalArgumentException exception = new IllegalArgumentException("mConcurrentService");
            mLog.error(getClass(), exception, "An instance of mConcurrentService is null");
            throw exception;
        }

        // Arguments win over saved state: when an arguments bundle is present, the saved values
        // are not read at all and the current values restart from the arguments.
        Bundle arguments = getArguments();
        if (arguments != null) {
            mConnectionId = arguments.containsKey("connection_id") ? arguments.getString("connection_id") : null;
            // Each chained assignment gives the original and the current value the same starting
            // string, so changedUrlOrUsername stays false until the user edits the URL or
            // username.
            mServerUrlOriginal = mServerUrl = arguments.containsKey("server_url") ? arguments.getString("server_url") : null;
            mUsernameOriginal = mUsername = arguments.containsKey("username") ? arguments.getString("username") : null;
            mServerNicknameOriginal = mServerNickname = arguments.containsKey("server_nickname") ? arguments.getString("server_nickname") : null;
        } else if (savedInstanceState != null) {
            // Keys match those written by onSaveInstanceState, including the separate "_original"
            // keys that keep change detection working after recreation.
            mConnectionId = savedInstanceState.containsKey("connection_id") ? savedInstanceState.getString("connection_id") : null;
            mServerUrlOriginal = savedInstanceState.containsKey("server_url_original") ? savedInstanceState.getString("server_url_original") : null;
            mUsernameOriginal = savedInstanceState.containsKey("username_original") ? savedInstanceState.getString("username_original") : null;
            mServerNicknameOriginal = savedInstanceState.containsKey("server_nickname_original") ? savedInstanceState.getString("server_nickname_original") : null;
            mServerUrl = savedInstanceState.containsKey("server_url") ? savedInstanceState.getString("server_url") : null;
            mUsername = savedInstanceState.containsKey("username") ? savedInstanceState.getString("username") : null;
            mServerNickname = savedInstanceState.containsKey("server_nickname") ? savedInstanceState.getString("server_nickname") : null;
        }

        mDemoConnection = null;

        // Enables the options menu that carries the delete action.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        final MainActivity mainActivity = ((MainActivity) getActivity());

        // Dialogs still showing from an earlier instance of this fragment are found again by tag
        // and get this instance as their listener, so their callbacks reach the current fields.
        FragmentManager fragmentManager = getFragmentManager();
        if (null != fragmentManager) {
            LoginServerDialog loginServerDialog = (LoginServerDialog)
                    fragmentManager.findFragmentByTag(mainActivity.getString(R.string.fragment_loginserver_dialog_tag));
            if (loginServerDialog != null) {
                if (mainActivity != null) {
                    // Matches the call made in acceptEditedConnection before the login dialog is
                    // first shown, so the restored dialog keeps the same activity setting.
                    mainActivity.ignoreNeedsAuthenticationEvent(true);
                }
                loginServerDialog.setListener(this);
            }

            AskQuestionDialog askQuestionDialog = (AskQuestionDialog)
                    fragmentManager.findFragmentByTag(mainActivity.getString(R.string.fragment_askquestion_dialog_tag));
            if (askQuestionDialog != null) {
                askQuestionDialog.setListener(this);
            }
        }

        mRootView = inflater.inflate(R.layout.fragment_edit_connection, container, false);

        if (mRootView != null) {

            final EditText editconnection_server_url =  mRootView.findViewById(R.id.editconnection_server_url);
            if (editconnection_server_url != null) {
                // The text is set before the watcher is added, so filling the field does not
                // trigger validateEntries; a single validation runs after all controls are set up.
                editconnection_server_url.setText(mServerUrl);
                editconnection_server_url.requestFocus();

                editconnection_server_url.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Each edit copies the whole text into the field and re-evaluates whether
                        // Done is enabled.
                        mServerUrl = s.toString();
                        validateEntries();
                    }
                });
            }

            final EditText editconnection_username =  mRootView.findViewById(R.id.editconnection_username);
            if (editconnection_username != null) {
                editconnection_username.setText(mUsername);

                editconnection_username.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Same pattern as the URL watcher: the username field is kept current and
                        // Done is re-evaluated on each edit.
                        mUsername = s.toString();
                        validateEntries();
                    }
                });
            }

            final EditText editconnection_server_nickname =  mRootView.findViewById(R.id.editconnection_server_nickname);
            if (editconnection_server_nickname != null) {
                editconnection_server_nickname.setText(mServerNickname);

                editconnection_server_nickname.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Same pattern for the nickname, which also becomes the screen title the
                        // next time onStart runs.
                        mServerNickname = s.toString();
                        validateEntries();
                    }
                });
            }

            final Button editconnection_done =  mRootView.findViewById(R.id.editconnection_done);
            if (editconnection_done != null) {

                editconnection_done.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // take values from UI controls
                        mServerUrl = (editconnection_server_url != null) ? editconnection_server_url.getText().toString() : null;
                        mUsername = (editconnection_username != null) ? editconnection_username.getText().toString() : null;
                        mServerNickname = (editconnection_server_nickname != null) ? editconnection_server_nickname.getText().toString() : null;

                        // Validation is repeated here so a click that reaches the listener with
                        // blank fields, for example through performClick from the keyboard action,
                        // starts no task.
                        if (validateEntries()) {
                            acceptEditedConnection();
                        }
                    }
                });
            }

            // Pressing the keyboard Done action in the nickname field goes through the same click
            // handler as the button, including its validation.
            if (editconnection_server_nickname != null && editconnection_done != null) {
                editconnection_server_nickname.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        boolean handled = false;

                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            editconnection_done.performClick();
                            handled = true;
                        }

                        return handled;
                    }
                });
            }

            // Sets the initial enabled state of Done from the values restored in onCreate.
            validateEntries();
        }

        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        MainActivity mainActivity = ((MainActivity) getActivity());
        if (mainActivity != null) {
            // Turned on for as long as this fragment is started and turned off again in onStop;
            // the title falls back to the add-connection text when the nickname is null or empty.
            mainActivity.ignoreNeedsAuthenticationEvent(true);

            mainActivity.onSectionAttached((mServerNickname != null && !mServerNickname.isEmpty()) ?
                    mServerNickname : getString(R.string.fragment_addconnection_title));
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Stopping a task runs its onStop callback, which re-enables the controls and hides the
        // progress view.
        if (mDeleteConnectionTask != null) {
            mDeleteConnectionTask.stop();
        }

        if (mServerConnectTask != null) {
            mServerConnectTask.stop();
        }

        if (mAcceptConnectionTask != null) {
            mAcceptConnectionTask.stop();
        }

        MainActivity mainActivity = ((MainActivity) getActivity());
        if (mainActivity != null) {
            mainActivity.ignoreNeedsAuthenticationEvent(false);

            // Hides the soft keyboard from whichever view has focus, if any, as the fragment
            // leaves the screen.
            InputMethodManager inputMethodManager = (InputMethodManager)mainActivity.getSystemService(
                    Activity.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                View currentlyFocusedView = mainActivity.getCurrentFocus();
                if (currentlyFocusedView != null) {
                    inputMethodManager.hideSoftInputFromWindow(currentlyFocusedView.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.settings_editconnection, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            // The question dialog carries the connection id as its data, which comes back
            // unchanged in onYes and is passed to deleteSelectedConnectionId.
            case R.id.action_deleteconnection:

                MainActivity mainActivity = ((MainActivity) getActivity());
                if (mainActivity != null) {
                    AskQuestionDialog fragment = new AskQuestionDialog();
                    fragment.setTitleMessageAndButtonCaptions(
                            mainActivity.getString(R.string.fragment_editconnection_question_title_deleteconnection),
                            mainActivity.getString(R.string.fragment_editconnection_question_message_deleteconnection),
                            mainActivity.getString(R.string.fragment_editconnection_question_button_caption_delete),
                            mainActivity.getString(R.string.fragment_editconnection_question_button_caption_cancel),
                            mConnectionId);
                    fragment.setListener(this);
                    fragment.show(mainActivity.getFragmentManager(),
                            mainActivity.getResources().getString(R.string.fragment_askquestion_dialog_tag));
                    handled = true;
                    // The break is inside the activity check; with no activity, control falls
                    // through to the default case and the superclass handles the item.
                    break;
                }

            default:
                    handled = super.onOptionsItemSelected(item);
                    break;
        }

        return handled;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Both the original and the current values are saved, so a recreated fragment can still
        // tell whether the URL or username was edited.
        outState.putString("connection_id", mConnectionId);

        outState.putString("server_url_original", mServerUrlOriginal);
        outState.putString("username_original", mUsernameOriginal);
        outState.putString("server_nickname_original", mServerNicknameOriginal);

        outState.putString("server_url", mServerUrl);
        outState.putString("username", mUsername);
        outState.putString("server_nickname", mServerNickname);
    }


    /**
     * Builds the arguments onCreate reads; a null connection gives a null bundle, so onCreate then
     * falls back to saved instance state.
     */
    public static Bundle prepareBundleForConnection(Connection connection) {

        Bundle arguments = null;

        if (connection != null) {
            arguments = new Bundle();
            arguments.putString("connection_id", connection.getId());
            arguments.putString("server_url", connection.getUrl());
            arguments.putString("username", connection.getUserName());
            arguments.putString("server_nickname", connection.getName());
        }

        return arguments;
    }

    private boolean validateEntries() {

        final String serverUrlTest = (mServerUrl == null) ? "" : mServerUrl.trim();
        final String usernameTest = (mUsername == null) ? "" : mUsername.trim();
        final String serverNicknameTest = (mServerNickname == null) ? "" : mServerNickname.trim();

        boolean validated = (!serverUrlTest.isEmpty() && !usernameTest.isEmpty() && !serverNicknameTest.isEmpty());

        final MainActivity mainActivity = ((MainActivity) getActivity());
        if (mainActivity != null) {
            // The result is returned at once, while the button update is posted to the UI thread
            // and applied later.
            final boolean tempValidated = validated;
            mainActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (mRootView != null) {
                        final Button editconnection_done = mRootView.findViewById(R.id.editconnection_done);
                        if (editconnection_done != null) {
                            editconnection_done.setEnabled(tempValidated);
                            editconnection_done.setClickable(tempValidated);
                        }
                    }
                }
            });
        }

        return validated;
    }

    /**
     * Disables or re-enables all three inputs and Done while a background task runs; the work is
     * posted to the UI thread because the task callbacks call this off it.
     */
    private void enableControls(final boolean enable) {

        final MainActivity mainActivity = ((MainActivity) getActivity());
        if (mainActivity != null && mRootView != null) {

            mainActivity.runOnUiThread(new Runnable() {
                public void run() {

                    final EditText editconnection_server_url =  mRootView.findViewById(R.id.editconnection_server_url);
                    if (editconnection_server_url != null) {
                        editconnection_server_url.setEnabled(enable);
                    }

                    final EditText editconnection_username =  mRootView.findViewById(R.id.editconnection_username);
                    if (editconnection_username != null) {
                        editconnection_username.setEnabled(enable);
                    }

                    final EditText editconnection_server_nickname =  mRootView.findViewById(R.id.editconnection_server_nickname);
                    if (editconnection_server_nickname != null) {
                        editconnection_server_nickname.setEnabled(enable);
                    }

                    final Button editconnection_done =  mRootView.findViewById(R.id.editconnection_done);
                    if (editconnection_done != null) {
                        editconnection_done.setEnabled(enable);
                    }
                }
            });
        }
    }

    /**
     * Shows or hides the progress view; the view is looked up on the calling thread and its
     * visibility is changed on the UI thread.
     */
    private void showProgress(boolean show) {

        final MainActivity mainActivity = ((MainActivity) getActivity());
        if (mainActivity != null && mRootView != null) {

            final View progressView = mRootView.findViewById(R.id.progressview);
            if (progressView != null) {
                mainActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        progressView.setVisibility(show ? View.VISIBLE : View.GONE);
                    }
                });
            }
        }
    }

    /**
     * Posts the error dialog to the UI thread, which lets the background tasks call this directly;
     * it does nothing once the fragment has no activity.
     */
    private void showErrorDialog(final String title, final String message) {

        final MainActivity mainActivity = ((MainActivity) getActivity());
        if (mainActivity != null) {

            mainActivity.runOnUiThread(new Runnable() {
                public void run() {
                    mLog.warn(getClass(), String.format(
                            "Displaying error dialog with title: '%1$s' and message: '%2$s'.",
                            title, message));
                    ErrorDialog fragment = new ErrorDialog();
                    fragment.setTitleAndMessage(title, message);
                    fragment.show(mainActivity.getFragmentManager(),
                            mainActivity.getString(R.string.fragment_error_dialog_tag));
                }
            });
        }
    }

    /**
     * The new login dialog reports to this fragment, so accepting leads to onAcceptCredentials and
     * cancelling leads to onCancel.
     */
    private void showLoginDialog(final String title, final String message, final String connectionId, final String username) {

        final MainActivity mainActivity = ((MainActivity) getActivity());
        if (mainActivity != null) {

            mainActivity.runOnUiThread(new Runnable() {
                public void run() {
                    mLog.info(getClass(), String.format(
                            "Displaying login dialog with title: '%1$s' and message: '%2$s' for connection id: '%3$s' and username: '%4$s'.",
                            title, message, connectionId, username));

                    LoginServerDialog loginServerDialog = new LoginServerDialog();
                    loginServerDialog.setDialogMembers(title, message, connectionId, username);
                    loginServerDialog.setListener(EditConnectionFragment.this);
                    loginServerDialog.show(mainActivity.getFragmentManager(),
                            mainActivity.getString(R.string.fragment_loginserver_dialog_tag));
                }
            });
        }
    }

    /**
     * Loads all connections and scans them in order for an exact, case-sensitive id match,
     * returning the first one or null; a null or empty id returns null without loading the list.
     */
    private Connection findConnectionWithId(String selectedConnectionId, AbortableRunnable currentTask) {

        Connection connectionFound = null;

        if (selectedConnectionId != null && !selectedConnectionId.isEmpty()) {
            List<Connection> connectionList = ConnectionOperations.getConnections(mConnectionService, mLog);
            if (connectionList != null && connectionList.size() > 0) {

                for (int index = 0; index < connectionList.size(); index++) {

                    // The stop check runs around each element, so a task stopped by onStop is
                    // checked once per element instead of only after the whole scan.
                    if (currentTask != null) {
                        currentTask.cancelTaskIfStopped();
                    }

                    Connection connection = connectionList.get(index);

                    if (currentTask != null) {
                        currentTask.cancelTaskIfStopped();
                    }

                    if (connection != null && connection.getId().contentEquals(selectedConnectionId)) {
                        connectionFound = connection;
                        break;
                    }
                }
            }
        }

        return connectionFound;
    }

    /**
     * Same linear scan as findConnectionWithId but matches the nickname exactly and
     * case-sensitively, so "Prod" and "prod" count as different names.
     */
    private Connection findConnectionWithNickname(String connectionNickname, AbortableRunnable currentTask) {

        Connection connectionFound = null;

        if (connectionNickname != null && !connectionNickname.isEmpty()) {
            List<Connection> connectionList = ConnectionOperations.getConnections(mConnectionService, mLog);
            if (connectionList != null && connectionList.size() > 0) {

                for (int index = 0; index < connectionList.size(); index++) {

                    if (currentTask != null) {
                        currentTask.cancelTaskIfStopped();
                    }

                    Connection connection = connectionList.get(index);

                    if (currentTask != null) {
                        currentTask.cancelTaskIfStopped();
                    }

                    if (connection != null && connection.getName().contentEquals(connectionNickname)) {
                        connectionFound = connection;
                        break;
                    }
                }
            }
        }

        return connectionFound;
    }

    /**
     * Saves the connection first and only then, when makeActive is set, opens it, so a failed open
     * still leaves the saved connection in place; returns false for a null connection, no activity
     * or a failed open.
     */
    private boolean saveEditedConnection(final Connection editedConnection, final boolean makeActive) {

        boolean success = false;
        if (editedConnection != null) {
            final MainActivity mainActivity = ((MainActivity) getActivity());

            if (mainActivity != null) {
                if (makeActive) {
                    // The UI lock is set before saving and opening and is released here only on
                    // failure; on success it stays set and syncWithConnection is called after
                    // popping the back stack.
                    mainActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            // we lock the UI while setting the active connection
                            mainActivity.setLockUIDuringConnectionOps(true);
                        }
                    });
                }

                mConnectionService.saveConnection(editedConnection);

                if (makeActive) {
                    boolean connected = ConnectionOperations.openConnection(editedConnection, mConnectionService, mLog);

                    if (!connected) {
                        mainActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                // the open failed, so the UI is unlocked again
                                mainActivity.setLockUIDuringConnectionOps(false);
                            }
                        });
                        showErrorDialog(mainActivity.getString(R.string.fragment_editconnection_error_title_connectfailed),
                                mainActivity.getString(R.string.fragment_editconnection_error_message_connectfailed));
                    } else {
                        mainActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                // go back to previous fragment
                                mainActivity.getFragmentManager().popBackStack();

                                mainActivity.syncWithConnection(editedConnection, true, false);
                            }
                        });

                        success = true;
                    }
                } else {
                    // Without activation, success only means the save call returned and the form
                    // is closed.
                    mainActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            // go back to previous fragment
                            mainActivity.getFragmentManager().popBackStack();
                        }
                    });

                    success = true;
                }
            }
        }

        return success;
    }

    /**
     * Compares without regard to case, so changing the username from "User" to "user" counts as
     * unchanged and only the nickname is updated, with no new login.
     */
    private void acceptEditedConnection() {

        final MainActivity mainActivity = ((MainActivity) getActivity());
        if (mainActivity != null) {
            // we check if something important as changed and we need to check the new credentials
            final boolean changedUrlOrUsername = (!mServerUrl.equalsIgnoreCase(mServerUrlOriginal) ||
                    !mUsername.equalsIgnoreCase(mUsernameOriginal));

            // Controls stay disabled and the progress view stays visible until the task is
            // stopped, the activity is replaced, or a later flow resets them.
            enableControls(false);

            showProgress(true);

            // The task name is built from the class name plus a fixed suffix, so the three task
            // kinds are told apart in the log.
            mAcceptConnectionTask = new AbortableRunnable(
                    String.format("%1$s_acceptconnectiontask", getClass().getName()), mLog) {
                @Override
                public void onStop(boolean interrupt) {
                    enableControls(true);
                    showProgress(false);
                }

                @Override
                public void onRun() {
                    // Each lookup is bracketed by stop checks, so a task stopped in onStop goes no
                    // further than the current step.
                    cancelTaskIfStopped();

                    final Connection connectionWithSameNickname = findConnectionWithNickname(mServerNickname, this);

                    cancelTaskIfStopped();

                    final Connection connectionWithId = findConnectionWithId(mConnectionId, this);

                    cancelTaskIfStopped();

                    if (changedUrlOrUsername) {

                        mainActivity.runOnUiThread(new Runnable() {
                            public void run() {

                                // A duplicate nickname blocks only a new connection, that is when
                                // no connection matches mConnectionId; when editing an existing
                                // connection, this check does not stop the flow even if another
                                // connection has the same nickname.
                                if (connectionWithSameNickname != null && connectionWithId == null) {

                                    showErrorDialog(mainActivity.getString(R.string.fragment_editconnection_error_title_connectionduplicatename),
                                            mainActivity.getString(R.string.fragment_editconnection_error_message_connectionduplicatename));
                                }
                                else {
                                    // External authentication prompts are ignored while the login
                                    // dialog is open; onCancel, or the stop of the connect task,
                                    // turns this off again.
                                    mainActivity.ignoreNeedsAuthenticationEvent(true);
                                    showLoginDialog(mainActivity.getString(R.string.fragment_editconnection_login_dialog_title),
                                            String.format(mainActivity.getString(R.string.fragment_editconnection_login_dialog_message),
                                                    mServerNickname), mConnectionId, mUsername);
                                }
                            }
                        });

                    } else {
                        // The URL and username are unchanged, so no login is needed and the
                        // existing connection only gets the new nickname and is saved without
                        // being made active.
                        Connection editedConnection =  ConnectionOperations.updateConnection(connectionWithId, mServerNickname, mConnectionService, mLog);

                        cancelTaskIfStopped();

                        if (editedConnection == null) {
                            showErrorDialog(mainActivity.getString(R.string.fragment_editconnection_error_title_connectfailed),
                                    mainActivity.getString(R.string.fragment_editconnection_error_message_connectfailed));
                        } else {
                            saveEditedConnection(editedConnection, false);
                        }
                    }
                }
            };

            mConcurrentService.submit(mAcceptConnectionTask);
        }
    }

    /**
     * A null or empty id does nothing, so no task starts and the controls stay enabled.
     */
    private void deleteSelectedConnectionId(final String connectionId) {

        if (connectionId != null && !connectionId.isEmpty()) {

            final MainActivity mainActivity = ((MainActivity) getActivity());
            if (mainActivity != null) {

                enableControls(false);

                showProgress(true);

                mDeleteConnectionTask = new AbortableRunnable(
                        String.format("%1$s_deleteconnectiontask", getClass().getName()), mLog) {

                    @Override
                    public void onStop(boolean interrupt) {
                        enableControls(true);
                        showProgress(false);
                    }

                    @Override
                    public void onRun() {

                        cancelTaskIfStopped();

                        Connection connectionToDelete = findConnectionWithId(connectionId, this);

                        if (connectionToDelete == null) {
                            showErrorDialog(mainActivity.getString(R.string.fragment_editconnection_error_title_noconnectionfound),
                                    mainActivity.getString(R.string.fragment_editconnection_error_message_noconnectionfound));
                            return;
                        }

                        cancelTaskIfStopped();

                        // Read before removal, because once the connection is gone there is no way
                        // left to tell whether it was the active one.
                        final boolean deleteActiveConnection = connectionToDelete.isLastOpen();

                        boolean success = ConnectionOperations.removeConnection(connectionToDelete, mConnectionService, mLog);
                        if (!success) {
                            showErrorDialog(mainActivity.getString(R.string.fragment_editconnection_error_title_failedtoremoveconnection),
                                    mainActivity.getString(R.string.fragment_editconnection_error_message_failedtoremoveconnection));
                        } else {

                            // Only deleting the active connection opens another one: the first
                            // connection left in the list, or the demo connection when the list is
                            // empty.
                            if (deleteActiveConnection) {
                                // we select the top connection in the list as the active connection

                                List<Connection> connectionList = ConnectionOperations.getConnections(mConnectionService, mLog);
                                if (connectionList != null && connectionList.size() > 0) {

                                    final Connection topConnection = connectionList.get(0);

                                    if (topConnection != null) {
                                        // A failed open shows an error and returns without popping
                                        // the back stack, so the form stays on screen.
                                        boolean connected = ConnectionOperations.openConnection(topConnection, mConnectionService, mLog);
                                        if (!connected) {
                                            showErrorDialog(mainActivity.getString(R.string.fragment_editconnection_error_title_connectfailed),
                                                    mainActivity.getString(R.string.fragment_editconnection_error_message_connectfailed));
                                            return;
                                        }

                                        mainActivity.runOnUiThread(new Runnable() {
                                            public void run() {
                                                // we lock the UI while setting the active connection
                                                mainActivity.setLockUIDuringConnectionOps(true);
                                                mainActivity.syncWithConnection(topConnection, true, false);
                                            }
                                        });
                                    }

                                } else {

                                    // no other connections are left, we open the demo connection
                                    final Connection demoConnection = ConnectionOperations.getDemoConnection(mConnectionService, mLog);
                                    // With no demo connection available, the task returns before
                                    // popping, leaving this screen open.
                                    if (demoConnection == null) {
                                        return;
                                    }

                                    boolean connected = ConnectionOperations.openConnection(demoConnection, mConnectionService, mLog);
                                    if (!connected) {
                                        showErrorDialog(mainActivity.getString(R.string.fragment_editconnection_error_title_connectfailed),
                                                mainActivity.getString(R.string.fragment_editconnection_error_message_connectfailed));
                                        return;
                                    }

                                    mainActivity.runOnUiThread(new Runnable() {
                                        public void run() {
                                            // we lock the UI while setting the active connection
                                            mainActivity.setLockUIDuringConnectionOps(true);
                                            mainActivity.syncWithConnection(demoConnection, true, false);
                                        }
                                    });
                                }
                            }

                            // Runs after any replacement connection has been opened, or straight
                            // after removal when the deleted one was not active.
                            mainActivity.runOnUiThread(new Runnable() {
                                public void run() {
                                    // go back to previous fragment
                                    mainActivity.getFragmentManager().popBackStack();
                                }
                            });
                        }
                    }
                };

                mConcurrentService.submit(mDeleteConnectionTask);
            }
        }
    }

    /**
     * Cancelling the login dialog turns off the ignore setting made before it was shown; the
     * controls are not touched because no task was started.
     */
    @Override
    public void onCancel() {

        final MainActivity mainActivity = ((MainActivity) getActivity());
        if (mainActivity != null) {
            mainActivity.ignoreNeedsAuthenticationEvent(false);
        }
    }

    /**
     * Handles two cases by whether selectedConnectionId matches a stored connection: a new
     * connection is created directly under its real nickname, while an existing one is first
     * checked under a temporary nickname and then replaces the old entry.
     */
    @Override
    public void onAcceptCredentials(final String selectedConnectionId, String username, final String password) {

        final MainActivity mainActivity = ((MainActivity) getActivity());
        if (mainActivity != null) {

            // update username which might have changed in the login dialog
            mUsername = username;

            enableControls(false);

            showProgress(true);

            mServerConnectTask = new AbortableRunnable(
                    String.format("%1$s_serverconnecttask", getClass().getName()), mLog) {
                @Override
                public void onStop(boolean interrupt) {
                    enableControls(true);
                    showProgress(false);

                    // Besides restoring the controls, stopping this task re-allows the
                    // authentication events suppressed while the login dialog was shown.
                    mainActivity.ignoreNeedsAuthenticationEvent(false);
                }

                @Override
                public void onRun() {

                    cancelTaskIfStopped();

                    Connection connectionToEdit =  findConnectionWithId(selectedConnectionId, this);

                    if (connectionToEdit == null) {

                        Connection  currentConnection = mConnectionService.getOpenConnection();
                        // The demo connection is remembered only when it is open and is the sole
                        // stored connection, so it is removed only when replacing it with the
                        // first real connection.
                        if (currentConnection != null && currentConnection.isDemoConnection()) {

                            List<Connection> connectionList = ConnectionOperations.getConnections(mConnectionService, mLog);
                            if (connectionList.size() == 1) {
                                mDemoConnection = currentConnection;
                            }
                        }

                        AtomicReference<Throwable> validationException = new AtomicReference<>(null);
                        // Connects with the form values and the entered password; on failure, the
                        // cause is placed in validationException and null is returned, as the null
                        // check below relies on.
                        connectionToEdit = ConnectionOperations.connectToServer(validationException,
                                mServerUrl, mServerNickname, mUsername, password, mConnectionService, mLog);

                        cancelTaskIfStopped();

                        if (connectionToEdit == null) {

                            // A failed connect reopens the login dialog with a message built from
                            // the failure cause, so the user can correct the credentials and try
                            // again.
                            showLoginDialog(mainActivity.getString(R.string.fragment_editconnection_login_dialog_title),
                                    connectionFailedErrorMessage(validationException.get()), mConnectionId, mUsername);

                        } else {

                            if (saveEditedConnection(connectionToEdit, true)) {

                                if (mDemoConnection != null) {
                                    // The demo connection is removed only after the new connection
                                    // was saved and opened; a failed removal is only logged.
                                    boolean success = ConnectionOperations.removeConnection(currentConnection, mConnectionService, mLog);
                                    if (!success) {
                                        mLog.warn(getClass(), "Failed to remove demo data connection after adding new connection.");
                                    }
                                }
                            }
                        }
                    } else {

                        final boolean wasActiveConnection = connectionToEdit.isLastOpen();

                        // we check if the entered credentials are valid with a temporary nickname
                        AtomicReference<Throwable> validationException = new AtomicReference<>(null);
                        // A random nickname is used because the connection being edited still
                        // exists at this point and keeps its nickname until it is removed below.
                        String nickNameGuid = UUID.randomUUID().toString();
                        Connection connection = ConnectionOperations.connectToServer(validationException,
                                mServerUrl, nickNameGuid, mUsername, password, mConnectionService, mLog);

                        if (connection == null) {
                            showErrorDialog(mainActivity.getString(R.string.fragment_editconnection_error_title_connectfailed),
                                    connectionFailedErrorMessage(validationException.get()));
                        } else {

                            cancelTaskIfStopped();

                            // The old entry is removed only after the new credentials have
                            // produced a working connection, so a failed check leaves the stored
                            // connection unchanged.
                            boolean success = ConnectionOperations.removeConnection(connectionToEdit, mConnectionService, mLog);
                            if (!success) {
                                showErrorDialog(mainActivity.getString(R.string.fragment_editconnection_error_title_failedtoremoveconnection),
                                        mainActivity.getString(R.string.fragment_editconnection_error_message_failedtoremoveconnection));
                            } else {

                                cancelTaskIfStopped();

                                // Gives the freshly connected entry the nickname from the form in
                                // place of the temporary one.
                                connection =  ConnectionOperations.updateConnection(connection, mServerNickname, mConnectionService, mLog);

                                cancelTaskIfStopped();

                                if (connection == null) {
                                    showErrorDialog(mainActivity.getString(R.string.fragment_editconnection_error_title_connectfailed),
                                            mainActivity.getString(R.string.fragment_editconnection_error_message_connectfailed));
                                } else {
                                    // The replacement is made active only if the removed
                                    // connection was the active one.
                                    saveEditedConnection(connection, wasActiveConnection);
                                }
                            }
                        }
                    }
                }
            };

            mConcurrentService.submit(mServerConnectTask);
        }
    }

    /**
     * Builds the text shown after a failed connect: InvalidCredentialsException replaces the whole
     * text with the wrong-credentials message; any other exception appends its localized message;
     * a null exception appends a default reason.
     */
    private String connectionFailedErrorMessage(@Nullable Throwable exception) {

        StringBuilder errorMessage = new StringBuilder(getString(R.string.fragment_editconnection_error_message_connectfailed));
        errorMessage.append(" ");

        if (exception != null) {
            // The class must match exactly, so a subclass of InvalidCredentialsException takes the
            // generic branch and has its message appended instead.
            if (exception.getClass() == InvalidCredentialsException.class) {
                errorMessage = new StringBuilder(getString(R.string.fragment_editconnection_login_dialog_wrongcredentials));
            } else if (exception.getLocalizedMessage() != null) {
                errorMessage.append(exception.getLocalizedMessage());
            }
        } else {
            errorMessage.append(getString(R.string.fragment_editconnection_error_message_connectfailed_default_reason));
        }

        return errorMessage.toString();
    }

    /**
     * Confirming the delete question returns the connection id that was given to the dialog.
     */
    @Override
    public void onYes(String data) {
        deleteSelectedConnectionId(data);
    }
}
