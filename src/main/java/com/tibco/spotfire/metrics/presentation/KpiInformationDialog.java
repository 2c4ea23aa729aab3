/*
 * Shows a dialog with information about one KPI, chosen by an id that comes from the setter, the
 * fragment arguments or the saved state: its description, the owner's contact details, how long
 * ago it was last updated, its place in the parent chain, and its report links. update() replaces
 * any running task with a new abortable task and submits it to the concurrent service. The task
 * loads the KPI, its tree info, its report links and its owner, and builds the display strings; it
 * then posts to the UI thread to fill the text views in mRootView and hide sections that have
 * nothing to show. onStart subscribes to the sync-finished event so that each finished sync runs
 * update() again, and onStop stops the task and unsubscribes. Links in the HTML sections become
 * clickable spans that open another KPI, an email chooser, a phone call or a browser.
 */
package com.tibco.spotfire.metrics.presentation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tibco.spotfire.metrics.R;
import com.tibco.spotfire.metrics.concurrent.ConcurrentService;
import com.tibco.spotfire.metrics.eventdispatcher.EventDispatcher;
import com.tibco.spotfire.metrics.model.Kpi;
import com.tibco.spotfire.metrics.model.KpiTreeInfo;
import com.tibco.spotfire.metrics.model.ReportLink;
import com.tibco.spotfire.metrics.model.User;
import com.tibco.spotfire.metrics.service.ConnectionServiceEvents;
import com.tibco.spotfire.metrics.service.KpiService;
import com.tibco.spotfire.metrics.service.KpiTreeInfoService;
import com.tibco.spotfire.metrics.service.ReportLinkService;
import com.tibco.spotfire.metrics.service.UserService;
import com.tibco.spotfire.metrics.simplecontainer.Inject;
import com.tibco.spotfire.metrics.simplecontainerandroid.SimpleDialogFragment;
import com.tibco.spotfire.metrics.util.EmptyResponse;
import com.tibco.spotfire.metrics.util.Log;
import com.tibco.spotfire.metrics.util.asynclist.AsyncList;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.Nullable;

/**
 * Injected fields must be set before onCreate runs; onCreate throws IllegalArgumentException when
 * mLog, mKpiService, mConcurrentService, mReportLinkService, mUserService or mEventDispatcher is
 * null.
 */
public class KpiInformationDialog extends SimpleDialogFragment {

    @SuppressWarnings("unused")
    @Inject
    Log mLog;

    /**
     * The value set here survives only when the fragment has neither arguments nor saved state.
     * Otherwise onCreate overwrites it, even with null when the "kpi_id" key is absent.
     */
    public void setKpiId(String kpiId) {
        mKpiId = kpiId;
    }
    /**
     * The id that update() loads; while it is null or empty, update() does nothing.
     */
    private String mKpiId;

    @SuppressWarnings("unused")
    @Inject
    KpiService mKpiService;

    @Inject
    private ConcurrentService mConcurrentService;

    @Inject
    private ReportLinkService mReportLinkService;

    @Inject
    private UserService mUserService;

    @Inject
    private KpiTreeInfoService mKpiTreeInfoService;

    @SuppressWarnings("unused")
    @Inject
    EventDispatcher mEventDispatcher;

    /**
     * Inflated in onCreateDialog; update(), showProgress and the UI runnable all do nothing or
     * fail to find views until this is set.
     */
    private View mRootView;

