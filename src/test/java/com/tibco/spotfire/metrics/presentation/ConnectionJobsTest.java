/*
 * Drives the Settings connection list under Robolectric against a KpiStubServer started once for
 * the class. The tests add connections to three server paths, edit, delete and switch them, log in
 * again after the server forgets its tokens, and delete the demo data. Each step acts on views and
 * on dialogs found by their fragment tags, then polls with StandInApp.waitFor. waitForActive is
 * the main sync point, and it records the drawer adapter in the shared sDrawerAdapter. Each later
 * wait can then tell that a rebuild happened, while openSettings sets the starting value for each
 * test.
 */
package com.tibco.spotfire.metrics.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tibco.spotfire.metrics.R;

import java.util.ArrayList;
import java.util.List;

import kpistub.KpiStubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The connection jobs of Settings, run as a user would against the stand-in server: add, edit,
 * delete and switch connections, log in again, and the demo data screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionJobsTest {
    /** The name the service gives the demo connection it makes. */
    private static final String DEMO = "Demo Data";

    /**
     * Kept so that a test can make the server forget its tokens.
     */
    private static KpiStubServer sServer;

    /** The drawer's list as last seen settled; opening a connection builds a new one. */
    private static ListAdapter sDrawerAdapter;

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = StandInApp.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StandInApp.stopServer();
    }

    @Test
    public void addsAConnectionOfEachApiKindAndChecksTheEntries() {
        MainActivity activity = openSettings();

        // Done stays disabled until every field holds text
        activity.findViewById(R.id.add_to_list).performClick();
        // The idle lets the edit screen open before its fields are looked up.
        StandInApp.idle(300);
        type(activity, R.id.editconnection_server_url, StandInApp.url("pb4"));
        type(activity, R.id.editconnection_username, "jdoe");
        // With the URL and user filled but no nickname, Done stays off; the nickname then turns it
        // on.
        assertFalse(activity.findViewById(R.id.editconnection_done).isEnabled());
        type(activity, R.id.editconnection_server_nickname, "Push");
        assertTrue(activity.findViewById(R.id.editconnection_done).isEnabled());
        activity.findViewById(R.id.editconnection_done).performClick();

        // an empty password keeps the dialog with its message; a wrong one shows it again
        login(activity, "");
        // An empty password is refused in the dialog itself, so the message can be read without
        // waiting.
        assertEquals(activity.getString(R.string.fragment_loginserver_dialog_invalid_password), loginMessage(activity));
        login(activity, "wrong");
        // A wrong password goes to the server, and a login dialog comes back with the
        // wrong-credentials message. The wait therefore needs it both resumed and showing that
        // text.
        StandInApp.waitFor("the login dialog again", () -> loginDialog(activity) != null && loginDialog(activity).isResumed()
                && activity.getString(R.string.fragment_editconnection_login_dialog_wrongcredentials).equals(loginMessage(activity)));
        login(activity, "secret");
        waitForActive(activity, "Push");

        // the first real connection replaces the demo one, which is left as the placeholder
        List<RadioButton> rows = rows(activity);
        // There are two rows: Push, then the demo placeholder tagged dummyDemoData at index 1.
        assertEquals(2, rows.size());
        assertEquals("dummyDemoData", rows.get(1).getTag());

        add(activity, StandInApp.url("trial"), "jdoe", "Trial");
        login(activity, "secret");
        waitForActive(activity, "Trial");

        add(activity, StandInApp.url("api1"), "jdoe", "Api");
        login(activity, "secret");
        waitForActive(activity, "Api");

        // a name in use is refused
        add(activity, StandInApp.url("api1"), "jdoe", "Push");
        // The error dialog is found by its tag, and its texts are searched for the duplicate-name
        // title.
        StandInApp.waitFor("the duplicate name error", () -> dialogTexts(activity, R.string.fragment_error_dialog_tag)
                .contains(activity.getString(R.string.fragment_editconnection_error_title_connectionduplicatename)));
        // A refused name leads to no login dialog.
        assertNull(loginDialog(activity));
    }

    @Test
    public void editsAndDeletesConnections() {
        MainActivity activity = openSettings();
        add(activity, StandInApp.url("api1"), "jdoe", "First");
        login(activity, "secret");
        waitForActive(activity, "First");
        add(activity, StandInApp.url("trial"), "jdoe", "Second");
        login(activity, "secret");
        waitForActive(activity, "Second");

        // a rename needs no login
        tapText(row(activity, "Second"));
        type(activity, R.id.editconnection_server_nickname, "Renamed");
        activity.findViewById(R.id.editconnection_done).performClick();
        StandInApp.waitFor("the renamed row", () -> row(activity, "Renamed") != null);
        // The renamed connection stays the checked one.
        assertTrue(row(activity, "Renamed").isChecked());

        // a new URL logs in again and keeps the connection active
        tapText(row(activity, "Renamed"));
        type(activity, R.id.editconnection_server_url, StandInApp.url("pb4"));
        activity.findViewById(R.id.editconnection_done).performClick();
        login(activity, "secret");
        waitForActive(activity, "Renamed");

        // deleting the active connection makes another one active, then the demo one
        delete(activity, "Renamed");
        // Once Renamed is gone First takes over, and once First is gone only the demo connection
        // is left.
        waitForActive(activity, "First");
        delete(activity, "First");
        waitForActive(activity, DEMO);
    }

    @Test
    public void switchesTheActiveConnectionAndTheDrawerFollows() {
        MainActivity activity = openSettings();
        add(activity, StandInApp.url("api1"), "jdoe", "Mine");
        login(activity, "secret");
        waitForActive(activity, "Mine");

        // Index 1 is the demo row, below the added one. Tapping its indicator switches the active
        // connection to it.
        tapIndicator(rows(activity).get(1));
        waitForActive(activity, DEMO);

        tapIndicator(row(activity, "Mine"));
        waitForActive(activity, "Mine");
        assertFalse(row(activity, DEMO).isChecked());
    }

    @Test
    public void logsInAgainWhenTheServerRefusesTheTokens() {
        MainActivity activity = StandInApp.launchPastTour();

        // After this the server refuses the app's tokens, so the next sync has to ask for the
        // password.
        sServer.forgetTokens();
        activity.findViewById(R.id.navigation_drawer_sync_button).performClick();
        StandInApp.waitFor("the login dialog", () -> dialog(activity, R.string.mainactivity_loginserver_dialog_tag) != null);
        assertEquals(activity.getString(R.string.mainactivity_loginserver_dialog_message), loginMessage(activity, R.string.mainactivity_loginserver_dialog_tag));
        // the refused token asks twice (the request and the sync each raise the event), so each dialog is answered
        login(activity, R.string.mainactivity_loginserver_dialog_tag, "DEMO_PASSWORD");
        login(activity, R.string.mainactivity_loginserver_dialog_tag, "DEMO_PASSWORD");
        // The long idle lets both logins finish before the check that no login dialog remains.
        StandInApp.idle(1000);
        assertNull(dialog(activity, R.string.mainactivity_loginserver_dialog_tag));

        // the connection is back: a sync runs through without asking again
        ListAdapter before = StandInApp.drawerList(activity).getAdapter();
        activity.findViewById(R.id.navigation_drawer_sync_button).performClick();
        // A new adapter object shows the drawer was rebuilt by this sync rather than left from
        // before.
        StandInApp.waitFor("the synced drawer", () -> StandInApp.drawerList(activity).getAdapter() != before
                && StandInApp.drawerTitles(activity).contains("Sales"));
        assertNull(dialog(activity, R.string.mainactivity_loginserver_dialog_tag));
    }

    @Test
    public void deletesDemoDataFromItsScreen() {
        MainActivity activity = openSettings();
        add(activity, StandInApp.url("api1"), "jdoe", "Mine");
        login(activity, "secret");
        waitForActive(activity, "Mine");
        tapIndicator(rows(activity).get(1));
        waitForActive(activity, DEMO);

        tapText(row(activity, DEMO));
        StandInApp.waitFor("the demo data screen", () -> activity.findViewById(R.id.delete_demo_data_button) != null);
        activity.findViewById(R.id.delete_demo_data_button).performClick();
        AlertDialog question = question(activity);
        assertEquals("Delete demo data", shadowOf(question).getTitle().toString());
        assertEquals("Delete the demo data from this device?", shadowOf(question).getMessage().toString());
        assertEquals("Delete", question.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Cancel", question.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        answerYes(activity);

        // Deleting the active demo data hands over to Mine, and the demo row returns as the
        // placeholder.
        waitForActive(activity, "Mine");
        assertEquals("dummyDemoData", rows(activity).get(1).getTag());
    }

    // ---------------------------------------------------------------- as a user would

    private static MainActivity openSettings() {
        MainActivity activity = StandInApp.launchPastTour();
        StandInApp.openDrawerItem(activity, activity.getString(R.string.navigation_drawer_item_settings_title));
        StandInApp.waitFor("the connection list", () -> !rows(activity).isEmpty());
        // This adapter is the baseline the first waitForActive compares against.
        sDrawerAdapter = StandInApp.drawerList(activity).getAdapter();
        return activity;
    }

    private static void add(MainActivity activity, String url, String user, String name) {
        activity.findViewById(R.id.add_to_list).performClick();
        // The idle lets the edit screen open before its fields are set.
        StandInApp.idle(300);
        type(activity, R.id.editconnection_server_url, url);
        type(activity, R.id.editconnection_username, user);
        type(activity, R.id.editconnection_server_nickname, name);
        activity.findViewById(R.id.editconnection_done).performClick();
    }

    private static void delete(MainActivity activity, String name) {
        tapText(row(activity, name));
        // Delete is a menu item of the edit screen, so the wait makes sure that screen is open
        // first.
        StandInApp.waitFor("the edit screen", () -> activity.findViewById(R.id.editconnection_done) != null);
        shadowOf(activity).clickMenuItem(R.id.action_deleteconnection);
        answerYes(activity);
        StandInApp.waitFor("the deleted row to go", () -> row(activity, name) == null);
    }

    private static void answerYes(MainActivity activity) {
        // The positive button is the yes answer.
        question(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static AlertDialog question(MainActivity activity) {
        StandInApp.waitFor("the question", () -> dialog(activity, R.string.fragment_askquestion_dialog_tag) != null);
        return (AlertDialog) dialog(activity, R.string.fragment_askquestion_dialog_tag).getDialog();
    }

    private static void type(MainActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void login(MainActivity activity, String password) {
        login(activity, R.string.fragment_loginserver_dialog_tag, password);
    }

    private static void login(MainActivity activity, int tag, String password) {
        // Requiring the dialog to be added and resumed keeps the test from typing into a dialog
        // that is being dismissed or not yet shown.
        StandInApp.waitFor("the login dialog", () -> dialog(activity, tag) != null && dialog(activity, tag).isResumed());
        DialogFragment dialog = dialog(activity, tag);
        ((EditText) dialog.getDialog().findViewById(R.id.loginpassword)).setText(password);
        dialog.getDialog().findViewById(R.id.loginok).performClick();
        StandInApp.idle(100);
    }

    private static DialogFragment loginDialog(MainActivity activity) {
        return dialog(activity, R.string.fragment_loginserver_dialog_tag);
    }

    private static String loginMessage(MainActivity activity) {
        return loginMessage(activity, R.string.fragment_loginserver_dialog_tag);
    }

    private static String loginMessage(MainActivity activity, int tag) {
        return ((TextView) dialog(activity, tag).getDialog().findViewById(R.id.loginmessage)).getText().toString();
    }

    private static DialogFragment dialog(MainActivity activity, int tag) {
        Fragment fragment = activity.getFragmentManager().findFragmentByTag(activity.getString(tag));
        // A fragment found by tag but no longer added counts as no dialog.
        return fragment instanceof DialogFragment && fragment.isAdded() ? (DialogFragment) fragment : null;
    }

    private static List<String> dialogTexts(MainActivity activity, int tag) {
        DialogFragment dialog = dialog(activity, tag);
        // An empty list when the dialog or its Dialog is missing lets callers poll with contains.
        return dialog == null || dialog.getDialog() == null ? new ArrayList<String>()
                : StandInApp.texts(dialog.getDialog().getWindow().getDecorView());
    }

    /**
     * Waits until the Settings list is back and shows the named connection as the active one, and
     * the drawer is built anew with its feeds.
     */
    private static void waitForActive(MainActivity activity, String name) {
        // A null editconnection_done confirms the edit screen is closed. The identity check on the
        // adapter needs sDrawerAdapter to have been set by openSettings or by the last call.
        StandInApp.waitFor(name + " to be active", () -> row(activity, name) != null && row(activity, name).isChecked()
                && row(activity, name).isEnabled() && activity.findViewById(R.id.editconnection_done) == null
                && StandInApp.drawerList(activity).getAdapter() != sDrawerAdapter
                && StandInApp.drawerTitles(activity).contains("Sales"));
        // Recording the adapter here lets the next call wait for a further rebuild.
        sDrawerAdapter = StandInApp.drawerList(activity).getAdapter();
    }

    private static List<RadioButton> rows(MainActivity activity) {
        List<RadioButton> rows = new ArrayList<RadioButton>();
        RadioGroup group = (RadioGroup) activity.findViewById(R.id.radio_group);
        // A missing or hidden group gives an empty list, so callers can poll rows while screens
        // change.
        for (int i = 0; group != null && group.isShown() && i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof RadioButton) {
                rows.add((RadioButton) group.getChildAt(i));
            }
        }
        return rows;
    }

    private static RadioButton row(MainActivity activity, String name) {
        for (RadioButton row : rows(activity)) {
            // Matches the row's whole text; returns null when no row has it.
            if (row.getText().toString().equals(name)) {
                return row;
            }
        }
        return null;
    }

    /** A tap on a row's name opens its screen; a tap on its indicator (at the right) opens the connection. */
    private static void tapText(RadioButton row) {
        // Five pixels from the left edge lands on the name.
        touch(row, 5);
        StandInApp.idle(300);
    }

    private static void tapIndicator(RadioButton row) {
        // Five pixels in from the right edge lands on the indicator; on a 400 px row that is x =
        // 395.
        touch(row, row.getWidth() - 5);
        StandInApp.idle(300);
    }

    private static void touch(View view, float x) {
        long time = SystemClock.uptimeMillis();
        // A DOWN, then an UP 50 ms later at the same mid-height point, make a tap that the row
        // handles through dispatchTouchEvent.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, view.getHeight() / 2f, 0));
    }

}
