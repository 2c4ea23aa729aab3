/*
 * Maps MutableKpiTrend to the MUTABLE_KPI_TREND SQLite table for greenDAO, keyed by its text id.
 * createTable and dropTable build the DDL that DaoMaster runs. bindValues writes an entity into an
 * insert or update statement in the column order of Properties. readEntity reads a cursor row back
 * through the same ordinals, starting at the given offset. The trend labels travel as one blob,
 * and the date as epoch milliseconds.
 */
package com.tibco.spotfire.metrics.persistence.greenrobot;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.tibco.spotfire.metrics.model.MutableKpiTrend;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table MUTABLE_KPI_TREND.
*/
public class MutableKpiTrendDao extends AbstractDao<MutableKpiTrend, String> {

    public static final String TABLENAME = "MUTABLE_KPI_TREND";

    /**
     * Properties of entity MutableKpiTrend.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first number of each Property is its column ordinal. bindValues uses the ordinal
         * plus one as the SQLite bind index, and readEntity adds the ordinal to the cursor offset,
         * so reordering columns means changing all three places.
         */
        public final static Property Id = new Property(0, String.class, "Id", true, "ID");
        public final static Property TrendLabelsAsByteArray = new Property(1, byte[].class, "TrendLabelsAsByteArray", false, "TREND_LABELS_AS_BYTE_ARRAY");
        public final static Property Name = new Property(2, String.class, "Name", false, "NAME");
        public final static Property LastUpdate = new Property(3, java.util.Date.class, "LastUpdate", false, "LAST_UPDATE");
    };


    public MutableKpiTrendDao(DaoConfig config) {
        super(config);
    }
    
    public MutableKpiTrendDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'MUTABLE_KPI_TREND' (" + //
                "'ID' TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "'TREND_LABELS_AS_BYTE_ARRAY' BLOB," + // 1: trendLabelsAsByteArray
                "'NAME' TEXT," + // 2: name
                "'LAST_UPDATE' INTEGER);"); // 3: lastUpdate
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MUTABLE_KPI_TREND'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, MutableKpiTrend entity) {
        // The compiled statement is reused across entities. A null field skips its bind, so
        // clearing first makes that slot write SQL NULL instead of the previous entity's value.
        stmt.clearBindings();
 
        stmt.bindString(1, entity.getId());
 
        byte[] TrendLabelsAsByteArray = entity.getTrendLabelsAsByteArray();
        if (TrendLabelsAsByteArray != null) {
            stmt.bindBlob(2, TrendLabelsAsByteArray);
        }
 
        String Name = entity.getName();
        if (Name != null) {
            stmt.bindString(3, Name);
        }
 
        java.util.Date LastUpdate = entity.getLastUpdate();
        if (LastUpdate != null) {
            // Stored as getTime() milliseconds in the INTEGER column, so readEntity rebuilds an
            // equal Date with new Date(long).
            stmt.bindLong(4, LastUpdate.getTime());
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MutableKpiTrend readEntity(Cursor cursor, int offset) {
        MutableKpiTrend entity = new MutableKpiTrend();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MutableKpiTrend entity, int offset) {
        entity.setId(cursor.getString(offset + 0));
        // A NULL blob becomes an empty list, as the trend labels are never null.
        entity.setTrendLabelsAsByteArray(cursor.isNull(offset + 1) ? new byte[0] : cursor.getBlob(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLastUpdate(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(MutableKpiTrend entity, long rowId) {
        // The primary key is the entity's own text id, not the SQLite rowid, so the id comes back
        // unchanged after an insert.
        return entity.getId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(MutableKpiTrend entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
