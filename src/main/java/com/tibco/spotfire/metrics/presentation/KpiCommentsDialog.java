/*
 * Shows the comments on one KPI in a dialog and lets the user post a new one. The KPI id comes
 * from the fragment arguments, the saved state or setKpiId. update() runs a single background task
 * that loads the KPI and its comments, then sets the total caption, the post button handler and
 * the list adapter on the UI thread. A finished sync, observed from onStart until onStop, and each
 * post attempt run update() again. onStop stops the running load, the adapter's row loads and the
 * sync observer.
 */
package com.tibco.spotfire.metrics.presentation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tibco.spotfire.metrics.R;
import com.tibco.spotfire.metrics.concurrent.ConcurrentService;
import com.tibco.spotfire.metrics.eventdispatcher.EventDispatcher;
import com.tibco.spotfire.metrics.model.Comment;
import com.tibco.spotfire.metrics.model.Kpi;
import com.tibco.spotfire.metrics.service.CommentService;
import com.tibco.spotfire.metrics.service.ConnectionServiceEvents;
import com.tibco.spotfire.metrics.service.KpiService;
import com.tibco.spotfire.metrics.simplecontainer.Inject;
import com.tibco.spotfire.metrics.simplecontainerandroid.SimpleDialogFragment;
import com.tibco.spotfire.metrics.util.EmptyResponse;
import com.tibco.spotfire.metrics.util.Log;
import com.tibco.spotfire.metrics.util.asynclist.AsyncList;

import org.jetbrains.annotations.Nullable;

