/*
 * Holds one greenDAO session over a database. The constructor copies a config for each of seven
 * entity DAOs from a shared map and gives each copy an identity scope of the requested type. It
 * then builds each DAO on its copy and registers it under its entity class. After that, DAOs are
 * reached through the getters or the session's inherited entity methods, and clear() empties every
 * identity cache at once.
 */
package com.dalviren.you.model;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the shared configs. Each carries its own identity scope, which clear()
     * resets.
     */
    private final DaoConfig autoLoginInfoDaoConfig;
    private final DaoConfig borrowProductDaoConfig;
    private final DaoConfig feastClientDaoConfig;
    private final DaoConfig feastOrderGiftDaoConfig;
    private final DaoConfig userInfoDaoConfig;
    private final DaoConfig userModelDaoConfig;
    private final DaoConfig visitClientDaoConfig;

    private final AutoLoginInfoDao autoLoginInfoDao;
    private final BorrowProductDao borrowProductDao;
    private final FeastClientDao feastClientDao;
    private final FeastOrderGiftDao feastOrderGiftDao;
    private final UserInfoDao userInfoDao;
    private final UserModelDao userModelDao;
    private final VisitClientDao visitClientDao;

    /**
     * daoConfigMap must hold an entry for each of the seven DAO classes. If one is missing, get
     * returns null and the clone call throws NullPointerException.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning before initIdentityScope keeps the scope on this session's copy, so sessions
        // made from the same map do not share cached entities.
        autoLoginInfoDaoConfig = daoConfigMap.get(AutoLoginInfoDao.class).clone();
        autoLoginInfoDaoConfig.initIdentityScope(type);

        borrowProductDaoConfig = daoConfigMap.get(BorrowProductDao.class).clone();
        borrowProductDaoConfig.initIdentityScope(type);

        feastClientDaoConfig = daoConfigMap.get(FeastClientDao.class).clone();
        feastClientDaoConfig.initIdentityScope(type);

        feastOrderGiftDaoConfig = daoConfigMap.get(FeastOrderGiftDao.class).clone();
        feastOrderGiftDaoConfig.initIdentityScope(type);

        userInfoDaoConfig = daoConfigMap.get(UserInfoDao.class).clone();
        userInfoDaoConfig.initIdentityScope(type);

        userModelDaoConfig = daoConfigMap.get(UserModelDao.class).clone();
        userModelDaoConfig.initIdentityScope(type);

        visitClientDaoConfig = daoConfigMap.get(VisitClientDao.class).clone();
        visitClientDaoConfig.initIdentityScope(type);

        // Each DAO is built only after its config has its identity scope, and each is handed this
        // session.
        autoLoginInfoDao = new AutoLoginInfoDao(autoLoginInfoDaoConfig, this);
        borrowProductDao = new BorrowProductDao(borrowProductDaoConfig, this);
        feastClientDao = new FeastClientDao(feastClientDaoConfig, this);
        feastOrderGiftDao = new FeastOrderGiftDao(feastOrderGiftDaoConfig, this);
        userInfoDao = new UserInfoDao(userInfoDaoConfig, this);
        userModelDao = new UserModelDao(userModelDaoConfig, this);
        visitClientDao = new VisitClientDao(visitClientDaoConfig, this);

        // Registration maps each entity class to its DAO, which is how inherited generic methods
        // such as insert(entity) find the right DAO for an object.
        registerDao(AutoLoginInfo.class, autoLoginInfoDao);
        registerDao(BorrowProduct.class, borrowProductDao);
        registerDao(FeastClient.class, feastClientDao);
        registerDao(FeastOrderGift.class, feastOrderGiftDao);
        registerDao(UserInfo.class, userInfoDao);
        registerDao(UserModel.class, userModelDao);
        registerDao(VisitClient.class, visitClientDao);
    }

    /**
     * Only the in-memory identity caches are cleared and database rows are untouched. Entities
     * loaded afterwards are read fresh instead of being returned from the cache.
     */
    public void clear() {
        autoLoginInfoDaoConfig.clearIdentityScope();
        borrowProductDaoConfig.clearIdentityScope();
        feastClientDaoConfig.clearIdentityScope();
        feastOrderGiftDaoConfig.clearIdentityScope();
        userInfoDaoConfig.clearIdentityScope();
        userModelDaoConfig.clearIdentityScope();
        visitClientDaoConfig.clearIdentityScope();
    }

    /**
     * Each getter returns the single DAO instance the constructor made for this session.
     */
    public AutoLoginInfoDao getAutoLoginInfoDao() {
        return autoLoginInfoDao;
    }

    public BorrowProductDao getBorrowProductDao() {
        return borrowProductDao;
    }

    public FeastClientDao getFeastClientDao() {
        return feastClientDao;
    }

    public FeastOrderGiftDao getFeastOrderGiftDao() {
        return feastOrderGiftDao;
    }

    public UserInfoDao getUserInfoDao() {
        return userInfoDao;
    }

    public UserModelDao getUserModelDao() {
        return userModelDao;
    }

    public VisitClientDao getVisitClientDao() {
        return visitClientDao;
    }
}
