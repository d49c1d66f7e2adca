/*
 * Maps FeastClient objects to rows of the FEAST_CLIENT SQLite table for greenDAO's AbstractDao,
 * which calls the methods here. Properties gives each field an ordinal and a column name;
 * createTable lays the columns out in the same order, bindValues writes field k into statement
 * position k+1, and readEntity reads column offset+k, so all four must agree. Nulls pass through
 * both ways: a null field is left unbound, which after clearBindings stores SQL NULL, and a NULL
 * column reads back as null. The key is the nullable Long id, which an insert fills from the new
 * row id via updateKeyAfterInsert.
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
 * DAO for table "FEAST_CLIENT": the customer of a family-feast borrow-goods application.
 */
public class FeastClientDao extends AbstractDao<FeastClient, Long> {

    /**
     * Must match the quoted table name in createTable and dropTable, which spell it out literally
     * rather than using this constant.
     */
    public static final String TABLENAME = "FEAST_CLIENT";

    /**
     * Properties of entity FeastClient.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0, flagged as the primary key by the true argument, and mapped to the _id column
         * rather than an upper-case name.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * The remaining properties are ordinals 1 to 13, each a String field with an
         * upper-snake-case column name; the ordinal is the index readEntity adds to offset.
         */
        public final static Property CustomerName = new Property(1, String.class, "customerName", false, "CUSTOMER_NAME");
        public final static Property Phone = new Property(2, String.class, "phone", false, "PHONE");
        public final static Property Province_code = new Property(3, String.class, "province_code", false, "PROVINCE_CODE");
        public final static Property City_code = new Property(4, String.class, "city_code", false, "CITY_CODE");
        public final static Property Area_code = new Property(5, String.class, "area_code", false, "AREA_CODE");
        public final static Property Street_code = new Property(6, String.class, "street_code", false, "STREET_CODE");
        public final static Property Address = new Property(7, String.class, "address", false, "ADDRESS");
        public final static Property Intro = new Property(8, String.class, "intro", false, "INTRO");
        public final static Property PartyTime = new Property(9, String.class, "partyTime", false, "PARTY_TIME");
        public final static Property Province_name = new Property(10, String.class, "province_name", false, "PROVINCE_NAME");
        public final static Property City_name = new Property(11, String.class, "city_name", false, "CITY_NAME");
        public final static Property Area_name = new Property(12, String.class, "area_name", false, "AREA_NAME");
        public final static Property Street_name = new Property(13, String.class, "street_name", false, "STREET_NAME");
    }


    /**
     * Form without a DaoSession; the two-argument form also passes the session to AbstractDao.
     */
    public FeastClientDao(DaoConfig config) {
        super(config);
    }

    public FeastClientDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS and does nothing
        // on an existing table; with false a second call fails because the table exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Every column except _id is nullable TEXT with no constraint, so missing values are
        // accepted; AUTOINCREMENT on _id means SQLite never reuses the id of a deleted row.
        db.execSQL("CREATE TABLE " + constraint + "\"FEAST_CLIENT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0
                "\"CUSTOMER_NAME\" TEXT," + // 1
                "\"PHONE\" TEXT," + // 2
                "\"PROVINCE_CODE\" TEXT," + // 3
                "\"CITY_CODE\" TEXT," + // 4
                "\"AREA_CODE\" TEXT," + // 5
                "\"STREET_CODE\" TEXT," + // 6
                "\"ADDRESS\" TEXT," + // 7
                "\"INTRO\" TEXT," + // 8
                "\"PARTY_TIME\" TEXT," + // 9
                "\"PROVINCE_NAME\" TEXT," + // 10
                "\"CITY_NAME\" TEXT," + // 11
                "\"AREA_NAME\" TEXT," + // 12
                "\"STREET_NAME\" TEXT" + // 13
                ");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL throw; with true it does
        // nothing. Either way, all stored customers are lost.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FEAST_CLIENT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FeastClient entity) {
        // Clearing first means a field that is null now does not keep a value bound for an earlier
        // entity on the same statement.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id is left unbound, so the insert passes NULL for _id and SQLite assigns the next
        // row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String customerName = entity.getCustomerName();
        // The same pattern holds for every string column: bind only when non-null, leaving NULL in
        // the row otherwise; an empty string is bound as is and stays distinct from NULL.
        if (customerName != null) {
            stmt.bindString(2, customerName);
        }
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(3, phone);
        }
        String province_code = entity.getProvince_code();
        if (province_code != null) {
            stmt.bindString(4, province_code);
        }
        String city_code = entity.getCity_code();
        if (city_code != null) {
            stmt.bindString(5, city_code);
        }
        String area_code = entity.getArea_code();
        if (area_code != null) {
            stmt.bindString(6, area_code);
        }
        String street_code = entity.getStreet_code();
        if (street_code != null) {
            stmt.bindString(7, street_code);
        }
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(8, address);
        }
        String intro = entity.getIntro();
        if (intro != null) {
            stmt.bindString(9, intro);
        }
        String partyTime = entity.getPartyTime();
        if (partyTime != null) {
            stmt.bindString(10, partyTime);
        }
        String province_name = entity.getProvince_name();
        if (province_name != null) {
            stmt.bindString(11, province_name);
        }
        String city_name = entity.getCity_name();
        if (city_name != null) {
            stmt.bindString(12, city_name);
        }
        String area_name = entity.getArea_name();
        if (area_name != null) {
            stmt.bindString(13, area_name);
        }
        String street_name = entity.getStreet_name();
        if (street_name != null) {
            stmt.bindString(14, street_name);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, FeastClient entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String customerName = entity.getCustomerName();
        if (customerName != null) {
            stmt.bindString(2, customerName);
        }
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(3, phone);
        }
        String province_code = entity.getProvince_code();
        if (province_code != null) {
            stmt.bindString(4, province_code);
        }
        String city_code = entity.getCity_code();
        if (city_code != null) {
            stmt.bindString(5, city_code);
        }
        String area_code = entity.getArea_code();
        if (area_code != null) {
            stmt.bindString(6, area_code);
        }
        String street_code = entity.getStreet_code();
        if (street_code != null) {
            stmt.bindString(7, street_code);
        }
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(8, address);
        }
        String intro = entity.getIntro();
        if (intro != null) {
            stmt.bindString(9, intro);
        }
        String partyTime = entity.getPartyTime();
        if (partyTime != null) {
            stmt.bindString(10, partyTime);
        }
        String province_name = entity.getProvince_name();
        if (province_name != null) {
            stmt.bindString(11, province_name);
        }
        String city_name = entity.getCity_name();
        if (city_name != null) {
            stmt.bindString(12, city_name);
        }
        String area_name = entity.getArea_name();
        if (area_name != null) {
            stmt.bindString(13, area_name);
        }
        String street_name = entity.getStreet_name();
        if (street_name != null) {
            stmt.bindString(14, street_name);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public FeastClient readEntity(Cursor cursor, int offset) {
        FeastClient entity = new FeastClient( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // customerName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // phone
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // province_code
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // city_code
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // area_code
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // street_code
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // address
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // intro
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // partyTime
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // province_name
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // city_name
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // area_name
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13) // street_name
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, FeastClient entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCustomerName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPhone(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setProvince_code(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCity_code(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setArea_code(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setStreet_code(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setAddress(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setIntro(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setPartyTime(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setProvince_name(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setCity_name(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setArea_name(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setStreet_name(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
     }

    @Override
    protected final Long updateKeyAfterInsert(FeastClient entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(FeastClient entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(FeastClient entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
