/*
 * Creates and holds the ProfileEntity DAO for one database session. It gives that DAO a private
 * copy of the shared DAO config, so the identity cache belongs to this session alone; clear()
 * empties that cache.
 */
package com.lanvaro.v900.greendao;

import com.lanvaro.v900.ui.bean.ProfileEntity;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Master of DAO: knows all DAOs.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig profileEntityDaoConfig;

    private final ProfileEntityDao profileEntityDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The map entry is cloned before initIdentityScope so that the cache set up here is not
        // shared with other sessions built from the same map.
        profileEntityDaoConfig = daoConfigMap.get(ProfileEntityDao.class).clone();
        profileEntityDaoConfig.initIdentityScope(type);

        profileEntityDao = new ProfileEntityDao(profileEntityDaoConfig, this);

        registerDao(ProfileEntity.class, profileEntityDao);
    }

    public void clear() {
        profileEntityDaoConfig.clearIdentityScope();
    }

    public ProfileEntityDao getProfileEntityDao() {
        return profileEntityDao;
    }

}
