package com.dalviren.you.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "USER_MODEL": the workbench modules granted to the user.
 */
public class UserModelDao extends AbstractDao<UserModel, Long> {

    public static final String TABLENAME = "USER_MODEL";

    /**
     * Properties of entity UserModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The table has no unique constraint on MODULE_KEY, so several rows can hold the same key
         * even though UserModel.equals treats them as one.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ModuleKey = new Property(1, String.class, "moduleKey", false, "MODULE_KEY");
        public final static Property ModuleName = new Property(2, String.class, "moduleName", false, "MODULE_NAME");
        public final static Property ModuleImage = new Property(3, String.class, "moduleImage", false, "MODULE_IMAGE");
    }


    public UserModelDao(DaoConfig config) {
        super(config);
    }

    public UserModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS leaves an existing table, with its old columns, as it is.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Column positions must follow the Properties ordinals; adding a column means changing
        // this list, both bindValues bodies, both readEntity bodies and the UserModel constructor
        // together.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_MODEL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0
                "\"MODULE_KEY\" TEXT," + // 1
                "\"MODULE_NAME\" TEXT," + // 2
                "\"MODULE_IMAGE\" TEXT" + // 3
                ");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_MODEL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UserModel entity) {
        // Clearing first means a null moduleName or moduleImage leaves its parameter NULL instead
        // of reusing what the previous entity bound.
        stmt.clearBindings();
        Long id = entity.getId();
        // With a null id the _id parameter stays NULL and SQLite generates the key on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String moduleKey = entity.getModuleKey();
        if (moduleKey != null) {
            stmt.bindString(2, moduleKey);
        }
        String moduleName = entity.getModuleName();
        if (moduleName != null) {
            stmt.bindString(3, moduleName);
        }
        String moduleImage = entity.getModuleImage();
        if (moduleImage != null) {
            stmt.bindString(4, moduleImage);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UserModel entity) {
        // This mirrors the overload above for a plain SQLiteStatement; keep the two bodies
        // identical.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String moduleKey = entity.getModuleKey();
        if (moduleKey != null) {
            stmt.bindString(2, moduleKey);
        }
        String moduleName = entity.getModuleName();
        if (moduleName != null) {
            stmt.bindString(3, moduleName);
        }
        String moduleImage = entity.getModuleImage();
        if (moduleImage != null) {
            stmt.bindString(4, moduleImage);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the first column of this entity in the cursor row, so _id sits at offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public UserModel readEntity(Cursor cursor, int offset) {
        // Arguments are positional in column order (id, moduleKey, moduleName, moduleImage), with
        // NULL columns read as null.
        UserModel entity = new UserModel( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // moduleKey
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // moduleName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // moduleImage
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, UserModel entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setModuleKey(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setModuleName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setModuleImage(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }

    @Override
    protected final Long updateKeyAfterInsert(UserModel entity, long rowId) {
        // Stores the generated row id in the entity and returns it as the key; for example, a
        // rowId of 5 sets id to 5.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(UserModel entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(UserModel entity) {
        // The entity must be non-null; one with a null id counts as not yet inserted.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
