/*
 * Maps comment-id entities to a one-column SQLite table keyed by that id, with static helpers to
 * create and drop the table. greenDAO calls bindValues to write an entity and readKey or
 * readEntity to rebuild one from a cursor row. Because the key is a caller-supplied string rather
 * than an SQLite row id, the key after an insert is simply the entity's own id.
 */
package com.tibco.spotfire.metrics.persistence.greenrobot;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "FAILED_SYNC_COMMENT".
 */
public class FailedSyncCommentDao extends AbstractDao<FailedSyncComment, String> {

    public static final String TABLENAME = "FAILED_SYNC_COMMENT";

    /**
     * Properties of entity FailedSyncComment.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property CommentId = new Property(0, String.class, "CommentId", true, "COMMENT_ID");
    }


    public FailedSyncCommentDao(DaoConfig config) {
        super(config);
    }

    public FailedSyncCommentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on
        // a database that already has the table does not fail.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'FAILED_SYNC_COMMENT' (" +
                "'COMMENT_ID' TEXT PRIMARY KEY NOT NULL );"); // 0: CommentId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'FAILED_SYNC_COMMENT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, FailedSyncComment entity) {
        stmt.clearBindings();

        // Bind indexes start at 1 while the cursor columns below start at offset plus 0; the id
        // must be non-null, because Android's bindString rejects a null value with
        // IllegalArgumentException.
        stmt.bindString(1, entity.getCommentId());
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public FailedSyncComment readEntity(Cursor cursor, int offset) {
        FailedSyncComment entity = new FailedSyncComment(
                cursor.getString(offset + 0) // CommentId
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, FailedSyncComment entity, int offset) {
        entity.setCommentId(cursor.getString(offset + 0));
    }

    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(FailedSyncComment entity, long rowId) {
        // rowId is ignored, since the primary key is the id text already on the entity.
        return entity.getCommentId();
    }

    /** @inheritdoc */
    @Override
    public String getKey(FailedSyncComment entity) {
        return entity != null ? entity.getCommentId() : null;
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
