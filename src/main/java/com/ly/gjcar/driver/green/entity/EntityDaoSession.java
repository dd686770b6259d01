/*
 * Holds one DAO per table for a single session, each built from its own copy of the master's
 * config.
 */
package com.ly.gjcar.driver.green.entity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

public class EntityDaoSession extends AbstractDaoSession {

    private final JPushDataBeanDao jPushDataBeanDao;
    private final UserInfoDao userInfoDao;

    public EntityDaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloned so this session's identity scope is separate from that of any other session built
        // from the same master.
        DaoConfig jPushDataBeanDaoConfig = daoConfigMap.get(JPushDataBeanDao.class).clone();
        jPushDataBeanDaoConfig.initIdentityScope(type);
        jPushDataBeanDao = new JPushDataBeanDao(jPushDataBeanDaoConfig, this);
        // Registration is by entity class, so session-level calls on a CitySearchBean2 go to
        // JPushDataBeanDao and on a JPushDataBean (below) go to UserInfoDao.
        registerDao(CitySearchBean2.class, jPushDataBeanDao);

        DaoConfig userInfoDaoConfig = daoConfigMap.get(UserInfoDao.class).clone();
        userInfoDaoConfig.initIdentityScope(type);
        userInfoDao = new UserInfoDao(userInfoDaoConfig, this);
        registerDao(JPushDataBean.class, userInfoDao);
    }

    public JPushDataBeanDao getJPushDataBeanDao() {
        return jPushDataBeanDao;
    }

    public UserInfoDao getUserInfoDao() {
        return userInfoDao;
    }
}
