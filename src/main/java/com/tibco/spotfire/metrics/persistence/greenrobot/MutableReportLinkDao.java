/*
 * Maps MutableReportLink objects to a SQLite table keyed by a text id, with a name, url, parent
 * KPI id and last-update time stored as plain columns. createTable builds the table plus an index
 * on PARENT_KPI_ID. bindValues writes an entity into a statement, and the readEntity pair rebuilds
 * one from a cursor row. The ordinals in Properties, the column list, the bind indexes and the
 * cursor offsets must stay in the same order.
 */
package com.tibco.spotfire.metrics.persistence.greenrobot;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.tibco.spotfire.metrics.model.MutableReportLink;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table MUTABLE_REPORT_LINK.
*/
public class MutableReportLinkDao extends AbstractDao<MutableReportLink, String> {

    public static final String TABLENAME = "MUTABLE_REPORT_LINK";

    /**
     * Properties of entity MutableReportLink.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, String.class, "Id", true, "ID");
        public final static Property Name = new Property(1, String.class, "Name", false, "NAME");
        public final static Property Url = new Property(2, String.class, "Url", false, "URL");
        public final static Property ParentKpiId = new Property(3, String.class, "ParentKpiId", false, "PARENT_KPI_ID");
        public final static Property LastUpdate = new Property(4, java.util.Date.class, "LastUpdate", false, "LAST_UPDATE");
    };


    public MutableReportLinkDao(DaoConfig config) {
        super(config);
    }
    
    public MutableReportLinkDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'MUTABLE_REPORT_LINK' (" + //
                "'ID' TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "'NAME' TEXT," + // 1: name
                "'URL' TEXT," + // 2: url
                "'PARENT_KPI_ID' TEXT," + // 3: parentKpiId
                "'LAST_UPDATE' INTEGER);"); // 4: lastUpdate
        // The index on PARENT_KPI_ID speeds lookups of links by parent; it shares the table's IF
        // NOT EXISTS choice, so repeated calls with ifNotExists true do not fail on it.
        db.execSQL("CREATE INDEX " + constraint + "IDX_MUTABLE_REPORT_LINK_PARENT_KPI_ID " + "ON MUTABLE_REPORT_LINK" + " (" + //
                "PARENT_KPI_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Only the table is dropped by name; SQLite removes its index along with it.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MUTABLE_REPORT_LINK'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, MutableReportLink entity) {
        // Resets all five parameters to NULL, so skipped null fields are stored as NULL and no
        // value carries over from the statement's previous use.
        stmt.clearBindings();
 
        // Parameter 1 is the NOT NULL key; a null id makes bindString throw.
        stmt.bindString(1, entity.getId());
 
        String Name = entity.getName();
        if (Name != null) {
            stmt.bindString(2, Name);
        }
 
        String Url = entity.getUrl();
        if (Url != null) {
            stmt.bindString(3, Url);
        }
 
        String ParentKpiId = entity.getParentKpiId();
        if (ParentKpiId != null) {
            stmt.bindString(4, ParentKpiId);
        }
 
        java.util.Date LastUpdate = entity.getLastUpdate();
        if (LastUpdate != null) {
            // LAST_UPDATE is stored as epoch milliseconds, the same Date encoding readEntity
            // reverses with new Date(long).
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
    public MutableReportLink readEntity(Cursor cursor, int offset) {
        // Creates a blank link and fills it through the three-argument overload.
        MutableReportLink entity = new MutableReportLink();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MutableReportLink entity, int offset) {
        // Columns are read relative to offset, so the entity can sit anywhere in a wider row;
        // nullable ones go through isNull so that NULL maps back to null.
        entity.setId(cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setParentKpiId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLastUpdate(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(MutableReportLink entity, long rowId) {
        // The text id is the key, so the SQLite rowId is not used.
        return entity.getId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(MutableReportLink entity) {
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
