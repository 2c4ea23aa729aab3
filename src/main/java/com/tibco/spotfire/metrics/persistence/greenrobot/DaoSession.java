/*
 * Builds one greenDAO session over an SQLite database, creating one DAO for each of the ten
 * persisted entity types from a shared map of table configurations. The constructor first copies
 * each configuration and gives the copy an identity scope of the requested type. It then builds
 * each DAO from its copy and this session, and finally registers each DAO under its entity class
 * so generic session calls can find it. Callers use the getters to reach a specific DAO, and
 * clear() drops every cached entity across the ten scopes.
 */
package com.tibco.spotfire.metrics.persistence.greenrobot;

import android.database.sqlite.SQLiteDatabase;

import com.tibco.spotfire.metrics.model.MutableComment;
import com.tibco.spotfire.metrics.model.MutableFeed;
import com.tibco.spotfire.metrics.model.MutableKpi;
import com.tibco.spotfire.metrics.model.MutableKpiDataRow;
import com.tibco.spotfire.metrics.model.MutableKpiTreeInfo;
import com.tibco.spotfire.metrics.model.MutableKpiTrend;
import com.tibco.spotfire.metrics.model.MutableReportLink;
import com.tibco.spotfire.metrics.model.MutableUser;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Master of DAO: knows all DAOs.*/
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the table configurations; each carries the identity scope that its DAO
     * uses to cache loaded entities by key.
     */
    private final DaoConfig mutableCommentDaoConfig;
    private final DaoConfig mutableFeedDaoConfig;
    private final DaoConfig mutableKpiDaoConfig;
    private final DaoConfig mutableKpiTreeInfoDaoConfig;
    private final DaoConfig mutableKpiDataRowDaoConfig;
    private final DaoConfig mutableKpiTrendDaoConfig;
    private final DaoConfig mutableUserDaoConfig;
    private final DaoConfig mutableReportLinkDaoConfig;
    private final DaoConfig failedSyncCommentDaoConfig;
    private final DaoConfig failedSyncFavoriteDaoConfig;

    /**
     * Built once in the constructor and handed out unchanged by the getters, so every user of this
     * session shares the same DAO and its cache.
     */
    private final MutableCommentDao mutableCommentDao;
    private final MutableFeedDao mutableFeedDao;
    private final MutableKpiDao mutableKpiDao;
    private final MutableKpiTreeInfoDao mutableKpiTreeInfoDao;
    private final MutableKpiDataRowDao mutableKpiDataRowDao;
    private final MutableKpiTrendDao mutableKpiTrendDao;
    private final MutableUserDao mutableUserDao;
    private final MutableReportLinkDao mutableReportLinkDao;
    private final FailedSyncCommentDao failedSyncCommentDao;
    private final FailedSyncFavoriteDao failedSyncFavoriteDao;

    /**
     * The map must hold an entry for each of the ten DAO classes; a missing entry makes get return
     * null and the following clone call throw NullPointerException.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning means the identity scope set up on the next line belongs to this session's copy,
        // not to the map's shared entry, so other sessions built from the same map keep their own
        // caches.
        mutableCommentDaoConfig = daoConfigMap.get(MutableCommentDao.class).clone();
        mutableCommentDaoConfig.initIdentityScope(type);

        mutableFeedDaoConfig = daoConfigMap.get(MutableFeedDao.class).clone();
        mutableFeedDaoConfig.initIdentityScope(type);

        mutableKpiDaoConfig = daoConfigMap.get(MutableKpiDao.class).clone();
        mutableKpiDaoConfig.initIdentityScope(type);

        mutableKpiTreeInfoDaoConfig = daoConfigMap.get(MutableKpiTreeInfoDao.class).clone();
        mutableKpiTreeInfoDaoConfig.initIdentityScope(type);

        mutableKpiDataRowDaoConfig = daoConfigMap.get(MutableKpiDataRowDao.class).clone();
        mutableKpiDataRowDaoConfig.initIdentityScope(type);

        mutableKpiTrendDaoConfig = daoConfigMap.get(MutableKpiTrendDao.class).clone();
        mutableKpiTrendDaoConfig.initIdentityScope(type);

        mutableUserDaoConfig = daoConfigMap.get(MutableUserDao.class).clone();
        mutableUserDaoConfig.initIdentityScope(type);

        mutableReportLinkDaoConfig = daoConfigMap.get(MutableReportLinkDao.class).clone();
        mutableReportLinkDaoConfig.initIdentityScope(type);

        failedSyncCommentDaoConfig = daoConfigMap.get(FailedSyncCommentDao.class).clone();
        failedSyncCommentDaoConfig.initIdentityScope(type);

        failedSyncFavoriteDaoConfig = daoConfigMap.get(FailedSyncFavoriteDao.class).clone();
        failedSyncFavoriteDaoConfig.initIdentityScope(type);

        // DAOs are created only after every configuration has its identity scope, because each DAO
        // takes its scope from the configuration it receives.
        mutableCommentDao = new MutableCommentDao(mutableCommentDaoConfig, this);
        mutableFeedDao = new MutableFeedDao(mutableFeedDaoConfig, this);
        mutableKpiDao = new MutableKpiDao(mutableKpiDaoConfig, this);
        mutableKpiTreeInfoDao = new MutableKpiTreeInfoDao(mutableKpiTreeInfoDaoConfig, this);
        mutableKpiDataRowDao = new MutableKpiDataRowDao(mutableKpiDataRowDaoConfig, this);
        mutableKpiTrendDao = new MutableKpiTrendDao(mutableKpiTrendDaoConfig, this);
        mutableUserDao = new MutableUserDao(mutableUserDaoConfig, this);
        mutableReportLinkDao = new MutableReportLinkDao(mutableReportLinkDaoConfig, this);
        failedSyncCommentDao = new FailedSyncCommentDao(failedSyncCommentDaoConfig, this);
        failedSyncFavoriteDao = new FailedSyncFavoriteDao(failedSyncFavoriteDaoConfig, this);

        // Registration keys each DAO by its entity class, which is how session-level calls given
        // an entity, such as insert or load, pick the right DAO; a class not registered here has
        // no DAO to route to.
        registerDao(MutableComment.class, mutableCommentDao);
        registerDao(MutableFeed.class, mutableFeedDao);
        registerDao(MutableKpi.class, mutableKpiDao);
        registerDao(MutableKpiTreeInfo.class, mutableKpiTreeInfoDao);
        registerDao(MutableKpiDataRow.class, mutableKpiDataRowDao);
        registerDao(MutableKpiTrend.class, mutableKpiTrendDao);
        registerDao(MutableUser.class, mutableUserDao);
        registerDao(MutableReportLink.class, mutableReportLinkDao);
        registerDao(FailedSyncComment.class, failedSyncCommentDao);
        registerDao(FailedSyncFavorite.class, failedSyncFavoriteDao);
    }

    /**
     * Empties the entity caches of all ten DAOs without touching database rows, so later queries
     * build fresh objects from the tables instead of returning previously cached instances.
     */
    public void clear() {
        mutableCommentDaoConfig.getIdentityScope().clear();
        mutableFeedDaoConfig.getIdentityScope().clear();
        mutableKpiDaoConfig.getIdentityScope().clear();
        mutableKpiTreeInfoDaoConfig.getIdentityScope().clear();
        mutableKpiDataRowDaoConfig.getIdentityScope().clear();
        mutableKpiTrendDaoConfig.getIdentityScope().clear();
        mutableUserDaoConfig.getIdentityScope().clear();
        mutableReportLinkDaoConfig.getIdentityScope().clear();
        failedSyncCommentDaoConfig.getIdentityScope().clear();
        failedSyncFavoriteDaoConfig.getIdentityScope().clear();
    }

    public MutableCommentDao getMutableCommentDao() {
        return mutableCommentDao;
    }

    public MutableFeedDao getMutableFeedDao() {
        return mutableFeedDao;
    }

    public MutableKpiDao getMutableKpiDao() {
        return mutableKpiDao;
    }

    public MutableKpiTreeInfoDao getMutableKpiTreeInfoDao() {
        return mutableKpiTreeInfoDao;
    }

    public MutableKpiDataRowDao getMutableKpiDataRowDao() {
        return mutableKpiDataRowDao;
    }

    public MutableKpiTrendDao getMutableKpiTrendDao() {
        return mutableKpiTrendDao;
    }

    public MutableUserDao getMutableUserDao() {
        return mutableUserDao;
    }

    public MutableReportLinkDao getMutableReportLinkDao() {
        return mutableReportLinkDao;
    }

    public FailedSyncCommentDao getFailedSyncCommentDao() {
        return failedSyncCommentDao;
    }

    public FailedSyncFavoriteDao getFailedSyncFavoriteDao() {
        return failedSyncFavoriteDao;
    }

}
