/*
 * Sets up the greenDAO schema for the cache. The static create and drop helpers run the table
 * statement of each of the ten entity DAOs. OpenHelper creates the tables at SCHEMA_VERSION when
 * the database is new. A DaoMaster over an open database registers each DAO class, and newSession
 * hands that shared config map to a DaoSession. The same ten classes appear in the create, drop
 * and register lists, so a new entity must be added to all three.
 */
package com.tibco.spotfire.metrics.persistence.greenrobot;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/** 
 * Master of DAO (schema version 1): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper as the database version. Raising it makes Android call onUpgrade
     * on existing files, and MetricsOpenHelper handles that by dropping and recreating every
     * table.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        MutableCommentDao.createTable(db, ifNotExists);
        MutableFeedDao.createTable(db, ifNotExists);
        MutableKpiDao.createTable(db, ifNotExists);
        MutableKpiTreeInfoDao.createTable(db, ifNotExists);
        MutableKpiDataRowDao.createTable(db, ifNotExists);
        MutableKpiTrendDao.createTable(db, ifNotExists);
        MutableUserDao.createTable(db, ifNotExists);
        MutableReportLinkDao.createTable(db, ifNotExists);
        FailedSyncCommentDao.createTable(db, ifNotExists);
        FailedSyncFavoriteDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        MutableCommentDao.dropTable(db, ifExists);
        MutableFeedDao.dropTable(db, ifExists);
        MutableKpiDao.dropTable(db, ifExists);
        MutableKpiTreeInfoDao.dropTable(db, ifExists);
        MutableKpiDataRowDao.dropTable(db, ifExists);
        MutableKpiTrendDao.dropTable(db, ifExists);
        MutableUserDao.dropTable(db, ifExists);
        MutableReportLinkDao.dropTable(db, ifExists);
        FailedSyncCommentDao.dropTable(db, ifExists);
        FailedSyncFavoriteDao.dropTable(db, ifExists);
    }
    
    /**
     * Subclasses must still supply onUpgrade, which SQLiteOpenHelper declares abstract.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // false gives a plain CREATE TABLE. onCreate runs on a new database, or in
            // MetricsOpenHelper right after every table was dropped, so no table exists yet.
            createAllTables(db, false);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // DaoSession looks up a config for each of these ten classes.
        registerDaoClass(MutableCommentDao.class);
        registerDaoClass(MutableFeedDao.class);
        registerDaoClass(MutableKpiDao.class);
        registerDaoClass(MutableKpiTreeInfoDao.class);
        registerDaoClass(MutableKpiDataRowDao.class);
        registerDaoClass(MutableKpiTrendDao.class);
        registerDaoClass(MutableUserDao.class);
        registerDaoClass(MutableReportLinkDao.class);
        registerDaoClass(FailedSyncCommentDao.class);
        registerDaoClass(FailedSyncFavoriteDao.class);
    }
    
    public DaoSession newSession() {
        // The default session uses IdentityScopeType.Session, so within one session a key maps to
        // a single cached entity object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
