/*
 * Maps AutoLoginInfo entities to the AUTO_LOGIN_INFO SQLite table for greenDAO's AbstractDao,
 * which calls these hooks on insert, update and load. Properties fixes each field's ordinal and
 * column name. bindValues fills statement parameters 1 to 4 in that order, and readEntity reads
 * cursor columns offset+0 to offset+3 in the same order. createTable, Properties, binding and
 * reading must therefore change together. After an insert, updateKeyAfterInsert copies the
 * generated rowid back into the entity.
 */
package com.dalviren.you.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "AUTO_LOGIN_INFO": the account last used to log in.
 */
public class AutoLoginInfoDao extends AbstractDao<AutoLoginInfo, Long> {

    public static final String TABLENAME = "AUTO_LOGIN_INFO";

    /**
     * Properties of entity AutoLoginInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag set marks id as the key, stored in the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Username = new Property(1, String.class, "username", false, "USERNAME");
        public final static Property Password = new Property(2, String.class, "password", false, "PASSWORD");
        public final static Property Remember_pwd = new Property(3, String.class, "remember_pwd", false, "REMEMBER_PWD");
    }


    public AutoLoginInfoDao(DaoConfig config) {
        super(config);
    }

    public AutoLoginInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // When ifNotExists is true, creating a table that already exists does nothing instead of
        // raising an SQL error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // When the bound id is NULL, SQLite assigns the next _id; the other columns are nullable
        // TEXT.
        db.execSQL("CREATE TABLE " + constraint + "\"AUTO_LOGIN_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0
                "\"USERNAME\" TEXT," + // 1
                "\"PASSWORD\" TEXT," + // 2
                "\"REMEMBER_PWD\" TEXT" + // 3
                ");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AUTO_LOGIN_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AutoLoginInfo entity) {
        // Clearing first stops a reused statement from keeping the previous entity's values in
        // parameters left unbound here; unbound parameters are NULL in SQLite.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            // When id is null, parameter 1 stays unbound, so an insert passes NULL and SQLite
            // generates the key.
            stmt.bindLong(1, id);
        }
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(2, username);
        }
        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(3, password);
        }
        String remember_pwd = entity.getRemember_pwd();
        if (remember_pwd != null) {
            stmt.bindString(4, remember_pwd);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AutoLoginInfo entity) {
        // Same binding as the DatabaseStatement version, for the platform SQLiteStatement; the two
        // must stay identical.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(2, username);
        }
        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(3, password);
        }
        String remember_pwd = entity.getRemember_pwd();
        if (remember_pwd != null) {
            stmt.bindString(4, remember_pwd);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset lets the entity's columns start anywhere in a wider cursor; a NULL _id gives a
        // null key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public AutoLoginInfo readEntity(Cursor cursor, int offset) {
        // Each column is tested with isNull first because getLong and getString do not return a
        // null Long or String reliably for NULL; this keeps a NULL id as null.
        AutoLoginInfo entity = new AutoLoginInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // username
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // password
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // remember_pwd
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, AutoLoginInfo entity, int offset) {
        // Refreshes an existing instance in place, using the same column order as the constructor
        // form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUsername(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPassword(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRemember_pwd(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }

    @Override
    protected final Long updateKeyAfterInsert(AutoLoginInfo entity, long rowId) {
        // Stores the rowid SQLite assigned, so hasKey becomes true and later updates target that
        // row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(AutoLoginInfo entity) {
        // A null entity gives a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AutoLoginInfo entity) {
        // A null id means the entity has not been inserted or loaded yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True tells AbstractDao that rows of this entity may be updated by key.
        return true;
    }

}
