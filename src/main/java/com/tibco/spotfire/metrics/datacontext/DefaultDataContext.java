/*
 * Implements DataContext by sending most reads and writes through a cache provider that is built
 * on top of a persistence provider. Query results come back as lists, which the injected factory
 * wraps in async lists. Favorite and comment changes also go to the server Api, found through the
 * open connection's URL. When the persistence provider also implements SyncFailure, failed server
 * calls are recorded there so the syncFailed methods can retry them later. A new cache provider is
 * built when a SYNC_FINISHED event starts, and its comment cache is cleared on COMMENTS_UPDATED.
 */
package com.tibco.spotfire.metrics.datacontext;

import com.tibco.spotfire.metrics.api.Api;
import com.tibco.spotfire.metrics.api.ApiChecker;
import com.tibco.spotfire.metrics.api.ApiEvents;
import com.tibco.spotfire.metrics.api.ApiManager;
import com.tibco.spotfire.metrics.api.NoOpenConnectionException;
import com.tibco.spotfire.metrics.datacontext.cacheprovider.CacheProvider;
import com.tibco.spotfire.metrics.datacontext.cacheprovider.CacheProviderFactory;
import com.tibco.spotfire.metrics.datacontext.persistenceprovider.PersistenceProviderFactory;
import com.tibco.spotfire.metrics.datacontext.persistenceprovider.SyncFailure;
import com.tibco.spotfire.metrics.eventdispatcher.EventDispatcher;
import com.tibco.spotfire.metrics.model.Comment;
import com.tibco.spotfire.metrics.model.Connection;
import com.tibco.spotfire.metrics.model.ConnectionManager;
import com.tibco.spotfire.metrics.model.Feed;
import com.tibco.spotfire.metrics.model.Kpi;
import com.tibco.spotfire.metrics.model.KpiDataRow;
import com.tibco.spotfire.metrics.model.KpiTreeInfo;
import com.tibco.spotfire.metrics.model.KpiTrend;
import com.tibco.spotfire.metrics.model.ReportLink;
import com.tibco.spotfire.metrics.model.User;
import com.tibco.spotfire.metrics.service.ConnectionServiceEvents;
import com.tibco.spotfire.metrics.service.Response;
import com.tibco.spotfire.metrics.util.CollectionMap;
import com.tibco.spotfire.metrics.util.EmptyResponse;
import com.tibco.spotfire.metrics.util.Log;
import com.tibco.spotfire.metrics.util.asynclist.AsyncList;
import com.tibco.spotfire.metrics.util.asynclist.ListAsyncListFactory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DefaultDataContext implements DataContext {

  // Dependencies
  Log mLog;
  /**
   * Created once in the constructor, handed to the cache provider as its backing store, and read
   * directly only by connectionIsCached.
   */
  DataProvider mPersistenceProvider;
  /**
   * Replaced by a new instance whenever a SYNC_FINISHED event starts, so no caller should keep a
   * reference to it; being typed as DataProvider, it gets its comment cache cleared only when it
   * is a CacheProvider.
   */
  DataProvider mCacheProvider;
  ListAsyncListFactory mListAsyncListFactory;
  EventDispatcher mEventDispatcher;
  ApiManager mApiManager;
  ConnectionManager mConnectionManager;

  /**
   * An optional object that holds info on objects in the DB that
   * failed to sync with the server. If it exists, then the persistence
   * provider instanceof SyncFailure.
   */
  SyncFailure mSyncFailure;

  /**
   * Every argument is checked before any field is set or observer is registered, so a null throws
   * IllegalArgumentException naming that argument and leaves nothing half-built; all but log are
   * also logged, because log is what reports the others.
   */
  public DefaultDataContext(@NotNull final Log log,
                            @NotNull final PersistenceProviderFactory persistenceProviderFactory,
                            @NotNull final CacheProviderFactory cacheProviderFactory,
                            @NotNull final ListAsyncListFactory listAsyncListFactory,
                            @NotNull final EventDispatcher eventDispatcher,
                            @NotNull final ApiManager apiManager,
                            @NotNull final ConnectionManager connectionManager) {
    if (log == null) {
      throw new IllegalArgumentException("log");
    }
    if (persistenceProviderFactory == null) {
      IllegalArgumentException exception = new IllegalArgumentException("persistenceProviderFactory");
      log.error(DefaultDataContext.class,
                exception,
                "DefaultDataContext: An instance of persistenceProviderFactory is null");
      throw exception;
    }
    if (cacheProviderFactory == null) {
      IllegalArgumentException exception = new IllegalArgumentException("cacheProviderFactory");
      log.error(DefaultDataContext.class,
          exception,
          "DefaultDataContext: An instance of cacheProviderFactory is null");
      throw exception;
    }
    if (listAsyncListFactory == null) {
      IllegalArgumentException exception = new IllegalArgumentException("listAsyncListFactory");
      log.error(DefaultDataContext.class,
                exception,
                "DefaultDataContext: An instance of listAsyncListFactory is null");
      throw exception;
    }
    if (eventDispatcher == null) {
      IllegalArgumentException exception = new IllegalArgumentException("eventDispatcher");
      log.error(DefaultDataContext.class,
                exception,
                "DefaultDataContext: An instance of eventDispatcher is null");
      throw exception;
    }
    if (apiManager == null) {
      IllegalArgumentException exception = new IllegalArgumentException("apiManager");
      log.error(DefaultDataContext.class,
                exception,
                "DefaultDataContext: An instance of apiManager is null");
      throw exception;
    }
    if (connectionManager == null) {
      IllegalArgumentException exception = new IllegalArgumentException("connectionManager");
      log.error(DefaultDataContext.class,
                exception,
                "DefaultDataContext: An instance of connectionManager is null");
      throw exception;
    }

    mLog = log;

    // The persistence provider must exist first, because the cache provider is built over it.
    mPersistenceProvider = persistenceProviderFactory.newPersistenceProvider();
    mCacheProvider = cacheProviderFactory.newCacheProvider(mPersistenceProvider);
    mListAsyncListFactory = listAsyncListFactory;
    mEventDispatcher = eventDispatcher;
    mApiManager = apiManager;
    mConnectionManager = connectionManager;
    // If this stays null, addComment, updateKpi and both syncFailed methods skip all failure
    // bookkeeping.
    if (mPersistenceProvider instanceof SyncFailure) {
      mSyncFailure = (SyncFailure) mPersistenceProvider;
    }

    // The factory captured here is reused after each sync, so later cached reads rest on the
    // freshly synced persistence data.
    mEventDispatcher.observeEventStart(ConnectionServiceEvents.SYNC_FINISHED, new EmptyResponse() {
      @Override
      public void run(@Nullable final Throwable exception) {
        mCacheProvider = cacheProviderFactory.newCacheProvider(mPersistenceProvider);
      }
    });

    // Only a CacheProvider has a comment cache; any other DataProvider is left as it is.
    mEventDispatcher.observeEvent(ApiEvents.COMMENTS_UPDATED, new Response<List<Comment>>() {
      @Override
      public void run(@Nullable List<Comment> response, @Nullable Throwable exception) {
        if (mCacheProvider instanceof CacheProvider) {
          ((CacheProvider) mCacheProvider).clearCommentCache();
        }
      }
    });
  }



  /**
   * The cache returns a plain list for the query, which is wrapped without further filtering; the
   * other getters follow the same pattern.
   */
  @NotNull
  @Override
  public AsyncList<Connection> getConnections(@NotNull final Query<ConnectionAttributes> connectionQuery) {
    return mListAsyncListFactory.newAsyncList(mCacheProvider.getConnections(connectionQuery));
  }

  @Override
  public void addConnection(@NotNull Connection connection) {
    mCacheProvider.addConnection(connection);
  }

  @Override
  public void updateConnection(@NotNull Connection connection) {
    mCacheProvider.updateConnection(connection);
  }

  @Override
  public void removeConnection(@NotNull Connection connection) {
    mCacheProvider.removeConnection(connection);
  }

  /**
   * Keeps at most one connection open: an existing one is closed through closeOpenConnection
   * before the cache provider opens the new one.
   */
  @Override
  public void openConnection(@NotNull Connection connection) {
    Connection currentConnection = mConnectionManager.getOpenConnection();
    if (currentConnection != null) {
      closeOpenConnection();
    }
    mCacheProvider.openConnection(connection);
  }

  @Override
  public void closeOpenConnection() {
    // Does nothing when the connection manager reports no open connection, so a second call is
    // harmless.
    Connection currentConnection = mConnectionManager.getOpenConnection();
    if (currentConnection != null) {
      mCacheProvider.closeOpenConnection();
    }
  }

  @Override
  public boolean connectionIsCached(@NotNull String connectionId) {
    // Answered by the persistence provider rather than the cache.
    return mPersistenceProvider.connectionIsCached(connectionId);
  }





  /**
   * Retries each comment recorded as failed by passing it to addComment, which updates the failed
   * set itself and throws NoOpenConnectionException if no connection is open.
   */
  @Override
  public void syncFailedComments(@NotNull final Api api) throws NoOpenConnectionException {
    if (mSyncFailure == null) {
      mLog.info(DefaultDataContext.class, "No SyncFailure to sync comments.");
      return;
    }
    Set<Comment> failedComments = mSyncFailure.getSyncFailedComments();
    for (Comment comment : failedComments) {
      addComment(comment);
    }
  }



  /**
   * Replays each recorded favorite change against api, where true means add and false means
   * remove. Ids with no matching KPI in the cache are skipped. All recorded ids are then marked
   * completed, and only the ones whose call returned false become the new failed map; for example,
   * {a=true, b=false} where only b fails leaves {b=false}.
   */
  @Override
  public void syncFailedFavorites(@NotNull final Api api) throws NoOpenConnectionException {
    if (mSyncFailure == null) {
      mLog.info(DefaultDataContext.class, "No SyncFailure to sync favorites.");
      return;
    }
    Map<String, Boolean> syncFailed = new HashMap<>();
    Map<String, Boolean> failedFavorites = mSyncFailure.getSyncFailedFavorites();
    for (String favoriteId : failedFavorites.keySet()) {
      // Looks up the KPI by equality on ID, one of the attributes KpiQuery allows for equality.
      Query<KpiAttributes> kpiQuery = new KpiQuery(mLog).attribute(KpiAttributes.ID).equalTo(favoriteId);
      List<Kpi> kpiList = mCacheProvider.getKpis(kpiQuery);
      if (kpiList.isEmpty()) {
        mLog.info(DefaultDataContext.class, "No KPI matching the ID ", favoriteId);
        continue;
      }
      // Only the first match is used.
      Kpi kpi = kpiList.get(0);
      boolean success;
      boolean addFavorite = failedFavorites.get(favoriteId);
      if (addFavorite) {
        success = api.addFavorite(kpi);
      } else {
        success = api.removeFavorite(kpi);
      }
      if (!success) {
        syncFailed.put(favoriteId, addFavorite);
      }
    }
    // Marks the whole batch completed, then stores only the retries that failed again.
    mSyncFailure.setSyncCompletedFavorites(failedFavorites.keySet());
    mSyncFailure.setSyncFailedFavorites(syncFailed);
  }



  @NotNull
  @Override
  public AsyncList<Feed> getFeeds(
          @NotNull final Query<FeedAttributes> feedQuery) {
    List<Feed> feeds = mCacheProvider.getFeeds(feedQuery);
    return mListAsyncListFactory.newAsyncList(feeds);
  }





  @NotNull
  @Override
  public AsyncList<KpiTreeInfo> getKpiTreeInfos(@NotNull final Query<KpiTreeInfoAttributes> kpiTreeInfoQuery) {
    return mListAsyncListFactory.newAsyncList(mCacheProvider.getKpiTreeInfos(kpiTreeInfoQuery));
  }

  @NotNull
  @Override
  public AsyncList<KpiTrend> getKpiTrend(@NotNull final Query<KpiTrendAttributes> kpiTrendQuery) {
    return mListAsyncListFactory.newAsyncList(mCacheProvider.getKpiTrend(kpiTrendQuery));
  }

  @NotNull
  @Override
  public AsyncList<Kpi> getKpis(@NotNull final Query<KpiAttributes> kpiQuery) {
    return mListAsyncListFactory.newAsyncList(mCacheProvider.getKpis(kpiQuery));
  }

  /**
   * The KPI is written to the cache first, so the local change stays even if the server call fails
   * or throws. Throws ServerConnectionException when no connection is open or when the Api throws
   * NoOpenConnectionException. A missing ApiChecker is only logged and counts as a failed sync.
   */
  @Override
  public void updateKpi(@NotNull Kpi kpi) throws ServerConnectionException {
    mCacheProvider.updateKpi(kpi);
    Connection connection = mConnectionManager.getOpenConnection();
    if (connection == null) {
      mLog.warn(DefaultDataContext.class, "No open connection. Cannot update API.");
      throw new ServerConnectionException(new NoOpenConnectionException());
    }
    boolean success = false;
    ApiChecker apiChecker = mApiManager.getApiCheckerForUrl(connection.getUrl());
    if (apiChecker == null) {
      mLog.warn(DefaultDataContext.class, "Unable to connect to the server: ", connection.getUrl());
    }
    else {
      Api api = apiChecker.getApi();
      try {
        // The KPI's current favorite flag decides whether the server adds or removes it.
        if (kpi.isFavorite()) {
          success = api.addFavorite(kpi);
        } else {
          success = api.removeFavorite(kpi);
        }
      } catch (NoOpenConnectionException e) {
        mLog.error(DefaultDataContext.class, e, e.getMessage());
        throw new ServerConnectionException(e);
      }
    }
    // On success the KPI id is marked completed; otherwise its desired favorite state is put into
    // the stored failed map, so syncFailedFavorites can replay it. Nothing is recorded when the
    // Api call throws.
    if (mSyncFailure != null) {
      if (success) {
        mSyncFailure.setSyncCompletedFavorites(new HashSet<>(Arrays.asList(kpi.getId())));
      } else {
        Map<String, Boolean> failedComments = mSyncFailure.getSyncFailedFavorites();
        failedComments.put(kpi.getId(), kpi.isFavorite());
        mSyncFailure.setSyncFailedFavorites(failedComments);
        mLog.info(DefaultDataContext.class, "Failed to sync comment. Adding to DB.");
      }
    }

  }





  @NotNull
  @Override
  public AsyncList<KpiDataRow> getKpiDataRows(@NotNull final Query<KpiDataRowAttributes> kpiDataRowQuery) {
    List<KpiDataRow> kpiDataRows = mCacheProvider.getKpiDataRows(kpiDataRowQuery);
    return mListAsyncListFactory.newAsyncList(kpiDataRows);
  }





  @NotNull
  @Override
  public AsyncList<Comment> getComments(@NotNull final Query<CommentAttributes> commentQuery) {
    // Unlike the other getters, this one checks the query for null, logs it and throws
    // IllegalArgumentException.
    if (commentQuery == null) {
      IllegalArgumentException exception = new IllegalArgumentException("commentQuery");
      mLog.error(DefaultDataContext.class,
                exception,
                "getComments: An instance of commentQuery is null");
      throw exception;
    }
    return mListAsyncListFactory.newAsyncList(mCacheProvider.getComments(commentQuery));
  }




  /**
   * Sends the comment to the server Api for the open connection. With no open connection it throws
   * before touching the cache; a missing ApiChecker counts as a failed add.
   */
  @Override
  public void addComment(@NotNull Comment comment) throws NoOpenConnectionException {
    Connection connection = mConnectionManager.getOpenConnection();
    if (connection == null) {
      mLog.warn(DefaultDataContext.class, "Cannot add comment. No open connection.");
      throw new NoOpenConnectionException();
    }
    boolean success = false;
    ApiChecker apiChecker = mApiManager.getApiCheckerForUrl(connection.getUrl());
    if (apiChecker == null) {
      mLog.warn(DefaultDataContext.class, "Cannot add comment. Couldn't connect to server.");
    } else {
      Api api = apiChecker.getApi();
      success = api.addComment(comment);
      // The server comments are refreshed and the connection is updated in the cache whether or
      // not the add succeeded.
      api.updateComments();
      updateConnection(connection);
    }
    if (mSyncFailure != null) {
      Set<Comment> failedComments = mSyncFailure.getSyncFailedComments();
      // Failed comments are tracked by id; this mapped set is what gets written back on failure.
      Set<String> failedCommentIds = CollectionMap.mapToSet(failedComments, new CollectionMap.Mapper<Comment, String>() {
        @Override
        public String map(Comment item) {
          return item.getId();
        }
      });
      String commentId = comment.getId();
      // A success for a previously failed id marks it completed and deletes the stored failed
      // copy, while a success for a new comment needs no bookkeeping. A failure caches the comment
      // locally and adds its id to the failed set; for example, failed ids {c1} plus a failing c2
      // are stored as {c1, c2}.
      if (success) {
        if (failedCommentIds.contains(commentId)) {
          mSyncFailure.setSyncCompletedComments(new HashSet<>(Arrays.asList(commentId)));
          mSyncFailure.deleteComment(commentId);
        }
      } else {
        failedCommentIds.add(commentId);
        mCacheProvider.addComment(comment);
        mSyncFailure.setSyncFailedComments(failedCommentIds);
      }
    }
  }


  @NotNull
  @Override
  public AsyncList<ReportLink> getReportLinks(@NotNull final Query<ReportLinkAttributes> reportLinkQuery) {
    List<ReportLink> reportLinks = mCacheProvider.getReportLinks(reportLinkQuery);
    return mListAsyncListFactory.newAsyncList(reportLinks);
  }





  @NotNull
  @Override
  public AsyncList<User> getUsers(@NotNull final Query<UserAttributes> userQuery) {
    List<User> users = mCacheProvider.getUsers(userQuery);
    return mListAsyncListFactory.newAsyncList(users);
  }
}
