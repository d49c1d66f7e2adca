/*
 * Maps the UserInfo entity to the USER_INFO SQLite table for greenDAO, with one long key and
 * seventeen text columns. The static Properties list, the CREATE TABLE column list, the bind
 * indices and the cursor offsets all follow one column order. A property's ordinal is its cursor
 * offset, and its ordinal plus one is its statement parameter index. The greenDAO base class calls
 * bindValues to fill insert and update statements, readEntity and readKey to turn query rows into
 * objects, and updateKeyAfterInsert to copy the generated row id back into the entity.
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
 * DAO for table "USER_INFO": the logged-in user.
 */
public class UserInfoDao extends AbstractDao<UserInfo, Long> {

    /**
     * The SQL in createTable and dropTable spells the same name out literally rather than using
     * this constant, so a rename has to change all three.
     */
    public static final String TABLENAME = "USER_INFO";

    /**
     * Properties of entity UserInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives the ordinal, Java type, field name, primary-key flag and column
         * name; Id is the only primary key and maps to the _id column, and the ordinal is the
         * column's position in every cursor row this DAO reads.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Cookie = new Property(1, String.class, "cookie", false, "COOKIE");
        public final static Property UserImage = new Property(2, String.class, "userImage", false, "USER_IMAGE");
        public final static Property UserName = new Property(3, String.class, "userName", false, "USER_NAME");
        public final static Property Gender = new Property(4, String.class, "gender", false, "GENDER");
        public final static Property UserSlogan = new Property(5, String.class, "userSlogan", false, "USER_SLOGAN");
        /**
         * Counts, sales and credit figures are stored as TEXT like every other non-key column, so
         * any numeric use needs parsing by the caller.
         */
        public final static Property UserVisitingClientsNumber = new Property(6, String.class, "userVisitingClientsNumber", false, "USER_VISITING_CLIENTS_NUMBER");
        public final static Property UserSale = new Property(7, String.class, "userSale", false, "USER_SALE");
        public final static Property UserCreditUsedNumber = new Property(8, String.class, "userCreditUsedNumber", false, "USER_CREDIT_USED_NUMBER");
        public final static Property UserCreditNumber = new Property(9, String.class, "userCreditNumber", false, "USER_CREDIT_NUMBER");
        public final static Property UserCreditBalance = new Property(10, String.class, "userCreditBalance", false, "USER_CREDIT_BALANCE");
        public final static Property IsUpdate = new Property(11, String.class, "isUpdate", false, "IS_UPDATE");
        public final static Property UpdateUrl = new Property(12, String.class, "updateUrl", false, "UPDATE_URL");
        public final static Property UpdateMsg = new Property(13, String.class, "updateMsg", false, "UPDATE_MSG");
        public final static Property IsComplate = new Property(14, String.class, "isComplate", false, "IS_COMPLATE");
        public final static Property SalesmanType = new Property(15, String.class, "salesmanType", false, "SALESMAN_TYPE");
        public final static Property MonthOrderNum = new Property(16, String.class, "monthOrderNum", false, "MONTH_ORDER_NUM");
        public final static Property IsMonitor = new Property(17, String.class, "isMonitor", false, "IS_MONITOR");
    }


    /**
     * This constructor takes no DaoSession; the one below also hands the session to the base
     * class.
     */
    public UserInfoDao(DaoConfig config) {
        super(config);
    }

    public UserInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing on an existing table, so a changed
        // column list does not reach a database that already has the table unless it is dropped or
        // migrated first.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Column order here must match the Properties ordinals: _id first, then COOKIE through
        // IS_MONITOR as ordinals 1 to 17. AUTOINCREMENT makes SQLite pick a row id larger than any
        // it has used in this table when _id is NULL, so deleted ids are not reused.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0
                "\"COOKIE\" TEXT," + // 1
                "\"USER_IMAGE\" TEXT," + // 2
                "\"USER_NAME\" TEXT," + // 3
                "\"GENDER\" TEXT," + // 4
                "\"USER_SLOGAN\" TEXT," + // 5
                "\"USER_VISITING_CLIENTS_NUMBER\" TEXT," + // 6
                "\"USER_SALE\" TEXT," + // 7
                "\"USER_CREDIT_USED_NUMBER\" TEXT," + // 8
                "\"USER_CREDIT_NUMBER\" TEXT," + // 9
                "\"USER_CREDIT_BALANCE\" TEXT," + // 10
                "\"IS_UPDATE\" TEXT," + // 11
                "\"UPDATE_URL\" TEXT," + // 12
                "\"UPDATE_MSG\" TEXT," + // 13
                "\"IS_COMPLATE\" TEXT," + // 14
                "\"SALESMAN_TYPE\" TEXT," + // 15
                "\"MONTH_ORDER_NUM\" TEXT," + // 16
                "\"IS_MONITOR\" TEXT" + // 17
                ");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, dropping a table that is absent does not fail; without it SQLite
        // raises an error for a missing table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UserInfo entity) {
        // The statement is reused between entities, so old bindings are cleared first; any
        // parameter left unbound afterwards is NULL, which is how a null field becomes a NULL
        // column instead of inheriting the previous entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves parameter 1 as NULL, so SQLite generates the key on insert; for
        // example, the first insert into a never-used table gets row id 1, which
        // updateKeyAfterInsert then stores in the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Parameter indices are the Property ordinal plus one because SQLite parameters start at
        // 1: cookie has ordinal 1 and binds at 2, and isMonitor has ordinal 17 and binds at 18.
        String cookie = entity.getCookie();
        if (cookie != null) {
            stmt.bindString(2, cookie);
        }
        String userImage = entity.getUserImage();
        if (userImage != null) {
            stmt.bindString(3, userImage);
        }
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(4, userName);
        }
        String gender = entity.getGender();
        if (gender != null) {
            stmt.bindString(5, gender);
        }
        String userSlogan = entity.getUserSlogan();
        if (userSlogan != null) {
            stmt.bindString(6, userSlogan);
        }
        String userVisitingClientsNumber = entity.getUserVisitingClientsNumber();
        if (userVisitingClientsNumber != null) {
            stmt.bindString(7, userVisitingClientsNumber);
        }
        String userSale = entity.getUserSale();
        if (userSale != null) {
            stmt.bindString(8, userSale);
        }
        String userCreditUsedNumber = entity.getUserCreditUsedNumber();
        if (userCreditUsedNumber != null) {
            stmt.bindString(9, userCreditUsedNumber);
        }
        String userCreditNumber = entity.getUserCreditNumber();
        if (userCreditNumber != null) {
            stmt.bindString(10, userCreditNumber);
        }
        String userCreditBalance = entity.getUserCreditBalance();
        if (userCreditBalance != null) {
            stmt.bindString(11, userCreditBalance);
        }
        String isUpdate = entity.getIsUpdate();
        if (isUpdate != null) {
            stmt.bindString(12, isUpdate);
        }
        String updateUrl = entity.getUpdateUrl();
        if (updateUrl != null) {
            stmt.bindString(13, updateUrl);
        }
        String updateMsg = entity.getUpdateMsg();
        if (updateMsg != null) {
            stmt.bindString(14, updateMsg);
        }
        String isComplate = entity.getIsComplate();
        if (isComplate != null) {
            stmt.bindString(15, isComplate);
        }
        String salesmanType = entity.getSalesmanType();
        if (salesmanType != null) {
            stmt.bindString(16, salesmanType);
        }
        String monthOrderNum = entity.getMonthOrderNum();
        if (monthOrderNum != null) {
            stmt.bindString(17, monthOrderNum);
        }
        String isMonitor = entity.getIsMonitor();
        if (isMonitor != null) {
            stmt.bindString(18, isMonitor);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UserInfo entity) {
        // This repeats the DatabaseStatement overload for a raw Android SQLiteStatement. The
        // greenDAO base class calls whichever overload fits the statement it holds, so a column
        // change must be made in both bodies or the two paths write different rows.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String cookie = entity.getCookie();
        if (cookie != null) {
            stmt.bindString(2, cookie);
        }
        String userImage = entity.getUserImage();
        if (userImage != null) {
            stmt.bindString(3, userImage);
        }
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(4, userName);
        }
        String gender = entity.getGender();
        if (gender != null) {
            stmt.bindString(5, gender);
        }
        String userSlogan = entity.getUserSlogan();
        if (userSlogan != null) {
            stmt.bindString(6, userSlogan);
        }
        String userVisitingClientsNumber = entity.getUserVisitingClientsNumber();
        if (userVisitingClientsNumber != null) {
            stmt.bindString(7, userVisitingClientsNumber);
        }
        String userSale = entity.getUserSale();
        if (userSale != null) {
            stmt.bindString(8, userSale);
        }
        String userCreditUsedNumber = entity.getUserCreditUsedNumber();
        if (userCreditUsedNumber != null) {
            stmt.bindString(9, userCreditUsedNumber);
        }
        String userCreditNumber = entity.getUserCreditNumber();
        if (userCreditNumber != null) {
            stmt.bindString(10, userCreditNumber);
        }
        String userCreditBalance = entity.getUserCreditBalance();
        if (userCreditBalance != null) {
            stmt.bindString(11, userCreditBalance);
        }
        String isUpdate = entity.getIsUpdate();
        if (isUpdate != null) {
            stmt.bindString(12, isUpdate);
        }
        String updateUrl = entity.getUpdateUrl();
        if (updateUrl != null) {
            stmt.bindString(13, updateUrl);
        }
        String updateMsg = entity.getUpdateMsg();
        if (updateMsg != null) {
            stmt.bindString(14, updateMsg);
        }
        String isComplate = entity.getIsComplate();
        if (isComplate != null) {
            stmt.bindString(15, isComplate);
        }
        String salesmanType = entity.getSalesmanType();
        if (salesmanType != null) {
            stmt.bindString(16, salesmanType);
        }
        String monthOrderNum = entity.getMonthOrderNum();
        if (monthOrderNum != null) {
            stmt.bindString(17, monthOrderNum);
        }
        String isMonitor = entity.getIsMonitor();
        if (isMonitor != null) {
            stmt.bindString(18, isMonitor);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row: 0 for a plain query, larger when
        // the cursor also holds other columns first. isNull is checked so a NULL _id comes back as
        // null rather than as a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public UserInfo readEntity(Cursor cursor, int offset) {
        // Arguments go to the UserInfo constructor by position in column order, id first and
        // isMonitor last, so its parameter order must match offsets 0 to 17; each NULL column
        // becomes a Java null.
        UserInfo entity = new UserInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // cookie
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // userImage
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // userName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // gender
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // userSlogan
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // userVisitingClientsNumber
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // userSale
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // userCreditUsedNumber
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // userCreditNumber
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // userCreditBalance
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // isUpdate
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // updateUrl
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // updateMsg
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // isComplate
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // salesmanType
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // monthOrderNum
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17) // isMonitor
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, UserInfo entity, int offset) {
        // Refills an existing instance instead of creating one, reading the same offsets as the
        // constructor path; every field is overwritten, set to null where the column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCookie(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserImage(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUserName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setGender(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUserSlogan(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUserVisitingClientsNumber(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUserSale(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setUserCreditUsedNumber(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setUserCreditNumber(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setUserCreditBalance(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setIsUpdate(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setUpdateUrl(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setUpdateMsg(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setIsComplate(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setSalesmanType(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setMonthOrderNum(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setIsMonitor(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
     }

    @Override
    protected final Long updateKeyAfterInsert(UserInfo entity, long rowId) {
        // Called after an insert with the row id SQLite assigned; the id is written into the
        // entity so later updates and deletes by key find this row, and it is returned as the key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(UserInfo entity) {
        // A null entity yields a null key rather than an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(UserInfo entity) {
        // True once the entity has an id, whether set by the caller or copied in by
        // updateKeyAfterInsert or readEntity; the entity itself must be non-null here, unlike in
        // getKey.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true marks this entity type as updatable for the greenDAO base class.
        return true;
    }

}
