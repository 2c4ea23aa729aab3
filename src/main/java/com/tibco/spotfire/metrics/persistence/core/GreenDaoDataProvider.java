/*
 * Keeps the metrics data (feeds, KPIs, comments, trends, data rows, report links, tree infos and
 * users) in one SQLite database per connection through greenDAO, and answers attribute-based
 * queries against it. Writes mostly arrive as dispatcher events: registerEvents links each update
 * event to an insert-or-replace. The sync start and finish events bracket a cleanup that removes
 * feeds missing from the latest sync, along with the trees, KPIs, comments, links, rows and trends
 * that depend on them. Query objects become greenDAO where and order clauses through a static map
 * from attribute keys to DAO columns. openConnection must run before any write or event, because
 * it opens the database and session; clearDB tears them down again, after which the query methods
 * return empty results.
 */
package com.tibco.spotfire.metrics.persistence.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.tibco.spotfire.metrics.api.ApiEvents;
import com.tibco.spotfire.metrics.datacontext.CommentAttributes;
import com.tibco.spotfire.metrics.datacontext.ConnectionAttributes;
import com.tibco.spotfire.metrics.datacontext.DataProvider;
import com.tibco.spotfire.metrics.datacontext.FeedAttributes;
import com.tibco.spotfire.metrics.datacontext.IllegalAttributeOperationException;
import com.tibco.spotfire.metrics.datacontext.KpiAttributes;
import com.tibco.spotfire.metrics.datacontext.KpiDataRowAttributes;
import com.tibco.spotfire.metrics.datacontext.KpiQuery;
import com.tibco.spotfire.metrics.datacontext.KpiTreeInfoAttributes;
import com.tibco.spotfire.metrics.datacontext.KpiTrendAttributes;
import com.tibco.spotfire.metrics.datacontext.Query;
import com.tibco.spotfire.metrics.datacontext.ReportLinkAttributes;
import com.tibco.spotfire.metrics.datacontext.SortDescription;
import com.tibco.spotfire.metrics.datacontext.SortType;
import com.tibco.spotfire.metrics.datacontext.UserAttributes;
import com.tibco.spotfire.metrics.datacontext.persistenceprovider.ConnectionProvider;
import com.tibco.spotfire.metrics.datacontext.persistenceprovider.SyncFailure;
import com.tibco.spotfire.metrics.eventdispatcher.EventDispatcher;
import com.tibco.spotfire.metrics.model.Comment;
import com.tibco.spotfire.metrics.model.Connection;
import com.tibco.spotfire.metrics.model.Feed;
import com.tibco.spotfire.metrics.model.Kpi;
import com.tibco.spotfire.metrics.model.KpiDataRow;
import com.tibco.spotfire.metrics.model.KpiStatus;
import com.tibco.spotfire.metrics.model.KpiTreeInfo;
import com.tibco.spotfire.metrics.model.KpiTrend;
import com.tibco.spotfire.metrics.model.MutableComment;
import com.tibco.spotfire.metrics.model.MutableFeed;
import com.tibco.spotfire.metrics.model.MutableKpi;
import com.tibco.spotfire.metrics.model.MutableKpiDataRow;
import com.tibco.spotfire.metrics.model.MutableKpiTreeInfo;
import com.tibco.spotfire.metrics.model.MutableKpiTrend;
import com.tibco.spotfire.metrics.model.MutableReportLink;
import com.tibco.spotfire.metrics.model.MutableUser;
import com.tibco.spotfire.metrics.model.ReportLink;
import com.tibco.spotfire.metrics.model.User;
import com.tibco.spotfire.metrics.persistence.greenrobot.DaoMaster;
import com.tibco.spotfire.metrics.persistence.greenrobot.DaoSession;
import com.tibco.spotfire.metrics.persistence.greenrobot.FailedSyncComment;
import com.tibco.spotfire.metrics.persistence.greenrobot.FailedSyncCommentDao;
import com.tibco.spotfire.metrics.persistence.greenrobot.FailedSyncFavorite;
import com.tibco.spotfire.metrics.persistence.greenrobot.FailedSyncFavoriteDao;
import com.tibco.spotfire.metrics.persistence.greenrobot.MutableCommentDao;
import com.tibco.spotfire.metrics.persistence.greenrobot.MutableFeedDao;
import com.tibco.spotfire.metrics.persistence.greenrobot.MutableKpiDao;
import com.tibco.spotfire.metrics.persistence.greenrobot.MutableKpiDataRowDao;
import com.tibco.spotfire.metrics.persistence.greenrobot.MutableKpiTreeInfoDao;
import com.tibco.spotfire.metrics.persistence.greenrobot.MutableKpiTrendDao;
import com.tibco.spotfire.metrics.persistence.greenrobot.MutableReportLinkDao;
import com.tibco.spotfire.metrics.persistence.greenrobot.MutableUserDao;
import com.tibco.spotfire.metrics.service.PersistenceEvent;
import com.tibco.spotfire.metrics.service.Response;
import com.tibco.spotfire.metrics.util.EmptyResponse;
import com.tibco.spotfire.metrics.util.LazyUnCachedList;
import com.tibco.spotfire.metrics.util.ListMerger;
import com.tibco.spotfire.metrics.util.Log;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Serves both as the query and write provider and as the store for comment and favorite changes
 * that failed to sync, which sit in their own marker tables.
 */
public class GreenDaoDataProvider implements DataProvider, SyncFailure {
    /**
     * Largest number of values bound into one IN clause by executeWhere and executeDeleteWhere;
     * longer ID lists are split into slices of this size, so 1,200 IDs run as slices of 500, 500
     * and 200.
     */
    private static final int MAX_VARIABLE_COUNT = 500;
    /**
     * Shared by every instance. The key is an attribute's class canonical name, an underscore and
     * the attribute's toString, and the value is the greenDAO column that attribute filters or
     * sorts on. Each constructor call puts the same entries in again.
     */
    private static Map<String, Property> mJava2GreenDAOProperty = new HashMap<String, Property>();
    protected Log mLog;
    /**
     * File name of the open database, in the form db plus connection ID plus .db; null before any
     * connection is opened and an empty string after clearDB.
     */
    protected String mDbName;
    /**
     * Null until init and again after clearDB; the query methods test it and return empty results
     * when no database is open.
     */
    private DaoSession mSession;
    private SQLiteDatabase mDb;
    private EventDispatcher mEventDispatcher;
    private Context mContext;
    /**
     * IDs of KPIs currently marked favorite, loaded from the database and compared with each
     * incoming favorite set in setFavorite.
     */
    private Set<String> mFavoriteKpis;
    /**
     * Feed IDs known before the current sync; cleanUpDB compares it with mFeedsInCurrentSync to
     * find feeds that disappeared, then replaces its contents with the synced IDs.
     */
    private Set<String> mActiveFeeds;
    /**
     * Feed IDs written since the last SYNC_STARTED event, filled by insertOrUpdateFeeds and
     * cleared when a sync starts.
     */
    private Set<String> mFeedsInCurrentSync;
    /**
     * KPI model IDs of tree infos received since the last SYNC_STARTED; deleteOldKpis only purges
     * stale KPIs inside these trees.
     */
    private Set<String> mKpiTreesInCurrentSync;
    /**
     * Time of the last SYNC_STARTED event; after a successful sync, KPIs in synced trees whose
     * LastUpdate is earlier than this are deleted.
     */
    private Date mSyncStartTime;
    private ConnectionProvider connectionProvider;

    /**
     * Handles returned by observeEvent, kept so unRegisterEvents can remove each observer again.
     */
    Object m_Event_Comments;
    Object m_Event_Feed;
    Object m_Event_Kpi;
    Object m_Event_Kpi_DataRow;
    Object m_Event_Kpi_Trend;
    Object m_Event_Report_Link;
    Object m_Event_Kpi_TreeInfo;
    Object m_Event_Favorite_KPIS;
    Object m_Event_Users_Update;
    Object m_Event_Sync_Started;
    Object m_Event_Sync_Done;

