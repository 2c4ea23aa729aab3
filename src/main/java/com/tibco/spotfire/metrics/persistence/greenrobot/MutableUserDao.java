/*
 * Maps MutableUser objects to one SQLite table through greenDAO's AbstractDao: a text id plus
 * alias, name, email, telephone and distinguished-name strings and a last-update time. createTable
 * and dropTable manage the schema. bindValues copies the nine fields into an insert or update
 * statement, and the readEntity pair copies a cursor row back into an entity. Every field but the
 * id may be null and is stored as NULL, and the Properties ordinals, column list, bind indexes and
 * cursor offsets share one order.
 */
package com.tibco.spotfire.metrics.persistence.greenrobot;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.tibco.spotfire.metrics.model.MutableUser;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table MUTABLE_USER.
*/
public class MutableUserDao extends AbstractDao<MutableUser, String> {

    public static final String TABLENAME = "MUTABLE_USER";

    /**
     * Properties of entity MutableUser.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Only the id is the primary key; nothing in the table makes the alias or email unique.
         */
        public final static Property Id = new Property(0, String.class, "Id", true, "ID");
        public final static Property Alias = new Property(1, String.class, "Alias", false, "ALIAS");
        public final static Property FirstName = new Property(2, String.class, "FirstName", false, "FIRST_NAME");
        public final static Property LastName = new Property(3, String.class, "LastName", false, "LAST_NAME");
        public final static Property DisplayName = new Property(4, String.class, "DisplayName", false, "DISPLAY_NAME");
        public final static Property PrimaryEmail = new Property(5, String.class, "PrimaryEmail", false, "PRIMARY_EMAIL");
        public final static Property DistinguishedName = new Property(6, String.class, "DistinguishedName", false, "DISTINGUISHED_NAME");
        public final static Property PrimaryTelephone = new Property(7, String.class, "PrimaryTelephone", false, "PRIMARY_TELEPHONE");
        public final static Property LastUpdate = new Property(8, java.util.Date.class, "LastUpdate", false, "LAST_UPDATE");
    };


    public MutableUserDao(DaoConfig config) {
        super(config);
    }
    
    public MutableUserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // ifNotExists true yields CREATE TABLE IF NOT EXISTS, so the call can run against an
        // existing database.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'MUTABLE_USER' (" + //
                "'ID' TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "'ALIAS' TEXT," + // 1: alias
                "'FIRST_NAME' TEXT," + // 2: firstName
                "'LAST_NAME' TEXT," + // 3: lastName
                "'DISPLAY_NAME' TEXT," + // 4: displayName
                "'PRIMARY_EMAIL' TEXT," + // 5: primaryEmail
                "'DISTINGUISHED_NAME' TEXT," + // 6: distinguishedName
                "'PRIMARY_TELEPHONE' TEXT," + // 7: primaryTelephone
                "'LAST_UPDATE' INTEGER);"); // 8: lastUpdate
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MUTABLE_USER'";
        db.execSQL(sql);
    }

    /**
     * Parameter numbers run from 1 while property ordinals run from 0, so ALIAS (ordinal 1) is
     * bound at 2 and LAST_UPDATE (ordinal 8) at 9.
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, MutableUser entity) {
        // Clearing sets all parameters to NULL; the null checks below then leave a missing field
        // as NULL instead of a value from an earlier bind.
        stmt.clearBindings();
 
        // The id is bound without a check, so the entity must carry a non-null id before it is
        // written.
        stmt.bindString(1, entity.getId());
 
        String Alias = entity.getAlias();
        if (Alias != null) {
            stmt.bindString(2, Alias);
        }
 
        String FirstName = entity.getFirstName();
        if (FirstName != null) {
            stmt.bindString(3, FirstName);
        }
 
        String LastName = entity.getLastName();
        if (LastName != null) {
            stmt.bindString(4, LastName);
        }
 
        String DisplayName = entity.getDisplayName();
        if (DisplayName != null) {
            stmt.bindString(5, DisplayName);
        }
 
        String PrimaryEmail = entity.getPrimaryEmail();
        if (PrimaryEmail != null) {
            stmt.bindString(6, PrimaryEmail);
        }
 
        String DistinguishedName = entity.getDistinguishedName();
        if (DistinguishedName != null) {
            stmt.bindString(7, DistinguishedName);
        }
 
        String PrimaryTelephone = entity.getPrimaryTelephone();
        if (PrimaryTelephone != null) {
            stmt.bindString(8, PrimaryTelephone);
        }
 
        java.util.Date LastUpdate = entity.getLastUpdate();
        if (LastUpdate != null) {
            // Stored as epoch milliseconds from getTime.
            stmt.bindLong(9, LastUpdate.getTime());
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads the TEXT key from the first of the entity's columns.
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MutableUser readEntity(Cursor cursor, int offset) {
        MutableUser entity = new MutableUser();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MutableUser entity, int offset) {
        // offset is the index of the ID column in the cursor row, e.g. offset 0 reads FIRST_NAME
        // at column 2 and LAST_UPDATE at column 8; the id skips isNull because its column is NOT
        // NULL.
        entity.setId(cursor.getString(offset + 0));
        entity.setAlias(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFirstName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLastName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDisplayName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPrimaryEmail(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDistinguishedName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPrimaryTelephone(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        // A NULL LAST_UPDATE gives a null date; otherwise the stored milliseconds become a Date
        // again.
        entity.setLastUpdate(cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(MutableUser entity, long rowId) {
        // Returns the entity's own id, since the key is text rather than the SQLite rowId.
        return entity.getId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(MutableUser entity) {
        // A null entity has a null key.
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
