/*
 * Maps MutableFeed objects to rows of a five-column SQLite table for the greenDAO AbstractDao base
 * class. createTable and dropTable manage the schema, bindValues copies an entity into a prepared
 * statement, and readKey and the readEntity pair turn cursor rows back into objects. All of them
 * depend on one column order, the ordinals in Properties, so adding or moving a column means
 * changing the schema string, the bind indexes and the cursor offsets together.
 */
package com.tibco.spotfire.metrics.persistence.greenrobot;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.tibco.spotfire.metrics.model.MutableFeed;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/** 
 * DAO for table "MUTABLE_FEED".
*/
public class MutableFeedDao extends AbstractDao<MutableFeed, String> {

    /**
     * Also written out in the SQL of createTable and dropTable, so a rename must edit all three.
     */
    public static final String TABLENAME = "MUTABLE_FEED";

    /**
     * Properties of entity MutableFeed.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The ordinal is the cursor offset and one less than the bind index: LastUpdate, ordinal
         * 4, is read at offset + 4 and bound at index 5.
         */
        public final static Property Id = new Property(0, String.class, "Id", true, "ID");
        public final static Property Name = new Property(1, String.class, "Name", false, "NAME");
        public final static Property Description = new Property(2, String.class, "Description", false, "DESCRIPTION");
        public final static Property KpiTreeIdsAsByteArray = new Property(3, byte[].class, "KpiTreeIdsAsByteArray", false, "KPI_TREE_IDS_AS_BYTE_ARRAY");
        public final static Property LastUpdate = new Property(4, Date.class, "LastUpdate", false, "LAST_UPDATE");
    };


    public MutableFeedDao(DaoConfig config) {
        super(config);
    }
    
    public MutableFeedDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The trailing space keeps the SQL valid. With false, CREATE TABLE fails if the table
        // already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'MUTABLE_FEED' (" +
                "'ID' TEXT PRIMARY KEY NOT NULL ," + // 0: Id
                "'NAME' TEXT," + // 1: Name
                "'DESCRIPTION' TEXT," + // 2: Description
                "'KPI_TREE_IDS_AS_BYTE_ARRAY' BLOB," + // 3: KpiTreeIdsAsByteArray
                "'LAST_UPDATE' INTEGER);"); // 4: LastUpdate
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MUTABLE_FEED'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MutableFeed entity) {
        // A statement keeps its bindings until cleared, so clearing makes each null field skipped
        // below go in as SQL NULL, not the previous entity's value.
        stmt.clearBindings();
 
        // Bound without a null check: Android's bindString rejects null and the column is NOT
        // NULL, so the ID must be set before writing.
        stmt.bindString(1, entity.getId());
 
        String Name = entity.getName();
        if (Name != null) {
            stmt.bindString(2, Name);
        }
 
        String Description = entity.getDescription();
        if (Description != null) {
            stmt.bindString(3, Description);
        }
 
        byte[] KpiTreeIdsAsByteArray = entity.getKpiTreeIdsAsByteArray();
        if (KpiTreeIdsAsByteArray != null) {
            stmt.bindBlob(4, KpiTreeIdsAsByteArray);
        }
 
        Date LastUpdate = entity.getLastUpdate();
        if (LastUpdate != null) {
            // Stored as epoch milliseconds: a Date 1500 ms after the epoch is stored as 1500 and
            // rebuilt by new Date(1500).
            stmt.bindLong(5, LastUpdate.getTime());
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MutableFeed readEntity(Cursor cursor, int offset) {
        MutableFeed entity = new MutableFeed();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MutableFeed entity, int offset) {
        entity.setId(cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDescription(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setKpiTreeIdsAsByteArray(cursor.isNull(offset + 3) ? null : cursor.getBlob(offset + 3));
        // Without the isNull check a NULL would read as 0 and become a Date at the epoch instead
        // of null.
        entity.setLastUpdate(cursor.isNull(offset + 4) ? null : new Date(cursor.getLong(offset + 4)));
    }
     
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(MutableFeed entity, long rowId) {
        // The key is the string ID, so the rowid passed in is ignored.
        return entity.getId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(MutableFeed entity) {
        return entity!= null ? entity.getId() : null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