    /**
     * Checks all three arguments before keeping any of them. log is checked first because the
     * other two failures are reported through it. No database is opened here: openConnection
     * supplies the name and then calls init.
     */
    public GreenDaoDataProvider(Context context, Log log, EventDispatcher eventDispatcher) {
        if (log == null) {
            throw new IllegalArgumentException("log");
        }

        mLog = log;

        if( context == null) {
            IllegalArgumentException e = new IllegalArgumentException("context");
            mLog.error(GreenDaoDataProvider.class, e, "GreenDaoManager: An instance of context is null");
            throw e;
        }

        if (eventDispatcher == null) {
            IllegalArgumentException e = new IllegalArgumentException("eventDispatcher");
            mLog.error(GreenDaoDataProvider.class, e, "GreenDaoManager: An instance of eventDispatcher is null");
            throw e;
        }

        mEventDispatcher = eventDispatcher;
        mContext = context;
        mFavoriteKpis = new HashSet<String>();
        mActiveFeeds = new HashSet<String>();
        mFeedsInCurrentSync = new HashSet<String>();
        mKpiTreesInCurrentSync = new ConcurrentSkipListSet<String>();
        makeGreenDaoProperty();
        // Connection records live as files in a connections folder under the app's internal files
        // directory, apart from the per-connection databases.
        connectionProvider = new ConnectionProvider(log, context.getFilesDir() + "/connections/");
    }

    /**
     * Registers every attribute that query translation can resolve. An attribute missing here
     * makes makeQuery log a warning and stop, and it gives makeKpiSearch and populateSortFields a
     * null property. Each key must be built exactly the way those lookups build it.
     */
    void makeGreenDaoProperty() {
        // The literal suffix must equal the attribute's toString, which is what the lookups
        // append. Here the comment's PARENT_ID attribute filters on the KpiId column of the
        // comment table.
        mJava2GreenDAOProperty.put(CommentAttributes.ID.getClass().getCanonicalName() + "_" + "ID", MutableCommentDao.Properties.Id);
        mJava2GreenDAOProperty.put(CommentAttributes.PARENT_ID.getClass().getCanonicalName() + "_" + "PARENT_ID", MutableCommentDao.Properties.KpiId);
        mJava2GreenDAOProperty.put(CommentAttributes.CREATED.getClass().getCanonicalName() + "_" + "CREATED", MutableCommentDao.Properties.CreatedDate);
        mJava2GreenDAOProperty.put(CommentAttributes.COMMENT.getClass().getCanonicalName() + "_" + "COMMENT", MutableCommentDao.Properties.Message);

        mJava2GreenDAOProperty.put(ConnectionAttributes.NAME.getClass().getCanonicalName() + "_" + "NAME", MutableFeedDao.Properties.Name);

        mJava2GreenDAOProperty.put(FeedAttributes.ID.getClass().getCanonicalName() + "_" + "ID", MutableFeedDao.Properties.Id);
        mJava2GreenDAOProperty.put(FeedAttributes.NAME.getClass().getCanonicalName() + "_" + "NAME", MutableFeedDao.Properties.Name);

        mJava2GreenDAOProperty.put(KpiAttributes.ID.getClass().getCanonicalName() + "_" + "ID", MutableKpiDao.Properties.Id);
        mJava2GreenDAOProperty.put(KpiAttributes.PARENT_ID.getClass().getCanonicalName() + "_" + "PARENT_ID", MutableKpiDao.Properties.ParentId);
        mJava2GreenDAOProperty.put(KpiAttributes.NAME.getClass().getCanonicalName() + "_" + "NAME", MutableKpiDao.Properties.Name);
        mJava2GreenDAOProperty.put(KpiAttributes.ACTUAL.getClass().getCanonicalName() + "_" + "ACTUAL", MutableKpiDao.Properties.Actual);
        mJava2GreenDAOProperty.put(KpiAttributes.FAVORITE.getClass().getCanonicalName() + "_" + "FAVORITE", MutableKpiDao.Properties.Favorite);
        mJava2GreenDAOProperty.put(KpiAttributes.OWNER_ID.getClass().getCanonicalName() + "_" + "OWNER_ID", MutableKpiDao.Properties.OwnerId);
        mJava2GreenDAOProperty.put(KpiAttributes.STATUS.getClass().getCanonicalName() + "_" + "STATUS", MutableKpiDao.Properties.StatusAsString);
        mJava2GreenDAOProperty.put(KpiAttributes.DIFFERENCE.getClass().getCanonicalName() + "_" + "DIFFERENCE", MutableKpiDao.Properties.Difference);
        mJava2GreenDAOProperty.put(KpiAttributes.DESCRIPTION.getClass().getCanonicalName() + "_" + "DESCRIPTION", MutableKpiDao.Properties.Description);

        mJava2GreenDAOProperty.put(KpiDataRowAttributes.KPI_ID.getClass().getCanonicalName() + "_" + "KPI_ID", MutableKpiDataRowDao.Properties.KpiId);

        mJava2GreenDAOProperty.put(KpiTreeInfoAttributes.KPI_MODEL_ID.getClass().getCanonicalName() + "_" + "KPI_MODEL_ID", MutableKpiTreeInfoDao.Properties.KpiModelId);
        mJava2GreenDAOProperty.put(KpiTreeInfoAttributes.NAME.getClass().getCanonicalName() + "_" + "NAME", MutableKpiTreeInfoDao.Properties.Name);

        // Filtering report links by their KPI attribute matches on the ParentKpiId column.
        mJava2GreenDAOProperty.put(ReportLinkAttributes.KPI.getClass().getCanonicalName() + "_" + "KPI", MutableReportLinkDao.Properties.ParentKpiId);
        mJava2GreenDAOProperty.put(ReportLinkAttributes.NAME.getClass().getCanonicalName() + "_" + "NAME", MutableReportLinkDao.Properties.Name);

        mJava2GreenDAOProperty.put(UserAttributes.ID.getClass().getCanonicalName() + "_" + "ID", MutableUserDao.Properties.Id);

        mJava2GreenDAOProperty.put(KpiTrendAttributes.ID.getClass().getCanonicalName() + "_" + "ID", MutableKpiTrendDao.Properties.Id);
    }

    /**
     * Opens or creates the database named by mDbName through MetricsOpenHelper. It then starts a
     * greenDAO session with no identity scope, so each load builds a fresh entity object. Finally
     * it subscribes to the update events and fills the favorite and active-feed caches from the
     * stored rows. mDbName must already be set, which openConnection does.
     */
    void init() {
        MetricsOpenHelper helper = new MetricsOpenHelper(mContext, mDbName, null);
        mDb = helper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(mDb);
        mSession = daoMaster.newSession(IdentityScopeType.None);
        registerEvents();
        getActiveFeedsAndFavoriteKpis();
    }

    /**
     * A connection with ID 7 maps to db7.db. openConnection and removeConnection both depend on
     * this exact name.
     */
    private static String makeDBName(@NotNull Connection connection) {
        return "db" + connection.getId() + ".db";
    }

