/*
 * Gives callers a VideoModelDao and a HistoryBeanDao bound to one database and one identity scope.
 * The constructor clones the configs that DaoMaster registered before setting their scope, so
 * sessions do not share the scope held in the master's map. It then registers each DAO under its
 * entity class, so the session's generic calls can find it.
 */
package com.facebook.instagram.video.downloader.model;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * Holds one DAO per entity for a database, as greenDAO's generator writes one.
 */
public class DaoSession extends AbstractDaoSession {
    private final VideoModelDao videoModelDao;
    private final HistoryBeanDao historyBeanDao;

    public DaoSession(Database db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // get returns null for a DAO class that DaoMaster did not register, and the clone call
        // then throws.
        DaoConfig videoModelDaoConfig = daoConfigMap.get(VideoModelDao.class).clone();
        videoModelDaoConfig.initIdentityScope(type);
        DaoConfig historyBeanDaoConfig = daoConfigMap.get(HistoryBeanDao.class).clone();
        historyBeanDaoConfig.initIdentityScope(type);
        videoModelDao = new VideoModelDao(videoModelDaoConfig, this);
        historyBeanDao = new HistoryBeanDao(historyBeanDaoConfig, this);
        registerDao(VideoModel.class, videoModelDao);
        registerDao(HistoryBean.class, historyBeanDao);
    }

    public VideoModelDao getVideoModelDao() {
        return videoModelDao;
    }

    public HistoryBeanDao getHistoryBeanDao() {
        return historyBeanDao;
    }
}
