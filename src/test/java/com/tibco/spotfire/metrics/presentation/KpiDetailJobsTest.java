/*
 * Drives MainActivity under Robolectric through the KPI detail jobs against a KpiStubServer and
 * checks shown text, drawables, menus and started intents. Each test gets its own server from
 * StandInApp. The comment, favourite and retry jobs are run once per API kind, and launchOn first
 * connects through ConnectionService when a kind is given. The private helpers act as a user
 * would: they open drawer items, tap list titles, build and select the options menu, and post
 * comments. Loading is asynchronous, so each step polls with StandInApp.waitFor or pauses with
 * idle, and views are found by walking the shown view tree by id or text.
 */
package com.tibco.spotfire.metrics.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.tibco.spotfire.metrics.R;
import com.tibco.spotfire.metrics.eventdispatcher.EventDispatcher;
import com.tibco.spotfire.metrics.model.Connection;
import com.tibco.spotfire.metrics.model.KpiStatus;
import com.tibco.spotfire.metrics.registry.MetricsApplication;
import com.tibco.spotfire.metrics.service.ConnectionService;
import com.tibco.spotfire.metrics.service.ConnectionServiceEvents;
import com.tibco.spotfire.metrics.simplecontainer.Container;
import com.tibco.spotfire.metrics.util.EmptyResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import kpistub.KpiStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The KPI detail jobs as a user runs them through MainActivity against the stand-in server:
 * the detail screen, its information, comments and favourites (on each API kind where the job
 * calls the server), and the retry of changes made while the server could not be reached.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h720dp")
public class KpiDetailJobsTest {

    // a fresh stand-in for each test, as the jobs change its favourites and comments
    private KpiStubServer mServer;

    @Before
    public void startServer() throws Exception {
        // The server is kept so that retryJob can take it down and bring it back up.
        mServer = StandInApp.startServer();
    }

    @After
    public void stopServer() {
        // Runs even when an assertion has failed, so the next test can start its own server.
        StandInApp.stopServer();
    }