public class KpiCommentsDialog
    extends SimpleDialogFragment
{
    /**
     * Called on the UI thread after each post attempt, whether or not the comment was stored.
     */
    public interface KpiCommentsDialogListener {
        void onPostedComment();
    }

    /**
     * Handle returned by observeEvent in onStart; onStop passes it back to removeObserver and then
     * clears it.
     */
    private Object mSyncFinishedHandler;

    @Inject
    EventDispatcher mEventDispatcher;


    @Inject
    KpiService mKpiService;

    @Inject
    private ConcurrentService mConcurrentService;

    @Inject
    CommentService mCommentService;

    @Inject
    Log mLog;

    private View mRootView;

    private String mKpiId;

    private KpiCommentsDialogListener mListener;
    public void setListener(KpiCommentsDialogListener listener) {
        mListener = listener;
    }

    public void setKpiId(String kpiId) {
        mKpiId = kpiId;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Saved under the same key that onCreate reads back, but the saved value is used only when
        // the fragment has no arguments.
        bundle.putString("kpi_id", mKpiId);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // There is no logger to report this one with, so it is thrown without being logged.
        if (mLog == null) {
            throw new IllegalArgumentException("log");
        }

        // Each injected service is checked right after super.onCreate; a null one is logged and
        // thrown, so the dialog is never created without it.
        if (mKpiService == null) {
            IllegalArgumentException exception = new IllegalArgumentException("mKpiService");
            mLog.error(getClass(), exception, "onCreate: An instance of mKpiService is null");
            throw exception;
        }

        if (mConcurrentService == null) {
            IllegalArgumentException exception = new IllegalArgumentException("mConcurrentService");
            mLog.error(getClass(), exception, "onCreate: An instance of mConcurrentService is null");
            throw exception;
        }

        if (mCommentService == null) {
            IllegalArgumentException exception = new IllegalArgumentException("mCommentService");
            mLog.error(getClass(), exception, "onCreate: An instance of mCommentService is null");
            throw exception;
        }

        if (mEventDispatcher == null) {
            IllegalArgumentException exception = new IllegalArgumentException("mEventDispatcher");
            mLog.error(KpiCommentsDialog.class, exception, "onCreate: An instance of mEventDispatcher is null");
            throw exception;
        }

        mLog.info(getClass(), "Created");

        // Arguments win over saved state. If arguments exist but lack "kpi_id", the id becomes
        // null even when the bundle holds one. If both are null, a value given earlier through
        // setKpiId is kept.
        Bundle arguments = getArguments();
        if (arguments != null) {
            mKpiId = arguments.containsKey("kpi_id") ? arguments.getString("kpi_id") : null;
        } else if (bundle != null) {
            mKpiId = bundle.containsKey("kpi_id") ? bundle.getString("kpi_id") : null;
        }
    }

    public void onStart()
    {
        super.onStart();

        // The event callback may arrive off the UI thread, so update() is posted to the activity's
        // UI thread. It is skipped with a warning once the fragment has no activity.
        mSyncFinishedHandler = mEventDispatcher.observeEvent(ConnectionServiceEvents.SYNC_FINISHED, new EmptyResponse() {
            @Override
            public void run(@Nullable Throwable exc) {
                Activity activity = getActivity();

                if (activity == null) {
                    mLog.warn(KpiCommentsDialog.class, "No activity on the fragment.");
                    return;
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        KpiCommentsDialog.this.update();
                    }
                });
            }
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // The root view must exist before update() runs, since update() returns at once while
        // mRootView is null; this first call starts the initial load.
        mRootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_comments, null);
        update();

        builder.setView(mRootView);

        AlertDialog dialog = builder.create();

        // Touching outside the dialog cancels it.
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    public void onStop()
    {
        super.onStop();

        // Stopping both kinds of task keeps background loads from touching views once the dialog
        // is no longer shown.
        if (mCommentsAdapter != null) {
            mCommentsAdapter.stop();
        }

        if (mMainUpdateTask != null) {
            mMainUpdateTask.stop();
        }

        // Without this the dispatcher would keep calling update() on a stopped fragment after each
        // sync.
        mEventDispatcher.removeObserver(mSyncFinishedHandler);
        mSyncFinishedHandler = null;
    }

    /**
     * May be called from the background task, so the view change is posted to the UI thread. The
     * hosting activity must be a MainActivity, or the cast throws.
     */
    private void showProgress(final boolean show)
    {
        if (mRootView != null) {
            MainActivity activity = (MainActivity) getActivity();

            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        View progressView = mRootView.findViewById(R.id.comments_popover_progressview);

                        if (progressView != null) {
                            progressView.setVisibility(show ? View.VISIBLE : View.GONE);
                        }
                    }
                });
            }
        }
    }

    /**
     * Turns the post button on or off through the UI thread, the same way showProgress does, so a
     * post cannot start while comments are reloading.
     */
    private void enableControls(final boolean enable)
    {
        if (mRootView != null) {
            MainActivity activity = (MainActivity) getActivity();

            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Button postButton = (Button) mRootView.findViewById(R.id.comments_popover_post);

                        if (postButton != null) {
                            postButton.setEnabled(enable);
                            postButton.setClickable(enable);
                        }
                    }
                });
            }
        }
    }

    /**
     * The load that is running now, if any; a new update() stops it before starting another, so at
     * most one load writes to the views.
     */
    private AbortableRunnable mMainUpdateTask;


    private void update()
    {
        if (mRootView == null) {
            return;
        }

        // With no KPI id there is nothing to load, and the spinner and button stay as they are.
        if (mKpiId == null || mKpiId.isEmpty()) {
            return;
        }

        if (mMainUpdateTask != null) {
            mMainUpdateTask.stop();
        }

        showProgress(true);
        enableControls(false);

        // Its onStop undoes the spinner and the disabled button, so the controls come back whether
        // the load ends normally or is stopped early.
        mMainUpdateTask = new AbortableRunnable(String.format("%1$s_updatetask", getClass().getName()), mLog) {

            @Override
            public void onStop(boolean canceled) {
                showProgress(false);
                enableControls(true);
            }

            @Override
            public void onRun() {
                // Each check before a blocking call ends the task early when it was stopped, for
                // example by a newer update() or by onStop.
                cancelTaskIfStopped();
                final Kpi kpi = KpiOperations.getKpiFromId(mKpiId, mKpiService, mLog);
                // An unknown id ends the load quietly; the captions and list keep their old
                // content.
                if (kpi == null) {
                    return;
                }

                cancelTaskIfStopped();
                final AsyncList<Comment> commentList = KpiOperations.getComments(kpi, mCommentService, mLog);

                final int totalComments = commentList.size();

                mLog.info(getClass(), String.format("KPI (id='%1$s', name='%2$s') has %3$d comments.", kpi.getId(), kpi.getName(), totalComments));

                cancelTaskIfStopped();
                if (kpi != null) {
                    final MainActivity activity = (MainActivity) getActivity();

                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TextView totalView = (TextView) mRootView.findViewById(R.id.comments_popover_totalcomments);

                                if (totalView != null) {
                                    // With 3 comments the caption is the format string filled with
                                    // 3; with 0 the separate no-comments text is shown.
                                    totalView.setText(totalComments > 0 ?
                                        String.format(getString(R.string.fragment_kpicommentsdialog_totalcaption), totalComments) :
                                        getString(R.string.fragment_kpicommentsdialog_totalcaption_nocomments));
                                }

                                final Button postButton = (Button) mRootView.findViewById(R.id.comments_popover_post);

                                if (postButton != null) {
                                    // update() runs many times, so the handler is replaced, never
                                    // added, and one click posts the comment only once.
                                    postButton.setOnClickListener(null);
                                    postButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            final EditText editText = (EditText) mRootView.findViewById(R.id.comments_popover_edittext);

                                            if (editText != null) {
                                                String comment = editText.getText().toString().trim();

                                                // Input is trimmed first, so text made only of
                                                // spaces is ignored and the button stays enabled.
                                                if (comment.isEmpty() == false) {
                                                    postButton.setEnabled(false);
                                                    postButton.setClickable(false);

                                                    // The button stays disabled until the service
                                                    // reports back, which blocks double posts. Its id is
                                                    // mKpiId as it is at click time.
                                                    mCommentService.addComment(mKpiId, comment, new EmptyResponse() {
                                                        @Override
                                                        public void run(@Nullable final Throwable exc) {
                                                            activity.runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    postButton.setEnabled(true);
                                                                    postButton.setClickable(true);

                                                                    // Reloads the count and list after every attempt,
                                                                    // success or failure, and tells the listener too.
                                                                    update();

                                                                    if (mListener != null) {
                                                                        mListener.onPostedComment();
                                                                    }

                                                                    // The text field is cleared and the keyboard hidden
                                                                    // only on success, so after a failure the user's
                                                                    // text stays for another try.
                                                                    if (exc == null) {
                                                                        editText.setText("");
                                                                        editText.clearFocus();

                                                                        Activity activity = getActivity();
                                                                        if (activity != null) {
                                                                            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                                                            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                                                                        }

                                                                        mLog.info(getClass(), "New comment added successfully.");
                                                                    } else {
                                                                        mLog.error(getClass(), exc, "New comment could not be added.");
                                                                    }
                                                                }
                                                            });
                                                        }
                                                    });
                                                }
                                            }
                                        }
                                    });
                                }

                                ListView commentListView = (ListView) mRootView.findViewById(R.id.comments_popover_commentslist);
                                if (commentListView != null) {
                                    // The old adapter is detached first; the new one reads rows
                                    // from the freshly loaded comment list.
                                    commentListView.setAdapter(null);

                                    mCommentsAdapter = new KpiCommentsListViewAdapter(activity, commentList, mConcurrentService, mLog);

                                    if (mCommentsAdapter != null) {
                                        commentListView.setAdapter(mCommentsAdapter);
                                    }

                                }
                            }
                        });
                    }
                }
            }
        };

        mConcurrentService.submit(mMainUpdateTask);
    }

    private KpiCommentsListViewAdapter mCommentsAdapter;
}
