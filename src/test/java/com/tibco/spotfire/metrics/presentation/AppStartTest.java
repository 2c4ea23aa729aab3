/*
 * Checks the app's first start under Robolectric. The checks cover the drawer's item order after
 * launch and the first-run tour: its pages, its portrait lock across a pause and resume, its exit
 * button, and that it is not offered again. Both tests share one server that is started before the
 * first test and stopped after the last. Each test launches its own MainActivity against that
 * server.
 */
package com.tibco.spotfire.metrics.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.support.v4.view.ViewPager;

import com.tibco.spotfire.metrics.R;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * The server is started once for the whole class rather than per test, so every test here uses
     * the same running instance.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StandInApp.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StandInApp.stopServer();
    }

    @Test
    public void startsFromTheManifestAndFillsTheDrawerFromTheStandIn() {
        MainActivity activity = StandInApp.launchPastTour();

        List<String> titles = StandInApp.drawerTitles(activity);
        // The first drawer entry is the fixed All KPIs item and the last is Settings. The feed
        // names from the server, such as Sales and Operations, sit between them in an order not
        // checked here.
        assertEquals(activity.getString(R.string.navigation_drawer_item_allkpis_title), titles.get(0));
        // titles.toString() is the failure message, so a miss prints the whole list.
        assertTrue(titles.toString(), titles.contains("Sales"));
        assertTrue(titles.toString(), titles.contains("Operations"));
        assertEquals(activity.getString(R.string.navigation_drawer_item_settings_title), titles.get(titles.size() - 1));
    }

    @Test
    public void firstRunTourShowsItsPagesOnceKeepsItsLockWhileAwayAndClosesByItsExitButton() {
        // setup() drives the activity through create, start and resume before the test reads any
        // views.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = StandInApp.launch(controller);

        ViewPager pager = (ViewPager) StandInApp.tour(activity).getView().findViewById(R.id.pager);
        // More than one page shows the tour is a paged set, not a single screen.
        assertTrue(pager.getAdapter().getCount() > 1);
        // the user switches to another app and back: the tour stays portrait
        controller.pause().stop();
        StandInApp.idle(100);
        // restart must come before start when a stopped activity returns; the portrait lock has to
        // survive this round trip.
        controller.restart().start().resume();
        StandInApp.idle(100);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());

        StandInApp.tourExitButton(activity).performClick();
        StandInApp.waitFor("the tour to close", () -> StandInApp.tour(activity) == null);
        // Once the tour is gone, orientation follows the sensor in any direction again.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());

        // shown once: not again on a later start
        assertFalse(activity.showFirstRunDialog());
    }
}
