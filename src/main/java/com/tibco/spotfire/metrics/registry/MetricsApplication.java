/*
 * Android application entry point. When the framework creates the application, it builds the
 * container from the application context and tries to reopen the previous connection.
 */
package com.tibco.spotfire.metrics.registry;

import android.util.Log;

import com.tibco.spotfire.metrics.service.ConnectionService;
import com.tibco.spotfire.metrics.simplecontainerandroid.SimpleApplication;

import java.lang.reflect.InvocationTargetException;

public class MetricsApplication extends SimpleApplication {
    @Override
    public void onCreate() {
        super.onCreate();

        // Assigns the container field inherited from SimpleApplication, and does so only after the
        // superclass onCreate has run.
        mContainer = new DefaultBootstrapper().start(getApplicationContext());
        try {
            // The lookup can throw reflection exceptions; any of them is logged and startup
            // continues without reopening a connection.
            ConnectionService connectionService = mContainer.get(ConnectionService.class);
            // A null service means there is nothing to reopen, and the method ends normally.
            if (connectionService != null) {
                connectionService.openPreviousConnection();
            }
        } catch (InvocationTargetException | InstantiationException | IllegalAccessException e) {
            Log.e("MetricsApplication", e.getMessage(), e);
        }
    }
}
