/*
 * Syncs a Spotfire Metrics server's feeds, KPI trees, favorites and comments into the app, and
 * forwards single comment and favorite changes to that server. Each call builds a packet, wraps it
 * in a request from the request factory, and reads the content of the typed response. The
 * connection manager's open connection holds the per-user Api1Data, which carries the tokens, each
 * tree's last update date and the comment date mark. updateAll refreshes the session token first,
 * then fetches favorites and comments on the concurrent service while it loads feeds and trees.
 * Results go out as events on the dispatcher; SYNC_STARTED comes first and SYNC_FINISHED last.
 */
package com.tibco.spotfire.metrics.api.api1;

import com.tibco.spotfire.metrics.api.Api;
import com.tibco.spotfire.metrics.api.ApiEvents;
import com.tibco.spotfire.metrics.api.NoOpenConnectionException;
import com.tibco.spotfire.metrics.api.UnsuccessfulSyncException;
import com.tibco.spotfire.metrics.api.api1.dto.AccessTokenDto;
import com.tibco.spotfire.metrics.api.api1.dto.FeedDto;
import com.tibco.spotfire.metrics.api.api1.dto.KpiCommentDto;
import com.tibco.spotfire.metrics.api.api1.dto.KpiDataRowDto;
import com.tibco.spotfire.metrics.api.api1.dto.KpiDto;
import com.tibco.spotfire.metrics.api.api1.dto.KpiTreeInfoDto;
import com.tibco.spotfire.metrics.api.api1.dto.ReportLinkDto;
import com.tibco.spotfire.metrics.api.api1.dto.UserDto;
import com.tibco.spotfire.metrics.api.api1.packet.CommentCommentsAfterPacket;
import com.tibco.spotfire.metrics.api.api1.packet.CommentPutCommentPacket;
import com.tibco.spotfire.metrics.api.api1.packet.FavoriteDeleteFavoritePacket;
import com.tibco.spotfire.metrics.api.api1.packet.FavoriteGetAllFavoritesPacket;
import com.tibco.spotfire.metrics.api.api1.packet.FavoritePutFavoritePacket;
import com.tibco.spotfire.metrics.api.api1.packet.FeedGetAllFeedPacket;
import com.tibco.spotfire.metrics.api.api1.packet.KpiKpiTreePacket;
import com.tibco.spotfire.metrics.api.api1.packet.UserStartSessionPacket;
import com.tibco.spotfire.metrics.concurrent.ConcurrentService;
import com.tibco.spotfire.metrics.eventdispatcher.EventDispatcher;
import com.tibco.spotfire.metrics.model.Comment;
import com.tibco.spotfire.metrics.model.Connection;
import com.tibco.spotfire.metrics.model.ConnectionManager;
import com.tibco.spotfire.metrics.model.Feed;
import com.tibco.spotfire.metrics.model.Kpi;
import com.tibco.spotfire.metrics.model.KpiDataRow;
import com.tibco.spotfire.metrics.model.KpiTreeInfo;
import com.tibco.spotfire.metrics.model.KpiTrend;
import com.tibco.spotfire.metrics.model.MutableConnection;
import com.tibco.spotfire.metrics.model.MutableKpiTreeInfo;
import com.tibco.spotfire.metrics.model.MutableKpiTrend;
import com.tibco.spotfire.metrics.model.ReportLink;
import com.tibco.spotfire.metrics.model.User;
import com.tibco.spotfire.metrics.service.ConnectionServiceEvents;
import com.tibco.spotfire.metrics.service.Response;
import com.tibco.spotfire.metrics.util.Log;
import com.tibco.spotfire.metrics.util.RandomProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Api1Api implements Api {

    /**
     * Logger for progress and failures; every other dependency's null check in the constructor
     * also reports through it.
     */
    Log                   mLog;
    /**
     * Builds the ApiRequest that sends each packet to the server.
     */
    Api1RequestFactory    mApi1RequestFactory;
    /**
     * Runs the favorites fetch and the comment update in the background during updateAll.
     */
    ConcurrentService     mConcurrentService;
    /**
     * Gives the open connection whose Api1Data holds the tokens and sync dates.
     */
    ConnectionManager     mConnectionManager;
    /**
     * Receives every sync event and reports when the connection closes.
     */
    EventDispatcher       mEventDispatcher;
    /**
     * Stored but not read by any method here.
     */
    RandomProvider mRandomProvider;

    /**
     * Rejects any null dependency with an IllegalArgumentException named after the parameter, so a
     * built instance always has all six set.
     */
    public Api1Api(
            Log log,
            Api1RequestFactory api1RequestFactory,
            ConcurrentService concurrentService,
            ConnectionManager connectionManager,
            EventDispatcher eventDispatcher,
            RandomProvider randomProvider
    ) {
        // Checked on its own and thrown without logging, because the later checks need the logger
        // to report.
        if (log == null) {
            throw new IllegalArgumentException("log");
        }
        if (api1RequestFactory == null) {
            IllegalArgumentException exception = new IllegalArgumentException("api1RequestFactory");
            log.error(Api1Api.class, exception, "Api1Api: An instance of api1RequestFactory is null");
            throw exception;
        }
        if (concurrentService == null) {
            IllegalArgumentException exception = new IllegalArgumentException("concurrentService");
            log.error(Api1Api.class, exception, "Api1Api: An instance of concurrentService is null");
            throw exception;
        }
        if(connectionManager == null) {
            IllegalArgumentException exception = new IllegalArgumentException("connectionManager");
            log.error(Api1Api.class, exception, "Api1Api: An instance of connectionManager is null");
            throw exception;
        }
        if (eventDispatcher == null) {
            IllegalArgumentException exception = new IllegalArgumentException("eventDispatcher");
            log.error(Api1Api.class, exception, "Api1Api: An instance of eventDispatcher is null");
            throw exception;
        }
        if (randomProvider == null) {
            IllegalArgumentException exception = new IllegalArgumentException("randomProvider");
            log.error(Api1Api.class, exception, "Api1Api: An instance of randomProvider is null");
            throw exception;
        }

        mLog = log;
        mApi1RequestFactory = api1RequestFactory;
        mConcurrentService = concurrentService;
        mConnectionManager = connectionManager;
        mEventDispatcher = eventDispatcher;
        mRandomProvider = randomProvider;
    }

    /**
     * Runs one full sync. The steps are: check the connection and session; fetch favorites in the
     * background while loading feeds; collect unique trees; start the comment update; then rebuild
     * each changed tree and send its KPIs, data rows, report links and users. It throws
     * UnsuccessfulSyncException when there is no connection or no authentication, the feeds are
     * missing, or a tree fails to load. If the connection closes midway, it returns quietly at the
     * next checkpoint.
     */
    @Override
    public void updateAll() throws UnsuccessfulSyncException {
        // Written by the close observer, which may run on another thread, and read at each
        // checkpoint below; the atomic makes the write visible here.
        final AtomicBoolean connectionClosed = new AtomicBoolean(false);
        // On close the observer itself sends SYNC_FINISHED with the failure. That is why each
        // checkpoint below returns without sending another one. The returned handle is what
        // removeObserver needs.
        final Object connectionChangedEventHandle = mEventDispatcher.observeEventStart(ConnectionServiceEvents.CONNECTION_CLOSED, new Response<Connection>() {
            @Override
            public void run(@Nullable Connection response, @Nullable Throwable exception) {
                connectionClosed.set(true);
                mEventDispatcher.sendEvent(ApiEvents.SYNC_FINISHED, new UnsuccessfulSyncException("Connection closed during sync."));
            }
        });
        try {
            mLog.info(Api1Api.class, "Starting Update All");

            mEventDispatcher.sendEvent(ApiEvents.SYNC_STARTED, null);

            // Holds the futures of events that were posted rather than sent. All of them are
            // awaited before SYNC_FINISHED so listeners have finished with feeds and favorites
            // first.
            List<Future> eventFutures = Collections.synchronizedList(new ArrayList<Future>());

            // The cast assumes the manager hands out MutableConnection instances; null means the
            // user has no open connection.
            MutableConnection connection = (MutableConnection) mConnectionManager.getOpenConnection();
            if (connection == null) {
                mEventDispatcher.removeObserver(connectionChangedEventHandle);
                throw new UnsuccessfulSyncException(new NoOpenConnectionException());
            }
            // Null here means no login has stored Api1Data on this connection yet, so listeners
            // are asked to re-authenticate.
            Api1Data api1Data = connection.getApiDataCast(Api1Data.class);

            if (api1Data == null) {
                mLog.warn(Api1Api.class, "There is no API data. Please authenticate with server first.");
                mEventDispatcher.sendEvent(ApiEvents.NEED_AUTHENTICATION);
                throw new UnsuccessfulSyncException("Not authenticated with server.");
            }

            // Every later request needs a fresh session token made from the stored persistent
            // token; a false result also sends NEED_AUTHENTICATION.
            if(!refreshSessionToken(api1Data)){
                mLog.info(Api1Api.class, "User is not authenticated.");
                mEventDispatcher.sendEvent(ApiEvents.NEED_AUTHENTICATION);
                throw new UnsuccessfulSyncException("Not authenticated with server.");
            }

            mLog.info(Api1Api.class, "Successfully refreshed session token.");


            // Runs in parallel with the feed request. A failure is logged and becomes a null set
            // instead of failing the sync, so KPIs are then built with no favorites info.
            Future<Set<String>> favoritedKpisFuture = mConcurrentService.submit(new Callable<Set<String>>() {
                @Override
                public Set<String> call() throws Exception {
                    Set<String> favoritedKpiIds = null;
                    try {
                        favoritedKpiIds = getFavoritedKpis();
                        mLog.info(Api1Api.class, "Successfully got favorited KPIs.");
                    } catch (Exception e) {
                        mLog.warn(Api1Api.class, e, e.getMessage());
                        favoritedKpiIds = null;
                    }
                    return favoritedKpiIds;
                }

            });
            // Only a null list fails the sync here; an empty list goes on with no trees.
            List<FeedDto> feedDtos = getAllFeeds();
            if (feedDtos == null) {
                throw new UnsuccessfulSyncException();
            }

            List<Feed> feeds = new ArrayList<>(feedDtos.size());
            Set<String> kpiTreeIds = new HashSet<>();
            // Trees known from earlier syncs; any id missing here marks a new tree.
            Set<String> previousKpiTreeIds = api1Data.getTreeInfoMap().keySet();
            boolean newKpiTree = false;
            List<KpiTreeInfo> kpiTreeInfos = new ArrayList<>();
            List<KpiTrend> kpiTrends = new ArrayList<>();
            // Several feeds may list the same tree. kpiTreeIds keeps only its first entry, so each
            // tree gets one KpiTreeInfo and one KpiTrend.
            for (FeedDto feedDto : feedDtos) {

                List<KpiTreeInfoDto> kpiTreeInfoDtos = feedDto.getKpiTreeList();
                feeds.add(feedDto.toFeed());

                if (kpiTreeInfoDtos == null) {
                    continue;
                }
                for (KpiTreeInfoDto kpiTreeInfoDto : kpiTreeInfoDtos) {
                    KpiTreeInfo kpiTreeInfo = kpiTreeInfoDto.toKpiTreeInfo();

                    // The same KPI tree may be listed more than once; keep only the first
                    if (kpiTreeIds.contains(kpiTreeInfo.getKpiModelId())) {
                        continue;
                    }

                    // A tree not seen before may have older comments than the stored date mark, so
                    // newKpiTree triggers a full comment reload below.
                    if (!previousKpiTreeIds.contains(kpiTreeInfo.getKpiModelId())) {
                        newKpiTree = true;
                    }

                    kpiTreeIds.add(kpiTreeInfo.getKpiModelId());
                    kpiTreeInfos.add(kpiTreeInfo);

                    // One trend per unique tree, built from the axis labels of the first listing.
                    // It is kept even when the tree is later skipped as up to date.
                    KpiTrend kpiTrend = new MutableKpiTrend(kpiTreeInfo.getKpiModelId(), kpiTreeInfoDto.getXLabels(), kpiTreeInfoDto.getXAxisLabel());

                    kpiTrends.add(kpiTrend);
                }
            }
            mLog.info(Api1Api.class, "Successfully loaded KPI Tree Infos.");

            if (newKpiTree) {
                // Resetting the mark to the epoch makes updateComments ask for every comment, not
                // only those after the last sync.
                api1Data.setLastUpdatedComments(new Date(0));
            }
            // Must start after the reset above, since updateComments reads the mark when it runs.
            Future<?> getCommentsFuture = mConcurrentService.submit(new Runnable() {
                @Override
                public void run() {
                    updateComments();
                }
            });

            if (connectionClosed.get()) {
                return;
            }

            // Feeds are posted, not sent, and their future is joined at the end of the sync.
            eventFutures.add(mEventDispatcher.postEvent(ApiEvents.FEED_UPDATED, feeds, null));

            Set<String> favoritedKpis = null;
            try {
                // Blocks until the background fetch ends; its null result is posted as well.
                favoritedKpis = favoritedKpisFuture.get();
                if (connectionClosed.get()) {
                    return;
                }
                eventFutures.add(mEventDispatcher.postEvent(ApiEvents.FAVORITE_KPIS_UPDATED, favoritedKpis, null));
            } catch (InterruptedException | ExecutionException e) {
                mLog.warn(Api1Api.class, e, e.getMessage());
            }
            // A final copy lets the anonymous processor below read it.
            final Set<String> favoritedKpisFinal = favoritedKpis;


            // An explicit iterator lets up-to-date trees be removed from kpiTreeInfos, so
            // KPI_TREE_INFO_UPDATED later carries only trees that were reloaded.
            Iterator<KpiTreeInfo> kpiTreeInfoIterator = kpiTreeInfos.iterator();

            while (kpiTreeInfoIterator.hasNext()) {
                final KpiTreeInfo kpiTreeInfo = kpiTreeInfoIterator.next();
                Date lastTreeUpdateClient = api1Data.getTreeLastUpdatedDate(kpiTreeInfo.getKpiModelId());
                Date lastTreeUpdateServer = kpiTreeInfo.getUpdateDate();
                // A tree skips reloading only when both dates exist and the server date is not
                // later. For example, server 1000 ms against client 1000 ms skips it, and 1001 ms
                // reloads it. A null server date always reloads.
                if (lastTreeUpdateServer != null) {
                    if (lastTreeUpdateClient != null && lastTreeUpdateServer.getTime() <= lastTreeUpdateClient.getTime()) {
                        kpiTreeInfoIterator.remove();
                        mLog.info(Api1Api.class, "Kpi Tree Already Up-To-Date: ", kpiTreeInfo.getName());
                        continue;
                    }
                }

                mLog.info(Api1Api.class, "Loading KPI Tree Info: ",  kpiTreeInfo.getName());

                final List<Kpi> kpis = new ArrayList<>();
                List<KpiDto> kpiDtosTemp = null;
                try {
                    // A lost connection is only logged here; the null result then fails the sync
                    // below unless the close was already reported.
                    kpiDtosTemp = loadKpiTree(kpiTreeInfo.getKpiModelId());
                } catch (NoOpenConnectionException e) {
                    mLog.warn(Api1Api.class, e, e.getMessage());
                }
                final List<KpiDto> kpiDtos = kpiDtosTemp;
                if (kpiDtos == null) {
                    // Failing here ends the whole sync. Later trees and the final events are not
                    // sent.
                    if (connectionClosed.get()) {
                        return;
                    }
                    throw new UnsuccessfulSyncException("Could not load KPI tree.");
                }
                final List<KpiDataRow> kpiDataRows = new ArrayList<>();
                final List<ReportLink> reportLinks = new ArrayList<>();
                // A set, so a user named by several KPIs in the tree is converted and sent once.
                final Set<UserDto> userDtos = new HashSet<>();
                // A local anonymous class lets processKpi call itself recursively while reading
                // the final locals above.
                new Object() {
                    // Adds the KPI and then its children depth-first, in pre-order. For example,
                    // tree t with KPI A whose child is B gives the list A, B; A's parent is t and
                    // B's parent is A.
                    void processKpi(KpiDto kpiDto, String parentId) {
                        Kpi kpi = kpiDto.toKpi(parentId, kpiTreeInfo.getKpiModelId(), favoritedKpisFinal, userDtos, kpiTreeInfo.getName());
                        kpis.add(kpi);

                        // Tally the statuses
                        switch (kpi.getStatus()) {
                            // Each status adds one to the matching counter on the tree info, on
                            // top of whatever toKpiTreeInfo set. Other status values count
                            // nowhere.
                            case GREEN:
                                ((MutableKpiTreeInfo)kpiTreeInfo).setGreenChildren(kpiTreeInfo.getGreenChildren() + 1);
                                break;
                            case YELLOW:
                                ((MutableKpiTreeInfo)kpiTreeInfo).setYellowChildren(kpiTreeInfo.getYellowChildren() + 1);
                                break;
                            case RED:
                                ((MutableKpiTreeInfo)kpiTreeInfo).setRedChildren(kpiTreeInfo.getRedChildren() + 1);
                                break;
                            case GRAY:
                                ((MutableKpiTreeInfo)kpiTreeInfo).setGrayChildren(kpiTreeInfo.getGrayChildren() + 1);
                                break;
                            default:
                                break;
                        }

                        if (kpiDto.getDataRows() != null) {
                            for (KpiDataRowDto kpiDataRowDto : kpiDto.getDataRows()) {
                                // Each row carries the KPI id, the tree id and both number
                                // formats, so it can be shown without its KPI.
                                kpiDataRows.add(kpiDataRowDto.toKpiDataRow(kpiDto.getId(), kpiTreeInfo.getKpiModelId(), kpiDto.getActualFormat(), kpiDto.getTargetFormat()));
                            }
                        }

                        if (kpiDto.getReportLinks() != null) {
                            for (ReportLinkDto reportLinkDto : kpiDto.getReportLinks()) {
                                // The ID is built from the KPI id and the link's name and URL
                                String name = reportLinkDto.getName();
                                // Null name and URL become empty strings, so a null field and an
                                // empty one give the same id.
                                if (name == null) {
                                    name = "";
                                }
                                String url = reportLinkDto.getUrl();
                                if (url == null) {
                                    url = "";
                                }
                                // This is string concatenation, not addition, because getId is a
                                // String. For id "k1", name "a" (hash 97) and URL "b" (hash 98),
                                // the result is "k19798".
                                String id = kpiDto.getId() + name.hashCode() + url.hashCode();

                                reportLinks.add(reportLinkDto.toReportLink(id, kpiDto.getId()));
                            }
                        }

                        // Children take this KPI's id as their parent; top-level KPIs take the
                        // tree id in run below.
                        if (kpiDto.getChildren() != null) {
                            for (KpiDto child : kpiDto.getChildren()) {
                                processKpi(child, kpiDto.getId());
                            }
                        }
                    }

                    void run() {
                        for (KpiDto kpiDto : kpiDtos) {
                            processKpi(kpiDto, kpiTreeInfo.getKpiModelId());
                        }
                    }
                }.run();

                List<User> users = new ArrayList<>(userDtos.size());
                for (UserDto dto : userDtos) {
                    users.add(dto.toUser());
                }

                // Checked after the CPU-bound build so nothing for this tree is sent once the
                // connection has closed.
                if (connectionClosed.get()) {
                    return;
                }

                mEventDispatcher.sendEvent(ApiEvents.KPI_UPDATED, kpis, null);
                mEventDispatcher.sendEvent(ApiEvents.KPI_DATA_ROW_UPDATED, kpiDataRows, null);
                mEventDispatcher.sendEvent(ApiEvents.REPORT_LINK_UPDATED, reportLinks, null);
                mEventDispatcher.sendEvent(ApiEvents.USERS_UPDATED, users, null);
                // The date is stored only after the tree's events are sent. A sync that stops
                // earlier therefore reloads the tree next time, and a null server date is never
                // stored.
                if (lastTreeUpdateServer != null) {
                    api1Data.setTreeLastupdatedDate(kpiTreeInfo.getKpiModelId(), lastTreeUpdateServer);
                }
                mLog.info(Api1Api.class, "Successfully loaded KPI Tree Info: ", kpiTreeInfo.getName());
            }
            mLog.info(Api1Api.class, "All KPI Tree Infos Loaded");

            if (connectionClosed.get()) {
                return;
            }
            // Sent only after every tree is processed, so the tree infos carry the final status
            // counts.
            mEventDispatcher.sendEvent(ApiEvents.KPI_TREE_INFO_UPDATED, kpiTreeInfos, null);
            mEventDispatcher.sendEvent(ApiEvents.KPI_TREND_UPDATED, kpiTrends, null);
            try {
                // Comment failures are logged but do not fail the sync.
                getCommentsFuture.get();
            } catch (InterruptedException | ExecutionException e) {
                mLog.warn(Api1Api.class, e, e.getMessage());
            }
            for (Future future : eventFutures) {
                try {
                    future.get();
                } catch (InterruptedException | ExecutionException e) {
                    mLog.warn(Api1Api.class, e, e.getMessage());
                }
            }

            if (connectionClosed.get()) {
                return;
            }
            // Reached only when no close was observed; this is the one success signal for
            // listeners.
            mEventDispatcher.sendEvent(ApiEvents.SYNC_FINISHED, null);

            mLog.info(Api1Api.class, "Sync Complete!");

        } finally {
            // Removes the close observer on every exit path, including throws, so a later close
            // cannot end a sync that is already over.
            mEventDispatcher.removeObserver(connectionChangedEventHandle);
        }
    }

    /**
     * Trades the stored persistent token for a session token and saves it in api1Data. It returns
     * false when the request fails or the response or its content is null. A lost connection
     * propagates as NoOpenConnectionException.
     */
    private boolean refreshSessionToken(Api1Data api1Data) throws NoOpenConnectionException {
        ApiRequest<com.tibco.spotfire.metrics.api.api1.dto.Response<AccessTokenDto>> userStartSessionRequest;
        UserStartSessionPacket userStartSessionPacket;
        com.tibco.spotfire.metrics.api.api1.dto.Response<AccessTokenDto> userStartSessionResponse;

        boolean success = true;

        userStartSessionPacket = new UserStartSessionPacket(mLog, api1Data.getPersistentToken());
        userStartSessionRequest = mApi1RequestFactory.newApiRequest(userStartSessionPacket);

        try {
            userStartSessionResponse = userStartSessionRequest.apiCall();
        } catch (UnsuccessfulResponseException e) {
            mLog.warn(Api1Api.class, e, e.getMessage());
            return false;
        }

        if (userStartSessionResponse != null && userStartSessionResponse.getContent() != null) {
            AccessTokenDto sessionToken = userStartSessionResponse.getContent();
            api1Data.setSessionToken(sessionToken.getToken());
        } else {
            mLog.warn(Api1Api.class, "Did not get a userStartSessionResponse");
            success = false;
        }

        return success;
    }
    @Override
    public Kpi updateKpi(@NotNull String kpiId) {
        return null;
    }

    /**
     * Fetches comments created after the stored date mark and sends them as COMMENTS_UPDATED. It
     * returns false when there is no connection, no Api1Data, or the token cannot be refreshed. A
     * null comment list still returns true but sends no event.
     */
    @Override
    public boolean updateComments() {
        boolean updated;
        Connection connection = mConnectionManager.getOpenConnection();
        if (connection == null) {
            mLog.warn(Api1Api.class, "Cannot update comments. No open connection.");
            updated = false;
        } else {
            final Api1Data api1Data = connection.getApiDataCast(Api1Data.class);
            if (api1Data == null) {
                mLog.warn(Api1Api.class, "Cannot update comments. The user is not authenticated.");
                updated = false;
            } else {
                try {
                    // Refreshes the token itself because it also runs on its own, outside
                    // updateAll.
                    if (!refreshSessionToken(api1Data)) {
                        mLog.warn(Api1Api.class, "Cannot update comments. User is not authenticated.");
                        return false;
                    }
                } catch (NoOpenConnectionException e) {
                    mLog.warn(Api1Api.class, e, e.getMessage());
                    return false;
                }
                Date commentUpdateDate = api1Data.getLastUpdatedComments();
                // With no mark stored yet, the epoch asks for every comment.
                if (commentUpdateDate == null) {
                    commentUpdateDate = new Date(0);
                }
                List<KpiCommentDto> kpiCommentDtoList;
                try {
                    kpiCommentDtoList = getCommentsAfter(commentUpdateDate);
                } catch (NoOpenConnectionException e) {
                    mLog.warn(Api1Api.class, e, e.getMessage());
                    return false;
                }
                if (kpiCommentDtoList != null) {
                    List<Comment> comments = new ArrayList<>();
                    for (KpiCommentDto dto : kpiCommentDtoList) {
                        Comment comment = dto.toComment();

                        comments.add(comment);

                        // Moves the mark forward to the newest creation date seen. For example,
                        // mark T0 with comments at T2 then T1 ends at T2, because T1 is not after
                        // T2.
                        if (api1Data.getLastUpdatedComments() == null || comment.getCreatedDate().after(api1Data.getLastUpdatedComments())) {
                            api1Data.setLastUpdatedComments(comment.getCreatedDate());
                        }
                    }

                    mEventDispatcher.sendEvent(ApiEvents.COMMENTS_UPDATED, comments, null);
                    mLog.info(Api1Api.class, "Got ", comments.size(), " comments.");
                }
                updated = true;
            }
        }
        return updated;
    }

    /**
     * Sends the comment's parent id and message. It returns true only when the call gives a
     * non-null response; a request failure is logged and returns false, and a lost connection
     * throws.
     */
    @Override
    public boolean addComment(@NotNull Comment comment) throws NoOpenConnectionException {
        CommentPutCommentPacket addCommentPacket = new CommentPutCommentPacket(mLog, comment.getParentId(), comment.getMessage());
        ApiRequest<com.tibco.spotfire.metrics.api.api1.dto.Response> addCommentRequest = mApi1RequestFactory.newApiRequest(addCommentPacket);

        com.tibco.spotfire.metrics.api.api1.dto.Response addCommentResponse = null;

        try {
            addCommentResponse = addCommentRequest.apiCall();
        } catch (UnsuccessfulResponseException e) {
            mLog.warn(Api1Api.class, e.getMessage());
        }

        return addCommentResponse != null;
    }

    /**
     * Marks the KPI as a favorite on the server by id. As with addComment, a non-null response
     * means success.
     */
    @Override
    public boolean addFavorite(@NotNull Kpi kpi) throws NoOpenConnectionException {
        FavoritePutFavoritePacket addFavoritePacket = new FavoritePutFavoritePacket(mLog, kpi.getId());
        ApiRequest<com.tibco.spotfire.metrics.api.api1.dto.Response> addFavoriteRequest = mApi1RequestFactory.newApiRequest(addFavoritePacket);

        com.tibco.spotfire.metrics.api.api1.dto.Response addFavoriteResponse = null;

        try {
            addFavoriteResponse = addFavoriteRequest.apiCall();
        } catch (UnsuccessfulResponseException e) {
            mLog.warn(Api1Api.class, e.getMessage());
        }

        return addFavoriteResponse != null;
    }

    /**
     * Removes the KPI from the server's favorites by id. As with addFavorite, a non-null response
     * means success.
     */
    @Override
    public boolean removeFavorite(@NotNull Kpi kpi) throws NoOpenConnectionException {
        FavoriteDeleteFavoritePacket deleteFavoritePacket = new FavoriteDeleteFavoritePacket(mLog, kpi.getId());
        ApiRequest<com.tibco.spotfire.metrics.api.api1.dto.Response> deleteFavoriteRequest = mApi1RequestFactory.newApiRequest(deleteFavoritePacket);

        com.tibco.spotfire.metrics.api.api1.dto.Response deleteFavoriteResponse = null;

        try {
            deleteFavoriteResponse = deleteFavoriteRequest.apiCall();
        } catch (UnsuccessfulResponseException e) {
            mLog.warn(Api1Api.class, e.getMessage());
        }

        return deleteFavoriteResponse != null;
    }

    /**
     * Returns null when the request fails or gives no response; otherwise the response content,
     * which may itself be null.
     */
    private List<FeedDto> getAllFeeds() throws NoOpenConnectionException {
        List<FeedDto> list = null;

        FeedGetAllFeedPacket feedGetAllFeedPacket = new FeedGetAllFeedPacket();
        ApiRequest<com.tibco.spotfire.metrics.api.api1.dto.Response<List<FeedDto>>> feedGetAllFeedRequest =
                mApi1RequestFactory.newApiRequest(feedGetAllFeedPacket);
        com.tibco.spotfire.metrics.api.api1.dto.Response<List<FeedDto>> feedGetAllFeedResponse;
        try {
            feedGetAllFeedResponse = feedGetAllFeedRequest.apiCall();
            if (feedGetAllFeedResponse == null) {
                return list;
            }
        } catch (UnsuccessfulResponseException e) {
            mLog.warn(Api1Api.class, e.getMessage());
            return list;
        }

        list = feedGetAllFeedResponse.getContent();
        return list;
    }

    /**
     * Gets the top-level KPIs of one tree, each holding its children; null on a failed or empty
     * response.
     */
    private List<KpiDto> loadKpiTree(String treeId) throws NoOpenConnectionException {
        KpiKpiTreePacket kpiKpiTreePacket = new KpiKpiTreePacket(mLog, treeId);
        ApiRequest<com.tibco.spotfire.metrics.api.api1.dto.Response<List<KpiDto>>> kpiKpiTreeRequest =
                mApi1RequestFactory.newApiRequest(kpiKpiTreePacket);
        com.tibco.spotfire.metrics.api.api1.dto.Response<List<KpiDto>> kpiKpiTreeResponse = null;

        try {
            kpiKpiTreeResponse = kpiKpiTreeRequest.apiCall();
        } catch (UnsuccessfulResponseException e) {
            mLog.warn(Api1Api.class, e.getMessage());
        }

        return kpiKpiTreeResponse == null ? null : kpiKpiTreeResponse.getContent();
    }

    /**
     * Asks for comments after the date, passing Integer.MAX_VALUE as the packet's last argument;
     * null on a failed or empty response.
     */
    private List<KpiCommentDto> getCommentsAfter(Date date) throws NoOpenConnectionException {
        CommentCommentsAfterPacket commentCommentsAfterPacket =
                new CommentCommentsAfterPacket(mLog, date, Integer.MAX_VALUE);
        ApiRequest<com.tibco.spotfire.metrics.api.api1.dto.Response<List<KpiCommentDto>>> commentsAfterRequest =
                mApi1RequestFactory.newApiRequest(commentCommentsAfterPacket);
        com.tibco.spotfire.metrics.api.api1.dto.Response<List<KpiCommentDto>> commentsAfterResponse = null;
        try {
            commentsAfterResponse = commentsAfterRequest.apiCall();
        } catch (UnsuccessfulResponseException e) {
            mLog.warn(Api1Api.class, e.getMessage());
        }

        return commentsAfterResponse == null ? null : commentsAfterResponse.getContent();
    }

    /**
     * Gets the ids of the user's favorited KPIs as a set; null on a failed or empty response.
     */
    private Set<String> getFavoritedKpis() throws NoOpenConnectionException {
        FavoriteGetAllFavoritesPacket favoriteGetAllFavoritesPacket = new FavoriteGetAllFavoritesPacket();
        ApiRequest<com.tibco.spotfire.metrics.api.api1.dto.Response<Set<String>>> favoriteGetAllFavoritesRequest =
                mApi1RequestFactory.newApiRequest(favoriteGetAllFavoritesPacket);
        com.tibco.spotfire.metrics.api.api1.dto.Response<Set<String>> favoriteGetAllFavoritesResponse = null;
        try {
            favoriteGetAllFavoritesResponse = favoriteGetAllFavoritesRequest.apiCall();
        } catch (UnsuccessfulResponseException e) {
            mLog.warn(Api1Api.class, e.getMessage());
        }

        return favoriteGetAllFavoritesResponse == null ? null : favoriteGetAllFavoritesResponse.getContent();
    }


}
