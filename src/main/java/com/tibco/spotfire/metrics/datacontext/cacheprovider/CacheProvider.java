/*
 * Answers DataProvider queries from nine per-type caches, each keyed by the Query object and
 * backed by a wrapped provider that is consulted when a cache lacks an entry. Each getter passes
 * the cache a CacheMissCallback that logs the miss, fetches from the wrapped provider and returns
 * either a detached ArrayList copy or a CachedList wrapper. A null result from a cache becomes a
 * new empty list, so callers never receive null. Write operations clear the affected cache before
 * delegating to the wrapped provider. Opening a connection, closing the open one, or removing the
 * last open one clears every cache.
 */
package com.tibco.spotfire.metrics.datacontext.cacheprovider;

import com.tibco.spotfire.metrics.datacontext.CommentAttributes;
import com.tibco.spotfire.metrics.datacontext.ConnectionAttributes;
import com.tibco.spotfire.metrics.datacontext.DataProvider;
import com.tibco.spotfire.metrics.datacontext.FeedAttributes;
import com.tibco.spotfire.metrics.datacontext.KpiAttributes;
import com.tibco.spotfire.metrics.datacontext.KpiDataRowAttributes;
import com.tibco.spotfire.metrics.datacontext.KpiTreeInfoAttributes;
import com.tibco.spotfire.metrics.datacontext.KpiTrendAttributes;
import com.tibco.spotfire.metrics.datacontext.Query;
import com.tibco.spotfire.metrics.datacontext.ReportLinkAttributes;
import com.tibco.spotfire.metrics.datacontext.UserAttributes;
import com.tibco.spotfire.metrics.model.Comment;
import com.tibco.spotfire.metrics.model.Connection;
import com.tibco.spotfire.metrics.model.Feed;
import com.tibco.spotfire.metrics.model.Kpi;
import com.tibco.spotfire.metrics.model.KpiDataRow;
import com.tibco.spotfire.metrics.model.KpiTreeInfo;
import com.tibco.spotfire.metrics.model.KpiTrend;
import com.tibco.spotfire.metrics.model.ReportLink;
import com.tibco.spotfire.metrics.model.User;
import com.tibco.spotfire.metrics.simplecache.CacheMissCallback;
import com.tibco.spotfire.metrics.simplecache.LruHashSimpleCache;
import com.tibco.spotfire.metrics.simplecache.SimpleCache;
import com.tibco.spotfire.metrics.util.Log;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The CacheProvider class is a caching proxy for DataProviders.
 */
public class CacheProvider implements DataProvider {

    /**
     * Capacity constants passed to the LruHashSimpleCache constructors below; data rows and
     * comments get 500, trends 10, KPI, tree info, report link and user caches 5, and connections
     * and feeds 2.
     */
    public final int CONNECTION_CACHE_SIZE = 2;

    public final int FEED_CACHE_SIZE = 2;

    public final int KPI_TREE_INFO_CACHE_SIZE = 5;

    public final int KPI_CACHE_SIZE = 5;

    public final int KPI_DATA_ROW_CACHE_SIZE = 500;

    public final int KPI_TREND_CACHE_SIZE = 10;

    public final int COMMENT_CACHE_SIZE = 500;
    
    public final int REPORT_LINK_CACHE_SIZE = 5;

    public final int USER_CACHE_SIZE = 5;

    /**
     * Each cache maps one query to its full result list, and there is one cache per entity type,
     * so a write can clear only the type it changed.
     */
    private SimpleCache<Query<ConnectionAttributes>, List<Connection>> mConnectionCache = 
    		new LruHashSimpleCache<Query<ConnectionAttributes>, List<Connection>>(CONNECTION_CACHE_SIZE);
    
    private SimpleCache<Query<FeedAttributes>, List<Feed>> mFeedCache = 
    		new LruHashSimpleCache<Query<FeedAttributes>, List<Feed>>(FEED_CACHE_SIZE);
    
    private SimpleCache<Query<KpiTreeInfoAttributes>, List<KpiTreeInfo>> mKpiTreeInfoCache = 
    		new LruHashSimpleCache<Query<KpiTreeInfoAttributes>, List<KpiTreeInfo>>(KPI_TREE_INFO_CACHE_SIZE);
    