    /**
     * Each data handler acts only when its payload is non-null and non-empty, and it ignores the
     * error argument. The handlers write through mSession directly, so they depend on being
     * registered only while a session exists; clearDB removes them before it drops the session.
     */
    private void registerEvents() {
        m_Event_Comments = mEventDispatcher.observeEvent(ApiEvents.COMMENTS_UPDATED, new Response<List<Comment>>() {
            @Override
            public void run(@Nullable List<Comment> response, @Nullable Throwable error) {
                if (response != null && response.size() > 0) {
                    insertOrUpdateComment(response);
                }
            }
        });

        m_Event_Feed = mEventDispatcher.observeEvent(ApiEvents.FEED_UPDATED, new Response<List<Feed>>() {
            @Override
            public void run(@Nullable List<Feed> response, @Nullable Throwable error) {
                if (response != null && response.size() > 0) {
                    insertOrUpdateFeeds(response);
                }
            }
        });

        m_Event_Kpi = mEventDispatcher.observeEvent(ApiEvents.KPI_UPDATED, new Response<List<Kpi>>() {
            @Override
            public void run(@Nullable List<Kpi> response, @Nullable Throwable error) {
                if (response != null && response.size() > 0) {
                    insertOrUpdateKpis(response);
                }
            }
        });

        m_Event_Kpi_DataRow = mEventDispatcher.observeEvent(ApiEvents.KPI_DATA_ROW_UPDATED, new Response<List<KpiDataRow>>() {
            @Override
            public void run(@Nullable List<KpiDataRow> response, @Nullable Throwable error) {
                if (response != null && response.size() > 0) {
                    insertOrUpdateKpiDataRow(response);
                }
            }
        });

        m_Event_Kpi_Trend = mEventDispatcher.observeEvent(ApiEvents.KPI_TREND_UPDATED, new Response<List<KpiTrend>>() {
            @Override
            public void run(@Nullable List<KpiTrend> response, @Nullable Throwable error) {
                if (response != null && response.size() > 0) {
                    insertOrUpdateKpiTrend(response);
                }
            }
        });

        m_Event_Report_Link = mEventDispatcher.observeEvent(ApiEvents.REPORT_LINK_UPDATED, new Response<List<ReportLink>>() {
            @Override
            public void run(@Nullable List<ReportLink> response, @Nullable Throwable error) {
                if (response != null && response.size() > 0) {
                    insertOrUpdateReportLink(response);
                }
            }
        });

        m_Event_Favorite_KPIS = mEventDispatcher.observeEvent(ApiEvents.FAVORITE_KPIS_UPDATED, new Response<Set<String>>() {
            @Override
            public void run(@Nullable Set<String> response, @Nullable Throwable error) {
                // setFavorite runs first and returns true only when the incoming set differs from
                // the cached one, so FAVORITES_UPDATED is posted only on a real change.
                if (response != null && setFavorite(response)) {
                    mEventDispatcher.postEvent(PersistenceEvent.FAVORITES_UPDATED, null);
                }
            }
        });

        m_Event_Kpi_TreeInfo = mEventDispatcher.observeEvent(ApiEvents.KPI_TREE_INFO_UPDATED, new Response<List<KpiTreeInfo>>() {
            @Override
            public void run(@Nullable List<KpiTreeInfo> response, @Nullable Throwable error) {
                if (response != null && !response.isEmpty()) {
                    // Tree IDs are recorded before the insert, so deleteOldKpis can later limit
                    // its purge to trees that this sync delivered.
                    for (KpiTreeInfo info : response) {
                        mKpiTreesInCurrentSync.add(info.getKpiModelId());
                    }

                    insertOrUpdateKpiTreeInfo(response);
                }
            }
        });

        m_Event_Users_Update = mEventDispatcher.observeEvent(ApiEvents.USERS_UPDATED, new Response<List<User>>() {
            @Override
            public void run(@Nullable List<User> response, @Nullable Throwable error) {
                if (response != null && response.size() > 0) {
                    insertOrUpdateUser(response);
                }
            }
        });

        m_Event_Sync_Started = mEventDispatcher.observeEvent(ApiEvents.SYNC_STARTED, new EmptyResponse() {

            @Override
            public void run(@Nullable Throwable error) {
                // Resets the per-sync bookkeeping. The new timestamp becomes the cut-off for
                // deleting KPIs in refreshed trees that were not updated during this sync.
                mFeedsInCurrentSync.clear();
                mKpiTreesInCurrentSync.clear();
                mSyncStartTime = new Date();
            }
        });

        m_Event_Sync_Done = mEventDispatcher.observeEvent(ApiEvents.SYNC_FINISHED, new EmptyResponse() {

            @Override
            public void run(@Nullable Throwable error) {
                // Cleanup runs only after a sync that finished without error, so feeds that failed
                // to arrive are not treated as deleted.
                if(error == null) {
                    cleanUpDB();
                }
            }
        });
    }

    /**
     * Removes each observer stored by registerEvents. It is called from clearDB before the session
     * goes away.
     */
    void unRegisterEvents() {
        mEventDispatcher.removeObserver(m_Event_Comments);
        mEventDispatcher.removeObserver(m_Event_Feed);
        mEventDispatcher.removeObserver(m_Event_Kpi);
        mEventDispatcher.removeObserver(m_Event_Kpi_DataRow);
        mEventDispatcher.removeObserver(m_Event_Kpi_Trend);
        mEventDispatcher.removeObserver(m_Event_Report_Link);
        mEventDispatcher.removeObserver(m_Event_Favorite_KPIS);
        mEventDispatcher.removeObserver(m_Event_Kpi_TreeInfo);
        mEventDispatcher.removeObserver(m_Event_Users_Update);
        mEventDispatcher.removeObserver(m_Event_Sync_Started);
        mEventDispatcher.removeObserver(m_Event_Sync_Done);
    }

