/*
 * Stores MutableKpiDataRow objects in a seven-column SQLite table through the greenDAO AbstractDao
 * base class, indexing KPI_ID and TREND_ID. createTable builds the table and then both indexes,
 * and dropTable removes it. bindValues writes an entity's fields into a prepared statement, and
 * readKey and the readEntity pair turn cursor rows back into objects. The byte array is kept as a
 * BLOB and written and read back unchanged. Every method depends on the column order given by the
 * ordinals in Properties.
 */
package com.tibco.spotfire.metrics.persistence.greenrobot;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.tibco.spotfire.metrics.model.MutableKpiDataRow;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/** 
 * DAO for table "MUTABLE_KPI_DATA_ROW".
*/
public class MutableKpiDataRowDao extends AbstractDao<MutableKpiDataRow, String> {

    /**
     * Repeated literally in createTable's SQL and in dropTable, so the name must change in all
     * places at once.
     */
    public static final String TABLENAME = "MUTABLE_KPI_DATA_ROW";

    /**
     * Properties of entity MutableKpiDataRow.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, String.class, "Id", true, "ID");
        public final static Property KpiId = new Property(1, String.class, "KpiId", false, "KPI_ID");
        public final static Property TrendId = new Property(2, String.class, "TrendId", false, "TREND_ID");
        /**
         * Ordinal 3 puts this BLOB at cursor offset + 3 and bind index 4. Every property follows
         * the same ordinal-plus-one rule for binding.
         */
        public final static Property ValuesAsByteArray = new Property(3, byte[].class, "ValuesAsByteArray", false, "VALUES_AS_BYTE_ARRAY");
        public final static Property RowTypeAsString = new Property(4, String.class, "RowTypeAsString", false, "ROW_TYPE_AS_STRING");
        public final static Property Format = new Property(5, String.class, "Format", false, "FORMAT");
        public final static Property LastUpdate = new Property(6, Date.class, "LastUpdate", false, "LAST_UPDATE");
    };


    public MutableKpiDataRowDao(DaoConfig config) {
        super(config);
    }
    
    public MutableKpiDataRowDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The prefix is shared by the table and both index statements, so with ifNotExists true a
        // repeated call leaves the existing schema untouched.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'MUTABLE_KPI_DATA_ROW' (" +
                "'ID' TEXT PRIMARY KEY NOT NULL ," + // 0: Id
                "'KPI_ID' TEXT," + // 1: KpiId
                "'TREND_ID' TEXT," + // 2: TrendId
                "'VALUES_AS_BYTE_ARRAY' BLOB," + // 3: ValuesAsByteArray
                "'ROW_TYPE_AS_STRING' TEXT," + // 4: RowTypeAsString
                "'FORMAT' TEXT," + // 5: Format
                "'LAST_UPDATE' INTEGER);"); // 6: LastUpdate
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_MUTABLE_KPI_DATA_ROW_KPI_ID" +
                " ON MUTABLE_KPI_DATA_ROW" +
                " (KPI_ID);");
        // Indexes come after the table they reference, and dropping the table later removes them
        // too.
        db.execSQL("CREATE INDEX " + constraint + "IDX_MUTABLE_KPI_DATA_ROW_TREND_ID" +
                " ON MUTABLE_KPI_DATA_ROW" +
                " (TREND_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MUTABLE_KPI_DATA_ROW'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MutableKpiDataRow entity) {
        // Clearing stops a value bound for an earlier entity from surviving at an index that this
        // entity leaves unbound because its field is null.
        stmt.clearBindings();
 
        // Android's bindString throws on null, so the ID, the NOT NULL primary key, must be set
        // before writing.
        stmt.bindString(1, entity.getId());
 
        String KpiId = entity.getKpiId();
        if (KpiId != null) {
            stmt.bindString(2, KpiId);
        }
 
        String TrendId = entity.getTrendId();
        if (TrendId != null) {
            stmt.bindString(3, TrendId);
        }
 
        byte[] ValuesAsByteArray = entity.getValuesAsByteArray();
        if (ValuesAsByteArray != null) {
            // The bytes are stored as given, with no parsing here, and readEntity hands the BLOB
            // back through getBlob.
            stmt.bindBlob(4, ValuesAsByteArray);
        }
 
        String RowTypeAsString = entity.getRowTypeAsString();
        if (RowTypeAsString != null) {
            stmt.bindString(5, RowTypeAsString);
        }
 
        String Format = entity.getFormat();
        if (Format != null) {
            stmt.bindString(6, Format);
        }
 
        Date LastUpdate = entity.getLastUpdate();
        if (LastUpdate != null) {
            // Stored as epoch milliseconds, so a Date 60000 ms after the epoch is stored as 60000.
            stmt.bindLong(7, LastUpdate.getTime());
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MutableKpiDataRow readEntity(Cursor cursor, int offset) {
        MutableKpiDataRow entity = new MutableKpiDataRow();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MutableKpiDataRow entity, int offset) {
        entity.setId(cursor.getString(offset + 0));
        entity.setKpiId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTrendId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setValuesAsByteArray(cursor.isNull(offset + 3) ? null : cursor.getBlob(offset + 3));
        entity.setRowTypeAsString(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setFormat(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // A NULL LAST_UPDATE stays null. Without the isNull check, getLong would give 0 and a Date
        // at the epoch.
        entity.setLastUpdate(cursor.isNull(offset + 6) ? null : new Date(cursor.getLong(offset + 6)));
    }
     
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(MutableKpiDataRow entity, long rowId) {
        // The key is the string ID, not the rowid SQLite assigns.
        return entity.getId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(MutableKpiDataRow entity) {
        return entity!= null ? entity.getId() : null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