    private SimpleCache<Query<KpiAttributes>, List<Kpi>> mKpiCache = 
    		new LruHashSimpleCache<Query<KpiAttributes>, List<Kpi>>(KPI_CACHE_SIZE);
    
    private SimpleCache<Query<KpiDataRowAttributes>, List<KpiDataRow>> mKpiDataRowCache = 
    		new LruHashSimpleCache<Query<KpiDataRowAttributes>, List<KpiDataRow>>(KPI_DATA_ROW_CACHE_SIZE);
    
    private SimpleCache<Query<KpiTrendAttributes>, List<KpiTrend>> mKpiTrendCache = 
    		new LruHashSimpleCache<Query<KpiTrendAttributes>, List<KpiTrend>>(KPI_TREND_CACHE_SIZE);
    
    private SimpleCache<Query<CommentAttributes>, List<Comment>> mCommentCache = 
            new LruHashSimpleCache<Query<CommentAttributes>, List<Comment>>(COMMENT_CACHE_SIZE);
    
    private SimpleCache<Query<ReportLinkAttributes>, List<ReportLink>> mReportLinkCache = 
            new LruHashSimpleCache<Query<ReportLinkAttributes>, List<ReportLink>>(REPORT_LINK_CACHE_SIZE);
    
    private SimpleCache<Query<UserAttributes>, List<User>> mUserCache = 
            new LruHashSimpleCache<Query<UserAttributes>, List<User>>(USER_CACHE_SIZE);
    
    /**
     * Wrapped provider that answers every miss and receives every write call after the matching
     * cache has been cleared.
     */
    private DataProvider mMissProvider;

    private Log mLog;
    
    /**
     * Will create a DataProvider that will cache all the query results from the provided missProvider.
     *
     * @param missProvider The provider which the cache should fall back to when a cache miss has occurred.
     * @param log The log instance used for logging.
     */
    public CacheProvider(@NotNull DataProvider missProvider, @NotNull Log log) {
        this.mMissProvider = missProvider;
        this.mLog = log;
    }

    @NotNull
    public List<Connection> getConnections(@NotNull final Query<ConnectionAttributes> connectionQuery) {
        // On a hit the wrapped provider is not called at all; on a miss the callback below
        // fetches, copies and returns the result for the cache to hand back.
        List<Connection> connections = mConnectionCache.get(connectionQuery, new CacheMissCallback<Query<ConnectionAttributes>, List<Connection>>() {
			@Override
			@Nullable
			public List<Connection> call(@NotNull Query<ConnectionAttributes> key) {
		        mLog.info(CacheProvider.class, "Cache miss on connection: ", connectionQuery.toString());
				List<Connection> missProviderList = mMissProvider.getConnections(connectionQuery);
				// The provider's list is copied into a plain ArrayList before any close, so the
				// returned list no longer depends on the provider's result object.
				List<Connection> connectionList = new ArrayList<Connection>();
				for (Connection connection : missProviderList) {
					connectionList.add(connection);
				}
		        // Results that implement Closeable are closed only after copying; an IOException
		        // from close is logged as a warning and the copy is still returned.
		        if (missProviderList instanceof Closeable) {
		        	try {
						((Closeable) missProviderList).close();
					} catch (IOException e) {
				    	mLog.warn(CacheProvider.class, e, e.getMessage());
					}
		        }
				return connectionList;
			}
		});
        // A null from the cache is replaced by a new empty list and logged, keeping the @NotNull
        // contract; that empty list is a local value and is not stored in the cache.
        if (connections == null) {
        	mLog.warn(CacheProvider.class, "Couldn't load connections: ", connectionQuery.toString());
        	connections = new ArrayList<Connection>();
        }
        return connections;
    }

    /**
     * Clearing before delegating means the next getConnections call goes back to the wrapped
     * provider and sees the added connection.
     */
    public void addConnection(@NotNull Connection connection) {
    	mConnectionCache.clear();
    	mMissProvider.addConnection(connection);
    }

    public void updateConnection(@NotNull Connection connection) {
        mConnectionCache.clear();
    	mMissProvider.updateConnection(connection);
    }