    /**
     * The most recently submitted update task. The task's onStop compares itself against this
     * field, so a replaced task does not hide the progress indicator that a newer task is showing.
     */
    private AbortableRunnable mMainUpdateTask;
    /**
     * Token returned by observeEvent, kept so onStop can pass it to removeObserver; it is null
     * between onStop and the next onStart.
     */
    private Object mSyncFinishedHandler;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same "kpi_id" key that onCreate reads back from the saved state.
        outState.putString("kpi_id", mKpiId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mLog is checked first and throws without logging, because every later check reports its
        // failure through mLog.
        if (mLog == null) {
            throw new IllegalArgumentException("log");
        }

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

        if (mReportLinkService == null) {
            IllegalArgumentException exception = new IllegalArgumentException("mReportLinkService");
            mLog.error(getClass(), exception, "onCreate: An instance of mReportLinkService is null");
            throw exception;
        }

        if (mUserService == null) {
            IllegalArgumentException exception = new IllegalArgumentException("mUserService");
            mLog.error(getClass(), exception, "onCreate: An instance of mUserService is null");
            throw exception;
        }

        if (mEventDispatcher == null) {
            IllegalArgumentException exception = new IllegalArgumentException("mEventDispatcher");
            mLog.error(getClass(), exception, "onCreate: An instance of mEventDispatcher is null");
            throw exception;
        }

        mLog.info(getClass(), "Created");

        // Arguments take precedence over saved state. When arguments exist, saved state is never
        // consulted, and arguments without "kpi_id" leave the id null, so update() shows nothing.
        Bundle args = getArguments();

        if (args != null) {
            mKpiId = args.containsKey("kpi_id") ? args.getString("kpi_id") : null;
        } else if (savedInstanceState != null) {
            mKpiId = savedInstanceState.containsKey("kpi_id") ? savedInstanceState.getString("kpi_id") : null;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Inflated with a null parent because the AlertDialog hosts the view through setView
        // rather than a container.
        mRootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_information, null);
        // update() only needs mRootView to be assigned. The loading happens on the concurrent
        // service, and the views are filled later through runOnUiThread, after the view has been
        // attached to the dialog.
        update();
        builder.setView(mRootView);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The callback may arrive off the UI thread, so it posts update() through the activity. If
        // the fragment has no activity at that moment, the event is dropped.
        mSyncFinishedHandler = mEventDispatcher.observeEvent(ConnectionServiceEvents.SYNC_FINISHED, new EmptyResponse() {
            @Override
            public void run(@Nullable Throwable e) {
                MainActivity mainActivity = (MainActivity) getActivity();
                if (mainActivity != null) {
                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            update();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Undoes what update() and onStart set up: the current task is stopped, and the sync
        // observer is removed so that no further sync events trigger update() until onStart
        // registers again.
        if (mMainUpdateTask != null) {
            mMainUpdateTask.stop();
        }
        mEventDispatcher.removeObserver(mSyncFinishedHandler);
        mSyncFinishedHandler = null;
    }

    /**
     * @param visible Whether or not the progress indicator should be displayed
     */
    private void showProgress(final boolean visible) {
        // Does nothing before the view is inflated or when the fragment has no activity. The
        // visibility change is posted to the UI thread because this is called both from update()
        // and from the task's onStop callback.
        if (mRootView != null) {
            MainActivity mainActivity = (MainActivity) getActivity();
            if (mainActivity != null) {
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        View progressview = mRootView.findViewById(R.id.info_popover_progressview);
                        if (progressview != null) {
                            progressview.setVisibility(visible ? View.VISIBLE : View.GONE);
                        }
                    }
                });
            }
        }
    }

    /**
     * NOTE: This doesn't run on the UI thread
     * @param kpi KPI whose info is to be processed
     * @return A string which represents information about the owner and their contact information
     */
    private String getOwnerInformationString(Kpi kpi) {
        // Returns null when the KPI is null, when the owner id is null or blank, when no user is
        // found, or when the user has no name, email or phone. The name is first plus last name,
        // falling back to display name and then alias. Email and phone follow on their own lines,
        // separated by <br/>. Example: first name "Jo", last name empty, no email, phone "123"
        // gives "Jo<br/>" followed by the formatted phone part.
        String ownerInfoString = null;

        if (kpi != null) {
            String ownerId = kpi.getOwnerId();
            if (ownerId != null) {
                // Trimming makes an id made only of whitespace count as empty, so no user lookup
                // is made for it.
                ownerId = ownerId.trim();
                if (!ownerId.isEmpty()) {
                    // This user lookup goes through the user service and runs on the update task's
                    // thread.
                    User user = UserOperations.getUserFromId(ownerId, mUserService, mLog);
                    if (user != null) {
                        String ownerHtml = "";

                        String userFirstName = user.getFirstName();
                        String userLastName = user.getLastName();
                        String userFirstAndLast = "";
                        if (userFirstName != null && !userFirstName.isEmpty()) {
                            userFirstAndLast += userFirstName;
                        }
                        if (userLastName != null && !userLastName.isEmpty()) {
                            if (!userFirstAndLast.isEmpty()) {
                                userFirstAndLast += " ";
                            }
                            userFirstAndLast += userLastName;
                        }
                        if (userFirstAndLast != null && !userFirstAndLast.isEmpty()) {
                            ownerHtml += htmlEncode(userFirstAndLast);
                        }
                        if (ownerHtml.isEmpty()) {
                            String userName = user.getDisplayName();
                            if (userName != null && !userName.isEmpty()) {
                                ownerHtml += htmlEncode(userName);
                            }
                        }
                        if (ownerHtml.isEmpty()) {
                            String aliasName = user.getAlias();
                            if (aliasName != null && !aliasName.isEmpty()) {
                                ownerHtml += htmlEncode(aliasName);
                            }
                        }

                        String userEmail = user.getPrimaryEmail();
                        if (userEmail != null && !userEmail.isEmpty()) {
                            if (!ownerHtml.isEmpty()) {
                                ownerHtml += "<br/>";
                            }
                            // The format resource receives the encoded email, the encoded KPI name
                            // and the encoded email again. Every value is HTML-encoded because the
                            // result is parsed by Html.fromHtml in setTextViewHtml, and any mailto
                            // link it produces is handled in makeLinkClickable.
                            ownerHtml += String.format(getString(R.string.fragment_kpiinformationdialog_infocontent_emailpart), htmlEncode(userEmail), htmlEncode(kpi.getName()), htmlEncode(userEmail));
                        }

                        String userPhone = user.getPrimaryTelephone();
                        if (userPhone != null && !userPhone.isEmpty()) {
                            if (!ownerHtml.isEmpty()) {
                                ownerHtml += "<br/>";
                            }
                            // The phone format resource receives the encoded number twice; any
                            // tel: link it produces is kept only on devices with telephony, as
                            // decided in makeLinkClickable.
                            ownerHtml += String.format(getString(R.string.fragment_kpiinformationdialog_infocontent_phonepart), htmlEncode(userPhone), htmlEncode(userPhone));
                        }

                        if (!ownerHtml.isEmpty()) {
                            ownerInfoString = ownerHtml;
                        }
                    }
                }
            }
        }

        return ownerInfoString;
    }

    /**
     * NOTE: This doesn't run on the UI thread
     * @param kpi KPI whose location we should find breadcrumbs for
     * @param collection A list of [breadcrumb text, breadcrumb id] pairs. Recursive calls to this method will add breadcrumbs in the order of parent to descendant.
     * @param mainActivity MainActivity calling this method
     */
    private void getLocationBreadcrumbs(Kpi kpi, ArrayList<String[]> collection, MainActivity mainActivity) {
        // Each KPI is inserted at index 0 before its parent is visited, so ancestors end up first.
        // Example: C has parent B, and B has top-level parent A; the list goes [C], then [B, C],
        // then [A, B, C]. The recursion stops at a top-level KPI, at a null or empty parent id, or
        // when the parent lookup returns null, because the next call then receives null and adds
        // nothing.
        if (kpi != null) {
            collection.add(0, new String[] { kpi.getLevelValue(), kpi.getId() });

            if (!kpi.isTopLevel()) {
                String parentId = kpi.getParentId();
                if (parentId != null && !parentId.isEmpty()) {
                    Kpi parentKpi = KpiOperations.getKpiFromId(parentId, mKpiService, mLog);
                    getLocationBreadcrumbs(parentKpi, collection, mainActivity);
                }
            }
        }
    }

    /**
     * NOTE: This doesn't run on the UI thread
     * @param kpi KPI whose name we want the breadcrumbs for
     * @return A string representing the breadcrumbs
     */
    private String getLocationBreadcrumbs(Kpi kpi) {
        // A null KPI yields the not-found text. Otherwise every entry except the last is formatted
        // through the breadcrumb resource with the encoded id and then the encoded level value,
        // and the last entry is plain encoded text. Example: [A, B, C] gives part(A), separator,
        // part(B), separator, C. Links whose URL starts with kpi_id= are opened as KPIs in
        // makeLinkClickable.
        String breadcrumbString = getString(R.string.fragment_kpiinformationdialog_textcontent_notfound);
        MainActivity mainActivity = (MainActivity) getActivity();

        if (kpi != null) {
            ArrayList<String[]> breadcrumbList = new ArrayList<>();
            getLocationBreadcrumbs(kpi, breadcrumbList, mainActivity);

            breadcrumbString = "";
            int count = breadcrumbList.size();
            int i = 0;
            for (String[] breadcrumbArray : breadcrumbList) {
                i++;
                // A separator goes before each entry except when the text built so far is still
                // empty, so no separator leads the string.
                if (!breadcrumbString.isEmpty()) {
                    breadcrumbString += getString(R.string.fragment_kpiinformationdialog_infocontent_breadcrumbspart_separator);
                }
                if (i == count) {
                    breadcrumbString += htmlEncode(breadcrumbArray[0]);
                } else {
                    breadcrumbString += String.format(getString(R.string.fragment_kpiinformationdialog_infocontent_breadcrumbspart), htmlEncode(breadcrumbArray[1]), htmlEncode(breadcrumbArray[0]));
                }
            }
        }

        return breadcrumbString;
    }

    /**
     * NOTE: This doesn't run on the UI thread
     * @param date Date reference to use to compare with the current time
     * @return A string describing how long ago the date was
     */
    private String getDateAsString(Date date) {
        // Returns the not-found text for a null date; every branch returns a non-null string.
        String dateString = getString(R.string.fragment_kpiinformationdialog_textcontent_notfound);
        if (date != null) {
            Date now = new Date();
            // The difference is negative for a date in the future, so such a date falls into the
            // "just now" branch.
            long ms = now.getTime() - date.getTime();
            long mins = ms / DateUtils.MINUTE_IN_MILLIS;

            long hours = ms / DateUtils.HOUR_IN_MILLIS;
            // The hour count is rounded up when the remaining minutes exceed 30. Example: 150
            // minutes is 2 h 30 min and stays at 2 hours, while 151 minutes becomes 3 hours. In
            // the hour branch the hour count is at most 24, so the % 60 never changes it.
            long minutesPresentation = mins % 60;
            long hoursPresentation = hours % 60;

            if (minutesPresentation > 30) {
                hoursPresentation += 1;
            }

            // Buckets by elapsed minutes: up to 1 is "just now", 2 to 60 is a minute count, 61 to
            // 1440 is hours, up to 7 days is "yesterday" or a date and time, and beyond that a
            // date only. Example: 91 minutes is 1 h 31 min, which rounds to 2 hours; 89 minutes
            // stays at "one hour ago".
            if (mins <= 1) {
                dateString = getString(R.string.fragment_kpiinformationdialog_textcontent_justnow);
            } else if (mins > 1 && mins <= 60) {
                dateString = String.format(getString(R.string.fragment_kpiinformationdialog_textcontent_minutesago), mins);
            } else if (mins > 60 && mins <= (24 * 60)) {
                if (hoursPresentation == 1) {
                    dateString = getString(R.string.fragment_kpiinformationdialog_textcontent_onehourago);
                } else {
                    dateString = String.format(getString(R.string.fragment_kpiinformationdialog_textcontent_hoursago), hoursPresentation);
                }
            } else if (mins > (24 * 60) && mins <= (7 * 24 * 60)) {
                Calendar calendarDate = java.util.Calendar.getInstance();
                calendarDate.setTime(date);
                // DAY_OF_WEEK runs from Calendar.SUNDAY (1) to Calendar.SATURDAY (7) in the
                // default time zone. The comparison below therefore checks calendar days, not
                // 24-hour periods.
                int daySinceMonday = calendarDate.get(java.util.Calendar.DAY_OF_WEEK);

                Calendar calendarNow = java.util.Calendar.getInstance();
                calendarNow.setTime(now);
                int currentDaySinceMonday = calendarNow.get(java.util.Calendar.DAY_OF_WEEK);

                // Wrap around the end of the week (e.g. Sunday after Saturday)
                if ((currentDaySinceMonday - daySinceMonday + 7) % 7 == 1) {
                    String timeString = DateUtils.formatDateTime(getActivity(), date.getTime(), DateUtils.FORMAT_SHOW_TIME);
                    dateString = String.format(getString(R.string.fragment_kpiinformationdialog_textcontent_yesterday), timeString);
                } else {
                    dateString = DateUtils.formatDateTime(getActivity(), date.getTime(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE);
                }
            } else if (mins > (7 * 24 * 60)) {
                dateString = DateUtils.formatDateTime(getActivity(), date.getTime(), DateUtils.FORMAT_SHOW_DATE);
            }
        }
        return dateString;
    }

    /**
     * Passes null through unchanged instead of calling TextUtils.htmlEncode with it.
     */
    private static String htmlEncode(String value) {
        return value == null ? null : TextUtils.htmlEncode(value);
    }

    /**
     * Checks only that the device has the telephony feature, not whether the CALL_PHONE permission
     * is granted; that case is handled by catching SecurityException when a call is placed.
     * Returns false when the fragment has no activity.
     */
    private boolean hasTelephonyPrivilege() {
        boolean hasPrivilege = false;

        MainActivity mainActivity = (MainActivity) getActivity();

        if (mainActivity != null) {
            PackageManager packageManager = mainActivity.getPackageManager();
            hasPrivilege = packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
        }

        return hasPrivilege;
    }

    /**
     * Replaces a URLSpan with a ClickableSpan over the same range and with the same flags, then
     * removes the URLSpan so the default URL handling does not also run. On devices without
     * telephony, tel: spans are dropped and their text stays unlinked.
     */
    protected void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {
                String spanType = span.getURL();
                if (spanType != null) {
                    // "kpi_id=42" splits into ["kpi_id", "42"] and opens KPI 42. "kpi_id=" splits
                    // into a single element because String.split drops trailing empty strings, and
                    // an id that contains "=" gives three parts; both of these are ignored.
                    if (spanType.startsWith("kpi_id=")) {
                        String[] kpiUrlParts = spanType.split("=");

                        if (kpiUrlParts.length == 2) {
                            String kpiId = kpiUrlParts[1];
                            MainActivity activity = (MainActivity) getActivity();
                            if (activity != null) {
                                activity.openKpiDetailView(kpiId);
                                // The dialog is dismissed only after the activity has been asked
                                // to open the KPI; without an activity, nothing happens.
                                KpiInformationDialog.this.dismiss();
                            }
                        }
                    }  else if (spanType.startsWith("mailto:")) {
                        String subject = null;
                        // Example: "mailto:a@b?subject=Sales" splits into ["mailto:a@b",
                        // "subject=Sales"] and gives the subject "Sales". The prefix check ignores
                        // case, and a subject that itself contains "=" is not used. The subject is
                        // taken as written, without URL decoding.
                        String[] mailUrlParts = spanType.split("\\?");
                        if (mailUrlParts.length > 1) {
                            // Let's look for "subject=..." here
                            for (String mailUrlPart : mailUrlParts) {
                                if (mailUrlPart.toLowerCase().startsWith("subject=")) {
                                    String[] subjectParts = mailUrlPart.split("=");
                                    if (subjectParts.length == 2) {
                                        subject = subjectParts[1];
                                    }
                                    break;
                                }
                            }
                        }

                        // The whole mailto URI, including its query, is still passed to the
                        // intent; the subject is also set as an extra. The chooser lets the user
                        // pick the mail app.
                        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(spanType));
                        if (subject != null && !subject.isEmpty()) {
                            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                        }
                        startActivity(Intent.createChooser(intent, getString(R.string.fragment_kpiinformationdialog_email_intent_caption)));
                    } else if (spanType.startsWith("tel:") && hasTelephonyPrivilege()) {
                        // ACTION_CALL dials directly. It needs the CALL_PHONE permission, and
                        // without it the SecurityException is logged and nothing else happens.
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(spanType));
                        try {
                            startActivity(intent);
                        } catch (SecurityException se) {
                            mLog.error(KpiInformationDialog.class, se, "couldn't place call: CALL_PHONE permission not granted");
                        }
                    } else if (spanType != null && !spanType.isEmpty()) {
                        String url = spanType;
                        if (!spanType.contains("://")) {
                            url = "http://" + spanType;
                        }

                        Uri uri = Uri.parse(url);
                        if (uri != null) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            try {
                                // When no installed app handles the URL, the
                                // ActivityNotFoundException is logged and the tap has no visible
                                // effect.
                                startActivity(intent);
                            } catch (ActivityNotFoundException anfe) {
                                mLog.error(KpiInformationDialog.class, anfe, String.format("couldn't find an activity for url: '%1$s'", url));
                            }
                        }
                    }
                }
            }
        };
        boolean includeSpan = true;

        String spanType = span.getURL();
        if (spanType != null && spanType.startsWith("tel:")) {
            // tel: links are kept only on devices with telephony; all other links are always kept.
            includeSpan = hasTelephonyPrivilege();
        }

        if (includeSpan) {
            strBuilder.setSpan(clickable, start, end, flags);
        }

        // The original URLSpan is removed in every case, including when the ClickableSpan was not
        // added.
        strBuilder.removeSpan(span);
    }

    protected void setTextViewHtml(TextView text, String html) {
        // Html.fromHtml produces spans that cannot be swapped, so the result is copied into a
        // SpannableStringBuilder, whose URLSpans can be replaced one by one.
        CharSequence sequence = Html.fromHtml(html);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        if (urls != null) {
            for (URLSpan span : urls) {
                makeLinkClickable(strBuilder, span);
            }
        }
        text.setText(strBuilder);
        text.setLinksClickable(true);
        // LinkMovementMethod is what sends taps to ClickableSpans; without it the rewritten links
        // would not respond.
        text.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Sets explicit heights, in pixels or as LayoutParams constants, on both views. Nothing
     * happens unless both views are non-null, and each view is changed only when it has layout
     * params; requestLayout makes the new height take effect.
     */
    private void adjustSectionViews(View informationContentTextView, final int sectionInformationContentTextViewHeight, View reportLinkListView, final int sectionReportLinkListViewHeight) {
        if (informationContentTextView != null && reportLinkListView != null) {
            ViewGroup.LayoutParams layoutParamsInformationContentTextView = informationContentTextView.getLayoutParams();
            if (layoutParamsInformationContentTextView != null) {
                informationContentTextView.getLayoutParams().height = sectionInformationContentTextViewHeight;
                informationContentTextView.requestLayout();
            }

            ViewGroup.LayoutParams layoutParamsReportLinkListView = reportLinkListView.getLayoutParams();
            if (layoutParamsReportLinkListView != null) {
                reportLinkListView.getLayoutParams().height = sectionReportLinkListViewHeight;
                reportLinkListView.requestLayout();
            }
        }
    }

    private void update() {
        // Does nothing until the view is inflated and a non-empty id is known. A previous task is
        // stopped first, so at most one task from this fragment is current at a time.
        if (mRootView != null && mKpiId != null && !mKpiId.isEmpty()) {
            if (mMainUpdateTask != null) {
                mMainUpdateTask.stop();
            }
            showProgress(true);

            mMainUpdateTask = new AbortableRunnable(String.format("%1$s_updatetask", getClass().getName()), mLog) {

                // Runs whether the task finished or was canceled; a stopped task clears the
                // progress indicator only if no newer task has replaced it.
                @Override
                public void onStop(boolean canceled) {
                    // Runs whether the task finished or was canceled, so the progress indicator is
                    // cleared unless a newer task has replaced this one.
                    if (mMainUpdateTask == this) {
                        showProgress(false);
                    }
                }

                @Override
                public void onRun() {
                    // cancelTaskIfStopped is called before and after each service load, so a stop
                    // requested by a newer update() or by onStop is checked before the next step
                    // begins.
                    cancelTaskIfStopped();

                    final Kpi kpi = KpiOperations.getKpiFromId(mKpiId, mKpiService, mLog);
                    cancelTaskIfStopped();

                    if (kpi == null) {
                        // can't display information on null KPI
                        mLog.warn(getClass(), "Kpi is invalid. Cannot display information dialog.");
                    } else {
                        Date lastUpdateDate = kpi.getLastUpdate();
                        String kpiTreeInfoId = kpi.getKpiTreeId();
                        // When the KPI's tree info is found, its update date replaces the KPI's
                        // own last-update date, even if the tree's date is null; getDateAsString
                        // then shows the not-found text.
                        KpiTreeInfo kpiTreeInfo = KpiOperations.getKpiTreeInfoFromId(kpiTreeInfoId, mKpiTreeInfoService, mLog);
                        if (kpiTreeInfo != null) {
                            lastUpdateDate = kpiTreeInfo.getUpdateDate();
                        }

                        AsyncList<ReportLink> reportLinkList = KpiOperations.getReportLinks(kpi, mReportLinkService, mLog);
                        cancelTaskIfStopped();

                        // The AtomicReference is a final holder that the UI runnable can capture.
                        // It stays null when there are no links, and entries that
                        // getReportLinkAtIndex returns as null are skipped.
                        final AtomicReference<List<com.tibco.spotfire.metrics.model.ReportLink>> finalReportLinkList = new AtomicReference<>(null);
                        if (reportLinkList != null && reportLinkList.size() > 0) {
                            for (int i = 0; i < reportLinkList.size(); i++) {
                                cancelTaskIfStopped();

                                ReportLink reportLink = KpiOperations.getReportLinkAtIndex(reportLinkList, i, mLog);

                                if (reportLink != null) {
                                    if (finalReportLinkList.get() == null) {
                                        finalReportLinkList.set(new ArrayList<ReportLink>());
                                    }
                                    finalReportLinkList.get().add(reportLink);
                                }
                            }
                        }
                        cancelTaskIfStopped();

                        // Pre-process information before showing:
                        // - [description], [owner contact info], [last update] and [breadcrumbs] are processed in this thread
                        final String description = kpi.getDescription();
                        final String owner = getOwnerInformationString(kpi);
                        final String lastUpdate = getDateAsString(lastUpdateDate);
                        final String breadcrumbs = getLocationBreadcrumbs(kpi);

                        // Without an activity, the computed strings are discarded and the views
                        // are left as they were.
                        MainActivity activity = (MainActivity) getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mLog.info(getClass(), String.format("Displaying information for kpi (id='%1$s', name='%2$s')", kpi.getId(), kpi.getName()));

                                    // Description
                                    TextView descriptionCaptionView = (TextView) mRootView.findViewById(R.id.info_popover_description_caption);
                                    TextView descriptionView = (TextView) mRootView.findViewById(R.id.info_popover_description);
                                    // Each section follows the same pattern: the caption and its
                                    // value are shown or hidden together, and the value is filled
                                    // only when it is non-null and non-empty. The description is
                                    // set as plain text, not HTML.
                                    if (descriptionCaptionView != null && descriptionView != null) {
                                        boolean descriptionVisible = description != null && !description.isEmpty();
                                        descriptionCaptionView.setVisibility(descriptionVisible ? View.VISIBLE : View.GONE);
                                        descriptionView.setVisibility(descriptionVisible ? View.VISIBLE : View.GONE);
                                        if (descriptionVisible) {
                                            mLog.info(getClass(), String.format("Description for kpi (id='%1$s', name='%2$s'): '%3$s'", kpi.getId(), kpi.getName(), description));
                                            descriptionView.setText(description);
                                        }
                                    }

                                    // Owner information
                                    TextView ownerCaptionView = (TextView) mRootView.findViewById(R.id.info_popover_owner_caption);
                                    TextView ownerView = (TextView) mRootView.findViewById(R.id.info_popover_owner);
                                    if (ownerCaptionView != null && ownerView != null) {
                                        boolean ownerVisible = owner != null && !owner.isEmpty();
                                        ownerCaptionView.setVisibility(ownerVisible ? View.VISIBLE : View.GONE);
                                        ownerView.setVisibility(ownerVisible ? View.VISIBLE : View.GONE);
                                        if (ownerVisible) {
                                            mLog.info(getClass(), String.format("Owner for kpi (id='%1$s', name='%2$s'): '%3$s'", kpi.getId(), kpi.getName(), owner));
                                            // The owner string is HTML built by
                                            // getOwnerInformationString, so it goes through
                                            // setTextViewHtml to get clickable email and phone
                                            // links.
                                            setTextViewHtml(ownerView, owner);
                                        }
                                    }

                                    // Last update information
                                    TextView lastupdateCaptionView = (TextView) mRootView.findViewById(R.id.info_popover_lastupdate_caption);
                                    TextView lastupdateView = (TextView) mRootView.findViewById(R.id.info_popover_lastupdate);
                                    if (lastupdateCaptionView != null && lastupdateView != null) {
                                        // getDateAsString never returns null, so this section is
                                        // shown whenever both views exist.
                                        boolean lastupdateVisible = lastUpdate != null && !lastUpdate.isEmpty();
                                        lastupdateCaptionView.setVisibility(lastupdateVisible ? View.VISIBLE : View.GONE);
                                        lastupdateView.setVisibility(lastupdateVisible ? View.VISIBLE : View.GONE);
                                        if (lastupdateVisible) {
                                            mLog.info(getClass(), String.format("Last update for kpi (id='%1$s', name='%2$s'): '%3$s'", kpi.getId(), kpi.getName(), lastUpdate));
                                            lastupdateView.setText(lastUpdate);
                                        }
                                    }

                                    // Breadcrumbs
                                    TextView breadcrumbsCaptionView = (TextView) mRootView.findViewById(R.id.info_popover_location_caption);
                                    TextView breadcrumbsView = (TextView) mRootView.findViewById(R.id.info_popover_location);
                                    if (breadcrumbsCaptionView != null && breadcrumbsView != null) {
                                        boolean breadcrumbsVisible = breadcrumbs != null && !breadcrumbs.isEmpty();
                                        breadcrumbsCaptionView.setVisibility(breadcrumbsVisible ? View.VISIBLE : View.GONE);
                                        breadcrumbsView.setVisibility(breadcrumbsVisible ? View.VISIBLE : View.GONE);
                                        if (breadcrumbsVisible) {
                                            mLog.info(getClass(), String.format("Breadcrumbs link for kpi (id='%1$s', name='%2$s'): '%3$s'", kpi.getId(), kpi.getName(), breadcrumbs));
                                            // The breadcrumbs are HTML whose kpi_id= links open
                                            // the parent KPIs through makeLinkClickable.
                                            setTextViewHtml(breadcrumbsView, breadcrumbs);
                                        }
                                    }

                                    // Report links
                                    TextView reportLinkListCaptionView = (TextView) mRootView.findViewById(R.id.info_popover_reportstitle);
                                    TextView reportLinkListView = (TextView) mRootView.findViewById(R.id.info_popover_reportslist);
                                    if (reportLinkListCaptionView != null && reportLinkListView != null) {
                                        boolean reportLinkListVisible = finalReportLinkList.get() != null && !finalReportLinkList.get().isEmpty();
                                        reportLinkListCaptionView.setVisibility(reportLinkListVisible ? View.VISIBLE : View.GONE);
                                        reportLinkListView.setVisibility(reportLinkListVisible ? View.VISIBLE : View.GONE);
                                        if (reportLinkListVisible) {
                                            String reportLinkListHtml = "";

                                            for (ReportLink reportLink : finalReportLinkList.get()) {
                                                mLog.info(getClass(), String.format("Adding report linke for kpi (id='%1$s', name='%2$s'): name='%3$s', url='%4$s'.", kpi.getId(), kpi.getName(), reportLink.getName(), reportLink.getUrl()));

                                                // The resource receives the encoded name and the
                                                // encoded URL twice. The entries are joined with
                                                // nothing between them, so any separation between
                                                // links must come from the format resource itself.
                                                reportLinkListHtml += String.format(getString(R.string.fragment_kpiinformationdialog_reportlink_html)
                                                        , htmlEncode(reportLink.getName())
                                                        , htmlEncode(reportLink.getUrl())
                                                        , htmlEncode(reportLink.getUrl()));
                                            }

                                            setTextViewHtml(reportLinkListView, reportLinkListHtml);
                                        }
                                    }

                                }
                            });
                        }
                    }
                }
            };

            // The task runs on the concurrent service; its results reach the views only through
            // the runOnUiThread post above.
            mConcurrentService.submit(mMainUpdateTask);
        }
    }
}
