/*
 * Shows the details of one KPI chosen by the "kpi_id" argument. A background task loads the KPI,
 * its data rows and its comment count, then waits (up to a timeout) for the info bar to be
 * measured. It then fills the header values, sizes a graph area and a child-KPI list area, and
 * draws the selected sparkline, bar or table chart. Slow work runs in AbortableRunnable tasks
 * handed to the concurrent service, and every view change goes back through runOnUiThread. The
 * fields mKpi, mKpiDataRowList and mHasGraph are written by the update task and read by
 * updateDisplay and updateGraph, so update must run before a chart can be drawn; observers
 * registered in onStart are removed in onStop, which also asks every running task to stop.
 */
package com.tibco.spotfire.metrics.presentation;

import android.app.FragmentManager;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.androidplot.exception.PlotRenderException;
import com.androidplot.ui.SeriesRenderer;
import com.androidplot.util.ValPixConverter;
import com.androidplot.xy.BarFormatter;
import com.androidplot.xy.BarRenderer;
import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.LineAndPointRenderer;
import com.androidplot.xy.PointLabelFormatter;
import com.androidplot.xy.PointLabeler;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.XYAxisType;
import com.androidplot.xy.XYGraphWidget;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;
import com.androidplot.xy.XYSeriesFormatter;
import com.androidplot.xy.XYStep;
import com.androidplot.xy.XYStepCalculator;
import com.androidplot.xy.XYStepMode;
import com.tibco.spotfire.metrics.R;
import com.tibco.spotfire.metrics.concurrent.ConcurrentService;
import com.tibco.spotfire.metrics.eventdispatcher.EventDispatcher;
import com.tibco.spotfire.metrics.model.Comment;
import com.tibco.spotfire.metrics.model.Kpi;
import com.tibco.spotfire.metrics.model.KpiDataRow;
import com.tibco.spotfire.metrics.model.KpiStatus;
import com.tibco.spotfire.metrics.model.KpiTreeInfo;
import com.tibco.spotfire.metrics.model.KpiTrend;
import com.tibco.spotfire.metrics.service.CommentService;
import com.tibco.spotfire.metrics.service.ConnectionServiceEvents;
import com.tibco.spotfire.metrics.service.KpiDataRowService;
import com.tibco.spotfire.metrics.service.KpiEvents;
import com.tibco.spotfire.metrics.service.KpiService;
import com.tibco.spotfire.metrics.service.KpiSort;
import com.tibco.spotfire.metrics.service.KpiTreeInfoService;
import com.tibco.spotfire.metrics.service.KpiTrendService;
import com.tibco.spotfire.metrics.service.Response;
import com.tibco.spotfire.metrics.simplecontainer.Inject;
import com.tibco.spotfire.metrics.simplecontainerandroid.SimpleFragment;
import com.tibco.spotfire.metrics.sparsearray.SparseArray;
import com.tibco.spotfire.metrics.util.EmptyResponse;
import com.tibco.spotfire.metrics.util.Log;
import com.tibco.spotfire.metrics.util.asynclist.AsyncList;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.Nullable;

/**
 * Hosts the detail layout and acts as the listener for the embedded KpiCollectionFragment, the
 * sort dialog and the comments dialog. onCreateView repeats setListener for any dialog it finds by
 * tag, so after a recreation the dialog results reach whichever fragment instance is current.
 */