    public void removeConnection(@NotNull Connection connection) {
        // When the connection being removed is the last open one, every cache is emptied;
        // otherwise only the connection lists are dropped by the next line.
        if (connection.isLastOpen())  {
            clearCache();
        }
    	mConnectionCache.clear();
    	mMissProvider.removeConnection(connection);
    }

    public void openConnection(@NotNull Connection connection) {
        // Every cache is emptied before the open connection changes, so no result fetched under
        // the previous connection is served afterwards.
        clearCache();
    	mMissProvider.openConnection(connection);
    }

    public void closeOpenConnection() {
        // Same full clear as openConnection, done before the wrapped provider closes the
        // connection.
        clearCache();
    	mMissProvider.closeOpenConnection();
    }

    public boolean connectionIsCached(@NotNull String connectionId) {
    	return false;
    }

    @NotNull
    public List<Feed> getFeeds(final @NotNull Query<FeedAttributes> feedQuery) {
        // Same miss path as getConnections: log, fetch from the wrapped provider, copy, close the
        // source if Closeable, return the copy.
        List<Feed> feeds = mFeedCache.get(feedQuery, new CacheMissCallback<Query<FeedAttributes>, List<Feed>>() {
			@Override
			@Nullable
			public List<Feed> call(@NotNull Query<FeedAttributes> key) {
		        mLog.info(CacheProvider.class, "Cache miss on feed: ", feedQuery.toString());
				List<Feed> missProviderList = mMissProvider.getFeeds(feedQuery);
				List<Feed> feedList = new ArrayList<Feed>();
				for (Feed feed : missProviderList) {
					feedList.add(feed);
				}
		        if (missProviderList instanceof Closeable) {
		        	try {
						((Closeable) missProviderList).close();
					} catch (IOException e) {
				    	mLog.warn(CacheProvider.class, e, e.getMessage());
					}
		        }
				return feedList;
			}
		});
        // For example, if the cache returns null for a feed query, this logs a warning and returns
        // a new empty ArrayList.
        if (feeds == null) {
        	mLog.warn(CacheProvider.class, "Couldn't load feeds: ", feedQuery.toString());
        	feeds = new ArrayList<Feed>();
        }
        return feeds;
    }

    @Override
    @NotNull
    public List<KpiTreeInfo> getKpiTreeInfos(final @NotNull Query<KpiTreeInfoAttributes> kpiTreeInfoQuery) {
        // Tree info results follow the copy-then-close miss path.
        List<KpiTreeInfo> kpiTreeInfos = mKpiTreeInfoCache.get(kpiTreeInfoQuery, new CacheMissCallback<Query<KpiTreeInfoAttributes>, List<KpiTreeInfo>>() {
			@Override
			@Nullable
			public List<KpiTreeInfo> call(@NotNull Query<KpiTreeInfoAttributes> key) {
		        mLog.info(CacheProvider.class, "Cache miss on KpiTreeInfo: ", kpiTreeInfoQuery.toString());
				List<KpiTreeInfo> missProviderList = mMissProvider.getKpiTreeInfos(kpiTreeInfoQuery);
				List<KpiTreeInfo> kpiTreeInfoList = new ArrayList<KpiTreeInfo>();
				for (KpiTreeInfo kpiTreeInfo : missProviderList) {
					kpiTreeInfoList.add(kpiTreeInfo);
				}
		        if (missProviderList instanceof Closeable) {
		        	try {
						((Closeable) missProviderList).close();
					} catch (IOException e) {
				    	mLog.warn(CacheProvider.class, e, e.getMessage());
					}
		        }
				return kpiTreeInfoList;
			}
		});
        if (kpiTreeInfos == null) {
        	mLog.warn(CacheProvider.class, "Couldn't load KpiTreeInfos: ", kpiTreeInfoQuery.toString());
        	kpiTreeInfos = new ArrayList<KpiTreeInfo>();
        }
        return kpiTreeInfos;
    }