    @Test
    public void detailShowsInfoBarChartsChildrenAndFullScreenInfo() throws Exception {
        // Gross margin is given a single value, so it has neither graph nor children.
        ObjectNode data = (ObjectNode) new ObjectMapper().readTree(new File("stubs/server/kpi-data.json"));
        // Index 1 of trees and index 0 of its kpis must reach Gross margin in the shared data
        // file. Its actual and target arrays are replaced by one value each.
        ObjectNode margin = (ObjectNode) data.get("trees").get(1).get("kpis").get(0);
        margin.putArray("actual").add(29.5);
        margin.putArray("target").add(30);
        // The edited data goes to a temporary file, so the shared stub file stays unchanged for
        // the other tests.
        File file = File.createTempFile("kpi-data", ".json");
        new ObjectMapper().writeValue(file, data);
        // Port 0 lets the server pick a free port, which getPort reads back.
        KpiStubServer server = KpiStubServer.start(0, file);
        // Points the demo URL at this second server, so launchPastTour's demo connection reads the
        // edited data rather than mServer.
        System.setProperty("metrics.demo.url", "http://127.0.0.1:" + server.getPort() + "/api1");
        try {
            MainActivity activity = StandInApp.launchPastTour();

            openKpi(activity, "Revenue");
            // Values are shown with grouping and one decimal. From-target is actual minus target:
            // 1,250.5 - 1,000.0 = 250.5.
            assertEquals("1,250.5", text(activity, R.id.kpidetail_actual));
            assertEquals("1,000.0", text(activity, R.id.kpiDetail_target));
            assertEquals("250.5", text(activity, R.id.kpidetail_fromtarget));
            // The background is compared by the drawable resource it was created from, which
            // Robolectric's shadow records.
            assertEquals(R.drawable.kpi_detail_infobar_background_green,
                    shadowOf(activity.findViewById(R.id.kpidetail_infobar).getBackground()).getCreatedFromResId());
            assertEquals("Revenue", text(activity, R.id.kpidetail_key_actualtitle));
            assertTrue(activity.findViewById(R.id.kpidetail_key_actualcolor_line).isShown());

            // Each chart switch shows its view asynchronously, so the checks wait for the view or
            // its legend.
            activity.findViewById(R.id.kpidetail_barchart).performClick();
            StandInApp.waitFor("the bar chart legend", () -> activity.findViewById(R.id.kpidetail_key_actualcolor_box).isShown());
            activity.findViewById(R.id.kpidetail_tablechart).performClick();
            StandInApp.waitFor("the table chart", () -> activity.findViewById(R.id.tableplot).isShown());
            // containsAll ignores both cell order and extra cells, so only these month labels and
            // values must be present.
            assertTrue(StandInApp.texts(activity.findViewById(R.id.tableplot)).containsAll(List.of("Jan", "900.0", "Mar", "1,250.5")));
            activity.findViewById(R.id.kpidetail_sparkline).performClick();
            StandInApp.waitFor("the sparkline", () -> activity.findViewById(R.id.xyplot).isShown());
            StandInApp.waitFor("the sparkline legend", () -> activity.findViewById(R.id.kpidetail_key_actualcolor_line).isShown());

            // children: counts, sort by name descending, list/grid toggle
            assertEquals("2 Sub KPIs", text(activity, R.id.kpi_list_section_header_totalchildren));
            activity.findViewById(R.id.kpi_list_section_header_sortbutton).performClick();
            // Gives the sorting dialog time to be added before it is looked up by tag.
            StandInApp.idle(300);
            DialogFragment sort = dialog(activity, R.string.fragment_kpisortingdialog_tag);
            ((RadioButton) find(sort.getDialog().getWindow().getDecorView(), activity.getString(R.string.kpisort_name_descending))).setChecked(true);
            StandInApp.waitFor("the children sorted by name descending", () -> childNames(activity).equals(List.of("Revenue FR", "Revenue DE")));
            // The mode is compared with the one read before the tap, so the check holds whichever
            // mode the test starts in. The sort order must also survive the toggle.
            boolean listMode = activity.getLastListMode();
            activity.findViewById(R.id.kpi_list_section_header_listgridbutton).performClick();
            StandInApp.idle(500);
            assertEquals(!listMode, activity.getLastListMode());
            assertEquals(List.of("Revenue FR", "Revenue DE"), childNames(activity));

            // a child with children of its own: its thermometer and its detail
            openKpi(activity, "On-time delivery", "Plant A");
            // The detail of a child KPI uses the same infobar and child list as a top-level one.
            assertEquals(R.drawable.kpi_detail_infobar_background_green,
                    shadowOf(activity.findViewById(R.id.kpidetail_infobar).getBackground()).getCreatedFromResId());
            assertEquals("98.0", text(activity, R.id.kpidetail_actual));
            assertEquals(List.of("Plant A line 1"), childNames(activity));

            openKpi(activity, "On-time delivery");
            // The thermometer sits in the list row that holds the title, two parents up from the
            // title view.
            KpiChildrenThermometer thermometer = (KpiChildrenThermometer) ((View) title(activity, "Plant A").getParent().getParent()).findViewById(R.id.kpiChildThermometer);
            // Exactly one of Plant A's children must be counted as RED.
            assertEquals(1, thermometer.getChildrenTotalsOfStatus(KpiStatus.RED));

            // no graph and no children: the information fills the screen
            openKpi(activity, "Gross margin");
            // With one value and no children, the full-screen bar is shown and the normal
            // actual/target views are not used.
            assertTrue(activity.findViewById(R.id.kpidetail_fullscreenInfobar).isShown());
            assertEquals("29.5", text(activity, R.id.kpidetail_fullscreeninfobar_actual));
            assertEquals("30.0", text(activity, R.id.kpidetail_fullscreeninfobar_target));
        } finally {
            // Stops the extra server and restores the property to the per-test server's api1 URL,
            // so later tests launch against their own server.
            server.stop();
            System.setProperty("metrics.demo.url", StandInApp.url("api1"));
        }
    }