    /**
     * Adds a where condition for every non-null entry of the map.
     *
     * @param queryType 0 = equal, 1 = greater than, -1 = less than or equal, other values add nothing
     */
    private void makeQuery(Map<?, ?> map, int queryType, List<WhereCondition> filterList) {
        // A null map adds no conditions.
        if (map == null)
            return;

        for (Map.Entry<?, ?> queryValue : map.entrySet()) {
            Object value = queryValue.getValue();

            if (value != null) {
                Object key = queryValue.getKey();
                // Builds the key the same way makeGreenDaoProperty does, so a KpiAttributes NAME
                // key resolves to the Name column of the KPI table.
                String propertyKey = key.getClass().getCanonicalName() + "_" + key.toString();
                Property property = mJava2GreenDAOProperty.get(propertyKey);

                // An unmapped attribute ends the whole call. Later entries of the same map add no
                // conditions, while conditions already added stay in the list.
                if (property == null) {
                    mLog.warn(GreenDaoDataProvider.class, "No property found for: " + propertyKey);
                    return;
                }

                switch (queryType) {
                    case -1: {
                        // The less-than map is turned into a less-than-or-equal test.
                        filterList.add(property.le(value));
                        break;
                    }
                    case 0: {
                        // Equal-attribute maps carry Object[] values, which become an IN clause.
                        // For example, ID mapped to a and b gives Id IN (a, b), while a single
                        // non-array value gives Id = value.
                        if (value.getClass().isArray()) {
                            filterList.add(property.in((Object[]) value));
                        } else {
                            filterList.add(property.eq(value));
                        }
                        break;
                    }
                    case 1: {
                        filterList.add(property.gt(value));
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Walks the primary sort and its chain of secondary sorts recursively, adding one ORDER BY
     * term per link, so the first description is the most significant. A sort type other than the
     * two handled adds nothing for that link but still continues down the chain.
     */
    private void populateSortFields(SortDescription<?> sortByDescription, QueryBuilder query) {
        if (sortByDescription != null) {
            Object key = sortByDescription.getAttribute();
            String propertyKey = key.getClass().getCanonicalName() + "_" + key.toString();
            Property property = mJava2GreenDAOProperty.get(propertyKey);

            switch (sortByDescription.getSortType()) {
                case ASCENDING: {
                    query.orderAsc(property);
                    break;
                }

                case DESCENDING: {
                    query.orderDesc(property);
                    break;
                }
            }

            sortByDescription = sortByDescription.getSecondarySort();
            populateSortFields(sortByDescription, query);
        }
    }

    /**
     * toArray into a MutableComment array requires every element to be a MutableComment; any other
     * Comment type makes it throw ArrayStoreException. insertOrReplaceInTx writes all rows in one
     * transaction and replaces rows that have the same key.
     */
    private void insertOrUpdateComment(@NotNull List<Comment> list) {
        if (list.size() != 0) {
            MutableCommentDao mutableCommentDao = mSession.getMutableCommentDao();
            mutableCommentDao.insertOrReplaceInTx(list.toArray(new MutableComment[list.size()]));
        }
    }

    @Override
    @NotNull
    public List<Comment> getComments(@NotNull Query<CommentAttributes> query) {
        mLog.info(GreenDaoDataProvider.class, "Get Comments: ", query);
        List<Comment> list;

        if (mSession == null) {
            list = new ArrayList<Comment>();
        } else {
            MutableCommentDao mutableCommentDao = mSession.getMutableCommentDao();
            QueryBuilder<MutableComment> qb = mutableCommentDao.queryBuilder();

            List<WhereCondition> whereConditionList = new ArrayList<WhereCondition>();
            Map<?, Object[]> equals = query.getEqualAttributes();
            makeQuery(equals, 0, whereConditionList);

            Map<?, Object> greaterThans = query.getGreaterThanAttributes();
            makeQuery(greaterThans, 1, whereConditionList);

            Map<?, Object> lessThan = query.getLessThanAttributes();
            makeQuery(lessThan, -1, whereConditionList);

            // greenDAO's where takes one condition plus varargs, so the first condition is passed
            // on its own. With no conditions the query returns every row, and several conditions
            // are joined with AND.
            if (whereConditionList.size() == 1) {
                qb.where(whereConditionList.get(0));
            } else if (whereConditionList.size() > 1) {
                WhereCondition firstCondition = whereConditionList.remove(0);
                qb.where(firstCondition, whereConditionList.toArray(new WhereCondition[whereConditionList.size()]));
            }

            populateSortFields(query.getSortDescription(), qb);

            // listLazyUncached reads each entity from the open cursor when it is accessed, instead
            // of loading all rows up front.
            list = new LazyUnCachedListImp<Comment>(mLog ,qb.listLazyUncached());
        }
        return list;
    }

    /**
     * Needs an open session and a MutableComment instance; the cast throws ClassCastException for
     * any other Comment. An existing comment with the same key is replaced.
     */
    @Override
    public void addComment(@NotNull Comment comment) {
        mLog.info(GreenDaoDataProvider.class, "Add Comment: ", comment);
        MutableCommentDao mutableCommentDao = mSession.getMutableCommentDao();
        mutableCommentDao.insertOrReplace((MutableComment) comment);
    }

    @NotNull
    @Override
    public List<Connection> getConnections(@NotNull Query<ConnectionAttributes> query) {
        return connectionProvider.getConnections(query);
    }

    @Override
    public void addConnection(@NotNull Connection connection) {
        connectionProvider.addConnection(connection);
    }

    /**
     * Takes the same path as adding a connection.
     */
    @Override
    public void updateConnection(@NotNull Connection connection) {
        addConnection(connection);
    }

    /**
     * Drops the stored connection record, closes the database first if it is the open one, and
     * then deletes that connection's database file and journal.
     */
    @Override
    public void removeConnection(@NotNull Connection connection) {
        connectionProvider.removeConnection(connection);

        final String dbName = makeDBName(connection);
        // The name is compared case-insensitively. Closing first tears down the session and event
        // handlers before their database file is deleted.
        if (mDbName != null && mDbName.equalsIgnoreCase(dbName)) {
            clearDB();
        }

        File dbFile = mContext.getDatabasePath(dbName);

        if (dbFile != null) {
            // The journal is removed only after the database file itself was deleted, and the
            // message is logged only when both deletions succeed.
            if (dbFile.delete()) {
                File journal = new File(dbFile.getAbsolutePath() + "-journal");
                if (journal.delete()) {
                    mLog.info(GreenDaoDataProvider.class, "Connection cleared");
                }
            }
        }
    }

    @Override
    public void openConnection(@NotNull Connection connection) {
        // Opening connection 7, for example, sets mDbName to db7.db and then opens that file
        // through init.
        mDbName = makeDBName(connection);
        init();
    }

    @Override
    public void closeOpenConnection() {
        // Keeps the connection record and the database file; only the session, the event handlers
        // and the in-memory caches are dropped.
        clearDB();
    }

    @Override
    public boolean connectionIsCached(@NotNull String id) {
        return connectionProvider.connectionIsCached(id);
    }

    @NotNull
    @Override
    public List<Feed> getFeeds(@NotNull Query<FeedAttributes> query) {
        mLog.info(GreenDaoDataProvider.class, "Get Feeds: ", query);
        List<Feed> list;

        // With no open database an empty list is returned instead of running a query.
        if (mSession == null) {
            list = new ArrayList<Feed>();
        } else {
            MutableFeedDao mutableFeedDao = mSession.getMutableFeedDao();
            QueryBuilder<MutableFeed> qb = mutableFeedDao.queryBuilder();

            List<WhereCondition> whereConditionList = new ArrayList<WhereCondition>();
            Map<?, Object[]> equals = query.getEqualAttributes();
            makeQuery(equals, 0, whereConditionList);

            Map<?, Object> greaterThans = query.getGreaterThanAttributes();
            makeQuery(greaterThans, 1, whereConditionList);

            Map<?, Object> lessThan = query.getLessThanAttributes();
            makeQuery(lessThan, -1, whereConditionList);

            if (whereConditionList.size() == 1) {
                qb.where(whereConditionList.get(0));
            } else if (whereConditionList.size() > 1) {
                WhereCondition firstCondition = whereConditionList.remove(0);
                qb.where(firstCondition, whereConditionList.toArray(new WhereCondition[whereConditionList.size()]));
            }

            populateSortFields(query.getSortDescription(), qb);

            list = new LazyUnCachedListImp<Feed>(mLog, qb.listLazyUncached());
        }
        return list;
    }

    /**
     * Besides writing the feeds, records each feed ID in mFeedsInCurrentSync, which cleanUpDB uses
     * as the set of feeds still present.
     */
    private void insertOrUpdateFeeds(@NotNull List<Feed> list) {
        if (list.size() != 0) {
            MutableFeedDao mutableFeedDao = mSession.getMutableFeedDao();
            // Every element must be a MutableFeed for toArray to succeed.
            mutableFeedDao.insertOrReplaceInTx(list.toArray(new MutableFeed[list.size()]));

            for (Feed feed : list) {
                mFeedsInCurrentSync.add(feed.getId());
            }
        }
    }

    /**
     * Unlike the other query methods, this one also adds the free-text search groups, and it does
     * not check mSession, so the caller must; getKpis does.
     */
    @NotNull
    private List<Kpi> helperGetKpis(@NotNull Query<KpiAttributes> query) {
        mLog.info(GreenDaoDataProvider.class, "Get Kpis: ", query);
        MutableKpiDao mutableKpiDao = mSession.getMutableKpiDao();
        QueryBuilder<MutableKpi> qb = mutableKpiDao.queryBuilder();

        List<WhereCondition> whereConditionList = new ArrayList<WhereCondition>();
        Map<?, Object[]> equals = query.getEqualAttributes();
        makeQuery(equals, 0, whereConditionList);

        Map<?, Object> greaterThans = query.getGreaterThanAttributes();
        makeQuery(greaterThans, 1, whereConditionList);

        Map<?, Object> lessThan = query.getLessThanAttributes();
        makeQuery(lessThan, -1, whereConditionList);

        // Each search map becomes one OR group that is joined with AND to the other conditions.
        List<Map<KpiAttributes[], Object[]>> search = query.getSearchEqualAttributes();
        makeKpiSearch(search, qb, whereConditionList);

        if (whereConditionList.size() == 1) {
            qb.where(whereConditionList.get(0));
        } else if (whereConditionList.size() > 1) {
            WhereCondition firstCondition = whereConditionList.remove(0);
            qb.where(firstCondition, whereConditionList.toArray(new WhereCondition[whereConditionList.size()]));
        }

        populateSortFields(query.getSortDescription(), qb);

        LazyUnCachedList<Kpi> kpis = new LazyUnCachedListImp<Kpi>(mLog, qb.listLazyUncached());
        return kpis;
    }

    @NotNull
    @Override
    public List<Kpi> getKpis(@NotNull Query<KpiAttributes> query) {
        // Status is stored as a string column, so a status sort is not passed to SQL. Instead the
        // KPIs are fetched once per status and the four lists are joined in severity order.
        List<Kpi> list;

        if (mSession == null) {
            list = new ArrayList<Kpi>();
        } else {
            SortDescription<KpiAttributes> sortDescription = query.getSortDescription();

            SortType statusSortType = null;
            // Finds the first link in the sort chain that sorts on STATUS, comparing attributes by
            // toString without regard to case.
            while (sortDescription != null) {
                Object key = sortDescription.getAttribute();
                if (key.toString().equalsIgnoreCase(KpiAttributes.STATUS.toString())) {
                    statusSortType = sortDescription.getSortType();
                    break;
                }

                sortDescription = sortDescription.getSecondarySort();
            }

            // With no status sort the query runs unchanged.
            if (statusSortType == null) {
                return helperGetKpis(query);
            }

            // Copies the caller's filters and search groups into a new query and adds back every
            // sort except status, so each status group keeps the caller's other ordering.
            KpiQuery statusQuery = new KpiQuery(mLog);
            statusQuery.getEqualAttributes().putAll(query.getEqualAttributes());
            statusQuery.getLessThanAttributes().putAll(query.getLessThanAttributes());
            statusQuery.getGreaterThanAttributes().putAll(query.getGreaterThanAttributes());
            statusQuery.getSearchEqualAttributes().addAll(query.getSearchEqualAttributes());
            sortDescription = query.getSortDescription();

            while (sortDescription != null) {
                Object key = sortDescription.getAttribute();

                if (!key.toString().equalsIgnoreCase(KpiAttributes.STATUS.toString())) {
                    try {
                        statusQuery.attribute(sortDescription.getAttribute()).sort(sortDescription.getSortType());
                    } catch (IllegalAttributeOperationException e) {
                        mLog.error(GreenDaoDataProvider.class, e, "error in getKpis");
                    }
                }

                sortDescription = sortDescription.getSecondarySort();
            }

            // The same statusQuery is used for all four groups, and only the status given to
            // equalTo changes. Each helperGetKpis call turns the query into SQL right away, so a
            // later status change does not alter a list already built.
            try {
                statusQuery.attribute(KpiAttributes.STATUS).equalTo(KpiStatus.GREEN);
            } catch (IllegalAttributeOperationException e) {
                mLog.error(GreenDaoDataProvider.class, e, "error in getKpis");
            }
            List<Kpi> greens = helperGetKpis(statusQuery);

            try {
                statusQuery.attribute(KpiAttributes.STATUS).equalTo(KpiStatus.RED);
            } catch (IllegalAttributeOperationException e) {
                mLog.error(GreenDaoDataProvider.class, e, "error in getKpis");
            }
            List<Kpi> reds = helperGetKpis(statusQuery);

            try {
                statusQuery.attribute(KpiAttributes.STATUS).equalTo(KpiStatus.YELLOW);
            } catch (IllegalAttributeOperationException e) {
                mLog.error(GreenDaoDataProvider.class, e, "error in getKpis");
            }
            List<Kpi> yellows = helperGetKpis(statusQuery);

            try {
                statusQuery.attribute(KpiAttributes.STATUS).equalTo(KpiStatus.GRAY);
            } catch (IllegalAttributeOperationException e) {
                mLog.error(GreenDaoDataProvider.class, e, "error in getKpis");
            }
            List<Kpi> grays = helperGetKpis(statusQuery);

            // Ascending gives red, yellow, green, gray; descending gives green, yellow, red, gray.
            // Gray is last either way, and the four lists are handed to ListMerger in that order.
            switch (statusSortType) {
                case ASCENDING:
                    return new ListMerger<Kpi>(reds, yellows, greens, grays);

                case DESCENDING:
                    return new ListMerger<Kpi>(greens, yellows, reds, grays);
            }
            return null;
        }
        return list;
    }

    /**
     * Each map in the search list becomes one OR group of LIKE tests, one for every attribute and
     * term pair. The groups are added to the AND list, so a row must match every group. For
     * example, attributes NAME and DESCRIPTION with the term sales give Name LIKE %sales% OR
     * Description LIKE %sales%.
     */
    private void makeKpiSearch(List<Map<KpiAttributes[], Object[]>> search, QueryBuilder<MutableKpi> qb, List<WhereCondition> whereConditionList) {
        for (Map<KpiAttributes[], Object[]> kpiAttributes : search) {
            List<WhereCondition> likeConditions = new ArrayList<WhereCondition>();
            for (Map.Entry<KpiAttributes[], Object[]> entry : kpiAttributes.entrySet()) {
                KpiAttributes[] attributes = entry.getKey();
                Object[] terms = entry.getValue();

                for (KpiAttributes attribute : attributes) {
                    String key = attribute.getClass().getCanonicalName() + "_" + attribute.toString();
                    Property property = mJava2GreenDAOProperty.get(key);

                    for (Object term : terms) {
                        //assumes all like properties are of String type
                        likeConditions.add(property.like("%" + term.toString() + "%"));
                    }
                }
            }

            // greenDAO's or takes two conditions plus varargs, so a single test is added as it is.
            // Larger groups pass their first two tests separately from the rest.
            if (likeConditions.size() == 1) {
                whereConditionList.add(likeConditions.get(0));
            } else {
                WhereCondition searchFirst = likeConditions.get(0);
                WhereCondition searchSecond = likeConditions.get(1);
                likeConditions.remove(0);
                likeConditions.remove(0);

                WhereCondition orWhereCondition;
                if (likeConditions.isEmpty()) {
                    orWhereCondition = qb.or(searchFirst, searchSecond);
                } else {
                    orWhereCondition = qb.or(searchFirst, searchSecond, likeConditions.toArray(new WhereCondition[likeConditions.size()]));
                }

                whereConditionList.add(orWhereCondition);
            }
        }
    }

    /**
     * Writes a single KPI through the batch path; the KPI must be a MutableKpi.
     */
    @Override
    public void updateKpi(@NotNull Kpi kpi) {
        ArrayList<Kpi> array = new ArrayList<Kpi>();
        array.add(kpi);
        insertOrUpdateKpis(array);
    }

    private void insertOrUpdateKpis(@NotNull List<Kpi> list) {
        if (list.size() != 0) {
            MutableKpiDao mutableKpiDao = mSession.getMutableKpiDao();
            // Every element must be a MutableKpi; rows with the same key are replaced in one
            // transaction.
            mutableKpiDao.insertOrReplaceInTx(list.toArray(new MutableKpi[list.size()]));
        }
    }

    /**
     * Nothing is deleted when no feed arrived during the sync, so a sync that delivered no feeds
     * never empties the store.
     */
    private void cleanUpDB() {
        if (mFeedsInCurrentSync.isEmpty()) {
            return;
        }

        // An empty cache is reloaded from the feed table before the comparison.
        if (mActiveFeeds.isEmpty()) {
            getActiveFeedsAndFavoriteKpis();
        }

        // Known feeds A, B, C and synced feeds A, C give deletedFeeds = [B], and the cache becomes
        // A, C for the next sync.
        mActiveFeeds.removeAll(mFeedsInCurrentSync);
        List<String> deletedFeeds = new ArrayList<String>(mActiveFeeds);
        mActiveFeeds.clear();
        mActiveFeeds.addAll(mFeedsInCurrentSync);

        // Stale KPIs in refreshed trees are purged even when no feed disappeared.
        deleteOldKpis();

        if (deletedFeeds.isEmpty()) {
            return;
        }

        // Deletion runs in dependency order: feeds, then trees that no remaining feed lists, then
        // the KPIs in those trees, then each KPI's comments, report links, data rows and orphaned
        // trends. Each step needs the IDs returned by the step before it.
        List<String> deletedTrees = deleteFeeds(deletedFeeds);

        deleteTrees(deletedTrees);

        List<String> deletedKpis = deleteKpis(deletedTrees);

        deleteComments(deletedKpis);

        deleteReportLink(deletedKpis);

        deleteKpiDataRowAndTrends(deletedKpis);
    }

    /**
     * Loads the KPIs before deleting them, because their IDs drive the comment, link and row
     * deletions that follow. An empty tree list returns an empty list without a query.
     */
    private List<String> deleteKpis(List<String> deletedTrees) {
        // delete KPIs belonging to deleted Trees
        List<String> deletedKpis = new ArrayList<String>();

        if (deletedTrees.size() > 0) {
            final MutableKpiDao kpiDao = mSession.getMutableKpiDao();
            List<MutableKpi> deletedEntities = executeWhere(kpiDao, deletedTrees, new ExecuteWhere() {
                @NotNull
                @Override
                public WhereCondition where(@NotNull List<?> tempList) {
                    return MutableKpiDao.Properties.KpiTreeId.in(tempList);
                }
            });

            if (deletedEntities.size() > 0) {
                for (Kpi entity : deletedEntities) {
                    deletedKpis.add(entity.getId());
                }

                kpiDao.deleteInTx(deletedEntities);
                deletedEntities.clear();
            }
        }
        return deletedKpis;
    }

    /**
     * Deletes KPIs whose tree was delivered in this sync but whose LastUpdate is earlier than
     * mSyncStartTime. Trees not delivered in this sync keep all their KPIs.
     */
    private void deleteOldKpis() {
        final MutableKpiDao kpiDao = mSession.getMutableKpiDao();
        // Copied into a list because executeDeleteWhere slices its input by index.
        List<String> kpiTrees = new ArrayList<String>(mKpiTreesInCurrentSync);

        executeDeleteWhere(kpiDao, kpiTrees, new ExecuteWhere() {
            @NotNull
            @Override
            public WhereCondition where(@NotNull List<?> tempList) {

                WhereCondition treeFilter = MutableKpiDao.Properties.KpiTreeId.in(tempList);
                WhereCondition dateFilter = MutableKpiDao.Properties.LastUpdate.lt(mSyncStartTime);

                QueryBuilder<MutableKpi> queryBuilder = kpiDao.queryBuilder();
                return queryBuilder.and(treeFilter, dateFilter);
            }
        });
    }

    /**
     * Removes every comment attached to the deleted KPIs, in slices; an empty list skips the work.
     */
    private void deleteComments(List<String> deletedKpis) {
        if (deletedKpis.size() > 0) {
            MutableCommentDao commentDao = mSession.getMutableCommentDao();
            executeDeleteWhere(commentDao, deletedKpis, new ExecuteWhere() {
                @NotNull
                @Override
                public WhereCondition where(@NotNull List<?> tempList) {
                    return MutableCommentDao.Properties.KpiId.in(tempList);
                }
            });
        }
    }

    /**
     * Deletes by ID with a bulk delete query; an unknown ID deletes nothing. The session has no
     * identity scope, so there are no cached entities to detach.
     */
    @Override
    public void deleteComment(@NotNull String commentId) {
        MutableCommentDao commentDao = mSession.getMutableCommentDao();
        DeleteQuery<MutableComment> deleteQuery = commentDao.queryBuilder()
                .where(MutableCommentDao.Properties.Id.eq(commentId)).buildDelete();
        deleteQuery.executeDeleteWithoutDetachingEntities();
    }

    /**
     * Removes report links whose parent KPI was deleted.
     */
    private void deleteReportLink(List<String> deletedKpis) {
        if (deletedKpis.size() > 0) {
            MutableReportLinkDao reportDao = mSession.getMutableReportLinkDao();
            executeDeleteWhere(reportDao, deletedKpis, new ExecuteWhere() {
                @NotNull
                @Override
                public WhereCondition where(@NotNull List<?> tempList) {
                    return MutableReportLinkDao.Properties.ParentKpiId.in(tempList);
                }
            });
        }
    }

    /**
     * A trend can be shared by data rows of several KPIs, so a trend is deleted only when no
     * remaining data row still points at it. An empty KPI list runs no query and deletes nothing.
     */
    private void deleteKpiDataRowAndTrends(List<String> deletedKpis) {
        final MutableKpiDataRowDao rowDao = mSession.getMutableKpiDataRowDao();
        List<MutableKpiDataRow> deletedRows = executeWhere(rowDao, deletedKpis, new ExecuteWhere() {
            @NotNull
            @Override
            public WhereCondition where(@NotNull List<?> tempList) {
                return MutableKpiDataRowDao.Properties.KpiId.in(tempList);
            }
        });

        if (deletedRows.size() > 0) {
            // Collects the distinct trend IDs of the rows that are about to be deleted.
            List<String> deletedSeries = new ArrayList<String>();
            for (MutableKpiDataRow row : deletedRows) {
                if (!deletedSeries.contains(row.getTrendId())) {
                    deletedSeries.add(row.getTrendId());
                }
            }

            rowDao.deleteInTx(deletedRows);
            deletedRows.clear();


            // Once the rows are gone, any row still found for a collected trend belongs to a
            // surviving KPI, so that trend is taken off the list. For example, if T1 and T2 were
            // collected and a surviving row references T2, only T1 is deleted.
            deletedRows = executeWhere(rowDao, deletedSeries, new ExecuteWhere() {
                @NotNull
                @Override
                public WhereCondition where(@NotNull List<?> tempList) {
                    return MutableKpiDataRowDao.Properties.TrendId.in(tempList);
                }
            });

            for (MutableKpiDataRow row : deletedRows) {
                if (deletedSeries.contains(row.getTrendId())) {
                    deletedSeries.remove(row.getTrendId());
                }
            }

            if (deletedSeries.size() > 0) {
                final MutableKpiTrendDao trendDao = mSession.getMutableKpiTrendDao();
                executeDeleteWhere(trendDao, deletedSeries, new ExecuteWhere() {
                    @NotNull
                    @Override
                    public WhereCondition where(@NotNull List<?> tempList) {
                        return MutableKpiTrendDao.Properties.Id.in(tempList);
                    }
                });
            }
        }
    }

    /**
     * Removes the tree info rows whose KPI model ID is among the deleted trees.
     */
    private void deleteTrees(List<String> deletedTrees) {
        if (deletedTrees.size() > 0) {
            MutableKpiTreeInfoDao treeInfoDao = mSession.getMutableKpiTreeInfoDao();
            executeDeleteWhere(treeInfoDao, deletedTrees, new ExecuteWhere() {
                @NotNull
                @Override
                public WhereCondition where(@NotNull List<?> tempList) {
                    return MutableKpiTreeInfoDao.Properties.KpiModelId.in(tempList);
                }
            });
        }
    }

    /**
     * Returns the tree IDs of the deleted feeds that no remaining feed lists. For example,
     * deleting feed B with trees t1 and t2 while feed A keeps t2 returns [t1]. An ID can appear
     * more than once if several deleted feeds share a tree.
     */
    private List<String> deleteFeeds(List<String> deletedFeeds) {
        // delete Deleted Feed
        final MutableFeedDao feedDao = mSession.getMutableFeedDao();

        List<MutableFeed> removedFeeds = executeWhere(feedDao, deletedFeeds, new ExecuteWhere() {
            @NotNull
            @Override
            public WhereCondition where(@NotNull List<?> tempList) {
                return MutableFeedDao.Properties.Id.in(tempList);
            }
        });

        List<String> deletedTrees = new ArrayList<String>();

        for (MutableFeed feed : removedFeeds) {
            deletedTrees.addAll(feed.getKpiTreeIds());
        }

        // Remaining feeds are loaded only after the delete, so the deleted feeds are not counted
        // as still referencing their trees.
        feedDao.deleteInTx(removedFeeds);
        List<MutableFeed> allFeeds = feedDao.loadAll();
        List<String> treeIds = new ArrayList<String>();
        for (MutableFeed feed : allFeeds) {
            treeIds.addAll(feed.getKpiTreeIds());
        }

        deletedTrees.removeAll(treeIds);
        return deletedTrees;
    }

    /**
     * Adds to the caches without clearing them first. It is called from init and from cleanUpDB
     * when mActiveFeeds is empty. Favorite is compared with 1, the stored form of true.
     */
    private void getActiveFeedsAndFavoriteKpis() {
        MutableKpiDao kpiDao = mSession.getMutableKpiDao();

        List<MutableKpi> favorites = kpiDao.queryBuilder()
                .where(MutableKpiDao.Properties.Favorite.eq(1)).list();
        for (MutableKpi kpi : favorites) {
            mFavoriteKpis.add(kpi.getId());
        }

        MutableFeedDao feedDao = mSession.getMutableFeedDao();
        List<MutableFeed> feeds = feedDao.queryBuilder().list();

        for (MutableFeed feed : feeds) {
            mActiveFeeds.add(feed.getId());
        }
    }

    /**
     * Returns true and rewrites the favorite flags only when the incoming set differs from the
     * cached one. For example, cached k1, k2 and incoming k2, k3 clear k1, set k3 and leave k2
     * alone. An ID with no stored KPI changes nothing in the database but still goes into the
     * cache.
     */
    private boolean setFavorite(@NotNull Set<String> favorites) {
        boolean isUpdated = false;

        // Equal size together with containsAll means the two sets hold the same IDs.
        if (mFavoriteKpis.size() != favorites.size() || !mFavoriteKpis.containsAll(favorites)) {
            MutableKpiDao kpiDao = mSession.getMutableKpiDao();

            // remove common favorite kpis
            Set<String> updatedFavoriteKpis = new HashSet<String>(favorites);

            for (String kpi : mFavoriteKpis) {
                if (favorites.contains(kpi)) {
                    // do not have to work on this
                    updatedFavoriteKpis.remove(kpi);
                } else {
                    // Each changed KPI is loaded and updated one at a time, each in its own
                    // transaction.
                    MutableKpi oldFav = kpiDao.load(kpi);
                    if (oldFav != null) {
                        oldFav.setFavorite(false);
                        kpiDao.updateInTx(oldFav);
                    }
                }
            }

            for (String kpi : updatedFavoriteKpis) {
                MutableKpi newfav = kpiDao.load(kpi);

                if (newfav != null) {
                    newfav.setFavorite(true);
                    kpiDao.updateInTx(newfav);
                }
            }

            // The cache takes the incoming set as is, so the next event with the same IDs makes no
            // change.
            mFavoriteKpis.clear();
            mFavoriteKpis.addAll(favorites);
            isUpdated = true;
        }

        return isUpdated;
    }

    @NotNull
    @Override
    public List<KpiDataRow> getKpiDataRows(@NotNull Query<KpiDataRowAttributes> query) {
        mLog.info(GreenDaoDataProvider.class, "Get Kpi Data Rows: ", query);
        List<KpiDataRow> list;

        if (mSession == null) {
            list = new ArrayList<KpiDataRow>();
        } else {
            MutableKpiDataRowDao mutableKpiDao = mSession.getMutableKpiDataRowDao();
            QueryBuilder<MutableKpiDataRow> qb = mutableKpiDao.queryBuilder();

            List<WhereCondition> whereConditionList = new ArrayList<WhereCondition>();
            Map<?, Object[]> equals = query.getEqualAttributes();
            makeQuery(equals, 0, whereConditionList);

            Map<?, Object> greaterThans = query.getGreaterThanAttributes();
            makeQuery(greaterThans, 1, whereConditionList);

            Map<?, Object> lessThan = query.getLessThanAttributes();
            makeQuery(lessThan, -1, whereConditionList);

            if (whereConditionList.size() == 1) {
                qb.where(whereConditionList.get(0));
            } else if (whereConditionList.size() > 1) {
                WhereCondition firstCondition = whereConditionList.remove(0);
                qb.where(firstCondition, whereConditionList.toArray(new WhereCondition[whereConditionList.size()]));
            }

            populateSortFields(query.getSortDescription(), qb);

            list = new LazyUnCachedListImp<KpiDataRow>(mLog, qb.listLazyUncached());
        }
        return list;
    }

    private void insertOrUpdateKpiDataRow(@NotNull List<KpiDataRow> list) {
        if (list.size() == 0 || list.size() <= 0) {
            return;
        }

        // Every element must be a MutableKpiDataRow for toArray to succeed.
        MutableKpiDataRowDao mutableKpiDao = mSession.getMutableKpiDataRowDao();
        mutableKpiDao.insertOrReplaceInTx(list.toArray(new MutableKpiDataRow[list.size()]));
    }

    @NotNull
    @Override
    public List<KpiTreeInfo> getKpiTreeInfos(@NotNull Query<KpiTreeInfoAttributes> query) {
        mLog.info(GreenDaoDataProvider.class, "Get Kpi Tree Infos: ", query);
        List<KpiTreeInfo> list;

        if (mSession == null) {
            list = new ArrayList<KpiTreeInfo>();
        } else {
            MutableKpiTreeInfoDao mutableKpiTreeInfoDao = mSession.getMutableKpiTreeInfoDao();
            QueryBuilder<MutableKpiTreeInfo> qb = mutableKpiTreeInfoDao.queryBuilder();

            List<WhereCondition> whereConditionList = new ArrayList<WhereCondition>();
            Map<?, Object[]> equals = query.getEqualAttributes();
            makeQuery(equals, 0, whereConditionList);

            Map<?, Object> greaterThans = query.getGreaterThanAttributes();
            makeQuery(greaterThans, 1, whereConditionList);

            Map<?, Object> lessThan = query.getLessThanAttributes();
            makeQuery(lessThan, -1, whereConditionList);


            if (whereConditionList.size() == 1) {
                qb.where(whereConditionList.get(0));
            } else if (whereConditionList.size() > 1) {
                WhereCondition firstCondition = whereConditionList.remove(0);
                qb.where(firstCondition, whereConditionList.toArray(new WhereCondition[whereConditionList.size()]));
            }

            populateSortFields(query.getSortDescription(), qb);

            list = new LazyUnCachedListImp<KpiTreeInfo>(mLog, qb.listLazyUncached());
        }
        return list;
    }

    private void insertOrUpdateKpiTreeInfo(List<KpiTreeInfo> kpiTreeInfoList) {
        // A null list is logged and then rejected with IllegalArgumentException.
        if (kpiTreeInfoList == null) {
            IllegalArgumentException e = new IllegalArgumentException("infoList");
            mLog.error(GreenDaoDataProvider.class, e, "insertOrUpdateKpiTreeInfo: An instance of infoList is null");
            throw e;
        }
        MutableKpiTreeInfoDao kpiTreeInfoDao = mSession.getMutableKpiTreeInfoDao();
        // Every element must be a MutableKpiTreeInfo; rows with the same model key are replaced.
        kpiTreeInfoDao.insertOrReplaceInTx(kpiTreeInfoList.toArray(new MutableKpiTreeInfo[kpiTreeInfoList.size()]));
    }

    @NotNull
    @Override
    public List<KpiTrend> getKpiTrend(@NotNull Query<KpiTrendAttributes> query) {
        mLog.info(GreenDaoDataProvider.class, "Get Kpi Trends: ", query);
        List<KpiTrend> list;

        if (mSession == null) {
            list = new ArrayList<KpiTrend>();
        } else {
            MutableKpiTrendDao mutableKpiTrendDao = mSession.getMutableKpiTrendDao();
            QueryBuilder<MutableKpiTrend> qb = mutableKpiTrendDao.queryBuilder();

            List<WhereCondition> whereConditionList = new ArrayList<WhereCondition>();
            Map<?, Object[]> equals = query.getEqualAttributes();
            makeQuery(equals, 0, whereConditionList);

            Map<?, Object> greaterThans = query.getGreaterThanAttributes();
            makeQuery(greaterThans, 1, whereConditionList);

            Map<?, Object> lessThan = query.getLessThanAttributes();
            makeQuery(lessThan, -1, whereConditionList);


            if (whereConditionList.size() == 1) {
                qb.where(whereConditionList.get(0));
            } else if (whereConditionList.size() > 1) {
                WhereCondition firstCondition = whereConditionList.remove(0);
                qb.where(firstCondition, whereConditionList.toArray(new WhereCondition[whereConditionList.size()]));
            }

            populateSortFields(query.getSortDescription(), qb);

            list = new LazyUnCachedListImp<KpiTrend>(mLog, qb.listLazyUncached());
        }
        return list;
    }

    private void insertOrUpdateKpiTrend(List<KpiTrend> kpiTrendList) {
        // A null list is logged and then rejected with IllegalArgumentException.
        if (kpiTrendList == null) {
            IllegalArgumentException e = new IllegalArgumentException("kpiTrendList");
            mLog.error(GreenDaoDataProvider.class, e, "insertOrUpdateKpiTrend: An instance of kpiTrendList is null");
            throw e;
        }
        MutableKpiTrendDao kpitrendDao = mSession.getMutableKpiTrendDao();
        // Every element must be a MutableKpiTrend; rows with the same key are replaced in one
        // transaction.
        kpitrendDao.insertOrReplaceInTx(kpiTrendList.toArray(new MutableKpiTrend[kpiTrendList.size()]));
    }

    @NotNull
    @Override
    public List<ReportLink> getReportLinks(@NotNull Query<ReportLinkAttributes> query) {
        mLog.info(GreenDaoDataProvider.class, "Get Report Links: ", query);
        List<ReportLink> list;

        if (mSession == null) {
            list = new ArrayList<ReportLink>();
        } else {
            MutableReportLinkDao mutableReportLinkDao = mSession.getMutableReportLinkDao();
            QueryBuilder<MutableReportLink> qb = mutableReportLinkDao.queryBuilder();

            List<WhereCondition> whereConditionList = new ArrayList<WhereCondition>();
            Map<?, Object[]> equals = query.getEqualAttributes();
            makeQuery(equals, 0, whereConditionList);

            Map<?, Object> greaterThans = query.getGreaterThanAttributes();
            makeQuery(greaterThans, 1, whereConditionList);

            Map<?, Object> lessThan = query.getLessThanAttributes();
            makeQuery(lessThan, -1, whereConditionList);


            if (whereConditionList.size() == 1) {
                qb.where(whereConditionList.get(0));
            } else if (whereConditionList.size() > 1) {
                WhereCondition firstCondition = whereConditionList.remove(0);
                qb.where(firstCondition, whereConditionList.toArray(new WhereCondition[whereConditionList.size()]));
            }

            populateSortFields(query.getSortDescription(), qb);

            list = new LazyUnCachedListImp<ReportLink>(mLog, qb.listLazyUncached());
        }
        return list;
    }

    private void insertOrUpdateReportLink(@NotNull List<ReportLink> list) {
        if (list.size() != 0) {
            MutableReportLinkDao mutableReportLinkDao = mSession.getMutableReportLinkDao();
            // Every element must be a MutableReportLink for toArray to succeed.
            mutableReportLinkDao.insertOrReplaceInTx(list.toArray(new MutableReportLink[list.size()]));
        }
    }

    @NotNull
    @Override
    public List<User> getUsers(@NotNull Query<UserAttributes> query) {
        mLog.info(GreenDaoDataProvider.class, "Get Users: ", query);
        List<User> list;

        if (mSession == null) {
            list = new ArrayList<User>();
        } else {
            MutableUserDao mutableUserDao = mSession.getMutableUserDao();
            QueryBuilder<MutableUser> qb = mutableUserDao.queryBuilder();

            List<WhereCondition> whereConditionList = new ArrayList<WhereCondition>();
            Map<?, Object[]> equals = query.getEqualAttributes();
            makeQuery(equals, 0, whereConditionList);

            Map<?, Object> greaterThans = query.getGreaterThanAttributes();
            makeQuery(greaterThans, 1, whereConditionList);

            Map<?, Object> lessThan = query.getLessThanAttributes();
            makeQuery(lessThan, -1, whereConditionList);


            if (whereConditionList.size() == 1) {
                qb.where(whereConditionList.get(0));
            } else if (whereConditionList.size() > 1) {
                WhereCondition firstCondition = whereConditionList.remove(0);
                qb.where(firstCondition, whereConditionList.toArray(new WhereCondition[whereConditionList.size()]));
            }

            populateSortFields(query.getSortDescription(), qb);

            list = new LazyUnCachedListImp<User>(mLog, qb.listLazyUncached());
        }
        return list;
    }

    private void insertOrUpdateUser(@NotNull List<User> list) {
        if (list.size() != 0) {
            MutableUserDao mutableUserDao = mSession.getMutableUserDao();
            // Every element must be a MutableUser for toArray to succeed.
            mutableUserDao.insertOrReplaceInTx(list.toArray(new MutableUser[list.size()]));
        }
    }

    /**
     * Chooses the table by a fixed string. A string that matches no case deletes nothing, and a
     * null string makes the switch throw NullPointerException. ALL empties the eight data tables
     * but keeps the two failed-sync marker tables.
     */
    public void deleteAll(String entityType) {
        switch (entityType) {
            case "Comment": {
                mSession.getMutableCommentDao().deleteAll();
                break;
            }
            case "Kpi": {
                mSession.getMutableKpiDao().deleteAll();
                break;
            }
            case "Feed": {
                mSession.getMutableFeedDao().deleteAll();
                break;
            }
            case "KpiTreeInfo": {
                mSession.getMutableKpiTreeInfoDao().deleteAll();
                break;
            }
            case "ReportLink": {
                mSession.getMutableReportLinkDao().deleteAll();
                break;
            }
            case "KpiDataRow": {
                mSession.getMutableKpiDataRowDao().deleteAll();
                break;
            }
            case "KpiTrend": {
                mSession.getMutableKpiTrendDao().deleteAll();
                break;
            }
            case "User": {
                mSession.getMutableUserDao().deleteAll();
                break;
            }
            // This label empties the failed comment marker table.
            case "FailedSyncCommands": {
                mSession.getFailedSyncCommentDao().deleteAll();
                break;
            }

            case "FailedSyncFavorite": {
                mSession.getFailedSyncFavoriteDao().deleteAll();
                break;
            }

            case "ALL": {
                mSession.getMutableCommentDao().deleteAll();
                mSession.getMutableKpiDao().deleteAll();
                mSession.getMutableFeedDao().deleteAll();
                mSession.getMutableKpiTreeInfoDao().deleteAll();
                mSession.getMutableKpiTrendDao().deleteAll();
                mSession.getMutableReportLinkDao().deleteAll();
                mSession.getMutableKpiDataRowDao().deleteAll();
                mSession.getMutableUserDao().deleteAll();
                break;
            }
        }
    }

    /**
     * Stores one marker row per comment ID. The IDs are also the keys that
     * setSyncCompletedComments deletes by, so marking an ID a second time replaces its row instead
     * of adding another.
     */
    @Override
    public void setSyncFailedComments(@NotNull Set<String> commentIds) {
        FailedSyncCommentDao dao = mSession.getFailedSyncCommentDao();

        for (String id : commentIds) {
            FailedSyncComment failedComment = new FailedSyncComment(id);
            dao.insertOrReplace(failedComment);
        }
    }

    @Override
    public void setSyncCompletedComments(@NotNull Set<String> commentIds) {
        // An empty set skips the delete; otherwise markers are removed by key in one transaction.
        if (commentIds.size() > 0) {
            FailedSyncCommentDao dao = mSession.getFailedSyncCommentDao();
            dao.deleteByKeyInTx(commentIds);
        }
    }

    /**
     * Looks up the stored comment for each marker. Markers whose comment no longer exists are left
     * out, and with no open session the set is empty.
     */
    @Override
    public Set<Comment> getSyncFailedComments() {
        Set<Comment> failedComments = new HashSet<Comment>();

        if (mSession != null) {
            FailedSyncCommentDao dao = mSession.getFailedSyncCommentDao();
            List<FailedSyncComment> failedCommentRows = dao.loadAll();
            MutableCommentDao commentDao = mSession.getMutableCommentDao();

            for (FailedSyncComment comment : failedCommentRows) {
                MutableComment commentItem = commentDao.load(comment.getCommentId());
                if (commentItem != null) {
                    failedComments.add(commentItem);
                }
            }
        }

        return failedComments;
    }

    @Override
    public void setSyncFailedFavorites(@NotNull Map<String, Boolean> kpiIds) {
        // Keeps the wanted favorite state for each KPI ID, replacing any earlier marker for the
        // same ID.
        FailedSyncFavoriteDao dao = mSession.getFailedSyncFavoriteDao();
        for (Map.Entry<String, Boolean> entry : kpiIds.entrySet()) {
            FailedSyncFavorite failedFavorite = new FailedSyncFavorite(entry.getKey(), entry.getValue());
            dao.insertOrReplace(failedFavorite);
        }
    }

    @Override
    public void setSyncCompletedFavorites(@NotNull Set<String> kpiIds) {
        // Clears the markers of the given KPI IDs in one transaction; an empty set skips the call.
        if (kpiIds.size() > 0) {
            FailedSyncFavoriteDao dao = mSession.getFailedSyncFavoriteDao();
            dao.deleteByKeyInTx(kpiIds);
        }
    }

    @Override
    public Map<String, Boolean> getSyncFailedFavorites() {
        // Rebuilds the map from KPI ID to favorite state out of the marker table; the map is empty
        // when no database is open.
        Map<String, Boolean> failedKpis = new HashMap<String, Boolean>();

        if (mSession != null) {
            FailedSyncFavoriteDao dao = mSession.getFailedSyncFavoriteDao();
            List<FailedSyncFavorite> failedFavoriteRows = dao.loadAll();

            for (FailedSyncFavorite fav : failedFavoriteRows) {

                failedKpis.put(fav.getKpiId(), fav.getStatus());
            }
        }

        return failedKpis;
    }

    @NotNull
    protected <T> List<T> executeWhere(@NotNull AbstractDao<T, ?> dao, @NotNull List<?> param, @NotNull ExecuteWhere executeWhere) {
        // query in slices of at most MAX_VARIABLE_COUNT parameters
        int params_count = param.size();
        // Runs one SELECT per slice of at most MAX_VARIABLE_COUNT values and joins the results in
        // slice order. For example, 1,200 IDs give the slices 0 to 500, 500 to 1,000 and 1,000 to
        // 1,200. An empty list runs no query and returns an empty list.
        List<T> result = new ArrayList<T>();
        for (int i = 0; i < params_count; i += MAX_VARIABLE_COUNT) {
            int upperBound = params_count - i;
            if (upperBound > MAX_VARIABLE_COUNT) {
                upperBound = MAX_VARIABLE_COUNT;
            }

            // The callback receives a subList view of the caller's list for this slice only.
            List<?> tempList = param.subList(i, i + upperBound);
            WhereCondition whereCondition = executeWhere.where(tempList);
            QueryBuilder<T> queryBuilder = dao.queryBuilder();
            List<T> tempResult = queryBuilder.where(whereCondition).list();
            result.addAll(tempResult);
        }
        return result;
    }

    protected void executeDeleteWhere(@NotNull AbstractDao<?, ?> dao, @NotNull List<?> param, @NotNull ExecuteWhere executeWhere) {
        // delete in slices of at most MAX_VARIABLE_COUNT parameters
        int params_count = param.size();
        // Same slicing as executeWhere, but each slice runs a bulk DELETE without loading the
        // entities first.
        for (int i = 0; i < params_count; i += MAX_VARIABLE_COUNT) {
            int upperBound = params_count - i;
            if (upperBound > MAX_VARIABLE_COUNT) {
                upperBound = MAX_VARIABLE_COUNT;
            }

            List<?> tempList = param.subList(i, i + upperBound);
            WhereCondition whereCondition = executeWhere.where(tempList);

            QueryBuilder queryBuilder = dao.queryBuilder();
            DeleteQuery<?> deleteQuery = queryBuilder.where(whereCondition).buildDelete();
            deleteQuery.executeDeleteWithoutDetachingEntities();
        }
    }

    /**
     * Acts only when a database is open, so calling it again does nothing. Handlers are removed
     * first so no event can write through the session being dropped. Then the database is closed
     * and the name and caches are reset, and openConnection must run again before further use.
     */
    private void clearDB() {
        if (mSession != null && mDb != null) {
            unRegisterEvents();

            mDb.close();
            mSession = null;
            mDbName = "";
            mFavoriteKpis.clear();
            mFeedsInCurrentSync.clear();
            mActiveFeeds.clear();
            mKpiTreesInCurrentSync.clear();
        }
    }

    /**
     * Builds the IN condition for one slice of IDs; each anonymous implementation picks the column
     * the IDs are matched against.
     */
    protected interface ExecuteWhere {
        @NotNull
        WhereCondition where(@NotNull List<?> tempList);
    }
}
