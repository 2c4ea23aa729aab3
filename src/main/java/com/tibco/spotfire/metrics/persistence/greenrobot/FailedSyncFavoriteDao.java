/*
 * Maps failed-favorite entities to a two-column SQLite table keyed by KPI id, storing the Boolean
 * status as an integer. bindValues turns an entity into statement parameters, and readEntity turns
 * a cursor row back into one. Both use the same column order as the Properties ordinals and the
 * CREATE TABLE statement, so adding a column means changing all of them together.
 */
package com.tibco.spotfire.metrics.persistence.greenrobot;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "FAILED_SYNC_FAVORITE".
 */
public class FailedSyncFavoriteDao extends AbstractDao<FailedSyncFavorite, String> {

    public static final String TABLENAME = "FAILED_SYNC_FAVORITE";

    /**
     * Properties of entity FailedSyncFavorite.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property KpiId = new Property(0, String.class, "KpiId", true, "KPI_ID");
        public final static Property Status = new Property(1, Boolean.class, "Status", false, "STATUS");
    }


    public FailedSyncFavoriteDao(DaoConfig config) {
        super(config);
    }

    public FailedSyncFavoriteDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'FAILED_SYNC_FAVORITE' (" +
                "'KPI_ID' TEXT PRIMARY KEY NOT NULL ," + // 0: KpiId
                "'STATUS' INTEGER);"); // 1: Status
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'FAILED_SYNC_FAVORITE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, FailedSyncFavorite entity) {
        // Clearing first matters because greenDAO reuses the statement: without it, a null Status
        // would keep the value bound for the previous entity instead of becoming NULL.
        stmt.clearBindings();

        stmt.bindString(1, entity.getKpiId());

        Boolean Status = entity.getStatus();
        if (Status != null) {
            // Booleans are stored as 1 or 0; for example, true binds 1, and a null Status binds
            // nothing, leaving the column NULL.
            stmt.bindLong(2, Status ? 1L: 0L);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public FailedSyncFavorite readEntity(Cursor cursor, int offset) {
        // Reverses the encoding: NULL reads back as null, 0 as false, and any other value, such as
        // 1, as true.
        FailedSyncFavorite entity = new FailedSyncFavorite(
                cursor.getString(offset + 0), // KpiId
                cursor.isNull(offset + 1) ? null : cursor.getShort(offset + 1) != 0 // Status
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, FailedSyncFavorite entity, int offset) {
        entity.setKpiId(cursor.getString(offset + 0));
        entity.setStatus(cursor.isNull(offset + 1) ? null : cursor.getShort(offset + 1) != 0);
    }

    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(FailedSyncFavorite entity, long rowId) {
        // The caller-supplied KPI id is the key, so the SQLite rowId is not used.
        return entity.getKpiId();
    }

    /** @inheritdoc */
    @Override
    public String getKey(FailedSyncFavorite entity) {
        return entity != null ? entity.getKpiId() : null;
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
