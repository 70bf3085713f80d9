/*
 * Builds this session's DBMessageModelDao from the config map DaoMaster supplies and registers it
 * under DBMessageModel.
 */
package com.cyrovel.video.cscenter.dao;

import com.cyrovel.video.cscenter.model.DBMessageModel;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DBMessageModelDao dBMessageModelDao;

    public DaoSession(Database db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // Cloned so the identity scope set up next belongs to this session alone and leaves the
        // shared config untouched; the DAO class must already be registered in the map.
        DaoConfig config = daoConfigMap.get(DBMessageModelDao.class).clone();
        config.initIdentityScope(type);
        dBMessageModelDao = new DBMessageModelDao(config, this);
        registerDao(DBMessageModel.class, dBMessageModelDao);
    }

    public DBMessageModelDao getDBMessageModelDao() {
        return dBMessageModelDao;
    }
}
