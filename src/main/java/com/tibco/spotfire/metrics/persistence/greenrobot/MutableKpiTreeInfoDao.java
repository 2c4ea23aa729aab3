/*
 * Maps MutableKpiTreeInfo objects to rows of a SQLite table keyed by a text model id, through
 * greenDAO's AbstractDao. The static createTable and dropTable manage the schema. bindValues
 * copies an entity's eleven fields into an insert or update statement, and the readEntity pair
 * rebuilds an entity from a cursor row. The Properties ordinals, the CREATE TABLE column list, the
 * bind indexes and the cursor offsets all describe one column order, so adding or moving a column
 * means changing all four together. Dates are stored as epoch milliseconds and the hierarchy
 * fields as a raw blob.
 */
package com.tibco.spotfire.metrics.persistence.greenrobot;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.tibco.spotfire.metrics.model.MutableKpiTreeInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table MUTABLE_KPI_TREE_INFO.
*/
public class MutableKpiTreeInfoDao extends AbstractDao<MutableKpiTreeInfo, String> {

    public static final String TABLENAME = "MUTABLE_KPI_TREE_INFO";

    /**
     * Properties of entity MutableKpiTreeInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 and the true flag make this the primary key; each ordinal equals the column's
         * position in createTable and the offset read in readEntity.
         */
        public final static Property KpiModelId = new Property(0, String.class, "KpiModelId", true, "KPI_MODEL_ID");
        public final static Property Name = new Property(1, String.class, "Name", false, "NAME");
        public final static Property TotalKpis = new Property(2, Integer.class, "TotalKpis", false, "TOTAL_KPIS");
        /**
         * Date properties live in INTEGER columns as milliseconds since the epoch, converted in
         * bindValues and readEntity.
         */
        public final static Property UpdateDate = new Property(3, java.util.Date.class, "UpdateDate", false, "UPDATE_DATE");
        public final static Property ExpiresDate = new Property(4, java.util.Date.class, "ExpiresDate", false, "EXPIRES_DATE");
        public final static Property HierarchyFieldsAsByteArray = new Property(5, byte[].class, "HierarchyFieldsAsByteArray", false, "HIERARCHY_FIELDS_AS_BYTE_ARRAY");
        public final static Property GreenChildren = new Property(6, Integer.class, "GreenChildren", false, "GREEN_CHILDREN");
        public final static Property YellowChildren = new Property(7, Integer.class, "YellowChildren", false, "YELLOW_CHILDREN");
        public final static Property RedChildren = new Property(8, Integer.class, "RedChildren", false, "RED_CHILDREN");
        public final static Property GrayChildren = new Property(9, Integer.class, "GrayChildren", false, "GRAY_CHILDREN");
        public final static Property LastUpdate = new Property(10, java.util.Date.class, "LastUpdate", false, "LAST_UPDATE");
    };


    public MutableKpiTreeInfoDao(DaoConfig config) {
        super(config);
    }
    
    public MutableKpiTreeInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing schema does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'MUTABLE_KPI_TREE_INFO' (" + //
                "'KPI_MODEL_ID' TEXT PRIMARY KEY NOT NULL ," + // 0: kpiModelId
                "'NAME' TEXT," + // 1: name
                "'TOTAL_KPIS' INTEGER," + // 2: totalKpis
                "'UPDATE_DATE' INTEGER," + // 3: updateDate
                "'EXPIRES_DATE' INTEGER," + // 4: expiresDate
                "'HIERARCHY_FIELDS_AS_BYTE_ARRAY' BLOB," + // 5: hierarchyFieldsAsByteArray
                "'GREEN_CHILDREN' INTEGER," + // 6: greenChildren
                "'YELLOW_CHILDREN' INTEGER," + // 7: yellowChildren
                "'RED_CHILDREN' INTEGER," + // 8: redChildren
                "'GRAY_CHILDREN' INTEGER," + // 9: grayChildren
                "'LAST_UPDATE' INTEGER);"); // 10: lastUpdate
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, dropping a table that is not there makes execSQL throw an
        // SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MUTABLE_KPI_TREE_INFO'";
        db.execSQL(sql);
    }

    /**
     * Fills the statement's 1-based parameters from the entity; parameter n holds the property
     * with ordinal n-1, so TOTAL_KPIS (ordinal 2) goes to parameter 3.
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, MutableKpiTreeInfo entity) {
        // Clearing first resets every parameter to NULL, which is how a null field gets stored:
        // the checks below skip binding it, and without the clear a reused statement would keep
        // the previous entity's value.
        stmt.clearBindings();
 
        // The key is bound unchecked because the column is NOT NULL; Android's bindString rejects
        // a null id with an IllegalArgumentException.
        stmt.bindString(1, entity.getKpiModelId());
 
        String Name = entity.getName();
        if (Name != null) {
            stmt.bindString(2, Name);
        }
 
        Integer TotalKpis = entity.getTotalKpis();
        if (TotalKpis != null) {
            stmt.bindLong(3, TotalKpis);
        }
 
        java.util.Date UpdateDate = entity.getUpdateDate();
        if (UpdateDate != null) {
            // getTime gives epoch milliseconds, e.g. a date of 1000 ms binds 1000, and readEntity
            // turns it back into new Date(1000).
            stmt.bindLong(4, UpdateDate.getTime());
        }
 
        java.util.Date ExpiresDate = entity.getExpiresDate();
        if (ExpiresDate != null) {
            stmt.bindLong(5, ExpiresDate.getTime());
        }
 
        byte[] HierarchyFieldsAsByteArray = entity.getHierarchyFieldsAsByteArray();
        if (HierarchyFieldsAsByteArray != null) {
            // An empty array is still bound as a zero-length BLOB, so only a null array becomes
            // NULL.
            stmt.bindBlob(6, HierarchyFieldsAsByteArray);
        }
 
        Integer GreenChildren = entity.getGreenChildren();
        if (GreenChildren != null) {
            stmt.bindLong(7, GreenChildren);
        }
 
        Integer YellowChildren = entity.getYellowChildren();
        if (YellowChildren != null) {
            stmt.bindLong(8, YellowChildren);
        }
 
        Integer RedChildren = entity.getRedChildren();
        if (RedChildren != null) {
            stmt.bindLong(9, RedChildren);
        }
 
        Integer GrayChildren = entity.getGrayChildren();
        if (GrayChildren != null) {
            stmt.bindLong(10, GrayChildren);
        }
 
        java.util.Date LastUpdate = entity.getLastUpdate();
        if (LastUpdate != null) {
            stmt.bindLong(11, LastUpdate.getTime());
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first of the entity's columns, read at offset + 0 without a null check
        // because KPI_MODEL_ID is NOT NULL.
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MutableKpiTreeInfo readEntity(Cursor cursor, int offset) {
        // Builds an empty entity and lets the three-argument overload fill it, so both paths share
        // one column mapping.
        MutableKpiTreeInfo entity = new MutableKpiTreeInfo();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MutableKpiTreeInfo entity, int offset) {
        // offset is where this entity's columns start in the row, e.g. with offset 3 the name is
        // read from column 4; each nullable column goes through isNull, so a NULL comes back as
        // null rather than 0.
        entity.setKpiModelId(cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTotalKpis(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setUpdateDate(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setExpiresDate(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setHierarchyFieldsAsByteArray(cursor.isNull(offset + 5) ? null : cursor.getBlob(offset + 5));
        entity.setGreenChildren(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setYellowChildren(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setRedChildren(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setGrayChildren(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setLastUpdate(cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(MutableKpiTreeInfo entity, long rowId) {
        // The key is the entity's own text id, so the SQLite rowId from the insert is ignored and
        // the id is returned unchanged.
        return entity.getKpiModelId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(MutableKpiTreeInfo entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getKpiModelId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true reports to AbstractDao that these entities may be updated in place.
        return true;
    }
    
}
