package com.tibco.spotfire.metrics.persistence.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.tibco.spotfire.metrics.persistence.greenrobot.DaoMaster;

/**
 * Opens the per-connection cache database. The cache is refilled by the next sync, so an upgrade
 * drops every table and creates them anew.
 */
public class MetricsOpenHelper extends DaoMaster.OpenHelper {

    public MetricsOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        DaoMaster.dropAllTables(db, true);
        onCreate(db);
    }
}