    /**
     * Uses the demo connection of the per-test server, with no kind.
     */
    @Test
    public void informationShowsOwnerUpdateLocationAndOpensReportLinks() {
        MainActivity activity = StandInApp.launchPastTour();

        openKpi(activity, "Revenue", "Revenue DE");
        select(activity, R.id.action_information);
        // The dialog fills in asynchronously, so the wait is on the reports list holding the
        // expected entry.
        StandInApp.waitFor("the information", () -> dialogText(activity, R.string.fragment_kpiinformationdialog_tag, R.id.info_popover_reportslist).contains("DE report"));
        View info = dialog(activity, R.string.fragment_kpiinformationdialog_tag).getDialog().getWindow().getDecorView();
        assertEquals("Revenue in Germany", ((TextView) info.findViewById(R.id.info_popover_description)).getText().toString());
        assertTrue(((TextView) info.findViewById(R.id.info_popover_owner)).getText().toString().contains("demo@example.org"));
        tapLink(activity, (TextView) info.findViewById(R.id.info_popover_owner));
        // The started intent carries the mail intent in EXTRA_INTENT, as a chooser does, and the
        // subject is the KPI name.
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Revenue DE", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("May 6, 2014", ((TextView) info.findViewById(R.id.info_popover_lastupdate)).getText().toString());
        String location = ((TextView) info.findViewById(R.id.info_popover_location)).getText().toString();
        // The location text is passed as the message so a failure shows what was displayed.
        assertTrue(location, location.contains("All") && location.contains("DE"));

        // The report link is found by its URL text, and its last clickable span is tapped.
        tapLink(activity, (TextView) find(info, "http://reports.invalid/revenue-de"));
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("http://reports.invalid/revenue-de"), browser.getData());
        // Dismissed before opening the next KPI, so the next lookup by tag finds the new dialog
        // rather than this one.
        dialog(activity, R.string.fragment_kpiinformationdialog_tag).dismiss();
        StandInApp.idle(300);