    @Override
    @NotNull
    public List<KpiTrend> getKpiTrend(final @NotNull Query<KpiTrendAttributes> kpiTrendQuery) {
        // Trend results follow the copy-then-close miss path; the query object itself, not its
        // string form, is passed to the log.
        List<KpiTrend> kpiTrends = mKpiTrendCache.get(kpiTrendQuery, new CacheMissCallback<Query<KpiTrendAttributes>, List<KpiTrend>>() {
			@Override
			@Nullable
			public List<KpiTrend> call(@NotNull Query<KpiTrendAttributes> key) {
		        mLog.info(CacheProvider.class, "Cache miss on KpiTrend: ", kpiTrendQuery);
				List<KpiTrend> missProviderList = mMissProvider.getKpiTrend(kpiTrendQuery);
				List<KpiTrend> kpiTrendList = new ArrayList<KpiTrend>();
				for (KpiTrend kpiTrend : missProviderList) {
					kpiTrendList.add(kpiTrend);
				}
		        if (missProviderList instanceof Closeable) {
		        	try {
						((Closeable) missProviderList).close();
					} catch (IOException e) {
				    	mLog.warn(CacheProvider.class, e, e.getMessage());
					}
		        }
				return kpiTrendList;
			}
		});
        if (kpiTrends == null) {
        	mLog.warn(CacheProvider.class, "Couldn't load KpiTrends: ", kpiTrendQuery);
        	kpiTrends = new ArrayList<KpiTrend>();
        }
        return kpiTrends;
    }
    
    @NotNull
    public List<Kpi> getKpis(final @NotNull Query<KpiAttributes> kpiQuery) {
        List<Kpi> kpis = mKpiCache.get(kpiQuery, new CacheMissCallback<Query<KpiAttributes>, List<Kpi>>() {
        	@Override
			@Nullable
			public List<Kpi> call(@NotNull Query<KpiAttributes> key) {
		        mLog.info(CacheProvider.class, "Cache miss on Kpi: ", kpiQuery.toString());
				// Unlike the copying getters, the provider's list is wrapped in a CachedList and
				// no Closeable check is made in this callback.
				return new CachedList<Kpi>(mMissProvider.getKpis(kpiQuery));
			}
		});
        if (kpis == null) {
        	mLog.warn(CacheProvider.class, "Couldn't load KPIs: " + kpiQuery.toString());
        	kpis = new ArrayList<Kpi>();
        }
        return kpis;
    }

    public void updateKpi(@NotNull Kpi kpi) {
        // Only the KPI cache is cleared, so cached tree info, trend and data row lists keep their
        // entries after a KPI update.
        mKpiCache.clear();
    	mMissProvider.updateKpi(kpi);
    }

    @NotNull
    public List<KpiDataRow> getKpiDataRows(final @NotNull Query<KpiDataRowAttributes> kpiDataRowQuery) {
        // Data row results use the 500-entry cache; the miss path is the same copy-then-close
        // sequence as the other copying getters.
        List<KpiDataRow> kpiDataRows = mKpiDataRowCache.get(kpiDataRowQuery, new CacheMissCallback<Query<KpiDataRowAttributes>, List<KpiDataRow>>() {
			@Override
			@Nullable
			public List<KpiDataRow> call(@NotNull Query<KpiDataRowAttributes> key) {
		        mLog.info(CacheProvider.class, "Cache miss on KpiDataRows: ", kpiDataRowQuery.toString());
				List<KpiDataRow> missProviderList = mMissProvider.getKpiDataRows(kpiDataRowQuery);
				List<KpiDataRow> dataRowList = new ArrayList<KpiDataRow>();
				for (KpiDataRow kpiDataRow : missProviderList) {
					dataRowList.add(kpiDataRow);
				}
		        if (missProviderList instanceof Closeable) {
		        	try {
						((Closeable) missProviderList).close();
					} catch (IOException e) {
				    	mLog.warn(CacheProvider.class, e, e.getMessage());
					}
		        }
				return dataRowList;
			}
		});
        if (kpiDataRows == null) {
        	mLog.warn(CacheProvider.class, "Couldn't load KpiDataRows: ", kpiDataRowQuery.toString());
        	kpiDataRows = new ArrayList<KpiDataRow>();
        }
        return kpiDataRows;
    }

