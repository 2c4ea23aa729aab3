/*
 * Persists MutableKpi objects in a 24-column SQLite table through the greenDAO AbstractDao base
 * class, with indexes on LEVEL_FIELD, LEVEL_VALUE, OWNER_ID, PARENT_ID, KPI_TREE_ID and FAVORITE.
 * createTable builds the table and then its six indexes, and dropTable removes it. bindValues
 * writes an entity into a prepared statement, and readKey and the readEntity pair rebuild objects
 * from cursor rows. Booleans, dates and numbers change representation on the way in, and each
 * conversion has a matching inverse in readEntity. Every method shares one column order, the
 * ordinals in Properties.
 */
package com.tibco.spotfire.metrics.persistence.greenrobot;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.tibco.spotfire.metrics.model.MutableKpi;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/** 
 * DAO for table "MUTABLE_KPI".
*/
public class MutableKpiDao extends AbstractDao<MutableKpi, String> {

    /**
     * Also spelled out in the CREATE TABLE, CREATE INDEX and DROP TABLE strings below. A rename
     * has to touch each of them and the IDX_ index names.
     */
    public static final String TABLENAME = "MUTABLE_KPI";

    /**
     * Properties of entity MutableKpi.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each ordinal is the cursor offset from the row start and one less than the bind index in
         * bindValues, so GrayChildren at ordinal 23 is read at offset + 23 and bound at index 24.
         */
        public final static Property Id = new Property(0, String.class, "Id", true, "ID");
        public final static Property Name = new Property(1, String.class, "Name", false, "NAME");
        public final static Property Subtitle = new Property(2, String.class, "Subtitle", false, "SUBTITLE");
        public final static Property Description = new Property(3, String.class, "Description", false, "DESCRIPTION");
        public final static Property LevelField = new Property(4, String.class, "LevelField", false, "LEVEL_FIELD");
        public final static Property LevelValue = new Property(5, String.class, "LevelValue", false, "LEVEL_VALUE");
        /**
         * Boolean properties sit in INTEGER columns holding 1 or 0, or NULL when unset.
         */
        public final static Property HasChildren = new Property(6, Boolean.class, "HasChildren", false, "HAS_CHILDREN");
        public final static Property HasReportLinks = new Property(7, Boolean.class, "HasReportLinks", false, "HAS_REPORT_LINKS");
        /**
         * Actual, Target and Difference are Double objects kept in REAL columns. The Display
         * strings beside them are stored separately, and nothing here derives one from the other.
         */
        public final static Property Actual = new Property(8, Double.class, "Actual", false, "ACTUAL");
        public final static Property Target = new Property(9, Double.class, "Target", false, "TARGET");
        public final static Property ActualDisplay = new Property(10, String.class, "ActualDisplay", false, "ACTUAL_DISPLAY");
        public final static Property TargetDisplay = new Property(11, String.class, "TargetDisplay", false, "TARGET_DISPLAY");
        public final static Property OwnerId = new Property(12, String.class, "OwnerId", false, "OWNER_ID");
        public final static Property ParentId = new Property(13, String.class, "ParentId", false, "PARENT_ID");
        public final static Property KpiTreeId = new Property(14, String.class, "KpiTreeId", false, "KPI_TREE_ID");
        public final static Property StatusAsString = new Property(15, String.class, "StatusAsString", false, "STATUS_AS_STRING");
        public final static Property Difference = new Property(16, Double.class, "Difference", false, "DIFFERENCE");
        public final static Property DifferenceDisplay = new Property(17, String.class, "DifferenceDisplay", false, "DIFFERENCE_DISPLAY");
        public final static Property Favorite = new Property(18, Boolean.class, "Favorite", false, "FAVORITE");
        public final static Property LastUpdate = new Property(19, Date.class, "LastUpdate", false, "LAST_UPDATE");
        /**
         * The four child counts are Integer values in INTEGER columns, bound as longs and read
         * back with getInt.
         */
        public final static Property GreenChildren = new Property(20, Integer.class, "GreenChildren", false, "GREEN_CHILDREN");
        public final static Property YellowChildren = new Property(21, Integer.class, "YellowChildren", false, "YELLOW_CHILDREN");
        public final static Property RedChildren = new Property(22, Integer.class, "RedChildren", false, "RED_CHILDREN");
        public final static Property GrayChildren = new Property(23, Integer.class, "GrayChildren", false, "GRAY_CHILDREN");
    };


    public MutableKpiDao(DaoConfig config) {
        super(config);
    }
    
    public MutableKpiDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix, trailing space included, is reused for the table and all six CREATE
        // INDEX statements. With ifNotExists true, a second call on an existing schema does
        // nothing; with false, the first statement fails if the table exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'MUTABLE_KPI' (" +
                "'ID' TEXT PRIMARY KEY NOT NULL ," + // 0: Id
                "'NAME' TEXT," + // 1: Name
                "'SUBTITLE' TEXT," + // 2: Subtitle
                "'DESCRIPTION' TEXT," + // 3: Description
                "'LEVEL_FIELD' TEXT," + // 4: LevelField
                "'LEVEL_VALUE' TEXT," + // 5: LevelValue
                "'HAS_CHILDREN' INTEGER," + // 6: HasChildren
                "'HAS_REPORT_LINKS' INTEGER," + // 7: HasReportLinks
                "'ACTUAL' REAL," + // 8: Actual
                "'TARGET' REAL," + // 9: Target
                "'ACTUAL_DISPLAY' TEXT," + // 10: ActualDisplay
                "'TARGET_DISPLAY' TEXT," + // 11: TargetDisplay
                "'OWNER_ID' TEXT," + // 12: OwnerId
                "'PARENT_ID' TEXT," + // 13: ParentId
                "'KPI_TREE_ID' TEXT," + // 14: KpiTreeId
                "'STATUS_AS_STRING' TEXT," + // 15: StatusAsString
                "'DIFFERENCE' REAL," + // 16: Difference
                "'DIFFERENCE_DISPLAY' TEXT," + // 17: DifferenceDisplay
                "'FAVORITE' INTEGER," + // 18: Favorite
                "'LAST_UPDATE' INTEGER," + // 19: LastUpdate
                "'GREEN_CHILDREN' INTEGER," + // 20: GreenChildren
                "'YELLOW_CHILDREN' INTEGER," + // 21: YellowChildren
                "'RED_CHILDREN' INTEGER," + // 22: RedChildren
                "'GRAY_CHILDREN' INTEGER);"); // 23: GrayChildren
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_MUTABLE_KPI_LEVEL_FIELD" +
                " ON MUTABLE_KPI" +
                " (LEVEL_FIELD);");
        // Each index covers a single column and must follow the CREATE TABLE it refers to. An
        // index speeds equality lookups on its column but adds work to every insert and update.
        db.execSQL("CREATE INDEX " + constraint + "IDX_MUTABLE_KPI_LEVEL_VALUE" +
                " ON MUTABLE_KPI" +
                " (LEVEL_VALUE);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_MUTABLE_KPI_OWNER_ID" +
                " ON MUTABLE_KPI" +
                " (OWNER_ID);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_MUTABLE_KPI_PARENT_ID" +
                " ON MUTABLE_KPI" +
                " (PARENT_ID);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_MUTABLE_KPI_KPI_TREE_ID" +
                " ON MUTABLE_KPI" +
                " (KPI_TREE_ID);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_MUTABLE_KPI_FAVORITE" +
                " ON MUTABLE_KPI" +
                " (FAVORITE);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // SQLite removes a table's indexes along with the table, so no separate DROP INDEX
        // statements are needed.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MUTABLE_KPI'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MutableKpi entity) {
        // A prepared statement keeps its bindings until cleared. Any field skipped below for being
        // null must become SQL NULL, not whatever the previous entity bound at that index.
        stmt.clearBindings();
 
        // The ID is bound unconditionally. It is the NOT NULL primary key and Android's bindString
        // throws on a null value, so a MutableKpi without an ID cannot be written.
        stmt.bindString(1, entity.getId());
 
        String Name = entity.getName();
        if (Name != null) {
            stmt.bindString(2, Name);
        }
 
        String Subtitle = entity.getSubtitle();
        if (Subtitle != null) {
            stmt.bindString(3, Subtitle);
        }
 
        String Description = entity.getDescription();
        if (Description != null) {
            stmt.bindString(4, Description);
        }
 
        String LevelField = entity.getLevelField();
        if (LevelField != null) {
            stmt.bindString(5, LevelField);
        }
 
        String LevelValue = entity.getLevelValue();
        if (LevelValue != null) {
            stmt.bindString(6, LevelValue);
        }
 
        Boolean HasChildren = entity.getHasChildren();
        if (HasChildren != null) {
            // true becomes 1 and false becomes 0. readEntity treats any nonzero value as true, so
            // a stored 2 would also read back as true.
            stmt.bindLong(7, HasChildren ? 1L: 0L);
        }
 
        Boolean HasReportLinks = entity.getHasReportLinks();
        if (HasReportLinks != null) {
            stmt.bindLong(8, HasReportLinks ? 1L: 0L);
        }
 
        Double Actual = entity.getActual();
        if (Actual != null) {
            // The null check comes before unboxing, because passing a null Double to bindDouble
            // would throw a NullPointerException.
            stmt.bindDouble(9, Actual);
        }
 
        Double Target = entity.getTarget();
        if (Target != null) {
            stmt.bindDouble(10, Target);
        }
 
        String ActualDisplay = entity.getActualDisplay();
        if (ActualDisplay != null) {
            stmt.bindString(11, ActualDisplay);
        }
 
        String TargetDisplay = entity.getTargetDisplay();
        if (TargetDisplay != null) {
            stmt.bindString(12, TargetDisplay);
        }
 
        String OwnerId = entity.getOwnerId();
        if (OwnerId != null) {
            stmt.bindString(13, OwnerId);
        }
 
        String ParentId = entity.getParentId();
        if (ParentId != null) {
            stmt.bindString(14, ParentId);
        }
 
        String KpiTreeId = entity.getKpiTreeId();
        if (KpiTreeId != null) {
            stmt.bindString(15, KpiTreeId);
        }
 
        String StatusAsString = entity.getStatusAsString();
        if (StatusAsString != null) {
            stmt.bindString(16, StatusAsString);
        }
 
        Double Difference = entity.getDifference();
        if (Difference != null) {
            stmt.bindDouble(17, Difference);
        }
 
        String DifferenceDisplay = entity.getDifferenceDisplay();
        if (DifferenceDisplay != null) {
            stmt.bindString(18, DifferenceDisplay);
        }
 
        Boolean Favorite = entity.getFavorite();
        if (Favorite != null) {
            stmt.bindLong(19, Favorite ? 1L: 0L);
        }
 
        Date LastUpdate = entity.getLastUpdate();
        if (LastUpdate != null) {
            // Dates are stored as epoch milliseconds: a Date 86400000 ms after the epoch is bound
            // as 86400000 and rebuilt by new Date(86400000).
            stmt.bindLong(20, LastUpdate.getTime());
        }
 
        Integer GreenChildren = entity.getGreenChildren();
        if (GreenChildren != null) {
            // The Integer is unboxed and widened to long for bindLong, so a count of 7 is stored
            // as the integer 7.
            stmt.bindLong(21, GreenChildren);
        }
 
        Integer YellowChildren = entity.getYellowChildren();
        if (YellowChildren != null) {
            stmt.bindLong(22, YellowChildren);
        }
 
        Integer RedChildren = entity.getRedChildren();
        if (RedChildren != null) {
            stmt.bindLong(23, RedChildren);
        }
 
        Integer GrayChildren = entity.getGrayChildren();
        if (GrayChildren != null) {
            stmt.bindLong(24, GrayChildren);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads only the first column, the string ID, without building an entity.
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MutableKpi readEntity(Cursor cursor, int offset) {
        // Creates an empty entity and delegates to the in-place overload, so column parsing lives
        // in one place.
        MutableKpi entity = new MutableKpi();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MutableKpi entity, int offset) {
        // Read without an isNull check because the column is NOT NULL.
        entity.setId(cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSubtitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDescription(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLevelField(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLevelValue(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // getShort followed by != 0 rebuilds the Boolean. The isNull guard keeps an unset flag
        // null instead of false.
        entity.setHasChildren(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setHasReportLinks(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        // Without the isNull guard, a NULL REAL would come back as 0.0, which cannot be told apart
        // from a stored zero.
        entity.setActual(cursor.isNull(offset + 8) ? null : cursor.getDouble(offset + 8));
        entity.setTarget(cursor.isNull(offset + 9) ? null : cursor.getDouble(offset + 9));
        entity.setActualDisplay(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setTargetDisplay(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setOwnerId(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setParentId(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setKpiTreeId(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setStatusAsString(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setDifference(cursor.isNull(offset + 16) ? null : cursor.getDouble(offset + 16));
        entity.setDifferenceDisplay(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setFavorite(cursor.isNull(offset + 18) ? null : cursor.getShort(offset + 18) != 0);
        // Epoch milliseconds go back into a Date. A NULL stays null rather than becoming the epoch
        // itself.
        entity.setLastUpdate(cursor.isNull(offset + 19) ? null : new Date(cursor.getLong(offset + 19)));
        // getInt narrows the stored value. Counts written by bindValues came from Integer values,
        // so they fit.
        entity.setGreenChildren(cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20));
        entity.setYellowChildren(cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21));
        entity.setRedChildren(cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22));
        entity.setGrayChildren(cursor.isNull(offset + 23) ? null : cursor.getInt(offset + 23));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(MutableKpi entity, long rowId) {
        // The primary key is the entity's string ID, so the rowid SQLite assigns on insert is
        // ignored and the ID is returned unchanged.
        return entity.getId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(MutableKpi entity) {
        // Returns null for a null entity rather than throwing.
        return entity!= null ? entity.getId() : null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // The entity has setters for every column, which lets the in-place readEntity overwrite an
        // existing instance.
        return true;
    }
    
}
