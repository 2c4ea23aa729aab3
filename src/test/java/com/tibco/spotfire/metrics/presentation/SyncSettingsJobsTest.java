package com.tibco.spotfire.metrics.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tibco.spotfire.metrics.R;
import com.tibco.spotfire.metrics.service.ConnectionService;
import com.tibco.spotfire.metrics.simplecontainerandroid.SimpleApplication;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kpistub.KpiStubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The sync and settings jobs, each run from the start as a user would, through MainActivity and the
 * stand-in KPI server.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncSettingsJobsTest {
    /**
     * One server serves the whole class, so state one test sets on it stays for the tests that run
     * after it.
     */
    private static KpiStubServer sServer;

    @BeforeClass
    public static void startServer() throws Exception {
        // Starting it also sets the demo URL property, so the app's demo connection talks to this
        // server.
        sServer = StandInApp.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StandInApp.stopServer();
    }

    @Test
    public void manualSyncBringsTheServersChangesAndShowsItsStateOnTheButton() throws Exception {
        // launchPastTour waits for the drawer to list the feeds and closes the tour, so drawer
        // items can be tapped at once.
        MainActivity activity = StandInApp.launchPastTour();
        StandInApp.openDrawerItem(activity, activity.getString(R.string.navigation_drawer_item_mykpis_title));
        StandInApp.waitFor("My KPIs to list", () -> StandInApp.texts(activity.findViewById(R.id.container)).contains("On-time delivery"));
        // Plant B is not yet among My KPIs, so its later appearance can only come from the sync.
        assertFalse(StandInApp.texts(activity.findViewById(R.id.container)).contains("Plant B"));

        // meanwhile on the server: another client adds a favourite and a comment, and a KPI gets a new value
        String demo = StandInApp.api1Session("Demo", "DEMO_PASSWORD");
        // The favourite is added through a session of the Demo user, while the comment below comes
        // from a second user.
        StandInApp.api1(demo, "PUT", "view/favorite", "\"k7\"");
        StandInApp.api1(StandInApp.api1Session("jdoe", "secret"), "PUT", "view/comment/?parentCommentId=0", "{\"KpiId\":\"k7\",\"Comment\":\"Fixed the line\"}");
        // The value is changed on the server directly; the list later shows it as 77.0.
        sServer.setActual("k7", 77);

        Button syncButton = (Button) activity.findViewById(R.id.navigation_drawer_sync_button);
        List<String> buttonTexts = new ArrayList<String>();
        // Each text the button takes is recorded in order, so the short-lived updating text is
        // still seen after the finished text replaces it.
        syncButton.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                buttonTexts.add(s.toString());
            }
        });
        syncButton.performClick();
        // Two recorded texts mean the button has gone from updating to its result.
        StandInApp.waitFor("the sync to finish", () -> buttonTexts.size() > 1);

        assertEquals(activity.getString(R.string.navigation_drawer_item_manualsync_updating_message), buttonTexts.get(0));
        // Formatting the updated message with an empty argument gives its fixed prefix. The rest
        // must not be the never-updated wording, which proves a sync time was filled in.
        String updated = activity.getString(R.string.navigation_drawer_item_manualsync_updated_message, "");
        assertTrue(buttonTexts.toString(), buttonTexts.get(1).startsWith(updated)
                && !buttonTexts.get(1).endsWith(activity.getString(R.string.navigation_drawer_item_manualsync_updatednever)));
        StandInApp.waitFor("My KPIs to list the new favourite", () -> StandInApp.texts(activity.findViewById(R.id.container)).contains("Plant B"));
        assertTrue(StandInApp.texts(activity.findViewById(R.id.container)).contains("77.0"));
        activity.openKpiDetailView("k7");
        // The badge sits in the options menu's action view, so it is read through the shadow's
        // menu. The wait ends when its count reads 2, which includes the comment added above.
        StandInApp.waitFor("the detail's comment badge to count the new comment", () -> {
            View badge = shadowOf(activity).getOptionsMenu().findItem(R.id.action_comments).getActionView();
            return ((TextView) badge.findViewById(R.id.kpi_comment_total)).getText().toString().equals("2");
        });
    }

    @Test
    public void autoSyncSwitchAndTimePickerStoreTheScheduleForTheConnectionService() throws Exception {
        MainActivity activity = StandInApp.launchPastTour();
        StandInApp.openDrawerItem(activity, activity.getString(R.string.navigation_drawer_item_settings_title));
        // The interval radios stay hidden while auto-sync is off.
        assertEquals(View.GONE, intervalRadios(activity).getVisibility());

        // preferenceRow scrolls the row into view first, so the switch is a laid-out child that
        // can be clicked.
        preferenceRow(activity, "settings_autosync_on").findViewById(R.id.switch_toggle).performClick();
        RadioGroup radios = intervalRadios(activity);
        assertEquals(View.VISIBLE, radios.getVisibility());

        // daily at 6:45
        pickTime(activity, radios.getChildAt(0), 6, 45);
        // The group is fetched again, since preferenceRow returns whichever list child currently
        // shows the row.
        radios = intervalRadios(activity);
        // The radio text holds the kind and the time on two lines. DAILY shows a clock time with
        // AM/PM, while the EVERY text below shows hours and minutes of an interval.
        assertEquals("DAILY\n06:45 AM", ((RadioButton) radios.getChildAt(0)).getText().toString());
        assertTrue(((RadioButton) radios.getChildAt(0)).isChecked());
        // every 2:30, the picker starting from the stored time
        pickTime(activity, intervalRadios(activity).getChildAt(1), 2, 30);
        assertEquals("EVERY\n02:30", ((RadioButton) intervalRadios(activity).getChildAt(1)).getText().toString());

        // The stored value has the form KIND|hours|minutes, and the connection service's schedule
        // prints in the same form.
        assertEquals("EVERY|2|30", PreferenceManager.getDefaultSharedPreferences(activity).getString("settings_autosync_interval", null));
        ConnectionService connectionService = ((SimpleApplication) activity.getApplication()).getContainer().get(ConnectionService.class);
        assertEquals("EVERY|2|30", connectionService.getAutoSync().toString());

        preferenceRow(activity, "settings_autosync_on").findViewById(R.id.switch_toggle).performClick();
        // Switching auto-sync off leaves the service with no schedule.
        assertEquals(null, connectionService.getAutoSync());
    }

    @Test
    public void dailyAutoSyncRunsWhenItComesDue() throws Exception {
        MainActivity activity = StandInApp.launchPastTour();
        StandInApp.openDrawerItem(activity, activity.getString(R.string.navigation_drawer_item_settings_title));
        preferenceRow(activity, "settings_autosync_on").findViewById(R.id.switch_toggle).performClick();

        // daily at the start of a coming minute, far enough off to be set before it passes
        Calendar due = Calendar.getInstance();
        // At 10:20:30 the seconds are below 45, so one minute is added and the seconds are zeroed,
        // giving 10:21:00. At 10:20:50 two minutes are added, giving 10:22:00. Either way at least
        // about 15 seconds remain to set the picker.
        due.add(Calendar.MINUTE, due.get(Calendar.SECOND) < 45 ? 1 : 2);
        due.set(Calendar.SECOND, 0);
        due.set(Calendar.MILLISECOND, 0);
        pickTime(activity, intervalRadios(activity).getChildAt(0), due.get(Calendar.HOUR_OF_DAY), due.get(Calendar.MINUTE));

        ConnectionService connectionService = ((SimpleApplication) activity.getApplication()).getContainer().get(ConnectionService.class);
        // The wait is 150 seconds because the due time can lie up to two minutes ahead.
        StandInApp.waitFor("the sync at " + due.getTime(), 150000, () -> {
            Date lastSync = connectionService.getOpenConnection().getLastSyncTime();
            // Using not-before accepts a sync that lands exactly at the due time.
            return lastSync != null && !lastSync.before(due.getTime());
        });
    }

    /** Taps a radio button's text and sets the time in the picker it opens. */
    private static void pickTime(MainActivity activity, View radioButton, int hours, int minutes) {
        tapText(radioButton);
        // Gives the dialog fragment time to be added before it is looked up by its tag.
        StandInApp.idle(200);
        TimePickerDialog picker = (TimePickerDialog) ((DialogFragment) activity.getFragmentManager()
                .findFragmentByTag(activity.getString(R.string.fragment_timepicker_dialog_tag))).getDialog();
        // Sets the hour and minute, then confirms them with the positive button as a user would.
        picker.updateTime(hours, minutes);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the confirmed time reach the radio text before the caller reads it.
        StandInApp.idle(200);
    }

    private static RadioGroup intervalRadios(MainActivity activity) {
        return (RadioGroup) preferenceRow(activity, "settings_autosync_interval").findViewById(R.id.radio_group);
    }

    @Test
    public void notificationBarShowsConnectionSyncAndFavouriteMessages() throws Exception {
        // a user who has seen the tour before, so no tour holds the notifications back
        Application app = RuntimeEnvironment.getApplication();
        // The flag goes into the activity's preference file before launch, so the launch below
        // only waits for the drawer.
        app.getSharedPreferences("presentation.MainActivity", Context.MODE_PRIVATE).edit()
                .putBoolean(app.getString(R.string.preferences_key_displayed_firstrundialog), true).commit();
        MainActivity activity = StandInApp.launch();
        List<String> messages = new ArrayList<String>();
        String upToDate = activity.getString(R.string.connection_update_success_notification);
        // Each notifications call drains the started-service queue, so messages builds up every
        // bar started since launch.
        StandInApp.waitFor("the first sync's notification", () -> notifications(messages).contains(upToDate));
        assertTrue(messages.toString(), messages.contains(activity.getString(R.string.connection_opened_notification, "Demo Data")));
        assertTrue(messages.toString(), messages.contains(activity.getString(R.string.connection_update_inprogress_notification)));

        // the bar shows the message over the screen
        Intent last = new Intent(activity, LocalNotificationBarService.class).putExtra("message", upToDate);
        // startCommand delivers the intent, and the views the service then holds in the shadow
        // window manager are searched for the message.
        LocalNotificationBarService bar = Robolectric.buildService(LocalNotificationBarService.class, last).create().startCommand(0, 1).get();
        List<String> shown = new ArrayList<String>();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(bar.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            shown.addAll(StandInApp.texts(view));
        }
        assertTrue(shown.toString(), shown.contains(upToDate));

        // With the server down the sync fails. The finally block brings the server back, so the
        // shared server is not left down for later tests.
        sServer.setDown(true);
        try {
            activity.findViewById(R.id.navigation_drawer_sync_button).performClick();
            StandInApp.waitFor("the failed sync's notification", () -> notifications(messages).contains("Invalid API"));
        } finally {
            sServer.setDown(false);
        }
        // The last two messages must be the in-progress notice followed by the failure text, which
        // ties the failure to this sync.
        assertEquals(activity.getString(R.string.connection_update_inprogress_notification), messages.get(messages.size() - 2));
        assertEquals("Invalid API", messages.get(messages.size() - 1));
        String failed = activity.getString(R.string.navigation_drawer_item_manualsync_updatefailed_message);
        StandInApp.waitFor("the button to show the failure",
                () -> ((Button) activity.findViewById(R.id.navigation_drawer_sync_button)).getText().toString().equals(failed));

        activity.openKpiDetailView("k4");
        // A non-empty actual value means the detail has loaded before the favourite is toggled.
        StandInApp.waitFor("the detail of k4", () -> activity.findViewById(R.id.kpidetail_actual) != null
                && ((TextView) activity.findViewById(R.id.kpidetail_actual)).getText().length() > 0);
        // The first click adds k4 to the favourites and the second removes it; each change sends
        // its own notification.
        shadowOf(activity).clickMenuItem(R.id.action_favorite);
        StandInApp.waitFor("the favourite's notification", () -> notifications(messages).contains(activity.getString(R.string.fragment_mykpis_added_notification)));
        shadowOf(activity).clickMenuItem(R.id.action_favorite);
        StandInApp.waitFor("the favourite's notification", () -> notifications(messages).contains(activity.getString(R.string.fragment_mykpis_removal_notification)));
    }

    @Test
    public void settingsShowItsCategoriesAndOpenTheTourTheUrlAndTheAboutPage() {
        MainActivity activity = StandInApp.launchPastTour();
        StandInApp.openDrawerItem(activity, activity.getString(R.string.navigation_drawer_item_settings_title));
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        List<String> categories = new ArrayList<String>();
        // Only category rows are collected; the preference rows between them are skipped.
        for (int position = 0; position < list.getAdapter().getCount(); position++) {
            if (list.getAdapter().getItem(position) instanceof CustomPreferenceCategory) {
                categories.add(((Preference) list.getAdapter().getItem(position)).getTitle().toString());
            }
        }
        assertEquals(Arrays.asList(activity.getString(R.string.settings_section_title_connections), activity.getString(R.string.settings_section_title_autosync),
                activity.getString(R.string.settings_section_title_help), activity.getString(R.string.settings_section_title_seeyourdata)), categories);

        // Resetting tips makes the tour show again on the running activity.
        preferenceRow(activity, "settings_resettips").performClick();
        StandInApp.waitFor("the tour to show again", () -> StandInApp.tour(activity) != null && StandInApp.tour(activity).getView() != null);
        StandInApp.tourExitButton(activity).performClick();
        StandInApp.waitFor("the tour to close", () -> StandInApp.tour(activity) == null);

        preferenceRow(activity, "settings_seeyourdata").performClick();
        // The started intent is taken from the shadow instead of opening a browser.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(activity.getString(R.string.settings_seeyourdata_url), browser.getDataString());

        View about = preferenceRow(activity, "settings_about");
        assertEquals("About", ((TextView) about.findViewById(R.id.preference_about_title)).getText().toString());
        about.performClick();
        StandInApp.idle(300);
        // The about page replaces settings in the container, and home below returns to settings.
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.container) instanceof AboutFragment);
        assertEquals("About", activity.getActionBar().getTitle().toString());
        assertTrue(StandInApp.texts(activity.findViewById(R.id.container)).contains(activity.getString(R.string.fragment_about_content)));
        shadowOf(activity).clickMenuItem(android.R.id.home);
        StandInApp.idle(300);
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.container) instanceof SettingsFragment);
        assertEquals(activity.getString(R.string.fragment_settings_title), activity.getActionBar().getTitle().toString());
    }

    @Test
    public void loggingSwitchStartsTheLogFileAndTheLogIsSentByEmail() {
        MainActivity activity = StandInApp.launchPastTour();
        StandInApp.openDrawerItem(activity, activity.getString(R.string.navigation_drawer_item_settings_title));
        File logFile = new File(activity.getFilesDir(), activity.getString(R.string.applog_filename));
        // Logging starts off, so the file is absent and the send-log row is hidden.
        assertFalse(logFile.exists());
        assertEquals(View.GONE, preferenceRow(activity, "settings_sendlog").findViewById(R.id.preference_container).getVisibility());

        preferenceRow(activity, "settings_logging_on").findViewById(R.id.switch_toggle).performClick();
        assertTrue(logFile.exists());
        View sendLog = preferenceRow(activity, "settings_sendlog");
        assertEquals(View.VISIBLE, sendLog.findViewById(R.id.preference_container).getVisibility());

        // The log is read before the send tap, and the email body must equal it exactly.
        String log = read(logFile);
        sendLog.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the email intent in its EXTRA_INTENT extra.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals(Arrays.asList(activity.getString(R.string.appactivityloggingpreference_supportemail_address)),
                Arrays.asList(email.getStringArrayExtra(Intent.EXTRA_EMAIL)));
        assertEquals(log, email.getStringExtra(Intent.EXTRA_TEXT));

        preferenceRow(activity, "settings_logging_on").findViewById(R.id.switch_toggle).performClick();
        assertEquals(View.GONE, preferenceRow(activity, "settings_sendlog").findViewById(R.id.preference_container).getVisibility());
    }

    @Test
    public void appEvaluatorPromptShowsOnceForTheDemoAfterAKpiDetailWithItsOfflineView() {
        MainActivity activity = StandInApp.launchPastTour();
        StandInApp.openDrawerItem(activity, activity.getString(R.string.navigation_drawer_item_allkpis_title));
        StandInApp.waitFor("All KPIs to list", () -> StandInApp.texts(activity.findViewById(R.id.container)).contains("Revenue"));
        // the device is offline
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing both network types makes the device look offline, so the prompt shows its
        // offline view in place of the web view.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        String tag = activity.getString(R.string.fragment_nurtureappevaluators_dialog_tag);

        openDetailAndLeave(activity);
        StandInApp.waitFor("the prompt", () -> activity.getFragmentManager().findFragmentByTag(tag) != null);
        DialogFragment prompt = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        assertEquals(View.VISIBLE, prompt.getDialog().findViewById(R.id.webviewdialog_offlineview).getVisibility());
        assertEquals(View.GONE, prompt.getDialog().findViewById(R.id.webviewdialog_webview).getVisibility());
        prompt.dismiss();

        StandInApp.waitFor("All KPIs to list", () -> StandInApp.texts(activity.findViewById(R.id.container)).contains("Revenue"));
        openDetailAndLeave(activity);
        // A plain idle is used here, because the check is that no prompt appears after the second
        // visit.
        StandInApp.idle(1000);
        assertEquals(null, activity.getFragmentManager().findFragmentByTag(tag));
    }

    // ---------------------------------------------------------------- helpers

    /** Opens Revenue's detail and, once it has attached its child list half a second later, as a user's pace allows, goes back. */
    private static void openDetailAndLeave(MainActivity activity) {
        clickText(activity, "Revenue");
        // The wait ends only when both the detail fragment and the child KPI list fragment are
        // present.
        StandInApp.waitFor("the KPI detail and its child list", () -> activity.getFragmentManager().findFragmentById(R.id.container) instanceof KpiDetailFragment
                && activity.getFragmentManager().findFragmentByTag(activity.getString(R.string.fragment_kpicollection_tag)) != null);
        // Stays 1.2 seconds, past the time the detail needs to attach its child list, before going
        // back.
        StandInApp.idle(1200);
        shadowOf(activity).clickMenuItem(android.R.id.home);
    }

    /** Clicks the clickable view around the first text shown on screen that equals the given one. */
    private static void clickText(MainActivity activity, String text) {
        View view = findText(activity.findViewById(R.id.container), text);
        // Climbs from the matched text to its nearest ancestor with a click listener.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /**
     * Searches depth-first in child order for the first shown TextView whose whole text equals the
     * given one. Hidden views and partial matches don't count, and null means no match.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) {
            return view;
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String read(File file) {
        try {
            // A missing file reads as an empty string, and an I/O failure fails the test.
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Adds the messages of the notification bars started since the last call, and gives all. */
    private static List<String> notifications(List<String> messages) {
        Intent intent;
        // Pops started services off the application's queue until it is empty, so no intent is
        // counted twice. Services of other classes are discarded.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(LocalNotificationBarService.class.getName())) {
                messages.add(intent.getStringExtra("message"));
            }
        }
        return messages;
    }

    /** The settings row of the preference with the given key, scrolled onto the screen. */
    private static View preferenceRow(MainActivity activity, String key) {
        // Idles first so the settings fragment is in the container before it is asked for the
        // preference.
        StandInApp.idle(100);
        Preference preference = ((PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.container)).findPreference(key);
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        for (int position = 0; position < list.getAdapter().getCount(); position++) {
            // Matches by identity with the Preference found by its key.
            if (list.getAdapter().getItem(position) == preference) {
                // The list holds children only for the rows it shows, so the child index is the
                // position minus the first visible one. For example, position 12 with row 9 first
                // on screen gives child 3.
                list.setSelection(position);
                StandInApp.idle(100);
                return list.getChildAt(position - list.getFirstVisiblePosition());
            }
        }
        throw new AssertionError("no settings row for " + key);
    }

    /** Taps a view near its left edge, as a finger on a radio button's text. */
    private static void tapText(View view) {
        long now = SystemClock.uptimeMillis();
        // The tap lands 10 pixels from the left edge, where the text sits, and halfway down. The
        // up event follows 50 ms later, so it reads as a short tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, view.getHeight() / 2f, 0));
    }


}