        openKpi(activity, "Revenue");
        select(activity, R.id.action_information);
        StandInApp.waitFor("the information", () -> dialogText(activity, R.string.fragment_kpiinformationdialog_tag, R.id.info_popover_reportslist).contains("Revenue report"));
        info = dialog(activity, R.string.fragment_kpiinformationdialog_tag).getDialog().getWindow().getDecorView();
        // The parent KPI has a different owner from its child, so the dialog must reload and not
        // reuse the child's data.
        assertTrue(((TextView) info.findViewById(R.id.info_popover_owner)).getText().toString().contains("jane@example.org"));
        tapLink(activity, (TextView) find(info, "http://reports.invalid/revenue"));
        assertEquals(Uri.parse("http://reports.invalid/revenue"), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());
    }

    /**
     * null keeps the demo connection, and launchOn then connects nothing.
     */
    @Test
    public void commentsOnApi1() throws Exception {
        commentsJob(null);
    }

    @Test
    public void commentsOnPushBi4() throws Exception {
        commentsJob("pb4");
    }

    @Test
    public void commentsOnTrial() throws Exception {
        commentsJob("trial");
    }

    @Test
    public void favouritesOnApi1() throws Exception {
        favouritesJob(null);
    }

    @Test
    public void favouritesOnPushBi4() throws Exception {
        favouritesJob("pb4");
    }

    @Test
    public void favouritesOnTrial() throws Exception {
        favouritesJob("trial");
    }

    /**
     * Passes "api1" by name rather than null, because removeFavouriteElsewhere picks its request
     * by kind.
     */
    @Test
    public void offlineChangesAreSentOnceOnApi1() throws Exception {
        retryJob("api1");
    }

    @Test
    public void offlineChangesAreSentOnceOnPushBi4() throws Exception {
        retryJob("pb4");
    }

    @Test
    public void offlineChangesAreSentOnceOnTrial() throws Exception {
        retryJob("trial");
    }

    // While the stand-in is down every call fails, as for a device offline; it keeps its state.
    private void retryJob(String kind) throws Exception {
        // Launches while the server is up, so the connection is made before the outage.
        MainActivity activity = launchOn(kind);
        mServer.setDown(true);
        openKpi(activity, "Gross margin");
        // A favourite toggle shows no progress to wait on, so the test only idles.
        select(activity, R.id.action_favorite);
        StandInApp.idle(1000);
        openKpi(activity, "Revenue");
        // Waiting for 2 comments means the offline comment must appear in the list before anything
        // is sent.
        postComment(activity, "Written offline", 2);

        mServer.setDown(false);
        // The first sync after the outage must send both queued changes.
        sync(activity);
        assertEquals(List.of("Gross margin", "On-time delivery", "Revenue"), addedByMe(activity));
        openKpi(activity, "Revenue");
        select(activity, R.id.action_comments);
        StandInApp.waitFor("the comments", () -> comments(activity).size() >= 2);
        // Comments are listed newest first, so the offline one is above the existing one.
        assertEquals(List.of("Written offline", "Good month"), comments(activity));
        dialog(activity, R.string.fragment_kpicommentsdialog_tag).dismiss();

        // sent ones are not sent again: a removal made elsewhere stays removed, the comment single
        removeFavouriteElsewhere(kind, "k4");
        // k4 must be Gross margin's id in the stub data, because the next assertion expects it
        // gone. Two syncs show that the sent favourite and comment are not queued a second time.
        sync(activity);
        sync(activity);
        assertEquals(List.of("On-time delivery", "Revenue"), addedByMe(activity));
        openKpi(activity, "Revenue");
        select(activity, R.id.action_comments);
        StandInApp.waitFor("the comments", () -> comments(activity).size() >= 2);
        assertEquals(List.of("Written offline", "Good month"), comments(activity));
        dialog(activity, R.string.fragment_kpicommentsdialog_tag).dismiss();
    }

    /** The same user removes a favourite from another device. */
    private static void removeFavouriteElsewhere(String kind, String kpiId) throws Exception {
        // api1 removes the favourite through a session opened with the demo credentials.
        if (kind.equals("api1")) {
            StandInApp.api1(StandInApp.api1Session("Demo", "DEMO_PASSWORD"), "DELETE", "view/favorite?kpiId=" + kpiId, null);
            return;
        }
        // Each other kind uses its own endpoint: pb4 sends a DELETE with the token in the query,
        // and trial POSTs an XML body.
        String base = StandInApp.url(kind);
        java.net.HttpURLConnection http;
        if (kind.equals("pb4")) {
            http = (java.net.HttpURLConnection) new java.net.URL(base + "/api/kpi/removefavorite/" + kpiId + "?accessToken=Demo").openConnection();
            http.setRequestMethod("DELETE");
        } else {
            http = (java.net.HttpURLConnection) new java.net.URL(base + "/Services/KPI.svc/DeleteFavorite").openConnection();
            http.setRequestMethod("POST");
            // setDoOutput must be set before getOutputStream for a request body to be sent.
            http.setDoOutput(true);
            http.getOutputStream().write(("<DeleteFavoriteRequest><MachineID>8d1e2f60-0000-4000-8000-000000000001</MachineID><KpiId>"
                    + kpiId + "</KpiId></DeleteFavoriteRequest>").getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        // getResponseCode sends the request and waits for the reply, and only 200 passes.
        assertEquals(200, http.getResponseCode());
        http.disconnect();
    }

    private static void commentsJob(String kind) throws Exception {
        MainActivity activity = launchOn(kind);
        openKpi(activity, "Revenue");
        // The action bar badge must show the comment count before the dialog is opened.
        StandInApp.waitFor("the badge to count 1", () -> "1".equals(badge(activity)));
        select(activity, R.id.action_comments);
        StandInApp.waitFor("the comments", () -> comments(activity).size() == 1);
        assertEquals(List.of("Good month"), comments(activity));

        // an empty comment sends nothing
        DialogFragment dialog = dialog(activity, R.string.fragment_kpicommentsdialog_tag);
        ((EditText) dialog.getDialog().findViewById(R.id.comments_popover_edittext)).setText("   ");
        // The text is whitespace only, so posting it must leave the total unchanged.
        dialog.getDialog().findViewById(R.id.comments_popover_post).performClick();
        StandInApp.idle(1000);
        // Still "1 comments" after a second of idling shows that no empty comment was sent.
        assertEquals("1 comments", dialogText(activity, R.string.fragment_kpicommentsdialog_tag, R.id.comments_popover_totalcomments));

        postComment(activity, "Looks good", 2);
        assertEquals(List.of("Looks good", "Good month"), comments(activity));
        dialog(activity, R.string.fragment_kpicommentsdialog_tag).dismiss();
        // The badge must update to the new count once the dialog is closed.
        StandInApp.waitFor("the badge to count 2", () -> "2".equals(badge(activity)));

        // Opens a child of a child to check that comments work below the top level too.
        openKpi(activity, "On-time delivery", "Plant B");
        postComment(activity, "Second line back", 2);
        assertEquals(List.of("Second line back", "Line stop on Tuesday"), comments(activity));
    }

    private static void favouritesJob(String kind) throws Exception {
        MainActivity activity = launchOn(kind);
        // These two are the stub's starting favourites for the demo user.
        assertEquals(List.of("On-time delivery", "Revenue"), addedByMe(activity));

        openKpi(activity, "Gross margin");
        // Each toggle adds or removes the current KPI: Gross margin is added, then Revenue is
        // removed.
        select(activity, R.id.action_favorite);
        StandInApp.idle(1000);
        openKpi(activity, "Revenue");
        select(activity, R.id.action_favorite);
        StandInApp.idle(1000);
        assertEquals(List.of("Gross margin", "On-time delivery"), addedByMe(activity));

        // a sync takes the favourites from the server, which has the changes
        sync(activity);
        // The list must be the same after the sync, so the server already holds both changes.
        assertEquals(List.of("Gross margin", "On-time delivery"), addedByMe(activity));
    }

    // ------------------------------------------------------------------ user steps

    /** Connects the app to the given API kind of the stand-in (null: the demo connection) and starts it. */
    private static MainActivity launchOn(String kind) throws Exception {
        // null skips connecting and leaves the app on its demo connection.
        if (kind != null) {
            ConnectionService service = container().get(ConnectionService.class);
            AtomicReference<Connection> connection = new AtomicReference<>();
            CountDownLatch connected = new CountDownLatch(1);
            // The callback runs asynchronously. The AtomicReference carries the result back and
            // the latch signals that it has arrived.
            service.connectToServer(StandInApp.url(kind), "Stand-in " + kind, "Demo", "DEMO_PASSWORD", (result, error) -> {
                connection.set(result);
                connected.countDown();
            });
            // await returns false on timeout, which fails the test instead of hanging it.
            assertTrue(connected.await(15, TimeUnit.SECONDS));
            assertNotNull(connection.get());
            CountDownLatch opened = new CountDownLatch(1);
            // The connection must be opened before launchPastTour, so the activity starts on it.
            service.openConnection(connection.get(), (result, error) -> opened.countDown());
            assertTrue(opened.await(10, TimeUnit.SECONDS));
        }
        return StandInApp.launchPastTour();
    }

    private static Container container() {
        // The container is reached through the application object, which must be a
        // MetricsApplication.
        return ((MetricsApplication) RuntimeEnvironment.getApplication()).getContainer();
    }

    /** Taps the drawer's sync button and waits until the sync has finished. */
    private static void sync(MainActivity activity) throws Exception {
        CountDownLatch synced = new CountDownLatch(1);
        // The observer is registered before the click, so a quick finish event cannot be missed.
        container().get(EventDispatcher.class).observeEventEnd(ConnectionServiceEvents.SYNC_FINISHED, new EmptyResponse() {
            @Override
            public void run(Throwable exception) {
                synced.countDown();
            }
        });
        activity.findViewById(R.id.navigation_drawer_sync_button).performClick();
        // The latch is polled through waitFor rather than blocked on with await.
        StandInApp.waitFor("the sync to finish", () -> synced.getCount() == 0);
        // a shown detail refreshes and attaches its child list half a second later: let it settle
        StandInApp.idle(1500);
    }

    /** From All KPIs, taps the first KPI, then each next one in the child list of the one before. */
    private static void openKpi(MainActivity activity, String... names) {
        // Always starts from All KPIs, so names is a path: the first is a top-level KPI and each
        // next one is a child of the one before.
        StandInApp.openDrawerItem(activity, activity.getString(R.string.navigation_drawer_item_allkpis_title));
        for (String name : names) {
            StandInApp.waitFor(name + " to be listed", () -> title(activity, name) != null);
            // The fragment shown before the tap is kept, so the wait requires a new fragment and
            // not the previous detail.
            Object before = activity.getFragmentManager().findFragmentById(R.id.container);
            tap(title(activity, name));
            StandInApp.waitFor("the detail of " + name, () -> {
                Object shown = activity.getFragmentManager().findFragmentById(R.id.container);
                // The detail counts as loaded when either the full-screen bar is shown or the
                // actual value has text.
                return shown != before && shown instanceof KpiDetailFragment
                        && (activity.findViewById(R.id.kpidetail_fullscreenInfobar).isShown() || text(activity, R.id.kpidetail_actual).length() > 0);
            });
            StandInApp.idle(1200);
        }
    }

    /** The options menu as the action bar builds it: created and prepared by the activity and its fragments. */
    private static Menu menu(MainActivity activity) {
        // PopupMenu is used only to get an empty Menu for the activity to fill.
        Menu menu = new PopupMenu(activity, activity.findViewById(R.id.container)).getMenu();
        // Create, then prepare, as the action bar does, so items show their current state, such as
        // the comment badge.
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    private static void select(MainActivity activity, int itemId) {
        // Selects the item as if it were chosen from the action bar. findItem gives null if the
        // menu lacks that id.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu(activity).findItem(itemId));
    }

    /** Opens the comments, posts the text and waits until the list holds the given number. */
    private static void postComment(MainActivity activity, String text, int total) {
        // Opens the comments only when they are not shown yet, so it works with the dialog already
        // open, as in commentsJob.
        if (activity.getFragmentManager().findFragmentByTag(activity.getString(R.string.fragment_kpicommentsdialog_tag)) == null) {
            select(activity, R.id.action_comments);
            StandInApp.waitFor("the comments", () -> !comments(activity).isEmpty());
        }
        DialogFragment dialog = dialog(activity, R.string.fragment_kpicommentsdialog_tag);
        ((EditText) dialog.getDialog().findViewById(R.id.comments_popover_edittext)).setText(text);
        dialog.getDialog().findViewById(R.id.comments_popover_post).performClick();
        // Both the total label and the number of rows must match, so the list has redrawn and not
        // just the header.
        StandInApp.waitFor(total + " comments", () -> (total + " comments").equals(dialogText(activity, R.string.fragment_kpicommentsdialog_tag, R.id.comments_popover_totalcomments))
                && comments(activity).size() == total);
    }

    /** Opens My KPIs and gives the names in its "Added by me" section, sorted. */
    private static List<String> addedByMe(MainActivity activity) {
        StandInApp.openDrawerItem(activity, activity.getString(R.string.navigation_drawer_item_mykpis_title));
        StandInApp.idle(1000);
        List<String> names = new ArrayList<>();
        // boolean[1] is a flag that every level of the recursion shares. It turns on when the
        // header text is met.
        collectAdded(activity.findViewById(R.id.container), activity.getString(R.string.fragment_mykpis_filter_addedbyme), new boolean[1], names);
        // Sorted in natural order, so the assertions do not depend on how the section orders its
        // items.
        names.sort(null);
        return names;
    }

    private static void collectAdded(View view, String header, boolean[] inSection, List<String> names) {
        // Hidden subtrees are skipped, along with any headers or titles inside them.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString();
            // Once set, the flag stays on for the rest of the depth-first walk, so titles after
            // the header are collected.
            inSection[0] |= text.equals(header);
            if (inSection[0] && view.getId() == R.id.kpiTitle) {
                names.add(text);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectAdded(((ViewGroup) view).getChildAt(i), header, inSection, names);
            }
        }
    }

    /** The shown comments' messages, newest first. */
    private static List<String> comments(MainActivity activity) {
        List<String> comments = new ArrayList<>();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(activity.getString(R.string.fragment_kpicommentsdialog_tag));
        // Returns an empty list while the dialog is missing or not shown, so polling predicates
        // can call it early.
        if (dialog == null || dialog.getDialog() == null) {
            return comments;
        }
        ListView list = (ListView) dialog.getDialog().findViewById(R.id.comments_popover_commentslist);
        // getChildCount counts only the rows laid out, not every adapter entry.
        for (int i = 0; list.getAdapter() != null && i < list.getChildCount(); i++) {
            List<String> row = StandInApp.texts(list.getChildAt(i));
            if (!row.isEmpty()) {
                // The row's last text is taken as the comment message.
                comments.add(row.get(row.size() - 1));
            }
        }
        return comments;
    }

    private static String badge(MainActivity activity) {
        View badge = menu(activity).findItem(R.id.action_comments).getActionView();
        // Gives "0" when there is no action view or the badge is not visible.
        return badge != null && badge.findViewById(R.id.actionbar_comments_badge).getVisibility() == View.VISIBLE
                ? ((TextView) badge.findViewById(R.id.kpi_comment_total)).getText().toString() : "0";
    }

    /** Taps a link in a text view as a user does. */
    private static void tapLink(MainActivity activity, TextView view) {
        android.text.Spanned text = (android.text.Spanned) view.getText();
        android.text.style.ClickableSpan[] spans = text.getSpans(0, text.length(), android.text.style.ClickableSpan.class);
        // Clicks the last clickable span in the text. An empty span array throws.
        spans[spans.length - 1].onClick(view);
        StandInApp.idle(300);
    }

    // ------------------------------------------------------------------ views

    private static List<String> childNames(MainActivity activity) {
        List<String> names = new ArrayList<>();
        // Only shown titles inside the detail's child list, in screen order.
        for (View title : views(activity.findViewById(R.id.kpidetail_listview), R.id.kpiTitle)) {
            names.add(((TextView) title).getText().toString());
        }
        return names;
    }

    private static DialogFragment dialog(MainActivity activity, int tag) {
        // The tag is a string resource id and is turned into the tag text first.
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(activity.getString(tag));
    }

    private static String dialogText(MainActivity activity, int tag, int id) {
        DialogFragment dialog = dialog(activity, tag);
        if (dialog == null || dialog.getDialog() == null) {
            // An empty string while the dialog is absent lets the waitFor predicates poll without
            // failing.
            return "";
        }
        // Texts under the view are joined with newlines, so contains can match one entry.
        return String.join("\n", StandInApp.texts(dialog.getDialog().findViewById(id)));
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static View title(MainActivity activity, String name) {
        // Returns the first shown title with exactly this text under the container, or null when
        // there is none.
        for (View title : views(activity.findViewById(R.id.container), R.id.kpiTitle)) {
            if (((TextView) title).getText().toString().equals(name)) {
                return title;
            }
        }
        return null;
    }

    private static void tap(View view) {
        // Climbs to the nearest ancestor with a click listener, such as the list row, since the
        // title view itself may not take clicks.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static List<View> views(View view, int id) {
        List<View> views = new ArrayList<>();
        // A matching view is returned without searching its children. Hidden views and their
        // subtrees are skipped.
        if (view != null && view.isShown() && view.getId() == id) {
            views.add(view);
        } else if (view instanceof ViewGroup && view.isShown()) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views.addAll(views(((ViewGroup) view).getChildAt(i), id));
            }
        }
        return views;
    }

    private static View find(View view, String text) {
        // Matches on contains, so a longer text holding the string also counts. The first
        // depth-first match is returned.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

}
