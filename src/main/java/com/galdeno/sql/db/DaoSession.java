/*
 * Builds one DAO for each of the User, LoginState and Edition entities from a shared config map
 * and registers each against its entity class. That way the session can send entity operations to
 * the matching DAO. Each DAO gets its own cloned config carrying an identity scope of the
 * requested type, so cached entities belong to this session alone, and clear() empties those three
 * caches.
 */
package com.galdeno.sql.db;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Master of DAO: knows all DAOs.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig userDaoConfig;

    private final DaoConfig loginStateDaoConfig;

    private final DaoConfig editionDaoConfig;
    private final UserDao userDao;

    private final LoginStateDao loginStateDao;

    private final EditionDao editionDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps initIdentityScope from changing the shared entry in daoConfigMap; if the
        // map has no UserDao key, get returns null and clone throws a NullPointerException.
        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        loginStateDaoConfig = daoConfigMap.get(LoginStateDao.class).clone();
        loginStateDaoConfig.initIdentityScope(type);

        editionDaoConfig = daoConfigMap.get(EditionDao.class).clone();
        editionDaoConfig.initIdentityScope(type);

        userDao = new UserDao(userDaoConfig, this);
        loginStateDao = new LoginStateDao(loginStateDaoConfig, this);
        editionDao = new EditionDao(editionDaoConfig, this);

        // Each entity class is registered with its DAO so that the base session's generic entity
        // methods can find the right DAO.
        registerDao(User.class, userDao);
        registerDao(LoginState.class, loginStateDao);
        registerDao(Edition.class, editionDao);
    }
    
    /**
     * Only the in-memory identity caches are emptied; rows in the database stay as they are.
     */
    public void clear() {
        userDaoConfig.getIdentityScope().clear();
        loginStateDaoConfig.getIdentityScope().clear();
        editionDaoConfig.getIdentityScope().clear();
    }

    public UserDao getUserDao() {
        return userDao;
    }

    public LoginStateDao getLoginStateDao() {
        return loginStateDao;
    }

    public EditionDao getEditionDao() {
        return editionDao;
    }

}
