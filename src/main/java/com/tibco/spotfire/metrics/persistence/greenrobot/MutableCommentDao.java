/*
 * Maps comment entities from the model package to an eight-column SQLite table keyed by the
 * comment id, with indexes on the KPI, parent and author id columns. Strings are stored as TEXT
 * and dates as INTEGER milliseconds since the epoch, and every column except the id may be NULL.
 * bindValues writes an entity and readEntity rebuilds one. The single-argument read delegates to
 * the refresh form, so the column mapping lives in one place.
 */
package com.tibco.spotfire.metrics.persistence.greenrobot;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.tibco.spotfire.metrics.model.MutableComment;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "MUTABLE_COMMENT".
 */
public class MutableCommentDao extends AbstractDao<MutableComment, String> {

    public static final String TABLENAME = "MUTABLE_COMMENT";

    /**
     * Properties of entity MutableComment.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives its ordinal, Java type, property name, primary-key flag and column
         * name. The ordinal matches the column's position in CREATE TABLE and its cursor offset,
         * and the bind index in bindValues is the ordinal plus one.
         */
        public final static Property Id = new Property(0, String.class, "Id", true, "ID");
        public final static Property KpiId = new Property(1, String.class, "KpiId", false, "KPI_ID");
        public final static Property ParentId = new Property(2, String.class, "ParentId", false, "PARENT_ID");
        public final static Property Message = new Property(3, String.class, "Message", false, "MESSAGE");
        public final static Property AuthorId = new Property(4, String.class, "AuthorId", false, "AUTHOR_ID");
        public final static Property Author = new Property(5, String.class, "Author", false, "AUTHOR");
        public final static Property CreatedDate = new Property(6, java.util.Date.class, "CreatedDate", false, "CREATED_DATE");
        public final static Property LastUpdate = new Property(7, java.util.Date.class, "LastUpdate", false, "LAST_UPDATE");
    }


    public MutableCommentDao(DaoConfig config) {
        super(config);
    }

    public MutableCommentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The indexes created after the table use the same ifNotExists prefix, so a repeated call
        // with ifNotExists true leaves existing indexes alone as well as the table.
        db.execSQL("CREATE TABLE " + constraint + "'MUTABLE_COMMENT' (" +
                "'ID' TEXT PRIMARY KEY NOT NULL ," + // 0: Id
                "'KPI_ID' TEXT," + // 1: KpiId
                "'PARENT_ID' TEXT," + // 2: ParentId
                "'MESSAGE' TEXT," + // 3: Message
                "'AUTHOR_ID' TEXT," + // 4: AuthorId
                "'AUTHOR' TEXT," + // 5: Author
                "'CREATED_DATE' INTEGER," + // 6: CreatedDate
                "'LAST_UPDATE' INTEGER);"); // 7: LastUpdate
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_MUTABLE_COMMENT_KPI_ID ON MUTABLE_COMMENT" +
                " (KPI_ID);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_MUTABLE_COMMENT_PARENT_ID ON MUTABLE_COMMENT" +
                " (PARENT_ID);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_MUTABLE_COMMENT_AUTHOR_ID ON MUTABLE_COMMENT" +
                " (AUTHOR_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MUTABLE_COMMENT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MutableComment entity) {
        stmt.clearBindings();

        // The id is always bound, so it must not be null, because Android's bindString throws
        // IllegalArgumentException on null. Each optional field after it is bound only when set,
        // and clearBindings above leaves the rest NULL.
        stmt.bindString(1, entity.getId());

        String KpiId = entity.getKpiId();
        if (KpiId != null) {
            stmt.bindString(2, KpiId);
        }

        String ParentId = entity.getParentId();
        if (ParentId != null) {
            stmt.bindString(3, ParentId);
        }

        String Message = entity.getMessage();
        if (Message != null) {
            stmt.bindString(4, Message);
        }

        String AuthorId = entity.getAuthorId();
        if (AuthorId != null) {
            stmt.bindString(5, AuthorId);
        }

        String Author = entity.getAuthor();
        if (Author != null) {
            stmt.bindString(6, Author);
        }

        java.util.Date CreatedDate = entity.getCreatedDate();
        if (CreatedDate != null) {
            // Dates are stored as epoch milliseconds; for example, new Date(1000) binds 1000, and
            // readEntity turns 1000 back into an equal Date.
            stmt.bindLong(7, CreatedDate.getTime());
        }

        java.util.Date LastUpdate = entity.getLastUpdate();
        if (LastUpdate != null) {
            stmt.bindLong(8, LastUpdate.getTime());
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public MutableComment readEntity(Cursor cursor, int offset) {
        MutableComment entity = new MutableComment();
        // Fills a blank comment through the three-argument readEntity, so both read paths map the
        // columns the same way.
        readEntity(cursor, entity, offset);
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MutableComment entity, int offset) {
        entity.setId(cursor.getString(offset + 0));
        // Each nullable column is checked with isNull first, so an SQL NULL yields a null field
        // rather than a value read from an empty column.
        entity.setKpiId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setParentId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMessage(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAuthorId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAuthor(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCreatedDate(cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)));
        entity.setLastUpdate(cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)));
    }

    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(MutableComment entity, long rowId) {
        // The key is the comment's own id text, so the rowId from the insert is not used.
        return entity.getId();
    }

    /** @inheritdoc */
    @Override
    public String getKey(MutableComment entity) {
        return entity != null ? entity.getId() : null;
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
