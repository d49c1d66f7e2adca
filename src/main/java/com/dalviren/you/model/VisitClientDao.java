package com.dalviren.you.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "VISIT_CLIENT": the clients chosen for a visit plan.
 */
public class VisitClientDao extends AbstractDao<VisitClient, Long> {

    /**
     * The create and drop SQL spell the table name out literally, so a rename touches three
     * places.
     */
    public static final String TABLENAME = "VISIT_CLIENT";

    /**
     * Properties of entity VisitClient.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals are offsets from the entity's start column; StoreId is ordinal 1, so it is read
         * at offset + 1 and bound at parameter 2.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property StoreId = new Property(1, String.class, "storeId", false, "STORE_ID");
        public final static Property StoreName = new Property(2, String.class, "storeName", false, "STORE_NAME");
        public final static Property StoreAddr = new Property(3, String.class, "storeAddr", false, "STORE_ADDR");
        public final static Property BossName = new Property(4, String.class, "bossName", false, "BOSS_NAME");
        public final static Property Mobile = new Property(5, String.class, "mobile", false, "MOBILE");
    }


    public VisitClientDao(DaoConfig config) {
        super(config);
    }

    public VisitClientDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is kept as it is even if this column list has
        // changed.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // STORE_ID has no unique constraint, so the same store can sit in several rows even though
        // VisitClient.equals counts them as one.
        db.execSQL("CREATE TABLE " + constraint + "\"VISIT_CLIENT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0
                "\"STORE_ID\" TEXT," + // 1
                "\"STORE_NAME\" TEXT," + // 2
                "\"STORE_ADDR\" TEXT," + // 3
                "\"BOSS_NAME\" TEXT," + // 4
                "\"MOBILE\" TEXT" + // 5
                ");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false the statement fails when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VISIT_CLIENT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, VisitClient entity) {
        // Old bindings are cleared so fields that are now null bind as NULL rather than keeping
        // the previous client's values.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves _id NULL, so SQLite assigns one on insert, which updateKeyAfterInsert
        // then copies back.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String storeId = entity.getStoreId();
        if (storeId != null) {
            stmt.bindString(2, storeId);
        }
        String storeName = entity.getStoreName();
        if (storeName != null) {
            stmt.bindString(3, storeName);
        }
        String storeAddr = entity.getStoreAddr();
        if (storeAddr != null) {
            stmt.bindString(4, storeAddr);
        }
        String bossName = entity.getBossName();
        if (bossName != null) {
            stmt.bindString(5, bossName);
        }
        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(6, mobile);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, VisitClient entity) {
        // This copies the DatabaseStatement version for a raw SQLiteStatement, so a column change
        // has to be made in both.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String storeId = entity.getStoreId();
        if (storeId != null) {
            stmt.bindString(2, storeId);
        }
        String storeName = entity.getStoreName();
        if (storeName != null) {
            stmt.bindString(3, storeName);
        }
        String storeAddr = entity.getStoreAddr();
        if (storeAddr != null) {
            stmt.bindString(4, storeAddr);
        }
        String bossName = entity.getBossName();
        if (bossName != null) {
            stmt.bindString(5, bossName);
        }
        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(6, mobile);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // isNull is checked so a NULL _id is reported as a null key rather than as a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public VisitClient readEntity(Cursor cursor, int offset) {
        // Values go positionally to the six-argument constructor, offsets 0 to 5 in the order id,
        // storeId, storeName, storeAddr, bossName, mobile.
        VisitClient entity = new VisitClient( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // storeId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // storeName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // storeAddr
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // bossName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // mobile
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, VisitClient entity, int offset) {
        // Overwrites every field of an existing instance from the row, setting null where a column
        // is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setStoreId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setStoreName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setStoreAddr(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setBossName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMobile(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }

    @Override
    protected final Long updateKeyAfterInsert(VisitClient entity, long rowId) {
        // rowId is what SQLite returned for the insert; writing it into the entity means later
        // updates and deletes through this DAO target that row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(VisitClient entity) {
        // A null entity gives a null key rather than an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(VisitClient entity) {
        // The entity must be non-null; the result is true only after an id was set or loaded.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true marks VisitClient as an updatable entity for the greenDAO base class.
        return true;
    }

}