public class KpiDetailFragment extends SimpleFragment implements KPICollectionCallbacks,
    KpiSortingDialog.KpiSortingDialogListener,
    KpiCommentsDialog.KpiCommentsDialogListener {

    /**
     * Smallest gap between the lowest and highest Y value that updateGraph accepts as a real
     * range. Below it the range is widened by 1 on each side, so a series whose values are all 5.0
     * is plotted from 4.0 to 6.0 instead of over a zero-height range.
     */
    private final static double EPSILON = 0.00001;
    /**
     * Baseline dots per inch. setPaddingForPlot multiplies its label-based padding by densityDpi
     * divided by this value, so a padding of 20 becomes 40 pixels on a 320 dpi screen and stays 20
     * on a 160 dpi screen.
     */
    private final static float DEVICE_STANDARD_DENSITY = 160f;
    /**
     * Added to the tallest point-label height to form the top grid padding in setPaddingForPlot,
     * before density scaling. A 12 pixel tall label gives a top padding of 22 before scaling.
     */
    private final static float AXIS_LABEL_HEIGHT_PADDING = 10f;
    /**
     * Added to the widest label width before it is halved for the side space in setPaddingForPlot
     * and setPaddingForGraph. A 40 pixel label gives (40 + 10) / 2 = 25.
     */
    private final static float AXIS_LABEL_WIDTH_PADDING = 10f;
    /**
     * Injected by the container before onCreate runs. onCreate checks this and the other injected
     * services and throws IllegalArgumentException if any is still null, so later code uses them
     * without null checks.
     */
    @Inject
    KpiDataRowService mKpiDataRowService;
    /**
     * Child list of this KPI's sub-KPIs. updateDisplay creates a new instance whenever the KPI has
     * children and places it into the list viewport. It stays null for KPIs without children,
     * which is why onSaveInstanceState, onStop and onChangeListMode test it first.
     */
    KpiCollectionFragment mKpiCollectionFragment;
    @Inject
    private CommentService mCommentService;
    @Inject
    private EventDispatcher mEventDispatcher;
    /**
     * Size pair {width, height} in pixels of the largest formatted point label of the actual
     * series. It is written on the background graph task and read on the UI thread by
     * setPaddingForPlot and by the point labelers when they pick how many points to skip.
     */
    private int[] mMaxPointLabelSize;
    /**
     * Size pair {width, height} of the largest x-axis trend label, measured with the domain label
     * paint on the UI thread. The domain value formats use its width to decide which labels to
     * show, and setPaddingForGraph uses both values for margins.
     */
    private int[] mMaxDomainLabelSize;
    /**
     * Size pair {width, height} of the largest formatted actual value as drawn with the range
     * label paint. Only its width is used, as a lower limit for the left margin in
     * setPaddingForGraph.
     */
    private int[] mMaxRangeLabelSize;
    @Inject
    private ConcurrentService mConcurrentService;
    @Inject
    Log mLog;
    @Inject
    KpiService mKpiService;
    @Inject
    KpiTrendService mKpiTrendService;
    @Inject
    private KpiTreeInfoService mKpiTreeInfoService;
    /**
     * Id of the chart-type button whose chart updateGraph draws: sparkline, bar chart or table
     * chart. It starts as sparkline and can be replaced from the arguments and then from saved
     * state. It changes when a chart button is clicked and is written back in onSaveInstanceState
     * under the same key.
     */
    private int mSelectedGraphTypeButtonId;
    /**
     * Task started by update(). Each new call stops the running one before replacing it, so only
     * the latest load goes on to change the display.
     */
    private AbortableRunnable mMainUpdateTask;
    /**
     * Latest comment-count task from updateCommentTotal, kept so onStop can stop it.
     */
    private AbortableRunnable mCommentTotalUpdateTask;
    /**
     * Latest chart-building task from updateGraph, kept so onStop can stop it while data is still
     * being read.
     */
    private AbortableRunnable mGraphUpdateTask;
    /**
     * Comment count for mKpi, set by the comment-count task (0 when no list came back).
     * refreshCommentActionBarItem reads it the next time the options menu is prepared.
     */
    private int mCommentTotal;
    /**
     * Most recent bundle passed to onCreate or onCreateView, possibly null. updateDisplay copies
     * it into each new KpiCollectionFragment's arguments, so the child can read back what it wrote
     * through saveInstanceState.
     */
    private Bundle mSavedInstanceState;
    /**
     * Data rows of mKpi loaded by the update task; updateGraph draws nothing while it is null.
     */
    private AsyncList<KpiDataRow> mKpiDataRowList;
    /**
     * The KPI on screen, looked up from the "kpi_id" argument on the update task. It is null until
     * that task has run, or when no KPI matched the id. The menu handlers, updateDisplay and
     * updateGraph do nothing while it is null.
     */
    private Kpi mKpi;
    /**
     * True only when the actual data row holds more than one value. It decides whether
     * updateDisplay shows the graph viewport and whether updateGraph draws. hideGraphDisplay sets
     * it back to false after a data formatting error.
     */
    private boolean mHasGraph;
    /**
     * Inflated detail layout; every view lookup in this class starts from it.
     */
    private View mRootView;
    /**
     * Handle returned by observeEvent in onStart. onStop passes it to removeObserver and clears
     * it, so each start registers one fresh observer.
     */
    private Object mFavoritesUpdatedEventHandle;
    /**
     * Same start and stop pairing as the favorites handle, for the sync-finished event.
     */
    private Object mSyncFinishedEventHandle;

    /**
     * Checks that injection succeeded, then picks the starting chart type and turns on the options
     * menu.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The log is checked first because every other check reports through it, so a missing log
        // is thrown without a log entry. Each missing service is logged with its field name and
        // then thrown as IllegalArgumentException, which stops creation before any state is set.
        if (mLog == null) {

            throw new IllegalArgumentException("log");
        }
        if (mKpiService == null) {

            //noinspection ThrowableInstanceNeverThrown
            IllegalArgumentException e = new IllegalArgumentException("mKpiService");

            mLog.error(KpiDetailFragment.class, e,
                "onCreate: An instance of mKpiService is null");
            throw e;

        }
        if (mConcurrentService == null) {

            //noinspection ThrowableInstanceNeverThrown
            IllegalArgumentException e = new IllegalArgumentException("mConcurrentService");

            mLog.error(KpiDetailFragment.class, e,
                "onCreate: An instance of mConcurrentService is null");
            throw e;

        }
        if (mKpiDataRowService == null) {

            //noinspection ThrowableInstanceNeverThrown
            IllegalArgumentException e = new IllegalArgumentException("mKpiDataRowService");

            mLog.error(KpiDetailFragment.class, e,
                "onCreate: An instance of mKpiDataRowService is null");
            throw e;

        }
        if (mKpiTrendService == null) {

            //noinspection ThrowableInstanceNeverThrown
            IllegalArgumentException e = new IllegalArgumentException("mKpiTrendService");

            mLog.error(KpiDetailFragment.class, e,
                "onCreate: An instance of mKpiTrendService is null");
            throw e;

        }
        if (mKpiTreeInfoService == null) {

            //noinspection ThrowableInstanceNeverThrown
            IllegalArgumentException e = new IllegalArgumentException("mKpiTreeInfoService");

            mLog.error(KpiDetailFragment.class, e,
                "onCreate: An instance of mKpiTreeInfoService is null");
            throw e;

        }
        if (mCommentService == null) {

            //noinspection ThrowableInstanceNeverThrown
            IllegalArgumentException e = new IllegalArgumentException("mCommentService");

            mLog.error(KpiDetailFragment.class, e,
                "onCreate: An instance of mCommentService is null");
            throw e;

        }
        if (mEventDispatcher == null) {

            //noinspection ThrowableInstanceNeverThrown
            IllegalArgumentException e = new IllegalArgumentException("mEventDispatcher");

            mLog.error(KpiDetailFragment.class, e,
                "onCreate: An instance of mEventDispatcher is null");
            throw e;

        }

        mLog.info(KpiDetailFragment.class, "Created");

        mSavedInstanceState = savedInstanceState;

        // Sparkline is the default. The arguments may override it, and saved state, read
        // afterwards, overrides both. A saved bundle that lacks the key resets the choice to
        // sparkline even when the arguments named another chart. For example, arguments naming the
        // bar chart and a saved bundle naming the table chart end with the table chart.
        mSelectedGraphTypeButtonId = R.id.kpidetail_sparkline;

        Bundle arguments = getArguments();

        if (arguments != null) {

            mSelectedGraphTypeButtonId = arguments.containsKey("selectedgraphtypebuttonid") ?
                arguments.getInt("selectedgraphtypebuttonid",
                    R.id.kpidetail_sparkline) : R.id.kpidetail_sparkline;

        }
        if (savedInstanceState != null) {

            mSelectedGraphTypeButtonId = savedInstanceState.containsKey(
                "selectedgraphtypebuttonid") ?
                savedInstanceState.getInt("selectedgraphtypebuttonid",
                    R.id.kpidetail_sparkline) : R.id.kpidetail_sparkline;

        }

        // Without this the framework does not call onCreateOptionsMenu and onPrepareOptionsMenu,
        // and the favorite, information and comments actions would not appear.
        setHasOptionsMenu(true);

    }

    /**
     * Writes the chart type under the key onCreate reads, and lets the child collection fragment
     * add its own state to the same bundle. That bundle comes back through onCreate or
     * onCreateView as mSavedInstanceState and is copied into the next collection fragment's
     * arguments.
     */
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        //Save the UI state for kpi collection fragment.
        if (mKpiCollectionFragment != null) {

            mKpiCollectionFragment.saveInstanceState(outState);

        }

        outState.putInt("selectedgraphtypebuttonid", mSelectedGraphTypeButtonId);

    }

    /**
     * Inflates the detail layout without attaching it; the false argument is used because the
     * framework attaches the returned view itself. It also reconnects any sort or comments dialog
     * that survived a configuration change.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        super.onCreateView(inflater, container, savedInstanceState);

        mRootView = inflater.inflate(R.layout.fragment_kpidetailview, container, false);
        // If inflation gives no view, the fragment returns null and has no UI; the error is only
        // logged.
        if (mRootView == null) {
            mLog.error(KpiDetailFragment.class.getName(), "Unable to create root view.");
            return null;
        }

        // Kept so updateDisplay can pass the restored state to the collection fragment it creates
        // later.
        mSavedInstanceState = savedInstanceState;

        //Setup any dialogs that were launched.
        FragmentManager fragmentManager = getFragmentManager();

        if (fragmentManager != null) {
            // Dialogs are found by the same tags used when they were shown. setListener hands a
            // restored dialog this fragment instance, so its callbacks reach the fragment that is
            // on screen now.
            KpiSortingDialog kpisortingdialog = (KpiSortingDialog) fragmentManager
                .findFragmentByTag(getString(R.string.fragment_kpisortingdialog_tag));

            if (kpisortingdialog != null) {

                kpisortingdialog.setListener(this);
            }

            KpiCommentsDialog kpicommentsdialog = (KpiCommentsDialog) fragmentManager.
                findFragmentByTag(getString(R.string.fragment_kpicommentsdialog_tag));
            if (kpicommentsdialog != null) {

                kpicommentsdialog.setListener(this);
            }

        }

        return mRootView;
    }

    public void onResume() {

        super.onResume();

        // Every resume reloads the KPI, so returning to the screen shows fresh data. update stops
        // any earlier load before starting its own.
        update();

    }

    /**
     * Brings back the status and action bars, which update hides on phones in landscape. It also
     * subscribes to favorites and sync events for as long as the fragment is started; onStop
     * undoes both.
     */
    public void onStart() {

        super.onStart();

        // Read once here and captured by the favorites observer below, which uses this same
        // activity for every later event.
        final MainActivity mainActivity = (MainActivity) getActivity();

        if (mainActivity != null) {

            mainActivity.showStatusBar(true);
            mainActivity.getActionBar().show();

        }

        mFavoritesUpdatedEventHandle = mEventDispatcher.
            observeEvent(KpiEvents.FAVORITES_UPDATED, new EmptyResponse() {
                // A failed favorites update is logged and reported to the user through a
                // notification posted on the UI thread. A successful update does nothing in this
                // handler, since onOptionsItemSelected has already changed the icon.
                public void run(@Nullable final Throwable exception) {
                    if (exception != null) {

                        mLog.error(MyKpisFragment.class, exception,
                            "failed to update favorites.");

                    }
                    if (mainActivity != null) {

                        mainActivity.runOnUiThread(new Runnable() {

                            public void run() {

                                if (exception != null) {

                                    //Post a notification to notify the user update failed.
                                    LocalNotificationBarService.PostNotificationMessage(
                                        getString(
                                            R.
                                                string.
                                                fragment_mykpis_updatefavorites_failed_notification
                                        ),
                                        mainActivity
                                    );
                                }
                            }
                        });
                    }
                }
            });

        mSyncFinishedEventHandle = mEventDispatcher.
            observeEvent(ConnectionServiceEvents.SYNC_FINISHED, new EmptyResponse() {
                // Unlike the favorites observer, this one looks the activity up when the event
                // arrives. An event delivered after the fragment was detached therefore finds no
                // activity and does nothing.
                public void run(@Nullable final Throwable exception) {
                    final MainActivity mainActivity = (MainActivity) getActivity();
                    if (mainActivity != null) {
                        mainActivity.runOnUiThread(new Runnable() {

                            public void run() {

                                // Only a sync that finished without an exception reloads the
                                // detail view, by running update on the UI thread.
                                if (exception == null) {

                                    update();

                                }

                            }
                        });
                    }
                }
            });

    }

    /**
     * Undoes onStart. It shows the status bar and the action bar again if phone landscape hid
     * them, and removes both event observers. It also asks the collection fragment and the three
     * background tasks to stop, so their next cancelTaskIfStopped checkpoint can end them.
     */
    public void onStop() {

        super.onStop();

        MainActivity mainActivity = (MainActivity) getActivity();

        if (mainActivity != null) {

            mainActivity.showStatusBar(true);

            if (!mainActivity.getActionBar().isShowing()) {

                mainActivity.getActionBar().show();

            }

        }

        // Pairs with observeEvent in onStart; without this removal, each start would add another
        // handler for the same event.
        mEventDispatcher.removeObserver(mFavoritesUpdatedEventHandle);
        mFavoritesUpdatedEventHandle = null;

        mEventDispatcher.removeObserver(mSyncFinishedEventHandle);
        mSyncFinishedEventHandle = null;

        //Stop the kpi collection update.
        if (mKpiCollectionFragment != null) {

            mKpiCollectionFragment.stop();

        }

        //Stop the kpi detail update task if possible.
        if (mMainUpdateTask != null) {

            mMainUpdateTask.stop();

        }

        //Stop the graph update task if possible.
        if (mGraphUpdateTask != null) {

            mGraphUpdateTask.stop();

        }

        //Stop any comment total update task if possible.

        if (mCommentTotalUpdateTask != null) {

            mCommentTotalUpdateTask.stop();

        }

    }

    /**
     * Adds the favorite, information and comments actions. Their icons and the comment badge are
     * set later in onPrepareOptionsMenu.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.kpidetail, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Runs each time the update and comment-count tasks call invalidateOptionsMenu, so the
     * favorite icon and the comment badge follow mKpi and mCommentTotal. Until a KPI has loaded,
     * the items keep what the menu resource gave them.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        super.onPrepareOptionsMenu(menu);

        MainActivity mainActivity = (MainActivity) getActivity();

        if (mainActivity != null && mKpi != null) {

            //Update favorites image if possible.
            MenuItem favoritesMenuItem = menu.findItem(R.id.action_favorite);

            if (favoritesMenuItem != null) {

                favoritesMenuItem.setIcon(
                    mKpi.isFavorite() ? R.drawable.favorites : R.drawable.favorites_off);
            }

            //Update the comment action bar item
            refreshCommentActionBarItem(menu);

            //Set the click listener for the comment action bar item
            View actionBarIconLayout = menu.findItem(R.id.action_comments).getActionView();

            // The comments item shows a custom action view, and taps on such a view do not reach
            // onOptionsItemSelected. The click is therefore wired here to open the same dialog as
            // the menu case; the listener is set again on every prepare.
            if (actionBarIconLayout != null) {

                actionBarIconLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        showCommentsDialog();
                    }
                });
            }

        }

    }

    /**
     * Handles the three detail actions and passes every other item to the base class. A known
     * action reports true even when no KPI is loaded and nothing happened.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = true;

        switch (item.getItemId()) {
            case R.id.action_favorite:

                if (mKpi != null) {

                    // Flips the current favorite flag. The icon and the confirmation notification
                    // change at once instead of waiting for the FAVORITES_UPDATED event, which
                    // this fragment only uses to report failures.
                    boolean setFavorite = !mKpi.isFavorite();

                    mKpiService.setKpiFavorite(mKpi, setFavorite);

                    item.setIcon(setFavorite ? R.drawable.favorites : R.drawable.favorites_off);

                    //Post a notification to notify the user add/remove was performed.
                    LocalNotificationBarService.PostNotificationMessage(
                        setFavorite ? getString(R.string.fragment_mykpis_added_notification) :
                            getString(R.string.fragment_mykpis_removal_notification), (MainActivity) getActivity()
                    );
                    mLog.info(getClass(),
                        String.format("%1$s kpi (id='%2$s', name='%3$s') as a favorite.",
                            setFavorite ? "Adding" : "Removing",
                            mKpi.getId(),
                            mKpi.getName())
                    );

                }

                break;
            case R.id.action_information:

                // The information dialog needs only the KPI id. It is shown only when a KPI is
                // loaded and the fragment still has a fragment manager.
                if (mKpi != null) {

                    FragmentManager fragmentManager = getFragmentManager();

                    if (fragmentManager != null) {

                        KpiInformationDialog dialog = new KpiInformationDialog();

                        dialog.setKpiId(mKpi.getId());

                        dialog.show(
                            fragmentManager,
                            getString(R.string.fragment_kpiinformationdialog_tag)
                        );

                    }

                }

                break;
            case R.id.action_comments:

                showCommentsDialog();

                break;
            default:

                handled = super.onOptionsItemSelected(item);

                break;
        }

        return handled;
    }

    /**
     * Shows a new comments dialog for the current KPI, tagged so onCreateView can find it after a
     * recreation. This fragment is its listener, so a posted comment calls onPostedComment, which
     * counts the comments again. Does nothing before a KPI has loaded.
     */
    private void showCommentsDialog() {

        if (mKpi != null) {

            FragmentManager fragmentManager = getFragmentManager();

            if (fragmentManager != null) {

                KpiCommentsDialog commentsdialog = new KpiCommentsDialog();

                commentsdialog.setKpiId(mKpi.getId());
                commentsdialog.setListener(this);

                commentsdialog.show(
                    fragmentManager,
                    getString(R.string.fragment_kpicommentsdialog_tag)
                );

            }

        }

    }

    /**
     * Shows either the badge view or the plain icon view inside the comments action view. A count
     * above zero shows the badge with the number, and counts above 99 show the
     * kpi_comment_total_max string instead: 7 reads "7", while 150 reads that string. A count of
     * zero or less shows the plain icon.
     */
    private void refreshCommentActionBarItem(Menu menu) {

        View actionBarIconLayout = menu.findItem(R.id.action_comments).getActionView();
        if (actionBarIconLayout != null) {

            View nobadgeview = actionBarIconLayout.findViewById(R.id.actionbar_comments_nobadge);
            View badgeview = actionBarIconLayout.findViewById(R.id.actionbar_comments_badge);

            if (badgeview != null && nobadgeview != null) {

                badgeview.setVisibility(mCommentTotal > 0 ? View.VISIBLE : View.GONE);

                nobadgeview.setVisibility(mCommentTotal <= 0 ? View.VISIBLE : View.GONE);

                // Visibility was just set from mCommentTotal, so this test is the same as checking
                // for a positive count.
                if (badgeview.getVisibility() == View.VISIBLE) {

                    //Update the comment total text view in the action bar.
                    TextView kpi_comment_total = actionBarIconLayout.findViewById(
                        R.id.kpi_comment_total
                    );

                    if (kpi_comment_total != null) {

                        kpi_comment_total.setText(mCommentTotal <= 99
                            ? String.format("%1$d", mCommentTotal) :
                            getString(R.string.kpi_comment_total_max));

                    }

                }

            }

        }

    }

    /**
     * Used by the graph task when the data cannot be plotted. Clearing mHasGraph and running
     * updateDisplay on the UI thread hides the graph viewport, or shows the full-screen summary
     * when the KPI also has no children. It also keeps updateDisplay from starting updateGraph
     * again.
     */
    private void hideGraphDisplay() {

        //If the activity is null, just return.
        final MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity == null) {
            return;
        }

        mainActivity.runOnUiThread(new Runnable() {
            public void run() {

                mHasGraph = false;

                updateDisplay();
            }
        });

    }

    /**
     * Can be called from the background graph task. It logs the title and message and shows an
     * ErrorDialog on the UI thread through the activity's own fragment manager. Nothing happens
     * when the fragment is no longer attached.
     */
    private void showErrorDialog(final String title, final String message) {

        //If the activity is null, just return.
        final MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity == null) {
            return;
        }

        mainActivity.runOnUiThread(new Runnable() {
            public void run() {

                mLog.warn(getClass(), String.format(
                        "Displaying error dialog with title: '%1$s', and message: '%2$s'.",
                        title,
                        message)
                );

                ErrorDialog errordialog = new ErrorDialog();

                errordialog.setTitleAndMessage(title, message);

                errordialog.show(
                    mainActivity.getFragmentManager(),
                    mainActivity.getString(R.string.fragment_error_dialog_tag)
                );
            }
        });
    }

    /**
     * Counts this KPI's comments on a background task, then invalidates the options menu so
     * onPrepareOptionsMenu redraws the badge with the new mCommentTotal. It is called from the
     * update task once a KPI is loaded, and from onPostedComment. It does nothing while mKpi is
     * null.
     */
    private void updateCommentTotal() {

        if (mKpi != null) {

            //Update the comments kpis in a background task

            mCommentTotalUpdateTask = new AbortableRunnable(String.format(
                    "%1$s_commenttotalupdatetask",
                    getClass().getName()),
                mLog) {

                public void onRun() {

                    // Each cancelTaskIfStopped marks a point where a stop requested by onStop can
                    // end the task, here before and after the comment fetch.
                    cancelTaskIfStopped();

                    // Read before the slow fetch, so the menu refresh goes to the activity the
                    // fragment had when the task began.
                    final MainActivity mainActivity = (MainActivity) getActivity();

                    final AsyncList<Comment> commentlist =
                        KpiOperations.getComments(mKpi, mCommentService,
                            mLog);

                    // A null comment list counts as zero, which shows the plain icon without a
                    // badge.
                    mCommentTotal = commentlist != null ? commentlist.size() : 0;

                    cancelTaskIfStopped();

                    if (mainActivity != null) {

                        mainActivity.runOnUiThread(new Runnable() {
                            public void run() {

                                //Update the action bar
                                mainActivity.invalidateOptionsMenu();

                            }
                        });

                    }

                }

                // Nothing to undo on stop, because this task shows no progress view.
                public void onStop(boolean wasStopped) {
                }
            };

            mConcurrentService.submit(mCommentTotalUpdateTask);

        }

    }

    /**
     * Shows or hides the spinner over the graph area. It may be called from any thread because the
     * change is posted to the UI thread. It does nothing before the root view exists or after the
     * fragment is detached.
     */
    private void showGraphProgress(boolean show) {

        final MainActivity mainActivity = (MainActivity) getActivity();

        if (mainActivity != null && mRootView != null) {

            final View progressView = mRootView.
                findViewById(R.id.kpidetail_graphcontent_progressview);

            if (progressView != null) {

                mainActivity.runOnUiThread(new Runnable() {
                    public void run() {

                        progressView.setVisibility(show ?
                            View.VISIBLE : View.GONE);

                    }
                });
            }

        }

    }

    /**
     * Same as showGraphProgress but for the spinner over the whole content area. update shows it;
     * updateDisplay and the update task's onStop hide it.
     */
    private void showProgress(boolean show) {

        final MainActivity mainActivity = (MainActivity) getActivity();

        if (mainActivity != null && mRootView != null) {

            final View progressView = mRootView.findViewById(R.id.kpidetail_progressview);

            if (progressView != null) {

                mainActivity.runOnUiThread(new Runnable() {
                    public void run() {

                        progressView.setVisibility(show ?
                            View.VISIBLE : View.GONE);

                    }
                });
            }

        }

    }

    //We should wait to update the UI until the kpi detail view layout has been layed out at least once.
    private void waitForValidLayout() throws TimeoutException {

        // Polls until the info bar has been measured. Each round reads the bar's height on the UI
        // thread and waits for that read; if the height is still 0, it sleeps 100 ms before the
        // next round. It returns without error when the activity is gone, when one round's wait
        // times out, or when the thread is interrupted, and update then carries on drawing.
        while (true) {

            // A fresh latch and height holder for each round, so a round never reads the result of
            // an earlier one.
            final CountDownLatch latch = new CountDownLatch(1);

            final AtomicReference<Integer> infobarHeightRef = new AtomicReference<>();

            // The read goes through the concurrent service to the UI thread while this thread
            // waits on the latch. This method must therefore run off the UI thread: called on it,
            // the wait would block the thread the read needs and could end only by timeout.
            mConcurrentService.submit(new Runnable() {
                public void run() {

                    final MainActivity mainActivity = (MainActivity) getActivity();

                    // When the activity is already gone here, the latch is never counted down, so
                    // the outer wait ends by timeout.
                    if (mainActivity != null) {

                        mainActivity.runOnUiThread(new Runnable() {
                            public void run() {

                                View infobarView = mRootView.
                                    findViewById(R.id.kpidetail_infobar);

                                if (infobarView != null) {

                                    infobarHeightRef.set(infobarView.getHeight());

                                }

                                latch.countDown();

                            }
                        });
                    }
                }
            });

            //Wait for latch to count down. Return if it timed out or this thread was interrupted.
            try {

                MainActivity mainActivity = (MainActivity) getActivity();

                if (mainActivity == null) {
                    return;
                }

                // The wait is bounded by the activity's core timeout in milliseconds. On timeout
                // the method returns as if the layout were ready and only logs a warning.
                if (
                    !latch.await(
                        mainActivity.getCoreTimeout(),
                        TimeUnit.MILLISECONDS
                    )
                    ) {

                    mLog.warn(KpiDetailFragment.class, "test for valid layout timed-out.");

                    return;

                }

            } catch (InterruptedException e) {

                mLog.warn(KpiDetailFragment.class, e,
                    "interrupted test for valid layout.");
                // Restores the interrupt flag that catching InterruptedException cleared, so later
                // code on this thread can still see the interruption.
                Thread.currentThread().interrupt();

                return;

            }

            // Zero means the info bar has not been laid out yet. updateDisplay subtracts this
            // height from the scroll view's height to size the viewports, so drawing before layout
            // would size them from zeros.
            int infobarHeight = infobarHeightRef.get();

            if (infobarHeight > 0) {

                //The layout has been updated so return.
                return;

            }

            //The layout has not been updated, so we wait for 100 milliseconds and try
            // searching for an updated layout again.
            try {

                Thread.sleep(100);

            } catch (InterruptedException e) {

            }

        }

    }

    /**
     * Null or empty titles fall back to the default detail title. update passes null to show it
     * while loading, and updateDisplay passes the KPI name, which may itself be empty.
     */
    private void setActionBarTitle(String actionBarTitle) {

        MainActivity mainActivity = (MainActivity) getActivity();

        if (mainActivity != null) {

            String actionBarTitleToUse = actionBarTitle;

            //If the action bar title is empty, replace it with the default title.
            if (actionBarTitleToUse == null || actionBarTitleToUse.isEmpty()) {

                actionBarTitleToUse = getString(R.string.fragment_kpidetail_default_actionbartitle);

            }

            //Update the action bar.
            mainActivity.onSectionAttached(actionBarTitleToUse);

        }

    }

    /**
     * Main load path. It shows the content spinner and replaces any running load with a new task.
     * That task loads the KPI, its data rows and whether it has a graph, waits for the layout, and
     * then, on the UI thread, either reports a problem or fills the display. The task's onStop
     * hides the spinner again.
     */
    private void update() {

        //Update the action title
        setActionBarTitle(null);

        //Display the content progress
        showProgress(true);

        //Update the kpi detail view in a background task.
        if (mMainUpdateTask != null) {
            mMainUpdateTask.stop();
        }
        mMainUpdateTask = new AbortableRunnable(String.format("%1$s_updatetask", getClass()
            .getName()), mLog) {

            public void onRun() {

                cancelTaskIfStopped();

                Bundle arguments = getArguments();

                // A missing or empty kpi_id ends the task here, leaving the loading title and the
                // old display; onStop hides the spinner.
                String kpiId = arguments.getString("kpi_id");

                if (kpiId == null || kpiId.length() == 0) {
                    return;
                }

                // mKpi is assigned on this background thread and read later by UI-thread code such
                // as onPrepareOptionsMenu and updateDisplay.
                mKpi = KpiOperations.getKpiFromId(kpiId, mKpiService, mLog);

                cancelTaskIfStopped();

                final MainActivity mainActivity = (MainActivity) getActivity();

                // An id that matches no KPI sends the user to the list of all KPIs instead of a
                // blank detail view.
                if (mKpi == null) {

                    if (mainActivity != null) {

                        mainActivity.runOnUiThread(new Runnable() {
                            public void run() {

                                mainActivity.openAllKpisView();

                            }
                        });

                    }
                } else {

                    //Update the action bar comment icon
                    if (mainActivity != null) {

                        // updateCommentTotal is posted to the UI thread, where it submits its own
                        // background task, so the comment count loads alongside the rest of this
                        // task.
                        mainActivity.runOnUiThread(new Runnable() {
                            public void run() {

                                updateCommentTotal();

                            }
                        });

                    }

                    cancelTaskIfStopped();

                    //Get the kpi datarow list for this kpi.
                    mKpiDataRowList = KpiOperations.getKpiDataRows(mKpi, mKpiDataRowService, mLog);

                    // A graph needs at least two actual values. A missing actual row, or one with
                    // a single value, sets mHasGraph to false, and the detail view then shows only
                    // numbers (and child KPIs, if any).
                    cancelTaskIfStopped();

                    //Get the actual kpi datarow for this kpi.
                    KpiDataRow kpiDataRow = KpiOperations.getActualKpiDataRow(mKpi,
                        mKpiDataRowService, mLog);

                    //Check the datarow for the kpi and determine if there is a graph to display
                    mHasGraph =  (kpiDataRow != null && kpiDataRow.getValues().length > 1);

                    cancelTaskIfStopped();

                    // Holds the timeout flag for the UI runnable below, which can only capture
                    // effectively final locals.
                    final AtomicReference<Boolean> timedoutRef = new AtomicReference<>(false);

                    try {

                        //We should wait to update the UI until the kpi detail view layout has been layed out at least once.
                        if (mKpi != null) {
                            // The display is sized from measured views, so drawing waits until
                            // waitForValidLayout sees a laid-out info bar.
                            waitForValidLayout();
                        }

                    } catch (TimeoutException e) {
                        timedoutRef.set(true);
                    }

                    cancelTaskIfStopped();

                    if (mainActivity != null) {

                        mainActivity.runOnUiThread(new Runnable() {
                            public void run() {

                                // mKpi is read again on the UI thread. If it has become null by
                                // then, the user gets an update-failed notice and the navigation
                                // drawer opens. A timeout only posts a notice and leaves the
                                // display as it was.
                                if (timedoutRef.get() || mKpi == null) {

                                    if (mKpi == null) {

                                        //post a notification to tell user a problem occurred.
                                        LocalNotificationBarService.PostNotificationMessage(
                                            getString(
                                                R.string.fragment_kpidetail_update_failed
                                            ),
                                            mainActivity
                                        );

                                        //open the drawer menu.
                                        mainActivity.openNavigationDrawer();

                                    } else {

                                        //post a notification to tell user a problem occurred.
                                        LocalNotificationBarService.PostNotificationMessage(
                                            getString(
                                                R.string.fragment_kpidetail_update_timedout
                                            ),
                                            mainActivity
                                        );

                                    }


                                } else {

                                    // On a phone in landscape the graph takes the whole screen:
                                    // the status and action bars are hidden. The draw is then
                                    // delayed by one second on a background thread, with the graph
                                    // spinner showing, before updateDisplay runs on the UI thread.
                                    // Tablets and portrait phones draw at once.
                                    if (!mainActivity.isTablet() && mainActivity.isLandscape()) {

                                        //Display progress to the user
                                        showGraphProgress(true);

                                        //Hide the status bar to give the user more screen space.
                                        mainActivity.showStatusBar(false);

                                        //Also hide the action bar to give the user more screen
                                        //space, but only when they are on a phone in landscape.
                                        mainActivity.getActionBar().hide();

                                        //Delay loading the landscape graph by a second.
                                        mConcurrentService.submit(new Runnable() {
                                            public void run() {

                                                try {

                                                    Thread.sleep(1000);

                                                } catch (InterruptedException ex) {


                                                }

                                                mainActivity.runOnUiThread(new Runnable() {
                                                    public void run() {

                                                        showGraphProgress(false);

                                                        //Fill the display with rendered data.
                                                        updateDisplay();

                                                    }
                                                });
                                            }
                                        });

                                    } else {

                                        //Fill the display with rendered data.
                                        updateDisplay();

                                    }

                                    //Update the action bar
                                    mainActivity.invalidateOptionsMenu();

                                }
                            }
                        });

                    }

                }

            }

            // Hides the content spinner that update showed, whether or not the task was canceled.
            public void onStop(boolean canceled) {

                //Stop display progress
                showProgress(false);
            }
        };

        mConcurrentService.submit(mMainUpdateTask);

    }

    /**
     * Strips the shared xyplot of its series, renderers, value formats and bounds, so the next
     * chart type starts from defaults. runOnUiThread runs the action at once when already on the
     * UI thread. So when the chart runnables call this, the plot is cleared before they add their
     * new series.
     */
    private void resetGraph() {

        //If the activity is null, can not reset graph
        final MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity == null) {
            return;
        }

        mainActivity.runOnUiThread(new Runnable() {
            public void run() {

                // reset plot
                View graphView = mRootView.findViewById(R.id.kpidetail_graphview);
                if (graphView != null) {

                    TouchableAndroidPlot plot = graphView.findViewById(R.id.xyplot);

                    if (plot != null) {
                        ArrayList<XYSeries> xyseries_list = new ArrayList<XYSeries>();
                        // The series are collected first, so removing them does not change the
                        // plot's series set while it is being iterated.
                        xyseries_list.addAll(plot.getSeriesSet());
                        for (XYSeries xyseries : xyseries_list) {
                            plot.removeSeries(xyseries);
                        }
                        // Renderers are cleared as well because each formatter class brings its
                        // own renderer (MySparklineRenderer, MyBarRenderer, the stock line
                        // renderer). Without this, a renderer from the previous chart type would
                        // stay in the list.
                        plot.getRendererList().clear();
                        // Null formats return the axis labels to the plot's defaults until
                        // updateGraph installs new ones.
                        plot.setDomainValueFormat(null);
                        plot.setRangeValueFormat(null);
                        plot.getLegendWidget().setVisible(false);
                        // Resets the domain step to 1, undoing the 0.5 step the bar chart sets.
                        plot.setDomainStep(XYStepMode.INCREMENT_BY_VAL, 1);
                        // Automatic bounds until updateGraph sets the real ones with
                        // setBoundaryValues.
                        plot.setDomainBoundaries(0, BoundaryMode.AUTO, 0, BoundaryMode.AUTO);
                        plot.setRangeBoundaries(0, BoundaryMode.AUTO, 0, BoundaryMode.AUTO);
                    }

                }

            }
        });
    }

    /**
     * Measures every point value, formatted by the data row, with the given paint, and returns
     * {largest width, largest height} in pixels; index 0 is the width. Blank labels are skipped,
     * and a null or empty series, a null row or a null paint give {0, 0}. Labels "12.5" at 30 x 10
     * and "1,024.0" at 52 x 12 give {52, 12}; the two maxima may come from different labels.
     */
    private int[] computeMaxLabelHeightAndWidthForSeries(XYSeries series,
                                                         KpiDataRow datarow,
                                                         Paint textpaint) {

        int[] maxlabelsize = {0, 0};

        if (series == null || series.size() == 0 ||
            datarow == null || textpaint == null) {

            return maxlabelsize;
        }

        for (int i = 0; i < series.size(); i++) {

            double seriesvalue = series.getY(i).doubleValue();
            String valuelabel = datarow.formatNumber(seriesvalue);

            if (valuelabel == null || valuelabel.trim().isEmpty()) {
                continue;
            }

            Rect bounds = new Rect();

            textpaint.getTextBounds(valuelabel, 0, valuelabel.length(), bounds);

            int heightpx = bounds.height();
            int widthpx = bounds.width();

            maxlabelsize[0] = Math.max(maxlabelsize[0], widthpx);
            maxlabelsize[1] = Math.max(maxlabelsize[1], heightpx);

        }

        return maxlabelsize;

    }

    /**
     * Same measurement for a list of x-axis labels taken as they are. Null or blank entries are
     * skipped, and a null or empty list or a null paint gives {0, 0}.
     */
    private int[] computeMaxLabelHeightAndWidthForList(List<String> xaxislabels,
                                                       Paint textpaint) {

        int[] maxlabelsize = {0, 0};

        if (xaxislabels == null || xaxislabels.size() == 0 ||
            textpaint == null) {

            return maxlabelsize;
        }

        for (int i = 0; i < xaxislabels.size(); i++) {

            String valuelabel = xaxislabels.get(i);

            if (valuelabel == null || valuelabel.trim().isEmpty()) {
                continue;
            }

            Rect bounds = new Rect();

            textpaint.getTextBounds(valuelabel, 0, valuelabel.length(), bounds);

            int heightpx = bounds.height();
            int widthpx = bounds.width();

            maxlabelsize[0] = Math.max(maxlabelsize[0], widthpx);
            maxlabelsize[1] = Math.max(maxlabelsize[1], heightpx);

        }

        return maxlabelsize;

    }

    /**
     * Sets the grid padding from the point-label size. Left and right each get half of (widest
     * label + 10) and the top gets (tallest label + 10), both scaled by densityDpi / 160; the
     * bottom stays 0. At 240 dpi with a 40 x 12 label: left = (40 + 10) / 2 = 25, times 1.5 = 37.5
     * px; top = 22 × 1.5 = 33 px.
     */
    private void setPaddingForPlot(TouchableAndroidPlot xyPlot,
                                   int[] maxpointlabelsize,
                                   MainActivity mainActivity) {

        //Validate input parameters.
        if (xyPlot == null || mainActivity == null || maxpointlabelsize == null ||
            maxpointlabelsize.length != 2) {
            return;
        }

        Resources resources = mainActivity.getResources();

        if (resources == null) {

            return;

        }

        DisplayMetrics displaymetrics = resources.getDisplayMetrics();

        if (displaymetrics == null) {

            return;

        }

        float left = (maxpointlabelsize[0] + AXIS_LABEL_WIDTH_PADDING) / 2f;

        float device_left_padding_pixels = (displaymetrics.densityDpi / DEVICE_STANDARD_DENSITY) * left;

        float top = (maxpointlabelsize[1] + AXIS_LABEL_HEIGHT_PADDING);

        float device_top_padding_pixels = (displaymetrics.densityDpi / DEVICE_STANDARD_DENSITY) * top;

        xyPlot.getGraphWidget().setGridPadding(
            device_left_padding_pixels,
            device_top_padding_pixels,
            device_left_padding_pixels,
            0
        );

    }

    /**
     * Sets the graph widget's margins from the axis label sizes, without density scaling. The left
     * margin is the larger of half (widest domain label + 10) and the widest range label; the
     * right is half (widest domain label + 10); the bottom is the tallest domain label. Domain
     * labels of 60 x 14 and range labels 45 wide give left = max(35, 45) = 45, right = 35, bottom
     * = 14.
     */
    private void setPaddingForGraph(TouchableAndroidPlot xyPlot,
                                    int[] maxdomainlabelsize,
                                    int[] maxrangelabelsize,
                                    MainActivity mainActivity) {

        //Validate input parameters.
        if (xyPlot == null || mainActivity == null || maxdomainlabelsize == null ||
            maxdomainlabelsize.length != 2 || maxrangelabelsize == null ||
            maxrangelabelsize.length != 2) {
            return;
        }

        Resources resources = mainActivity.getResources();

        if (resources == null) {

            return;

        }

        DisplayMetrics displaymetrics = resources.getDisplayMetrics();

        if (displaymetrics == null) {

            return;

        }

        float left = (maxdomainlabelsize[0] + AXIS_LABEL_WIDTH_PADDING) / 2f;

        left = Math.max(left, maxrangelabelsize[0]);

        float right = (maxdomainlabelsize[0] + AXIS_LABEL_WIDTH_PADDING) / 2f;

        //On phones in portrait, drop the left margin and shrink the right one.
        if (!mainActivity.isTablet() && !mainActivity.isLandscape()){

            // Phones in portrait show no range labels, since the range formats return "" there, so
            // no left margin is kept. The right margin also loses the 10-pixel padding: a 60 pixel
            // domain label gives right = 30. The domain origin line is then painted transparent.
            left = 0f;
            right = maxdomainlabelsize[0] / 2f;

            //Hide the domain origin line.
            Paint originlinepaint = new Paint();

            originlinepaint.setColor(getResources().getColor(android.R.color.transparent));

            xyPlot.getGraphWidget().setDomainOriginLinePaint(originlinepaint);

        }

        xyPlot.getGraphWidget().setMarginLeft(left);
        xyPlot.getGraphWidget().setMarginRight(right);
        xyPlot.getGraphWidget().setMarginBottom(maxdomainlabelsize[1]);

    }

    /**
     * Uses the default label padding of 10 pixels, signalled by the negative value.
     */
    private int getDomainLabelsStepForPlot(TouchableAndroidPlot plot,
                                           int[] maxdomainlabelsize) {

        return getDomainLabelsStepForPlot(plot, maxdomainlabelsize, -1f);

    }

    /**
     * Returns n such that showing only every n-th domain label keeps the labels from overlapping.
     * It divides (label width + padding) by the plot's current pixel width for one domain step and
     * rounds the result up to a whole number of at least 1. Invalid input gives 1.
     */
    private int getDomainLabelsStepForPlot(TouchableAndroidPlot plot,
                                           int[] maxdomainlabelsize,
                                           float labelpadding) {

        int step = 1;

        if (plot == null || maxdomainlabelsize == null ||
            maxdomainlabelsize.length != 2) {
            return step;
        }

        RectF griddimensions = plot.getGraphWidget().getGridRect();

        XYStep actualSteps = XYStepCalculator.getStep(
            plot,
            XYAxisType.DOMAIN,
            griddimensions,
            plot.getCalculatedMinX().doubleValue(),
            plot.getCalculatedMaxX().doubleValue()
        );

        // Pixel width of one domain step in the grid as the plot lays it out right now, so the
        // result changes with the grid width and the number of points.
        float widthstep = actualSteps.getStepPix();

        // Negative padding means the default of 10. The point labelers pass 0, so only the label's
        // own width counts.
        float devicepadding = labelpadding < 0 ? 10f : labelpadding;

        float dw = maxdomainlabelsize[0] + devicepadding;

        float nstepWidth = dw / widthstep;

        step = Math.round(nstepWidth);

        float remainder = nstepWidth - step;

        // Math.round followed by this test rounds up. With a 50 pixel label and padding 10: a 25
        // pixel step gives 2.4, which rounds to 2 with remainder 0.4, so 3. A 40 pixel step gives
        // 1.5, which rounds to 2 with remainder -0.5, so 2. A 100 pixel step gives 0.6, which
        // rounds to 1. Anything below 0.5 rounds to 0 and becomes 1.
        if (step == 0 || remainder > 0)
            step++;

        return step;

    }

    /**
     * Hides the tap marker line and label. INVISIBLE rather than GONE keeps them in the layout
     * while hidden.
     */
    private void resetMarker(View graphview) {

        if (graphview != null) {

            View plotMarkerLine =
                graphview.findViewById(R.id.kpidetail_graphview_marker_line);

            View plotMarkerLabel =
                graphview.findViewById(R.id.kpidetail_graphview_marker_label);

            if (plotMarkerLine != null) {

                //Make invisible
                plotMarkerLine.setVisibility(View.INVISIBLE);

            }

            if (plotMarkerLabel != null) {

                //Make invisible
                plotMarkerLabel.setVisibility(View.INVISIBLE);

            }

        }

    }

    /**
     * Shows or hides the chart-type selector and the legend together. They are hidden while a tap
     * marker is shown, and shown again when a tap is handled or a drag begins.
     */
    private void showPlotLegendAndSelector(View graphview, boolean show) {

        if (graphview != null) {

            //Show/Hide the plot type selector
            View plotSelectorView =
                graphview.findViewById(R.id.kpidetail_graphview_plot_selector);

            if (plotSelectorView != null) {

                plotSelectorView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);

            }

            //Show/Hide plot legend
            View graphLegendView =
                graphview.findViewById(R.id.kpidetail_legend);

            if (graphLegendView != null) {

                graphLegendView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);

            }

        }

    }

    /**
     * Turns a tap on the plot into a marker. It finds the actual data point nearest the tapped
     * domain index and checks that the tap lies within touchPadding of that point on both axes. It
     * then places a vertical line and a label that gives the domain label, the actual value and
     * the target value at that index. Returns false when the tap is rejected, and true when a
     * marker is shown or when no point lies at or past the tapped index.
     */
    private boolean handleTapOnPlot(View graphview,
                                    MotionEvent motionEvent,
                                    XYPlot plot,
                                    XYSeries actualDataSeries,
                                    XYSeries targetDataSeries,
                                    List<String> xaxislabels,
                                    KpiDataRow actualDatarow,
                                    KpiDataRow targetDatarow) {

        mLog.info(getClass(), "GRAPHTAP: Starting method.");

        //Padding around a data point within which a touch still counts as a tap on it.
        final float touchPadding =
            getResources().getDimension(
                R.dimen.kpidetail_plot_tap_padding
            );

        //reset the marker from any prior action
        resetMarker(graphview);

        //Show the selector for now
        showPlotLegendAndSelector(graphview, true);

        //If the touch position is invalid, just return
        float x = motionEvent.getX();
        float y = motionEvent.getY();

        // A negative coordinate rejects the tap before any lookup or marker change beyond the
        // reset above.
        if (x < 0 || y < 0) {

            mLog.info(getClass(), "GRAPHTAP: Invalid touch position.");

            return false;
        }

        //If the plot is invalid, just return
        if (plot == null) {

            mLog.info(getClass(), "GRAPHTAP: Invalid plot.");

            return false;

        }

        //Get graph widget for the plot view
        XYGraphWidget plotgraph = plot.getGraphWidget();

        RectF actualPlotRect = plotgraph.getGridRect();

        // Copy of the grid rect grown by touchPadding on every side, so a tap just outside the
        // grid still counts. The real grid rect stays unchanged for the pixel mapping below.
        RectF tapPlotRect = new RectF(actualPlotRect);

        //Account for the out-of-bounds threshold to the actual plot rectangle
        tapPlotRect.inset(-touchPadding, -touchPadding);

        //If the tap is not inside the padding-inclusive plot rectangle, just return.
        if(!tapPlotRect.contains(x, y)){

            mLog.info(getClass(), "GRAPHTAP: Touched outside the plot grid");

            return false;
        }

        //Clamp the touch x-coordinate to the plot grid.
        if (x < actualPlotRect.left) {
            // A tap accepted inside the padding beside the grid is pulled onto the grid edge, so
            // it maps to the first or last index rather than to a domain value outside the data.
            x = actualPlotRect.left;
        } else if (x > actualPlotRect.right) {
            x = actualPlotRect.right;
        }

        //Get marker features to interact with
        View plotMarkerLine =
            graphview.findViewById(R.id.kpidetail_graphview_marker_line);

        View plotMarkerLabel =
            graphview.findViewById(R.id.kpidetail_graphview_marker_label);

        if (plotMarkerLine == null || plotMarkerLabel == null) {

            mLog.info(getClass(), "GRAPHTAP: Invalid marker views.");

            return false;
        }

        // The plot's calculated bounds are used both for rounding the tap to a domain value and
        // for turning the found point back into pixels, so the marker lines up with what the plot
        // drew.
        double maxX = plot.getCalculatedMaxX().doubleValue();

        double minX = plot.getCalculatedMinX().doubleValue();

        double maxY = plot.getCalculatedMaxY().doubleValue();

        double minY = plot.getCalculatedMinY().doubleValue();

        //Get the domain value for this xcoordinate based on the graph grid

        //We are using the nearest neighbor value because the actual value
        // of the domain is based on the index in this variation of the plot.
        double roundedActualXValue = Math.round(plotgraph.getXVal(x).doubleValue());

        Double actualValueX = null;
        Double actualValueY = null;

        // find the closest datapoint (rounded to surrounding integers on x-axis)
        Double previousActualValueX = null;
        // Walks the actual points in x order up to the first with x at or above the rounded tap
        // value, and prefers the point before it only if that one is strictly closer. Since the x
        // values are the indices 0..n-1, a rounded tap r in that range stops at index r itself. A
        // tap at domain value 3.6 rounds to 4 and selects index 4, and foundIndex then picks the
        // matching label and target value.
        int foundIndex = 0;
        for (; foundIndex < actualDataSeries.size(); foundIndex++) {

            double currentActualValueX = actualDataSeries.getX(foundIndex).doubleValue();
            double currentActualValueY = actualDataSeries.getY(foundIndex).doubleValue();



            if (currentActualValueX >= roundedActualXValue) {

                double currentDifference = currentActualValueX - roundedActualXValue;

                if (previousActualValueX != null &&
                    (roundedActualXValue - previousActualValueX) < currentDifference) {

                    actualValueX = actualDataSeries.getX(foundIndex-1).doubleValue();

                    actualValueY = actualDataSeries.getY(foundIndex-1).doubleValue();

                } else {

                    actualValueX = currentActualValueX;

                    actualValueY = currentActualValueY;

                }

                break;
            }

            previousActualValueX = currentActualValueX;

        }

        // Reached when the rounded tap lies past the last point. No marker is shown, the plot is
        // redrawn, and the tap still counts as handled.
        if (actualValueX == null || actualValueY == null) {

            mLog.info(getClass(), "GRAPHTAP: Couldn't find the closest range to the selected domain coordinate");

            plot.invalidate();

            return true;
        }

        //Mark the plot value that corresponds to the domain value.
        float pixelX = actualPlotRect.left +
            (float) ValPixConverter.valToPix(actualValueX,
                minX,
                maxX,
                actualPlotRect.width(), false);

        // Maps the found point back to pixels with the same bounds the plot uses. The y mapping is
        // flipped because screen y grows downward while values grow upward.
        float pixelY = actualPlotRect.top +
            (float) ValPixConverter.valToPix(actualValueY,
                minY,
                maxY,
                actualPlotRect.height(), true);

        //Use the touch point to justify the distance between the touch point and the
        // closest pixel

        float differenceXTouchMarker = Math.abs(pixelX - x);

        // Both distances must be within touchPadding, so a tap near the right index but far above
        // or below the line is rejected. With touchPadding 24, a tap 10 px left of and 30 px below
        // the point fails on y.
        float differenceYTouchMarker = Math.abs(pixelY - y);

        //See if the difference between points is within the padding to assume
        // an intended taps
        if (differenceXTouchMarker > touchPadding ||
            differenceYTouchMarker > touchPadding) {

            mLog.info(getClass(), "GRAPHTAP: Failed to tap data point. Tap difference was {dx: " +
                differenceXTouchMarker + ", dy: " + differenceYTouchMarker + "}.");

            return false;

        }

        //We are assuming at this point that a data value was tapped,
        // so setup the marker display
        // and make the marker visible
        showPlotLegendAndSelector(graphview, false);
        // From here the tap counts as a hit, and the marker label takes the place of the selector
        // and legend.
        plotMarkerLabel.setVisibility(View.VISIBLE);

        //Update the marker text
        TextView plotMarkerTextView =
            plotMarkerLabel.findViewById(R.id.kpidetail_graphview_marker_text);

        if (plotMarkerTextView != null) {

            // The label combines the trend label at foundIndex with the actual and target values
            // at the same index, each formatted by its own data row. Any missing piece is replaced
            // by the matching placeholder string.
            String xLabel = null;

            //Get x label either from existing list or...
            if (xaxislabels != null && xaxislabels.size() > foundIndex) {

                xLabel = xaxislabels.get(foundIndex);

            } else {

                //...set it to default.
                xLabel = getString(R.string.fragment_kpidetail_datapoint_noxaxislabel_marker_text);

            }

            //Get data point value either from existing datarow, or set it to default.
            String actualDatapointLabel = null;

            if (actualDatarow != null) {

                actualDatapointLabel = actualDatarow.formatNumber(actualValueY);

            } else {

                actualDatapointLabel = getString(R.string.fragment_kpidetail_datapoint_notset_marker_text);

            }

            //Get target value either from existing datarow, or set it to default.
            String targetDatapointLabel = null;

            // The target value is shown only when the target row exists and its series reaches
            // foundIndex; a shorter target series gives the "not set" text for later indices.
            if (targetDatarow != null && targetDataSeries != null && targetDataSeries.size() > foundIndex) {

                targetDatapointLabel = targetDatarow.formatNumber(targetDataSeries.getY(foundIndex).doubleValue());

            } else {

                targetDatapointLabel = getString(R.string.fragment_kpidetail_datapoint_notset_marker_text);

            }

            // The marker format string takes three arguments in this order: domain label, actual
            // value, target value.
            String markerText =
                String.format(
                    getString(R.string.fragment_kpidetail_datapoint_marker_text),
                    xLabel,
                    actualDatapointLabel,
                    targetDatapointLabel
                );

            plotMarkerTextView.setText(markerText);

        }

        FrameLayout.LayoutParams plotMarkerLabelLayoutParams =
            (FrameLayout.LayoutParams) plotMarkerLabel.getLayoutParams();

        //Set the marker to center on this point in the graph.
        float graphPointX = pixelX;

        // The label's layout width is used as a pixel width here, so the layout must give it a
        // fixed size.
        int graphMarkerWidth = plotMarkerLabelLayoutParams.width;

        // Centres the label on the point, then keeps it over the grid. It moves to the grid's left
        // edge if it would start left of it, and is placed to end at the point if it would pass
        // the right edge. With a grid from 40 to 400 and a label 120 wide, a point at 380 first
        // gives 320; that would end at 440 > 400, so the start becomes 380 − 120 = 260.
        int marginLeft = Math.round(graphPointX - graphMarkerWidth / 2.0F);

        //Adjust the graph marker to align within the grid view of the graph.
        if (marginLeft < Math.round(actualPlotRect.left)) {

            marginLeft = Math.round(actualPlotRect.left);

        }

        if (marginLeft + graphMarkerWidth > actualPlotRect.right) {

            marginLeft = Math.round(graphPointX - graphMarkerWidth);

        }

        plotMarkerLabelLayoutParams.setMargins(marginLeft,
            plotMarkerLabelLayoutParams.topMargin,
            plotMarkerLabelLayoutParams.rightMargin,
            plotMarkerLabelLayoutParams.bottomMargin);

        plotMarkerLabel.setLayoutParams(plotMarkerLabelLayoutParams);

        //Show the line marker linear rule.
        FrameLayout.LayoutParams plotMarkerLineLayoutParams =
            (FrameLayout.LayoutParams) plotMarkerLine.getLayoutParams();

        plotMarkerLine.setVisibility(View.VISIBLE);

        // The marker line is centred on the point by half its layout width, with no clamping to
        // the grid.
        marginLeft = Math.round(
            graphPointX -
                plotMarkerLineLayoutParams.width / 2.0F
        );

        plotMarkerLineLayoutParams.
            setMargins(Math.round(marginLeft),
                plotMarkerLineLayoutParams.topMargin,
                plotMarkerLineLayoutParams.rightMargin,
                plotMarkerLineLayoutParams.bottomMargin);

        plotMarkerLine.setLayoutParams(plotMarkerLineLayoutParams);

        //Redraw the plot
        plot.invalidate();

        return true;

    }

    /**
     * Builds and shows the chart chosen by mSelectedGraphTypeButtonId. Preconditions are checked
     * on the caller's thread, and data loading, series and formatter setup run on a background
     * task. All view changes go through one UI-thread runnable per chart type. Data that cannot be
     * plotted hides the graph and shows a data formatting error dialog.
     */
    private void updateGraph() {

        //If we don't have a valid kpi, kpi datarow list, and/or view, then
        // don't update the graph.
        if (mKpi == null || mKpiDataRowList == null || mRootView == null) {

            // Without a KPI, its data rows or a root view there is nothing to draw; this also
            // covers calls made before update has finished.
            mLog.warn(getClass(), String.format(
                    "UPDATEGRAPH: invalid kpi, kpi datarow list, and/or view. No graph can be generated."));

            return;
        }

        // mHasGraph is false when there are fewer than two actual values, or after an earlier
        // formatting error.
        if (!mHasGraph) {

            mLog.warn(getClass(), String.format(
                    "UPDATEGRAPH: no graph is available for this kpi."));

            return;
        }

        MainActivity mainActivity = (MainActivity) getActivity();

        if (mainActivity == null) {

            mLog.warn(getClass(), String.format(
                    "UPDATEGRAPH: invalid main activity."));
            return;
        }

        final View graphView = mRootView.findViewById(R.id.kpidetail_graphview);

        if (graphView == null) {

            mLog.warn(getClass(), String.format(
                    "UPDATEGRAPH: invalid graph view."));
            return;
        }

        //Display progress for graph.
        showGraphProgress(true);

        //update the graph in a background task.
        mGraphUpdateTask = new AbortableRunnable(String.format(
                "%1$s_graphupdatetask",
                getClass().getName()),
            mLog) {

            // The data rows are read again here rather than taken from update, so each chart
            // switch draws from the service's current rows.
            public void onRun() {

                cancelTaskIfStopped();

                //Get kpi datarow
                KpiDataRow kpiActualDataRow = KpiOperations.getActualKpiDataRow(mKpi,
                    mKpiDataRowService, mLog);

                cancelTaskIfStopped();

                //Get target kpi datarow
                KpiDataRow kpiTargetDataRow = KpiOperations.getTargetKpiDataRow(mKpi,
                    mKpiDataRowService, mLog);

                cancelTaskIfStopped();

                //Compute data min/max to present
                final AtomicReference<Number> minY = new AtomicReference<Number>(null);
                // The bounds live in AtomicReferences only so the UI runnables can read them. They
                // start as null, are filled from the actual values, and are then widened by any
                // target values.
                final AtomicReference<Number> maxY = new AtomicReference<Number>(null);
                final AtomicReference<Number> minX = new AtomicReference<Number>(null);
                final AtomicReference<Number> maxX = new AtomicReference<Number>(null);

                // get the values and find y bounds as well
                AtomicReference<List<Double>> yActualNumbersRef = new AtomicReference<List<Double>>(null);

                // Each actual value is copied into a list for the series and updates the min and
                // max Y; for values 3, 7, 5 the bounds become 3 and 7.
                if (kpiActualDataRow != null) {
                    //Grab all the datapoints for the kpi.
                    double[] yActualValues = kpiActualDataRow.
                        getValues();

                    if (yActualValues != null && yActualValues.length > 0) {

                        yActualNumbersRef.set(new ArrayList<Double>(yActualValues.length));

                        for (double actualValue : yActualValues) {
                            yActualNumbersRef.get().add(actualValue);

                            // keep track of bounds for values
                            if (minY.get() == null || minY.get().doubleValue() > actualValue) {
                                minY.set(actualValue);
                            }
                            if (maxY.get() == null || maxY.get().doubleValue() < actualValue) {
                                maxY.set(actualValue);
                            }
                        }

                    }
                }

                final List<Double> yActualNumbers = yActualNumbersRef.get();

                //Make sure that the graph has data points.
                if (yActualNumbers == null || yActualNumbers.size() == 0) {

                    // values list cannot be parsed for use

                    hideGraphDisplay();

                    // Having no actual values at all is handled as a data formatting error: the
                    // graph area is hidden and an error dialog is shown.
                    showErrorDialog(
                        mainActivity.getString(
                            R.string.fragment_kpidetail_dialog_title_dataformattingerror
                        ),
                        mainActivity.getString(
                            R.string.fragment_kpidetail_dialog_message_dataformattingerror
                        )
                    );

                } else {

                    //Get the actual series name to display.
                    cancelTaskIfStopped();

                    // Legend title for the actual series: the name of the KPI tree this KPI
                    // belongs to, or the default series title when there is none or it is empty.
                    final AtomicReference<String> legendActualTitleRef = new AtomicReference<String>(null);

                    //get the title for the series associated with the actual values

                    KpiTreeInfo actualKpiTreeInfo = KpiOperations.getKpiTreeInfoFromId(
                        mKpi.getKpiTreeId(),
                        mKpiTreeInfoService,
                        mLog
                    );

                    cancelTaskIfStopped();

                    if (actualKpiTreeInfo != null) {

                        legendActualTitleRef.set(actualKpiTreeInfo.getName());

                    }

                    // Get the label list that represents the x-axis trend info
                    KpiTrend actualKpiTrend = KpiOperations.getTrendFromId(
                        kpiActualDataRow.getTrendId(),
                        mKpiTrendService,
                        mLog);

                    // The trend is looked up through the actual row, which is non-null here
                    // because the actual values came from it. Its labels must match the value
                    // count one to one: 12 values with 12 labels pass, while 11 labels are a
                    // formatting error. A missing trend or missing label list just means index
                    // numbers are shown.
                    cancelTaskIfStopped();

                    //Validate x labels
                    boolean invalidXAxisLabels = (
                        actualKpiTrend != null && actualKpiTrend.getTrendLabels() != null
                            && actualKpiTrend.getTrendLabels().size() != yActualNumbers.size()
                    );

                    //Title for x-axis
                    String xAxisTitle = actualKpiTrend != null ?
                        actualKpiTrend.getName() :
                        null;

                    //x-labels
                    List<String> xAxisLabels = actualKpiTrend != null && !invalidXAxisLabels ?
                        actualKpiTrend.getTrendLabels() :
                        null;

                    cancelTaskIfStopped();

                    // Same handling as for missing values: a label count that does not match hides
                    // the graph and shows the formatting error.
                    if (invalidXAxisLabels) {

                        hideGraphDisplay();

                        showErrorDialog(
                            mainActivity.getString(
                                R.string.fragment_kpidetail_dialog_title_dataformattingerror
                            ),
                            mainActivity.getString(
                                R.string.fragment_kpidetail_dialog_message_dataformattingerror
                            )
                        );

                    } else {

                        // now instantiate series origins for target if necessary
                        List<Double> yTargetNumbers = null;
                        // Target values need not match the actual value count. They widen the Y
                        // bounds and, when present, become a second series plotted by index.
                        if (kpiTargetDataRow != null) {

                            //Grab all the datapoints for the kpi.
                            double[] yTargetValues = kpiTargetDataRow.getValues();

                            if (yTargetValues != null && yTargetValues.length > 0) {

                                yTargetNumbers = new ArrayList<Double>(yTargetValues.length);

                                for (double targetValue : yTargetValues) {
                                    yTargetNumbers.add(targetValue);

                                    // keep track of bounds for values
                                    if (minY.get() == null || minY.get().doubleValue() > targetValue) {
                                        minY.set(targetValue);
                                    }
                                    if (maxY.get() == null || maxY.get().doubleValue() < targetValue) {
                                        maxY.set(targetValue);
                                    }
                                }
                            }
                        }

                        // force value range to something sensible
                        double y1 = minY.get().doubleValue();
                        double y2 = maxY.get().doubleValue();
                        // minY and maxY are non-null here because at least one actual value was
                        // read. Equal values, such as all 5.0, give a spread below EPSILON, and
                        // the range becomes 4.0 to 6.0.
                        if (Math.abs(y2 - y1) < EPSILON) {
                            minY.set(y1 - 1);
                            maxY.set(y2 + 1);
                        }

                        cancelTaskIfStopped();

                        //Setup the domain values.
                        final List<Double> xactualNumbers = new ArrayList<Double>();

                        // X values are the indices 0..n-1, so 12 values give an x range of 0 to
                        // 11. handleTapOnPlot and the domain formats rely on this to turn a domain
                        // value back into a list index.
                        for (int i = 0; i < yActualNumbers.size(); i++) {
                            xactualNumbers.add((double) i);
                        }

                        minX.set(0);
                        maxX.set(yActualNumbers.size() - 1);

                        cancelTaskIfStopped();

                        //If the sparkline type is selected, create a sparkline that presents
                        //target and actual series.
                        if (mSelectedGraphTypeButtonId == R.id.kpidetail_sparkline) {

                            // Actual series for the line chart, paired with the x index list built
                            // above and named with the default actual title.
                            final XYSeries actualdataseries = new SimpleXYSeries(
                                xactualNumbers,
                                yActualNumbers,
                                getString(R.string.fragment_kpidetail_actual_defaultseriestitle)
                            );

                            // Starting colours for the line and the points; configure then applies
                            // the settings from the sparkline_actual_formatter XML resource on top
                            // of them.
                            final MySparklineFormatter formatter1 =
                                new MySparklineFormatter(
                                    getResources().getColor(R.color.fragment_kpidetail_lineplot_actual_sparkline),
                                    getResources().getColor(R.color.fragment_kpidetail_lineplot_actual_sparkline),
                                    null,
                                    new PointLabelFormatter()
                                );

                            formatter1.configure(
                                mainActivity,
                                R.xml.sparkline_actual_formatter
                            );

                            // The point-label size is measured here with the formatter's vertex
                            // paint, on the background thread. It is later used for the top and
                            // side grid padding and for the point labeler's step.
                            mMaxPointLabelSize =
                                computeMaxLabelHeightAndWidthForSeries(
                                    actualdataseries,
                                    kpiActualDataRow,
                                    formatter1.getVertexPaint()
                                );

                            cancelTaskIfStopped();

                            //Setup a target series if necessary
                            final AtomicReference<XYSeries> targetSeries = new AtomicReference<XYSeries>(null);

                            if (yTargetNumbers != null && yTargetNumbers.size() > 0) {

                                // Y_VALS_ONLY gives the target points x values 0, 1, 2 and so on,
                                // the same indices as the actual series.
                                targetSeries.set(new SimpleXYSeries(
                                    yTargetNumbers,
                                    SimpleXYSeries.ArrayFormat.Y_VALS_ONLY,
                                    (
                                        getString(R.string.fragment_kpidetail_target_defaultseriestitle)
                                    )
                                ));

                            }

                            // create formatters to use for drawing a series using LineAndPointRenderer
                            // and configure them from xml:
                            AtomicReference<LineAndPointFormatter> targetformatter = new AtomicReference<LineAndPointFormatter>(null);

                            if (targetSeries.get() != null) {

                                targetformatter.set(new LineAndPointFormatter(
                                    getResources().getColor(R.color.fragment_kpidetail_target_plot_color),
                                    getResources().getColor(R.color.fragment_kpidetail_target_plot_color),
                                    null,
                                    new PointLabelFormatter()
                                ));

                                targetformatter.get().configure(
                                    mainActivity,
                                    R.xml.sparkline_target_formatter
                                );

                                // Target points get blank labels, so only actual values are
                                // labelled on the chart.
                                targetformatter.get().setPointLabeler(new PointLabeler() {

                                    public String getLabel(XYSeries xySeries, int i) {

                                        return "";
                                    }
                                });

                            }

                            cancelTaskIfStopped();

                            // Final copies of the values that the UI runnable and the plot
                            // listeners below capture.
                            final LineAndPointFormatter targetformatter_final = targetformatter.get();

                            final List<String> xaxislabels_final = xAxisLabels;

                            final String domainlabel_final = xAxisTitle;

                            // From here all view work runs on the UI thread, using the series and
                            // formatters prepared above.
                            mainActivity.runOnUiThread(new Runnable() {

                                public void run() {

                                    //Show the legend
                                    View legendView =
                                        graphView.findViewById(
                                            R.id.kpidetail_legend
                                        );

                                    if (legendView != null) {

                                        legendView.setVisibility(View.VISIBLE);

                                    }

                                    //Show the target color
                                    View targetColorView =
                                        graphView.findViewById(
                                            R.id.kpidetail_key_targetcolor
                                        );

                                    if (targetColorView != null) {

                                        int targetcolor =
                                            getResources().getColor(
                                                R.color.fragment_kpidetail_target_plot_color
                                            );

                                        targetColorView.setBackgroundColor(targetcolor);

                                    }

                                    //Show the actual lines
                                    View actualColorLineView =
                                        graphView.findViewById(
                                            R.id.kpidetail_key_actualcolor_line
                                        );

                                    View actualColorBoxView =
                                        graphView.findViewById(
                                            R.id.kpidetail_key_actualcolor_box
                                        );

                                    // The sparkline legend shows the actual colour as a line and
                                    // hides the box used by the bar chart.
                                    if (actualColorLineView != null && actualColorBoxView != null) {

                                        actualColorLineView.setVisibility(View.VISIBLE);

                                        actualColorBoxView.setVisibility(View.GONE);

                                    }

                                    //Set the actual series title on the graph legend
                                    TextView actualTitleView = graphView.findViewById(
                                        R.id.kpidetail_key_actualtitle
                                    );

                                    if (actualTitleView != null) {

                                        String actualLegendTitleToUse =
                                            (
                                                legendActualTitleRef.get() == null ||
                                                    legendActualTitleRef.get().isEmpty()
                                            ) ?
                                                getString(
                                                    R.string.fragment_kpidetail_actual_defaultseriestitle
                                                ) :
                                                legendActualTitleRef.get();

                                        actualTitleView.setText(actualLegendTitleToUse);

                                    }

                                    //Get plot container.
                                    View plotContainer =
                                        graphView.findViewById(R.id.kpidetail_graphview_plot_container);

                                    //Get the plot view.
                                    final TouchableAndroidPlot plot =
                                        graphView.findViewById(R.id.xyplot);

                                    if (plotContainer != null && plot != null) {

                                        plot.setLog(mLog);

                                        //reset the plot view for a fresh graph view.
                                        resetMarker(graphView);

                                        // Runs immediately on this UI thread, before the new
                                        // bounds, formats and series are applied below.
                                        resetGraph();

                                        //Reset the bounds for the series.
                                        plot.setBoundaryValues(
                                            minX.get(),
                                            maxX.get(),
                                            minY.get(),
                                            maxY.get()
                                        );

                                        // The table view shares the graph area, so it is hidden
                                        // whenever a plotted chart is shown.
                                        View tablePlot = graphView.findViewById(R.id.tableplot);

                                        if (tablePlot != null) {

                                            tablePlot.setVisibility(View.GONE);

                                        }

                                        //Show the plot container.
                                        plotContainer.setVisibility(View.VISIBLE);

                                        //Configure the plot

                                        // calculate text max size for y axis (range) and x axis (domain) values

                                        mMaxRangeLabelSize = computeMaxLabelHeightAndWidthForSeries(
                                            actualdataseries,
                                            kpiActualDataRow,
                                            plot.getGraphWidget().getRangeLabelPaint()
                                        );

                                        // Range and domain label sizes are measured with the
                                        // widget's own label paints on the UI thread.
                                        // setPaddingForGraph reads them right after, and the
                                        // domain format reads mMaxDomainLabelSize on each redraw.
                                        mMaxDomainLabelSize =
                                            computeMaxLabelHeightAndWidthForList(
                                                xaxislabels_final,
                                                plot.getGraphWidget().getDomainLabelPaint()
                                            );

                                        setPaddingForGraph(
                                            plot,
                                            mMaxDomainLabelSize,
                                            mMaxRangeLabelSize,
                                            mainActivity
                                        );

                                        // Grid padding comes from the point-label size measured on
                                        // the background thread.
                                        setPaddingForPlot(plot,
                                            mMaxPointLabelSize,
                                            mainActivity);

                                        // only display the x-axis title if it was actually set
                                        if (domainlabel_final != null && !domainlabel_final.isEmpty()) {
                                            // Set only when the trend has a non-empty name.
                                            plot.setDomainLabel(domainlabel_final);
                                        }

                                        // setup formatter to use for labeling only the ideal x interval
                                        formatter1.setPointLabeler(new PointLabeler() {

                                            // Runs for each point while the plot draws, so the
                                            // step is recomputed from the current grid every time.
                                            // It labels every point when the step is 1 and every
                                            // other point otherwise, because the step is capped at
                                            // 2. Both points of a two-point series are always
                                            // labelled. A step of 3 is capped to 2, so indices 0,
                                            // 2, 4 and so on show values.
                                            public String getLabel(XYSeries xySeries, int i) {

                                                //The step will equal to the point offset to skip before
                                                // rendering a displayed point.
                                                int pointoffset = getDomainLabelsStepForPlot(plot, mMaxPointLabelSize, 0);

                                                if (pointoffset > 2) {
                                                    //Limit the step size to 2 at most.
                                                    pointoffset = 2;
                                                }

                                                return (i % pointoffset) == 0 || xySeries.size() == 2 ?
                                                    kpiActualDataRow.formatNumber(
                                                        xySeries.getY(i)
                                                            .doubleValue()) :
                                                    "";
                                            }
                                        });

                                        // Domain labels come from the trend labels by rounded
                                        // index. With no labels, or an index outside the list, the
                                        // index number itself is shown.
                                        plot.setDomainValueFormat(new Format() {

                                            public StringBuffer format(Object object,
                                                                       StringBuffer stringBuffer,
                                                                       FieldPosition field) {

                                                //Fetch label from label list
                                                // associated with the desired domain
                                                double domainvalue =
                                                    ((Number) object).doubleValue();
                                                int domainIdx = (int) Math.round(domainvalue);

                                                if (domainIdx < 0 || xaxislabels_final == null ||
                                                    domainIdx >= xaxislabels_final.size()) {

                                                    //If the label isnt available use the index value
                                                    // for the domain.
                                                    String label = String.format("%d", domainIdx);

                                                    return new StringBuffer(label);

                                                }

                                                String trendname = xaxislabels_final.get(
                                                    domainIdx
                                                );

                                                //Only show the labels that fall on the domain step.
                                                int domainStep = getDomainLabelsStepForPlot(
                                                    plot,
                                                    mMaxDomainLabelSize
                                                );

                                                // Shows a label only on multiples of the step, and
                                                // also the last label of a two-label trend. With a
                                                // step of 3 and 10 labels, indices 0, 3, 6 and 9 are
                                                // shown and the rest are blank.
                                                String domainlabel =
                                                    domainIdx % domainStep == 0
                                                        ||
                                                        (
                                                            xaxislabels_final.size() == 2
                                                                &&
                                                                domainIdx == (xaxislabels_final.size() - 1)
                                                        ) ?
                                                        trendname :
                                                        "";

                                                return new StringBuffer(domainlabel);

                                            }

                                            // Only formatting is used by these formats; parsing
                                            // returns null.
                                            public Object parseObject(String string,
                                                                      ParsePosition parsePosition) {

                                                return null;
                                            }
                                        });

                                        // The blank labels on phones in portrait match the zero
                                        // left margin that setPaddingForGraph gives in that case.
                                        // Elsewhere each axis value is formatted with the actual
                                        // row's number format.
                                        plot.setRangeValueFormat(new Format() {

                                            public StringBuffer format(Object object,
                                                                       StringBuffer stringBuffer,
                                                                       FieldPosition field) {

                                                //Range labels are only shown on tablets or in landscape.

                                                double rangevalue =
                                                    ((Number) object).doubleValue();

                                                String rangelabel =
                                                    mainActivity.isTablet() || mainActivity.isLandscape() ?
                                                        kpiActualDataRow.formatNumber(rangevalue) : "";

                                                return new StringBuffer(rangelabel);
                                            }

                                            public Object parseObject(String string,
                                                                      ParsePosition parsePosition) {
                                                return null;
                                            }
                                        });

                                        // add a target line series if necessary
                                        if (targetSeries.get() != null) {

                                            // The target series and its formatter exist only
                                            // together, when target values were read.
                                            plot.addSeries(targetSeries.get(),
                                                targetformatter_final);
                                        }

                                        // add an actual series:
                                        plot.addSeries(actualdataseries,
                                            formatter1);

                                        // Redrawing runs the labelers and formats set above.
                                        plot.redraw();

                                        mLog.info(getClass(), String.format(
                                                "Presenting line chart."));

                                        // Drag start clears any marker and turns off scrolling of
                                        // the outer detail view, so the drag stays with the plot.
                                        // Drag stop turns scrolling back on and, when the gesture
                                        // was a tap, places a marker through handleTapOnPlot. Both
                                        // callbacks post their work to the UI thread.
                                        plot.setListener(new
                                                             TouchableAndroidPlotListener() {
                                                                 public void onDragPlotStart(MotionEvent motionEvent, XYPlot plot) {

                                                                     mainActivity.runOnUiThread(new Runnable() {
                                                                         public void run() {

                                                                             //Clear the previous marker as
                                                                             // the user is dragging on the plot now.
                                                                             resetMarker(graphView);

                                                                             showPlotLegendAndSelector(graphView, true);

                                                                             //Scrolling disable to allow the user to drag on plot.
                                                                             setDetailViewScrollingEnabled(false);
                                                                         }
                                                                     });
                                                                 }

                                                                 // Moves need no handling; the marker only follows
                                                                 // taps.
                                                                 public void onDragPlotMove(MotionEvent motionEvent,
                                                                                            final TouchableAndroidPlot.TouchType touchType, XYPlot plot) {

                                                                 }

                                                                 public void onDragPlotStop(final MotionEvent motionEvent,
                                                                                            final TouchableAndroidPlot.TouchType touchType, final XYPlot plot) {

                                                                     mainActivity.runOnUiThread(new Runnable() {
                                                                         public void run() {

                                                                             //Scrolling enabled to allow the user to scroll through detail view.
                                                                             setDetailViewScrollingEnabled(true);

                                                                             if (touchType == TouchableAndroidPlot.TouchType.TAP) {

                                                                                 handleTapOnPlot(graphView, motionEvent, plot, actualdataseries, targetSeries.get(), xaxislabels_final, kpiActualDataRow, kpiTargetDataRow);

                                                                             }

                                                                         }
                                                                     });
                                                                 }
                                                             }
                                        );

                                    }

                                }
                            });

                        } else if (mSelectedGraphTypeButtonId == R.id.kpidetail_barchart) {

                            //If a bar type is selected, create a bar chart that presents
                            //  target and actual series.

                            final XYSeries actualdataseries = new SimpleXYSeries(
                                xactualNumbers,
                                yActualNumbers,
                                getString(R.string.fragment_kpidetail_actual_defaultseriestitle)
                            );

                            // The zero colours are placeholders: configure applies the
                            // barchart_actual_formatter XML, and setFillPaint then replaces the
                            // fill with the gradient below.
                            final MyBarFormatter formatter1 =
                                new MyBarFormatter(
                                    0,
                                    0
                                );

                            formatter1.configure(
                                mainActivity,
                                R.xml.barchart_actual_formatter
                            );

                            // Vertical gradient from 0 to the graph view's height as read now on
                            // the background thread. With CLAMP, bars below that height keep the
                            // end colour.
                            Paint actualbarfillpaint = new Paint();
                            actualbarfillpaint.setShader(new LinearGradient(
                                0,
                                0,
                                0,
                                graphView.getHeight(),
                                getResources().
                                    getColor(R.color.fragment_kpidetail_lineplotfill_actual_startcolor),
                                getResources().
                                    getColor(R.color.fragment_kpidetail_lineplotfill_actual_endcolor),
                                Shader.TileMode.CLAMP
                            ));

                            formatter1.setFillPaint(actualbarfillpaint);

                            // A second series with the same actual values, drawn with a
                            // transparent line formatter, carries the value labels so they appear
                            // with the bars.
                            final XYSeries actualpointseries = new SimpleXYSeries(
                                xactualNumbers,
                                yActualNumbers,
                                getString(R.string.fragment_kpidetail_actual_defaultseriestitle)
                            );

                            // Transparent line and points; the label settings come from the
                            // barchart_label_formatter XML.
                            final MySparklineFormatter actualvalueformatter =
                                new MySparklineFormatter(
                                    getResources().getColor(android.R.color.transparent),
                                    getResources().getColor(android.R.color.transparent),
                                    null,
                                    new PointLabelFormatter()
                                );

                            actualvalueformatter.configure(
                                mainActivity,
                                R.xml.barchart_label_formatter
                            );

                            // The point-label size is measured from the label series' vertex
                            // paint, as for the sparkline.
                            mMaxPointLabelSize =
                                computeMaxLabelHeightAndWidthForSeries(
                                    actualpointseries,
                                    kpiActualDataRow,
                                    actualvalueformatter.getVertexPaint()
                                );

                            cancelTaskIfStopped();

                            //Add a target series if necessary
                            final AtomicReference<XYSeries> targetSeries = new AtomicReference<XYSeries>(null);

                            if (yTargetNumbers != null && yTargetNumbers.size() > 0) {

                                // As for the sparkline, the target is a line series plotted by
                                // index, here drawn with the bars.
                                targetSeries.set(new SimpleXYSeries(
                                    yTargetNumbers,
                                    SimpleXYSeries.ArrayFormat.Y_VALS_ONLY,
                                    (
                                        getString(R.string.fragment_kpidetail_target_defaultseriestitle)
                                    )
                                ));

                            }

                            // create formatters to use for drawing a series using LineAndPointRenderer
                            // and configure them from xml:
                            AtomicReference<LineAndPointFormatter> targetformatter = new AtomicReference<LineAndPointFormatter>(null);

                            if (targetSeries.get() != null) {

                                targetformatter.set(new LineAndPointFormatter(
                                    getResources().getColor(R.color.fragment_kpidetail_target_plot_color),
                                    getResources().getColor(R.color.fragment_kpidetail_target_plot_color),
                                    null,
                                    new PointLabelFormatter()
                                ));

                                targetformatter.get().configure(
                                    mainActivity,
                                    R.xml.sparkline_target_formatter
                                );

                                targetformatter.get().setPointLabeler(new PointLabeler() {

                                    public String getLabel(XYSeries xySeries, int i) {

                                        return "";
                                    }
                                });

                            }

                            cancelTaskIfStopped();

                            final LineAndPointFormatter targetformatter_final = targetformatter.get();

                            final List<String> xaxislabels_final = xAxisLabels;
                            final String domainlabel_final = xAxisTitle;

                            mainActivity.runOnUiThread(new Runnable() {

                                public void run() {

                                    //Show the target color
                                    View targetColorView =
                                        graphView.findViewById(
                                            R.id.kpidetail_key_targetcolor
                                        );

                                    if (targetColorView != null) {

                                        targetColorView.setBackgroundColor(getResources().getColor(R.color.fragment_kpidetail_target_plot_color));

                                    }

                                    //Show the actual boxes
                                    View actualColorLineView =
                                        graphView.findViewById(
                                            R.id.kpidetail_key_actualcolor_line
                                        );

                                    View actualColorBoxView =
                                        graphView.findViewById(
                                            R.id.kpidetail_key_actualcolor_box
                                        );

                                    // The bar legend shows the actual colour as a box and hides
                                    // the line.
                                    if (actualColorLineView != null && actualColorBoxView != null) {

                                        actualColorLineView.setVisibility(View.GONE);

                                        actualColorBoxView.setVisibility(View.VISIBLE);

                                    }

                                    //Set the actual series title on the graph legend
                                    TextView actualTitleView = graphView.findViewById(
                                        R.id.kpidetail_key_actualtitle
                                    );

                                    if (actualTitleView != null) {

                                        String actualLegendTitleToUse =
                                            (
                                                legendActualTitleRef.get() == null ||
                                                    legendActualTitleRef.get().isEmpty()
                                            ) ?
                                                getString(
                                                    R.string.fragment_kpidetail_actual_defaultseriestitle
                                                ) :
                                                legendActualTitleRef.get();

                                        actualTitleView.setText(actualLegendTitleToUse);

                                    }

                                    //Show the legend
                                    View legendView =
                                        graphView.findViewById(
                                            R.id.kpidetail_legend
                                        );

                                    if (legendView != null) {

                                        legendView.setVisibility(View.VISIBLE);

                                    }

                                    //Get plot container.
                                    View plotContainer =
                                        graphView.findViewById(R.id.kpidetail_graphview_plot_container);

                                    //Get the plot view.
                                    final TouchableAndroidPlot plot =
                                        graphView.findViewById(R.id.xyplot);

                                    if (plotContainer != null && plot != null) {

                                        plot.setLog(mLog);

                                        //reset the plot view for a fresh graph view.
                                        resetMarker(graphView);

                                        resetGraph();

                                        //Reset the bounds for the series.
                                        plot.setBoundaryValues(
                                            minX.get(),
                                            maxX.get(),
                                            minY.get(),
                                            maxY.get()
                                        );

                                        View tablePlot = graphView.findViewById(R.id.tableplot);

                                        if (tablePlot != null) {

                                            tablePlot.setVisibility(View.GONE);

                                        }

                                        //Show the plot container.
                                        plotContainer.setVisibility(View.VISIBLE);

                                        //Configure the plot

                                        // calculate text max size for y axis (range) and x axis (domain) values
                                        mMaxRangeLabelSize = computeMaxLabelHeightAndWidthForSeries(
                                            actualdataseries,
                                            kpiActualDataRow,
                                            plot.getGraphWidget().getRangeLabelPaint()
                                        );

                                        mMaxDomainLabelSize =
                                            computeMaxLabelHeightAndWidthForList(
                                                xaxislabels_final,
                                                plot.getGraphWidget().getDomainLabelPaint()
                                            );

                                        setPaddingForGraph(
                                            plot,
                                            mMaxDomainLabelSize,
                                            mMaxRangeLabelSize,
                                            mainActivity
                                        );

                                        // Grid padding for the point labels; these sit on the
                                        // transparent label series over the bars.
                                        setPaddingForPlot(
                                            plot,
                                            mMaxPointLabelSize,
                                            mainActivity
                                        );

                                        //Always place the domain markers mid-way between points.
                                        plot.setDomainStep(XYStepMode.INCREMENT_BY_VAL, 0.5f);

                                        // only display the x-axis title if it was actually set
                                        if (domainlabel_final != null && !domainlabel_final.isEmpty()) {
                                            plot.setDomainLabel(domainlabel_final);
                                        }

                                        // setup formatter to use for labeling only the ideal x interval
                                        actualvalueformatter.setPointLabeler(new PointLabeler() {

                                            // Same point labelling rule as the sparkline, applied
                                            // to the transparent label series.
                                            public String getLabel(XYSeries xySeries, int i) {

                                                //The step will equal to the point offset to skip before
                                                // rendering a displayed point.
                                                int pointoffset = getDomainLabelsStepForPlot(plot, mMaxPointLabelSize, 0);

                                                if (pointoffset > 2) {
                                                    //Limit the step size to 2 at most.
                                                    pointoffset = 2;
                                                }

                                                return (i % pointoffset) == 0 || xySeries.size() == 2 ?
                                                    kpiActualDataRow.formatNumber(
                                                        xySeries.getY(i)
                                                            .doubleValue()) :
                                                    "";

                                            }
                                        });

                                        // The bar chart sets a domain step of 0.5, so ticks fall
                                        // on whole and half indices. A tick gets a label only when
                                        // it lies less than 0.5 from a whole number, which holds
                                        // for whole ticks. For a half tick such as 2.5, Math.round
                                        // gives 3 and the gap is exactly 0.5, so it stays blank.
                                        // Ticks 0, 0.5 and 1 thus read label 0, blank, label 1.
                                        plot.setDomainValueFormat(new Format() {

                                            public StringBuffer format(Object object,
                                                                       StringBuffer stringBuffer,
                                                                       FieldPosition field) {

                                                //Fetch label from label list
                                                // associated with the desired domain
                                                String domainlabel = "";

                                                double domainvalue =
                                                    ((Number) object).doubleValue();

                                                double nearestComparisonValue = Math.round(domainvalue);

                                                //For the bar graph, we only present the ticks and
                                                // the labels, if it is the index-domain value (e.g., 1, 2, 3, etc).
                                                if (Math.abs(nearestComparisonValue - domainvalue) < 0.5) {

                                                    int domainIdx = (int) nearestComparisonValue;

                                                    // Without trend labels every whole tick shows its
                                                    // index, with no step skipping.
                                                    if (xaxislabels_final == null) {

                                                        domainlabel =
                                                            String.format("%d",
                                                                domainIdx);

                                                    } else if (domainIdx >= 0 &&
                                                        domainIdx < xaxislabels_final.size()) {

                                                        domainlabel =
                                                            xaxislabels_final.get(
                                                                domainIdx
                                                            );

                                                        //Show only the labels that will be
                                                        // visible for the same given domain.
                                                        int domainStep = getDomainLabelsStepForPlot(
                                                            plot,
                                                            mMaxDomainLabelSize
                                                        );

                                                        // With labels, the same step rule as the sparkline
                                                        // applies. Indices outside the list stay blank here,
                                                        // whereas the sparkline shows the index.
                                                        if ((domainIdx % domainStep) != 0
                                                            &&
                                                            !(
                                                                xaxislabels_final.size() == 2
                                                                    &&
                                                                    domainIdx == (xaxislabels_final.size() - 1)
                                                            )) {
                                                            domainlabel = "";
                                                        }

                                                    }
                                                }

                                                return new StringBuffer(domainlabel);

                                            }

                                            public Object parseObject(String string,
                                                                      ParsePosition parsePosition) {

                                                return null;
                                            }
                                        });

                                        plot.setRangeValueFormat(new Format() {

                                            public StringBuffer format(Object object,
                                                                       StringBuffer stringBuffer,
                                                                       FieldPosition field) {

                                                //Range labels are only shown on tablets or in landscape.

                                                double rangevalue =
                                                    ((Number) object).doubleValue();

                                                String rangelabel =
                                                    mainActivity.isTablet() || mainActivity.isLandscape() ?
                                                        kpiActualDataRow.
                                                            formatNumber(
                                                                rangevalue
                                                            ) : "";

                                                return new StringBuffer(rangelabel);
                                            }

                                            public Object parseObject(String string,
                                                                      ParsePosition parsePosition) {
                                                return null;
                                            }
                                        });

                                        // The bar series, the target line and the label series are
                                        // added. The label series only shows labels because its
                                        // line and points are transparent.
                                        plot.addSeries(actualdataseries,
                                            formatter1);

                                        if (targetSeries.get() != null) {

                                            plot.addSeries(targetSeries.get(),
                                                targetformatter_final);
                                        }

                                        // add the series carrying the value labels:
                                        plot.addSeries(actualpointseries,
                                            actualvalueformatter);

                                        plot.redraw();

                                        mLog.info(getClass(), String.format(
                                                "Presenting bar chart."));

                                        // Same drag and tap behaviour as the sparkline listener,
                                        // here reading the bar chart's actual series.
                                        plot.setListener(new
                                                             TouchableAndroidPlotListener() {
                                                                 public void onDragPlotStart(MotionEvent motionEvent, XYPlot plot) {

                                                                     mainActivity.runOnUiThread(new Runnable() {
                                                                         public void run() {

                                                                             //Clear the previous marker as
                                                                             // the user is dragging on the plot now.
                                                                             resetMarker(graphView);

                                                                             showPlotLegendAndSelector(graphView, true);

                                                                             //Scrolling disable to allow the user to drag on plot.
                                                                             setDetailViewScrollingEnabled(false);
                                                                         }
                                                                     });
                                                                 }

                                                                 public void onDragPlotMove(MotionEvent motionEvent,
                                                                                            final TouchableAndroidPlot.TouchType touchType, XYPlot plot) {

                                                                 }

                                                                 public void onDragPlotStop(final MotionEvent motionEvent,
                                                                                            final TouchableAndroidPlot.TouchType touchType, final XYPlot plot) {

                                                                     mainActivity.runOnUiThread(new Runnable() {
                                                                         public void run() {

                                                                             //Scrolling enabled to allow the user to scroll through detail view.
                                                                             setDetailViewScrollingEnabled(true);

                                                                             if (touchType == TouchableAndroidPlot.TouchType.TAP) {

                                                                                 handleTapOnPlot(graphView, motionEvent, plot, actualdataseries, targetSeries.get(), xaxislabels_final, kpiActualDataRow, kpiTargetDataRow);

                                                                             }

                                                                         }
                                                                     });
                                                                 }
                                                             }
                                        );

                                    }

                                }
                            });

                        } else if (mSelectedGraphTypeButtonId == R.id.kpidetail_tablechart) {

                            //If a table graph type is selected, present them in a list view.
                            final List<String> xaxislabels_final = xAxisLabels;

                            // The table chart replaces the plot with a list of values. The legend
                            // is hidden, the plot container is removed from the layout and
                            // cleared, and the list view gets a new adapter.
                            mainActivity.runOnUiThread(new Runnable() {
                                public void run() {

                                    //Hide the legend
                                    View legendView =
                                        graphView.findViewById(
                                            R.id.kpidetail_legend
                                        );

                                    if (legendView != null) {

                                        legendView.setVisibility(View.INVISIBLE);

                                    }

                                    //Get plot container.
                                    View plotContainer =
                                        graphView.findViewById(R.id.kpidetail_graphview_plot_container);

                                    if (plotContainer != null) {
                                        //hide the plot container.
                                        plotContainer.setVisibility(View.GONE);
                                    }

                                    //reset any existing graphs from prior user action.
                                    //reset the plot view for a fresh graph view.
                                    resetMarker(graphView);

                                    // The plot is cleared even though it is hidden, so switching
                                    // back to a plotted chart starts from defaults.
                                    resetGraph();

                                    //Get the list view.
                                    ListView tablePlot = (ListView) graphView.findViewById(R.id.tableplot);

                                    // The adapter and touch listener are cleared first, so a table
                                    // shown before does not keep its old rows or touch handling.
                                    if (tablePlot != null) {

                                        //Show the list view.
                                        tablePlot.setVisibility(View.VISIBLE);

                                        //reset adapter
                                        tablePlot.setAdapter(null);

                                        //reset touch event
                                        tablePlot.setOnTouchListener(null);

                                        //Build the adapter.
                                        final KpiDetailTableChartAdapter adapter =
                                            new KpiDetailTableChartAdapter(
                                                xaxislabels_final,
                                                yActualNumbers,
                                                mainActivity,
                                                kpiActualDataRow,
                                                mLog
                                            );

                                        //Use the adapter to display the table chart.
                                        if (adapter != null) {

                                            // The adapter gets the label list (possibly null), the
                                            // actual values, the activity and the actual row used
                                            // for number formatting.
                                            tablePlot.setAdapter(adapter);

                                            mLog.info(
                                                getClass(),
                                                String.format(
                                                    "Presenting table chart."
                                                )
                                            );

                                            // Queued on the list, so the check runs after this
                                            // runnable returns, when the list has children to
                                            // measure.
                                            tablePlot.post(new Runnable() {
                                                               @Override
                                                               public void run() {

                                                                   //The view is drawn. Find out if the list has data,
                                                                   // but it happens to only fit within in the bound of the screen,
                                                                   // so we can safetly let the touch event be passed to the parent, otherwise
                                                                   // we have to intercept them to allow manually scrolling through the entries.
                                                                   int lastVisiblePosition = tablePlot.getLastVisiblePosition();
                                                                   // If the last item is visible and its bottom is
                                                                   // within the list height, every row fits and no
                                                                   // touch handling is added, so the outer scroll view
                                                                   // keeps handling drags. For 5 rows of 60 px in a 400
                                                                   // px list the last row ends at 300 and the override
                                                                   // is skipped.
                                                                   if (lastVisiblePosition == tablePlot.getCount() - 1 &&
                                                                       tablePlot.getChildAt(lastVisiblePosition).getBottom() <= tablePlot.getHeight()) {

                                                                       mLog.info(
                                                                           getClass(),
                                                                           "table chart data points all fit within screen boundaries, touch override unnecessary."
                                                                       );

                                                                       return;
                                                                   }

                                                                   mLog.info(
                                                                       getClass(),
                                                                       "xyoundaries, override touch to intercept scrolling ability for table chart list."
                                                                   );

                                                                   // On touch down the parent is told not to intercept,
                                                                   // so the list can scroll its own rows; on touch up
                                                                   // the parent may intercept again. Every event is
                                                                   // passed to the list's own onTouchEvent and reported
                                                                   // as consumed.
                                                                   tablePlot.setOnTouchListener(new View.OnTouchListener() {
                                                                       @Override
                                                                       public boolean onTouch(View view, MotionEvent event) {

                                                                           // Disallow the touch request for parent scroll on touch of child view
                                                                           int action = event.getAction();

                                                                           switch (action) {
                                                                               case MotionEvent.ACTION_DOWN:

                                                                                   view.getParent().requestDisallowInterceptTouchEvent(true);

                                                                                   break;
                                                                               case MotionEvent.ACTION_UP:

                                                                                   view.getParent().requestDisallowInterceptTouchEvent(false);
                                                                                   break;
                                                                           }

                                                                           view.onTouchEvent(event);

                                                                           return true;
                                                                       }
                                                                   });
                                                               }

                                                           }
                                            );

                                        }

                                    }

                                }
                            });

                        }

                    }
                }

            }

            // Hides the graph spinner that updateGraph showed, whether the task finished or was
            // canceled.
            public void onStop(boolean canceled) {

                //Hide progress for graph.
                showGraphProgress(false);

            }
        };

        mConcurrentService.submit(mGraphUpdateTask);

    }

    /**
     * Turns drag scrolling of the outer detail view on or off. The plot listeners turn it off for
     * the length of a drag, and a KPI with children but no graph keeps it off.
     */
    private void setDetailViewScrollingEnabled(boolean scroll) {

        if (mRootView != null) {

            KpiDetailScrollView kpidetailscrollview = mRootView.findViewById(R.id.kpidetail_scrollview);

            if (kpidetailscrollview != null) {

                kpidetailscrollview.setScrollingEnabled(scroll);

            }

        }

    }

    /**
     * Applies a map from button id to drawable to the image buttons in the graph view; ids without
     * a matching button are skipped.
     */
    private void updateGraphButtons(SparseArray<Integer> buttonsToSelect) {

        if (buttonsToSelect != null && mRootView != null) {

            View graphView = mRootView.findViewById(R.id.kpidetail_graphview);

            if (graphView != null) {

                for (int buttonId : buttonsToSelect.keyArray()) {

                    int drawableToUpdate = buttonsToSelect.get(buttonId);

                    ImageButton buttonView = (ImageButton) graphView.findViewById(buttonId);

                    if (buttonView != null) {

                        buttonView.setImageResource(drawableToUpdate);

                    }
                }
            }
        }
    }

    /**
     * The one chart button whose id equals mSelectedGraphTypeButtonId gets its selected image. Any
     * other id leaves all three unselected.
     */
    private void updateGraphButtons() {

        SparseArray<Integer> buttonsToUpdate = new SparseArray<Integer>();

        buttonsToUpdate.set(
            R.id.kpidetail_sparkline,
            mSelectedGraphTypeButtonId == R.id.kpidetail_sparkline ?
                R.drawable.sparkline_selected :
                R.drawable.sparkline
        );
        buttonsToUpdate.set(
            R.id.kpidetail_barchart,
            mSelectedGraphTypeButtonId == R.id.kpidetail_barchart ?
                R.drawable.bar_chart_selected :
                R.drawable.bar_chart
        );
        buttonsToUpdate.set(
            R.id.kpidetail_tablechart,
            mSelectedGraphTypeButtonId == R.id.kpidetail_tablechart ?
                R.drawable.table_chart_selected :
                R.drawable.table_chart
        );

        updateGraphButtons(buttonsToUpdate);

    }

    /**
     * Lays out the screen on the UI thread from mKpi, mHasGraph and the child count. With no graph
     * and no children it shows the full-screen summary. With children, the list viewport is sized
     * to the scroll height minus the header, and a graph, if present, sits above it at two thirds
     * of the height. A graph alone fills the scroll height. It also starts updateGraph and, when
     * there are children, a new KpiCollectionFragment.
     */
    private void updateDisplay() {

        //Hide progress display on the content area
        showProgress(false);

        if (mKpi != null && mRootView != null) {

            final MainActivity mainActivity = (MainActivity) getActivity();

            if (mainActivity == null) {

                mLog.warn(getClass(),
                    "Invalid main activity. Cannot update graph view.");

            } else {

                //Fill in action bar title
                setActionBarTitle(mKpi.getName());

                //Fetch child kpi total
                int childKpis = mKpi.getNumberOfChildren();

                View fullscreen_information_bar_view =
                    mRootView.
                        findViewById(R.id.kpidetail_fullscreenInfobar);

                // The header values are filled only when there is a graph or child list to show
                // with them; otherwise the full-screen summary at the end takes over.
                if (mHasGraph || childKpis > 0) {

                    //Hide the fullscreen information bar.
                    if (fullscreen_information_bar_view != null) {

                        fullscreen_information_bar_view.setVisibility(View.GONE);

                    }

                    TextView actualView =
                        (TextView)
                            mRootView.
                                findViewById(R.id.kpidetail_actual);

                    if (actualView != null) {

                        actualView.setText(mKpi.getActualDisplay());

                    }

                    TextView targetView =
                        (TextView)
                            mRootView.
                                findViewById(R.id.kpiDetail_target);

                    TextView targetCaptionView =
                        (TextView)
                            mRootView.
                                findViewById(R.id.kpidetail_targetcaption);

                    TextView fromTargetView =
                        (TextView)
                            mRootView.
                                findViewById(R.id.kpidetail_fromtarget);

                    TextView fromTargetCaptionView =
                        (TextView)
                            mRootView.
                                findViewById(R.id.kpidetail_fromtargetcaption);

                    String targetValueToShow =
                        mKpi.getTargetDisplay();

                    // A missing target hides both the value and its caption.
                    if (targetValueToShow == null || targetValueToShow.isEmpty()) {

                        if (targetView != null)
                            targetView.setVisibility(View.INVISIBLE);

                        if (targetCaptionView != null)
                            targetCaptionView.setVisibility(View.INVISIBLE);

                    } else {

                        if (targetView != null)
                            targetView.setText(mKpi.getTargetDisplay());

                    }

                    String differenceToTarget = mKpi.getDifferenceDisplay();

                    // A missing difference hides the value but only blanks the caption's text.
                    if (differenceToTarget == null || differenceToTarget.isEmpty()) {

                        if (fromTargetView != null)
                            fromTargetView.setVisibility(View.INVISIBLE);

                        if (fromTargetCaptionView != null)
                            fromTargetCaptionView.setText("");

                    } else {

                        if (fromTargetView != null)
                            fromTargetView.setText(mKpi.getDifferenceDisplay());

                    }

                    //Adjust the top nav bar background color to match the status of the kpi.
                    int infoBarHeight = 0;
                    // This height is measured by now because update waited for it in
                    // waitForValidLayout. It is subtracted from the scroll view height below.
                    View infoBarView = mRootView.findViewById(R.id.kpidetail_infobar);
                    if (infoBarView != null) {

                        infoBarHeight = infoBarView.getHeight();
                        KpiStatus status = mKpi.getStatus();

                        // Each status picks its info bar background; any other status leaves the
                        // current background.
                        switch (status) {
                            case RED:
                                infoBarView.setBackgroundResource(
                                    R.drawable.kpi_detail_infobar_background_red);
                                break;
                            case GREEN:
                                infoBarView.setBackgroundResource(
                                    R.drawable.kpi_detail_infobar_background_green);
                                break;
                            case GRAY:
                                infoBarView.setBackgroundResource(
                                    R.drawable.kpi_detail_infobar_background_grey);
                                break;
                            case YELLOW:
                                infoBarView.setBackgroundResource(
                                    R.drawable.kpi_detail_infobar_background_yellow);
                                break;
                        }

                    }

                    //Setup the custom scroll view.
                    final KpiDetailScrollView scrollView =
                        (KpiDetailScrollView)
                            mRootView.
                                findViewById(R.id.kpidetail_scrollview);

                    if (scrollView != null) {

                        TextView totalChildrenView =
                            (TextView)
                                scrollView.
                                    findViewById(R.id.kpi_list_section_header_totalchildren);

                        if (totalChildrenView != null) {

                            // Child total with a fixed English suffix; the red, yellow and green
                            // counts below are numbers only.
                            totalChildrenView.setText(String.format(
                                "%1$d Sub KPIs",
                                mKpi.getNumberOfChildren()
                            ));

                        }

                        TextView redView =
                            (TextView)
                                scrollView.
                                    findViewById(R.id.kpi_list_section_header_redchildren);

                        if (redView != null) {

                            redView.setText(String.format(
                                "%1$d",
                                mKpi.getRedChildren()
                            ));

                        }

                        TextView yellowView =
                            (TextView)
                                scrollView.
                                    findViewById(R.id.kpi_list_section_header_yellowchildren);
                        if (yellowView != null) {

                            yellowView.setText(String.format(
                                "%1$d",
                                mKpi.getYellowChildren()
                            ));

                        }

                        TextView greenView =
                            (TextView)
                                scrollView.
                                    findViewById(R.id.kpi_list_section_header_greenchildren);

                        if (greenView != null) {

                            greenView.setText(String.format(
                                "%1$d",
                                mKpi.getGreenChildren()
                            ));

                        }

                        final ImageButton listGridButton =
                            (ImageButton)
                                scrollView.
                                    findViewById(R.id.kpi_list_section_header_listgridbutton);

                        if (listGridButton != null) {

                            // The icon names the mode not in use: list mode shows tile_view, and
                            // grid mode shows list_view.
                            listGridButton.setImageResource(
                                mainActivity.getLastListMode() ?
                                    R.drawable.tile_view : R.drawable.list_view);

                            // A click flips the stored mode through onChangeListMode, which also
                            // reloads the child list, then swaps the icon to match.
                            listGridButton.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    //Toggle the list mode.
                                    onChangeListMode(!mainActivity.getLastListMode());
                                    listGridButton.setImageResource(
                                        mainActivity.getLastListMode() ?
                                            R.drawable.tile_view :
                                            R.drawable.list_view);

                                }
                            });

                        }

                        ImageButton sortButton =
                            (ImageButton)
                                scrollView.
                                    findViewById(R.id.kpi_list_section_header_sortbutton);
                        if (sortButton != null) {

                            // The sort dialog gets the current sort and this fragment as its
                            // listener; the chosen sort arrives in onSortTypeClick.
                            sortButton.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    //Open the sort order dialog
                                    mainActivity.openKpiSortDialog(
                                        mainActivity.getLastKpiSort(), KpiDetailFragment.this);
                                }

                            });

                        }

                        ImageButton filterbutton =
                            (ImageButton)
                                scrollView.
                                    findViewById(R.id.kpi_list_section_header_filterbutton);
                        if (filterbutton != null) {

                            filterbutton.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                }
                            });

                        }

                        //Calculate the view heights for the graph and collection views.

                        //  Content Height = actual scrollview height - infobar height
                        //  Graph Height = 2/3 * content height when graph is available
                        //  List Height = content height - header height

                        int scrollViewHeight = scrollView.getHeight() - infoBarHeight;

                        // Heights with the info bar subtracted: a 1200 px scroll view and a 150 px
                        // info bar give 1050. A 100 px header leaves 950 for the list. A graph
                        // shown above the children gets round(1050 × 2/3) = 700, or all 1050 on a
                        // phone in landscape.
                        View graphViewport = mRootView.findViewById(R.id.kpidetail_graphview);

                        View kpiListViewport = mRootView.findViewById(R.id.kpidetail_listview);

                        View headerViewport = mRootView.findViewById(R.id.kpidetail_draggableHeader);

                        View fillerInfoBarView = mRootView.findViewById(R.id.kpidetail_filler_infobar);

                        // Nothing is sized or wired when either the graph or the list viewport is
                        // missing from the layout.
                        if (graphViewport != null && kpiListViewport != null) {

                            //Display the sub kpi collection if they are available
                            if (childKpis > 0) {

                                mLog.info(getClass(), "This kpi has child kpis, so display them.");

                                int headerHeight = 0;

                                if (headerViewport != null) {

                                    headerViewport.setVisibility(View.VISIBLE);

                                    headerHeight = headerViewport.getHeight();

                                }

                                // The list viewport is given the content height minus the header
                                // height, as a new LinearLayout parameter set that replaces any
                                // earlier size.
                                kpiListViewport.setVisibility(View.VISIBLE);

                                //Resize the list viewport
                                kpiListViewport.setLayoutParams(
                                    new LinearLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        scrollViewHeight - headerHeight));

                                if (mHasGraph) {

                                    mLog.info(getClass(), "This kpi has a graph so display it.");

                                    //Hide the filler footer if necessary
                                    if (fillerInfoBarView != null) {

                                        fillerInfoBarView.setVisibility(View.GONE);

                                    }

                                    // Phones in landscape show only the graph at full content
                                    // height, with the list and header hidden; the child fragment
                                    // is still created below.
                                    if (!mainActivity.isTablet() && mainActivity.isLandscape()) {

                                        //Hide both the list view, and the header view when in landscape
                                        // on phones only
                                        kpiListViewport.setVisibility(View.GONE);

                                        if (headerViewport != null) {

                                            headerViewport.setVisibility(View.GONE);

                                        }

                                    }
                                    graphViewport.setVisibility(View.VISIBLE);

                                    //Resize the graph viewport
                                    int heightToResizeTo =
                                        !mainActivity.isTablet() && mainActivity.isLandscape() ?
                                            scrollViewHeight :
                                            (int)
                                                Math.round(
                                                    scrollViewHeight *
                                                        0.6666666666666666
                                                );

                                    // The graph viewport must sit in a LinearLayout for this cast
                                    // to hold.
                                    LinearLayout.LayoutParams graphParams = (LinearLayout.LayoutParams)
                                        graphViewport.getLayoutParams();

                                    graphParams.height = heightToResizeTo;

                                    graphViewport.setLayoutParams(graphParams);

                                    //Setup the graph button to reference the correctly
                                    // selected graph display.
                                    updateGraphButtons();

                                    //If this view supports the graph, update the plot view
                                    updateGraph();

                                } else {

                                    // Without a graph only the list is shown, outer scrolling is
                                    // turned off, the filler info bar is shown and the graph
                                    // viewport is removed from the layout.
                                    mLog.info(
                                        getClass(),
                                        "This kpi has no graph, only child kpis."
                                    );

                                    //Disable scrolling of the detail view.
                                    setDetailViewScrollingEnabled(false);

                                    //Show the filler footer if necessary
                                    if (fillerInfoBarView != null) {

                                        fillerInfoBarView.setVisibility(View.VISIBLE);

                                    }

                                    //Hide the graph viewport
                                    graphViewport.setVisibility(View.GONE);

                                }

                                // A new child fragment is made on every updateDisplay; the replace
                                // transaction below swaps out the previous one in the list
                                // viewport.
                                mKpiCollectionFragment =
                                    new KpiCollectionFragment();

                                // A copy of the saved bundle becomes the child's arguments, so it
                                // can restore what saveInstanceState wrote. With no saved state
                                // the child has no arguments.
                                if (mSavedInstanceState != null) {

                                    Bundle arguments =
                                        new Bundle(mSavedInstanceState);

                                    mKpiCollectionFragment.setArguments(arguments);

                                }

                                //Update all the kpis collection and display them in the list view.
                                mKpiCollectionFragment.setCallbacks(
                                    KpiDetailFragment.this);

                                boolean doListMode = mainActivity.getLastListMode();

                                mKpiCollectionFragment.setListMode(doListMode);

                                //Update the kpi collection view after half a second from the parent view update.
                                mConcurrentService.submit(new Runnable() {
                                    // Waits half a second off the UI thread, then on the UI thread
                                    // puts the collection fragment into the list viewport under
                                    // its tag and starts its load. A detached activity, a missing
                                    // root view, list viewport or fragment manager skips the step.
                                    public void run() {

                                        try {

                                            Thread.sleep(500);

                                        } catch (InterruptedException e) {

                                        }

                                        if (getActivity() != null) {

                                            getActivity().runOnUiThread(new Runnable() {
                                                public void run() {

                                                    if (mRootView != null) {
                                                        View kpiCollectionView =
                                                            mRootView.findViewById(R.id.kpidetail_listview);

                                                        if (kpiCollectionView != null) {

                                                            FragmentManager fragmentManager = getFragmentManager();

                                                            if (fragmentManager != null) {

                                                                // replace removes any fragment already in the list
                                                                // viewport, so one collection fragment shows at a
                                                                // time.
                                                                fragmentManager.beginTransaction()
                                                                    .replace(R.id.kpidetail_listview, mKpiCollectionFragment, getString(R.string.fragment_kpicollection_tag))
                                                                    .commit();

                                                                mKpiCollectionFragment.update();

                                                            }

                                                        }

                                                    }

                                                }
                                            });

                                        }

                                    }

                                });

                            } else {

                                // Without children the list area is hidden, and a graph, if any,
                                // gets the whole content height.
                                mLog.info(getClass(), "This kpi has no child kpis.");

                                //Hide views for the list area
                                kpiListViewport.setVisibility(View.GONE);

                                if (headerViewport != null) {

                                    headerViewport.setVisibility(View.GONE);

                                }

                                if (mHasGraph) {

                                    mLog.info(getClass(), "This kpi has a graph, so display it.");

                                    //show the graph
                                    graphViewport.setVisibility(View.VISIBLE);

                                    //Resize the graph viewport
                                    LinearLayout.LayoutParams graphParams =
                                        (LinearLayout.LayoutParams)
                                            graphViewport.getLayoutParams();

                                    graphParams.height = scrollViewHeight;

                                    graphViewport.setLayoutParams(graphParams);

                                    //Setup the graph button to reference the correctly
                                    // selected graph display.
                                    updateGraphButtons();

                                    //If this view supports the graph, update the plot view
                                    updateGraph();

                                }

                            }

                            //Setup the sparkline button
                            ImageButton sparklineImageButton =
                                (ImageButton)
                                    graphViewport.findViewById(R.id.kpidetail_sparkline);

                            // Each chart button stores its chart type, repaints the three button
                            // images and redraws the graph; the choice survives recreation through
                            // onSaveInstanceState.
                            if (sparklineImageButton != null) {

                                sparklineImageButton.
                                    setOnClickListener(new View.OnClickListener() {

                                        public void onClick(View view) {

                                            //Update the graph type
                                            mSelectedGraphTypeButtonId = R.id.kpidetail_sparkline;

                                            updateGraphButtons();

                                            updateGraph();

                                        }
                                    });

                            }

                            //Setup the bar chart button
                            ImageButton barChartImageButton =
                                (ImageButton)
                                    graphViewport.findViewById(R.id.kpidetail_barchart);

                            if (barChartImageButton != null) {

                                barChartImageButton.
                                    setOnClickListener(new View.OnClickListener() {

                                        public void onClick(View view) {

                                            //Update the graph type
                                            mSelectedGraphTypeButtonId = R.id.kpidetail_barchart;

                                            updateGraphButtons();

                                            updateGraph();

                                        }
                                    });

                            }

                            //Setup the table chart button
                            ImageButton tableChartImageButton =
                                (ImageButton)
                                    graphViewport.findViewById(R.id.kpidetail_tablechart);

                            if (tableChartImageButton != null) {

                                tableChartImageButton.
                                    setOnClickListener(new View.OnClickListener() {

                                        public void onClick(View view) {

                                            //Update the graph type
                                            mSelectedGraphTypeButtonId = R.id.kpidetail_tablechart;

                                            updateGraphButtons();

                                            updateGraph();

                                        }
                                    });

                            }

                        }

                    }

                }
                else {
                    //There is no graph for this KPI and it has no child kpis,
                    // so display the kpi information in full screen mode.
                    if (fullscreen_information_bar_view != null) {

                        mLog.info(getClass(),
                            "No graph is available for the kpi and there are no children, so display full screen kpi information.");

                        // Without a graph or children, the full-screen bar shows the actual value
                        // and the difference in the status colour. It uses the same hiding rules
                        // for a missing target or difference as the header does.
                        fullscreen_information_bar_view.
                            setVisibility(View.VISIBLE);

                        //Update text views with correct values.

                        //actual
                        TextView actualTextView =
                            (TextView)
                                mRootView.
                                    findViewById(R.id.kpidetail_fullscreeninfobar_actual);

                        if (actualTextView != null) {

                            //Update color of text
                            actualTextView.setTextColor(
                                getStatusColor());

                            actualTextView.setText(
                                mKpi.getActualDisplay());

                        }

                        //target
                        TextView targetTextView =
                            (TextView)
                                mRootView.
                                    findViewById(R.id.kpidetail_fullscreeninfobar_target);

                        TextView targetCaptionTextView =
                            (TextView)
                                mRootView.
                                    findViewById(R.id.kpidetail_fullscreeninfobar_targetcaption);

                        TextView fromTargetView =
                            (TextView)
                                mRootView.
                                    findViewById(R.id.kpidetail_fullscreeninfobar_fromtarget);

                        TextView fromTargetCaptionView =
                            (TextView)
                                mRootView.
                                    findViewById(R.id.kpidetail_fullscreeninfobar_fromtargetcaption);

                        String targetValueToShow =
                            mKpi.getTargetDisplay();

                        if (targetValueToShow == null || targetValueToShow.isEmpty()) {

                            if (targetTextView != null)
                                targetTextView.setVisibility(View.INVISIBLE);

                            if (targetCaptionTextView != null)
                                targetCaptionTextView.setVisibility(View.INVISIBLE);

                        } else {

                            if (targetTextView != null)
                                targetTextView.setText(mKpi.getTargetDisplay());

                        }

                        String differenceToTarget = mKpi.getDifferenceDisplay();

                        if (differenceToTarget == null || differenceToTarget.isEmpty()) {

                            if (fromTargetView != null)
                                fromTargetView.setVisibility(View.INVISIBLE);

                            if (fromTargetCaptionView != null)
                                fromTargetCaptionView.setText("");

                        } else {

                            if (fromTargetView != null) {

                                fromTargetView.setTextColor(
                                    getStatusColor());

                                fromTargetView.setText(
                                    mKpi.getDifferenceDisplay());

                            }

                        }

                    } else {

                        // When the layout lacks the full-screen bar, nothing is shown and only a
                        // warning is logged.
                        mLog.warn(getClass(),
                            "Fullscreen kpi information screen could not be displayed.");

                    }

                }
            }
        } else {
            // Reached when update has not yet loaded a KPI or the view was not created; the
            // display is left unchanged.
            mLog.warn(getClass(), "Invalid kpi and/or main view. Cannot update graph view.");
        }
    }

    /**
     * Saves the mode in the activity, so the list/grid icon and the next collection fragment use
     * it, and reloads the current collection in the new mode.
     */
    private void onChangeListMode(boolean toListMode) {

        MainActivity mainActivity = (MainActivity) getActivity();

        if (mainActivity != null) {

            mainActivity.setLastListMode(toListMode);

            if (mKpiCollectionFragment != null) {

                mKpiCollectionFragment.setListMode(toListMode);

                mKpiCollectionFragment.update(false);

            }

        }

    }

    /**
     * Grey unless the status is red, green or yellow; mKpi must be non-null when this is called.
     */
    private int getStatusColor() {

        int color = getResources().getColor(R.color.kpi_title_color_grey);

        KpiStatus status = mKpi.getStatus();

        switch (status) {
            case RED:
                color = getResources().getColor(R.color.kpi_title_color_red);
                break;
            case GREEN:
                color = getResources().getColor(R.color.kpi_title_color_green);
                break;
            case GRAY:
                color = getResources().getColor(R.color.kpi_title_color_grey);
                break;
            case YELLOW:
                color = getResources().getColor(R.color.kpi_title_color_yellow);
                break;
        }

        return color;

    }

    /*
   * KPICollectionCallbacks implementation
   */
    @Override
    public int getRowLayoutId(boolean isListModel) {

        // Child rows use the detail-specific list or grid row layout, depending on the mode asked
        // for.
        return isListModel ? R.layout.kpidetail_list_row : R.layout.kpidetail_grid_row;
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
        // A single section, so getSectionData serves only section 0.
        return 1;
    }

    @Override
    public boolean allowEditMode(int section) {
        // The child list is read-only: edit mode and cell selection are refused, and onRemoveItems
        // is empty.
        return false;
    }

    @Override
    public boolean allowCellSelection(int position, int section) {
        return false;
    }

    @Override
    public void onRemoveItems(List<Kpi> items) {
    }

    @Override
    public void onSelectKpi(Kpi kpi) {

        // Picking a child KPI opens a new detail view for it through the activity, rather than
        // changing this fragment's KPI.
        MainActivity mainActivity = (MainActivity) getActivity();

        if (mainActivity != null && kpi != null) {

            //open a new kpi detail view
            mainActivity.openKpiDetailView(kpi.getId());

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
        //User is scrolling list view past the top of the list, so stop scrolling the parent view.
        if (mRootView != null) {

            KpiDetailScrollView kpidetailscrollview = mRootView.findViewById(R.id.kpidetail_scrollview);

            if (kpidetailscrollview != null) {

                kpidetailscrollview.setAllowChildScrolling(false);

            }

        }
    }

    @Override
    public void onListViewOverscrolledBottom() {
    }

    /**
     * Gives the collection fragment the children of mKpi in the activity's last sort order. It
     * blocks the calling thread until the service's response arrives, with no time limit, so it
     * must not run on the thread that delivers that response. Any section other than 0, no loaded
     * KPI, a detached activity or a null list from the service gives null.
     */
    public AsyncList<Kpi> getSectionData(int section) {

        AsyncList<Kpi> list = null;

        if (section == 0 && mKpi != null) {

            MainActivity mainActivity = (MainActivity) getActivity();
            if (mainActivity == null) {

                return list;
            }

            final AtomicReference<AsyncList<Kpi>> kpilistref =
                new AtomicReference<AsyncList<Kpi>>();

            final CountDownLatch latch = new CountDownLatch(1);

            mKpiService.getKpis(mKpi,
                mainActivity.getLastKpiSort(),
                new Response<AsyncList<Kpi>>() {

                    public void run(@Nullable AsyncList<Kpi> kpis,
                                    @Nullable Throwable throwable) {

                        kpilistref.set(kpis);

                        latch.countDown();
                    }
                });

            //Wait for latch to count down.
            try {

                // An interrupt ends the wait early and returns whatever the reference holds,
                // possibly null.
                latch.await();

            } catch (InterruptedException e) {

                mLog.warn(KpiDetailFragment.class, e,
                    "interrupted get child kpi list.");

            }

            list = kpilistref.get();

            return list;

        }

        return list;

    }

    /**
     * Section headers need no setup here; the header views are filled in updateDisplay.
     */
    public void setupHeader(int section, View sectionheaderview) {
    }

    // KpiSortingDialog.KpiSortingDialogListener implementation

    @Override
    public void onSortTypeClick(KpiSort sortType) {

        //Update the sort order in the user settings
        MainActivity mainActivity = (MainActivity) getActivity();

        if (mainActivity != null) {

            // A new sort order is saved in the activity and the whole view reloads, which creates
            // a new collection fragment that reads the new sort.
            mainActivity.setLastKpiSort(sortType);

            //Update the kpi detail view
            update();

        }

    }

    // KpiCommentsDialog.KpiCommentsDialogListener

    @Override
    public void onPostedComment() {

        //Update the comment count in the action bar
        updateCommentTotal();

    }

    //Line formatter rendered by MySparklineRenderer
    class MySparklineFormatter extends LineAndPointFormatter {

        public MySparklineFormatter(Integer lineColor, Integer vertexColor, Integer fillColor, PointLabelFormatter plf) {
            super(lineColor, vertexColor, fillColor, plf);
        }

        /**
         * Androidplot groups series by the renderer class a formatter names, so series using this
         * formatter are drawn by a MySparklineRenderer made through getRendererInstance.
         */
        public Class<? extends SeriesRenderer> getRendererClass() {
            return MySparklineRenderer.class;
        }

        public SeriesRenderer getRendererInstance(XYPlot plot) {
            return new MySparklineRenderer(plot);
        }

    }

    //Class for visualizing MySparklineFormatters
    class MySparklineRenderer extends LineAndPointRenderer<LineAndPointFormatter> {

        public MySparklineRenderer(XYPlot plot) {

            super(plot);

        }

        @Override
        public void onRender(Canvas canvas, RectF rectF) throws PlotRenderException {

            // Draws exactly as LineAndPointRenderer does.
            super.onRender(canvas, rectF);

        }
    }

    //Bar formatter rendered by MyBarRenderer
    class MyBarFormatter extends BarFormatter {

        public MyBarFormatter(int fillColor, int borderColor) {
            // updateGraph passes zero for both colours and then overwrites them through the XML
            // configuration and the gradient fill.
            super(fillColor, borderColor);
        }

        public Class<? extends SeriesRenderer> getRendererClass() {
            // Bar series using this formatter are grouped under MyBarRenderer.
            return MyBarRenderer.class;
        }

        public SeriesRenderer getRendererInstance(XYPlot plot) {
            return new MyBarRenderer(plot);
        }

    }

    //Class for visualizing MyBarFormatters
    class MyBarRenderer extends BarRenderer<BarFormatter> {

        /**
         * Bars are placed side by side, with a gap taken from the dimension resource.
         */
        public MyBarRenderer(XYPlot plot) {
            super(plot);

            //Set the bar render style to Side by Side.
            setBarRenderStyle(BarRenderStyle.SIDE_BY_SIDE);

            //Gap between bars from the dimension resource.
            setBarGap(
                getResources().getDimension(
                    R.dimen.kpidetail_barchart_bargap
                )
            );
        }

        /**
         * Recomputes a fixed bar width before each draw from the current grid width: grid width
         * minus one gap per domain unit, divided by the domain span. A 600 px grid, x from 0 to 11
         * and an 8 px gap give (600 − 88) / 11 ≈ 46.5 px per bar.
         */
        @Override
        public void onRender(Canvas canvas,
                             RectF rectF)
            throws PlotRenderException {

            //Fetch extremes from domain values.
            float minXD = ((XYPlot) getPlot()).getCalculatedMinX().floatValue();
            float maxXD = ((XYPlot) getPlot()).getCalculatedMaxX().floatValue();
            float widthD = maxXD - minXD;

            float bargap =
                getResources().getDimension(
                    R.dimen.kpidetail_barchart_bargap
                );

            float xaxisWidthPix =
                ((XYPlot) getPlot()).
                    getGraphWidget().
                    getGridRect().
                    width();

            float defaultWidthPix = (xaxisWidthPix - (widthD * bargap)) / widthD;

            setBarWidthStyle(
                BarWidthStyle.FIXED_WIDTH,
                defaultWidthPix);

            super.onRender(canvas, rectF);
        }

        @Override
        public MyBarFormatter getFormatter(int index,
                                           XYSeries xySeries) {

            // The cast holds because MyBarFormatter is the formatter in this code that names this
            // renderer, so every series drawn here was added with one.
            return (MyBarFormatter) getFormatter(xySeries);

        }

    }

}
