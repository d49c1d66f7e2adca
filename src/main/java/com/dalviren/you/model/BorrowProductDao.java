/*
 * Maps BorrowProduct entities to the BORROW_PRODUCT SQLite table for greenDAO's AbstractDao, which
 * calls these hooks on insert, update and load. Properties gives each field an ordinal from 0 to 7
 * and a column name. bindValues fills statement parameters 1 to 8, and readEntity reads cursor
 * columns offset+0 to offset+7, both in that same order. createTable, Properties, binding and
 * reading must therefore change together. _id is the generated key and is copied back into the
 * entity after insert, while every other column is nullable TEXT.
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
 * DAO for table "BORROW_PRODUCT": the products chosen for a borrow-goods application.
 */
public class BorrowProductDao extends AbstractDao<BorrowProduct, Long> {

    public static final String TABLENAME = "BORROW_PRODUCT";

    /**
     * Properties of entity BorrowProduct.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The primary-key flag and the _id column name make this the row key; the column is named
         * _id, the name Android's CursorAdapter expects for row ids.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Each ordinal equals the field's cursor offset and is one less than its bind index, so
         * SkuId at ordinal 1 binds to parameter 2 and is read from offset + 1.
         */
        public final static Property SkuId = new Property(1, String.class, "skuId", false, "SKU_ID");
        public final static Property SkuName = new Property(2, String.class, "skuName", false, "SKU_NAME");
        public final static Property SkuImage = new Property(3, String.class, "skuImage", false, "SKU_IMAGE");
        public final static Property ProductPrice = new Property(4, String.class, "productPrice", false, "PRODUCT_PRICE");
        public final static Property IsStick = new Property(5, String.class, "isStick", false, "IS_STICK");
        public final static Property PromotionType = new Property(6, String.class, "promotionType", false, "PROMOTION_TYPE");
        /**
         * Last field: ordinal 7 binds to parameter 8; if the entity starts at offset 3 in a joined
         * cursor, it is read from column 10.
         */
        public final static Property SkuNum = new Property(7, String.class, "skuNum", false, "SKU_NUM");
    }


    public BorrowProductDao(DaoConfig config) {
        super(config);
    }

    public BorrowProductDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // When ifNotExists is true, an existing table is left alone instead of raising an SQL
        // error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT stops SQLite from reusing a deleted row's id. Price and count are TEXT, so
        // ORDER BY PRODUCT_PRICE sorts as text and puts "10" before "9".
        db.execSQL("CREATE TABLE " + constraint + "\"BORROW_PRODUCT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0
                "\"SKU_ID\" TEXT," + // 1
                "\"SKU_NAME\" TEXT," + // 2
                "\"SKU_IMAGE\" TEXT," + // 3
                "\"PRODUCT_PRICE\" TEXT," + // 4
                "\"IS_STICK\" TEXT," + // 5
                "\"PROMOTION_TYPE\" TEXT," + // 6
                "\"SKU_NUM\" TEXT" + // 7
                ");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // When ifExists is true, dropping an absent table raises no error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BORROW_PRODUCT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BorrowProduct entity) {
        // Clearing first keeps a reused statement from carrying the last entity's values into
        // parameters skipped here, which then stay NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            // When id is null, parameter 1 stays unbound, so an insert passes NULL for _id and
            // SQLite assigns the key.
            stmt.bindLong(1, id);
        }
        String skuId = entity.getSkuId();
        if (skuId != null) {
            stmt.bindString(2, skuId);
        }
        String skuName = entity.getSkuName();
        if (skuName != null) {
            stmt.bindString(3, skuName);
        }
        String skuImage = entity.getSkuImage();
        if (skuImage != null) {
            stmt.bindString(4, skuImage);
        }
        String productPrice = entity.getProductPrice();
        if (productPrice != null) {
            stmt.bindString(5, productPrice);
        }
        String isStick = entity.getIsStick();
        if (isStick != null) {
            stmt.bindString(6, isStick);
        }
        String promotionType = entity.getPromotionType();
        if (promotionType != null) {
            stmt.bindString(7, promotionType);
        }
        String skuNum = entity.getSkuNum();
        if (skuNum != null) {
            stmt.bindString(8, skuNum);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, BorrowProduct entity) {
        // Same binding as the DatabaseStatement version, for the platform SQLiteStatement; the two
        // must stay identical.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String skuId = entity.getSkuId();
        if (skuId != null) {
            stmt.bindString(2, skuId);
        }
        String skuName = entity.getSkuName();
        if (skuName != null) {
            stmt.bindString(3, skuName);
        }
        String skuImage = entity.getSkuImage();
        if (skuImage != null) {
            stmt.bindString(4, skuImage);
        }
        String productPrice = entity.getProductPrice();
        if (productPrice != null) {
            stmt.bindString(5, productPrice);
        }
        String isStick = entity.getIsStick();
        if (isStick != null) {
            stmt.bindString(6, isStick);
        }
        String promotionType = entity.getPromotionType();
        if (promotionType != null) {
            stmt.bindString(7, promotionType);
        }
        String skuNum = entity.getSkuNum();
        if (skuNum != null) {
            stmt.bindString(8, skuNum);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL _id gives a null key, never 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public BorrowProduct readEntity(Cursor cursor, int offset) {
        // Every column is tested with isNull before it is read, so NULL comes back as a null
        // field; the constructor's arguments follow the column order.
        BorrowProduct entity = new BorrowProduct( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // skuId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // skuName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // skuImage
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // productPrice
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // isStick
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // promotionType
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // skuNum
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, BorrowProduct entity, int offset) {
        // Refreshes an existing instance in place with the same column order as the constructor
        // form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSkuId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSkuName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSkuImage(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setProductPrice(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setIsStick(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPromotionType(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSkuNum(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }

    @Override
    protected final Long updateKeyAfterInsert(BorrowProduct entity, long rowId) {
        // Copies the rowid SQLite assigned on insert into the entity, so hasKey becomes true and
        // later updates hit that row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(BorrowProduct entity) {
        // A null entity gives a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(BorrowProduct entity) {
        // A null id means the product has not been inserted or loaded yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True tells AbstractDao that rows of this entity may be updated by key.
        return true;
    }

}
