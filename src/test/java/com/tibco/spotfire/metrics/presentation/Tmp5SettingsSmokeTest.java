package com.tibco.spotfire.metrics.presentation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import com.tibco.spotfire.metrics.R;

@RunWith(RobolectricTestRunner.class)
public class Tmp5SettingsSmokeTest {
    @Test
    public void settings() throws Exception {
        StandInApp.startServer();
        try {
            MainActivity activity = StandInApp.launchPastTour();
            activity.onNavigationDrawerItemSelected(new NavigationDrawerItem(NavigationDrawerItemType.NAVIGATION_DRAWER_ITEM_TYPE_SETTINGS, 0, "Settings"), -1, true);
            ShadowLooper.idleMainLooper();
            java.lang.reflect.Field fl = MainActivity.class.getDeclaredField("mTitle"); fl.setAccessible(true);
            android.app.Fragment f = activity.getFragmentManager().findFragmentById(R.id.container);
            System.out.println("FRAG " + f + " started=" + f.isResumed() + " mTitle=" + fl.get(activity) + " ab=" + activity.getActionBar().getTitle() + " prefs=" + ((android.preference.PreferenceFragment) f).getPreferenceScreen().getPreferenceCount());
        } finally { StandInApp.stopServer(); }
    }
}
