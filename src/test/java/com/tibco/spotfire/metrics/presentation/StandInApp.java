package com.tibco.spotfire.metrics.presentation;

import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tibco.spotfire.metrics.R;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import kpistub.KpiStubServer;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the app as Android would under Robolectric (the manifest's MetricsApplication, then
 * MainActivity) against the stand-in KPI server, whose api1 base serves the demo connection.
 */
public final class StandInApp {
    private static KpiStubServer sServer;

    private StandInApp() {
    }

    /** Starts a fresh stand-in server and points the demo connection at it. */
    public static KpiStubServer startServer() throws Exception {
        stopServer();
        sServer = KpiStubServer.start(0, new File("stubs/server/kpi-data.json"));
        System.setProperty("metrics.demo.url", url("api1"));
        return sServer;
    }

    public static void stopServer() {
        if (sServer != null) {
            sServer.stop();
            sServer = null;
        }
    }

    /** The base URL of one API kind on the stand-in: api1, pb4 or trial. */
    public static String url(String kind) {
        return "http://127.0.0.1:" + sServer.getPort() + "/" + kind;
    }

    /** Starts MainActivity and waits until the demo connection is synced into the drawer. */
    public static MainActivity launch() {
        return launch(Robolectric.buildActivity(MainActivity.class).setup());
    }

    /** As launch, through a controller that the caller keeps to stop and restart the activity. */
    public static MainActivity launch(ActivityController<MainActivity> controller) {
        MainActivity activity = controller.get();
        waitFor("the drawer to list the stand-in's feeds", () -> drawerTitles(activity).size() > 3);
        return activity;
    }

    /** Starts the app and leaves the first-run tour by its exit button. */
    public static MainActivity launchPastTour() {
        MainActivity activity = launch();
        View exit = tourExitButton(activity);
        exit.performClick();
        waitFor("the tour to close", () -> tour(activity) == null);
        return activity;
    }

    public static DialogFragment tour(MainActivity activity) {
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(activity.getString(R.string.firstrun_dialog_tag));
    }

    /** Pages the tour to its last page, as a user swipes, and gives its exit button. */
    public static View tourExitButton(MainActivity activity) {
        ViewPager pager = (ViewPager) tour(activity).getView().findViewById(R.id.pager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        idle(100);
        return tour(activity).getView().findViewWithTag(activity.getString(R.string.firstrun_dialog_exitbutton_tag));
    }

    public static ListView drawerList(MainActivity activity) {
        return (ListView) activity.findViewById(R.id.navigation_drawer_listview);
    }

    public static List<String> drawerTitles(MainActivity activity) {
        List<String> titles = new ArrayList<String>();
        ListAdapter adapter = drawerList(activity).getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            titles.add(((NavigationDrawerItem) adapter.getItem(i)).getTitle());
        }
        return titles;
    }

    /** The texts shown under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Taps a drawer item by its title and waits for the screen to settle. */
    public static void openDrawerItem(MainActivity activity, String title) {
        ListView list = drawerList(activity);
        int position = drawerTitles(activity).indexOf(title);
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        idle(500);
    }

    /**
     * Runs the main looper, letting background work post back, until the condition holds. The
     * looper's clock moves on with real time, so delayed posts and animations run as on a device.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        waitFor(what, 20000, condition);
    }

    /** As waitFor, for work that comes later than usual, such as a scheduled sync. */
    public static void waitFor(String what, long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            step();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            pause();
        }
    }

    /** Runs the main looper for the given time. */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            step();
            pause();
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static final ObjectMapper JSON = new ObjectMapper();

    /** Logs in to the stand-in's api1 as another client and gives its session token. */
    public static String api1Session(String user, String password) throws Exception {
        JsonNode login = api1(null, "POST", "authenticate/user/login", "{\"Username\":\"" + user + "\",\"Password\":\"" + password + "\"}");
        return api1(null, "GET", "authenticate/user/startsession/" + login.path("Content").path("Token").asText(), null).path("Content").path("Token").asText();
    }

    /** One call to the stand-in's api1 as another client; the call must succeed. */
    public static JsonNode api1(String session, String method, String path, String body) throws Exception {
        String url = url("api1") + "/api/" + path + (session == null ? "" : (path.contains("?") ? "&" : "?") + "accessToken=" + session);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        JsonNode response = JSON.readTree(connection.getInputStream());
        Assert.assertTrue(response.toString(), response.path("Success").asBoolean());
        return response;
    }

    private static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private static void pause() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