    @NotNull
    public List<Comment> getComments(final @NotNull Query<CommentAttributes> commentQuery) {
        // A null query is rejected with a logged IllegalArgumentException before the cache is
        // touched, so a null key never reaches mCommentCache.
        if(commentQuery == null)
        {
            IllegalArgumentException exception = new IllegalArgumentException("commentQuery");
            mLog.error(CacheProvider.class, exception, "getComments: An instance of commentQuery is null");
            throw exception;
        }
        // Comment results follow the copy-then-close miss path.
        List<Comment> comments = mCommentCache.get(commentQuery, new CacheMissCallback<Query<CommentAttributes>, List<Comment>>() {
			@Override
			@Nullable
			public List<Comment> call(@NotNull Query<CommentAttributes> key) {
		        mLog.info(CacheProvider.class, "Cache miss on Comments: ", commentQuery);
				List<Comment> missProviderList = mMissProvider.getComments(commentQuery);
				List<Comment> commentList = new ArrayList<Comment>();
				for (Comment comment : missProviderList) {
					commentList.add(comment);
				}
		        if (missProviderList instanceof Closeable) {
		        	try {
						((Closeable) missProviderList).close();
					} catch (IOException e) {
				    	mLog.warn(CacheProvider.class, e, e.getMessage());
					}
		        }
				return commentList;
			}
		});
        if (comments == null) {
        	mLog.warn(CacheProvider.class, "Couldn't load comments.");
        	comments = new ArrayList<Comment>();
        }
        return comments;
    }

    @Override
    public void addComment(@NotNull Comment comment) {
    	// The whole comment cache is dropped rather than the entries for one query, because this
    	// class treats queries as opaque keys and cannot tell which cached lists the new comment
    	// affects.
    	mCommentCache.clear();
        mMissProvider.addComment(comment);
    }

    /**
     * Clears the comment cache.
     */
    public void clearCommentCache() {
        // Only comment lists are dropped; all other caches keep their entries.
        mCommentCache.clear();
    }
    
    @NotNull
    @Override
    public List<ReportLink> getReportLinks(@NotNull final Query<ReportLinkAttributes> reportLinkQuery) {
        List<ReportLink> reportLinks = mReportLinkCache.get(reportLinkQuery, new CacheMissCallback<Query<ReportLinkAttributes>, List<ReportLink>>() {
            @Override
            @Nullable
            public List<ReportLink> call(@NotNull Query<ReportLinkAttributes> key) {
                // This callback logs no miss and, like getKpis, wraps the result in a CachedList
                // instead of copying it.
                return new CachedList<ReportLink>(mMissProvider.getReportLinks(reportLinkQuery));
            }
        });
        if (reportLinks == null) {
            mLog.warn(CacheProvider.class, "Couldn't load report links.");
            reportLinks = new ArrayList<ReportLink>();
        }
        return reportLinks;
    }
    
    @NotNull
    public List<com.tibco.spotfire.metrics.model.User> getUsers(@NotNull final Query<UserAttributes> userQuery) {
        List<com.tibco.spotfire.metrics.model.User> userList = mUserCache.get(userQuery, new CacheMissCallback<Query<UserAttributes>, List<com.tibco.spotfire.metrics.model.User>>() {
            @Override
            @Nullable
            public List<com.tibco.spotfire.metrics.model.User> call(@NotNull Query<UserAttributes> key) {
                // User results are wrapped in a CachedList without logging the miss; the User type
                // is written fully qualified throughout this method.
                return new CachedList<com.tibco.spotfire.metrics.model.User>(mMissProvider.getUsers(userQuery));
            }
        });
        if (userList == null) {
            mLog.warn(CacheProvider.class, "Couldn't load users.");
        	userList = new ArrayList<com.tibco.spotfire.metrics.model.User>();
        }
        return userList;
    }

    /**
     *  Clear all the caches.
     */
    protected void clearCache() {
        // Clears each of the nine caches; a newly added cache must also be cleared here, or
        // connection changes will leave its stale entries in place.
        mConnectionCache.clear();
        mFeedCache.clear();
        mKpiTreeInfoCache.clear();
        mKpiCache.clear();
        mKpiDataRowCache.clear();
        mKpiTrendCache.clear();
        mCommentCache.clear();
        mReportLinkCache.clear();
        mUserCache.clear();
    }
}
