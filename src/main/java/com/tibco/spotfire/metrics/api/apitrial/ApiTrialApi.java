/*
 * Pulls metrics data from a remote service, turns the transfer objects into model objects and
 * publishes them to listeners as dispatcher events. updateAll fetches favorites, then the user's
 * feeds, then each feed's KPIs in concurrent tasks, recursing into children and gathering links,
 * comments, sparkline rows and trends. Each KPI level posts its own events, and a feed-level tree
 * summary follows. A CONNECTION_CLOSED observer sets a shared flag that every stage checks before
 * it stops the sync without an exception. The other public methods each wrap one request:
 * refreshing comments for the KPI ids the last full sync recorded, posting a comment, and adding
 * or removing a favorite.
 */
package com.tibco.spotfire.metrics.api.apitrial;

import com.tibco.spotfire.metrics.api.Api;
import com.tibco.spotfire.metrics.api.ApiEvents;
import com.tibco.spotfire.metrics.api.NoOpenConnectionException;
import com.tibco.spotfire.metrics.api.UnsuccessfulSyncException;
import com.tibco.spotfire.metrics.api.apitrial.dto.BaseResponse;
import com.tibco.spotfire.metrics.api.apitrial.dto.Feed;
import com.tibco.spotfire.metrics.api.apitrial.dto.FeedsResult;
import com.tibco.spotfire.metrics.api.apitrial.dto.FormatInfo;
import com.tibco.spotfire.metrics.api.apitrial.dto.KPI;
import com.tibco.spotfire.metrics.api.apitrial.dto.KPIComment;
import com.tibco.spotfire.metrics.api.apitrial.dto.KpiCommentsResult;
import com.tibco.spotfire.metrics.api.apitrial.dto.KpiListResult;
import com.tibco.spotfire.metrics.api.apitrial.dto.Link;
import com.tibco.spotfire.metrics.api.apitrial.dto.NumberType;
import com.tibco.spotfire.metrics.api.apitrial.dto.UrlListResult;
import com.tibco.spotfire.metrics.api.apitrial.packet.AddFavoritePacket;
import com.tibco.spotfire.metrics.api.apitrial.packet.AddKpiCommentPacket;
import com.tibco.spotfire.metrics.api.apitrial.packet.DeleteFavoritePacket;
import com.tibco.spotfire.metrics.api.apitrial.packet.GetFavoritesPacket;
import com.tibco.spotfire.metrics.api.apitrial.packet.GetFeedDetailsPacket;
import com.tibco.spotfire.metrics.api.apitrial.packet.GetKpiChildrenPacket;
import com.tibco.spotfire.metrics.api.apitrial.packet.GetKpiCommentsPacket;
import com.tibco.spotfire.metrics.api.apitrial.packet.GetKpiLinksPacket;
import com.tibco.spotfire.metrics.api.apitrial.packet.GetUserFeedsPacket;
import com.tibco.spotfire.metrics.concurrent.ConcurrentService;
import com.tibco.spotfire.metrics.eventdispatcher.EventDispatcher;
import com.tibco.spotfire.metrics.model.Comment;
import com.tibco.spotfire.metrics.model.Connection;
import com.tibco.spotfire.metrics.model.ConnectionManager;
import com.tibco.spotfire.metrics.model.Kpi;
import com.tibco.spotfire.metrics.model.KpiDataRow;
import com.tibco.spotfire.metrics.model.KpiDataRowType;
import com.tibco.spotfire.metrics.model.KpiStatus;
import com.tibco.spotfire.metrics.model.KpiTreeInfo;
import com.tibco.spotfire.metrics.model.KpiTrend;
import com.tibco.spotfire.metrics.model.MutableComment;
import com.tibco.spotfire.metrics.model.MutableConnection;
import com.tibco.spotfire.metrics.model.MutableFeed;
import com.tibco.spotfire.metrics.model.MutableKpi;
import com.tibco.spotfire.metrics.model.MutableKpiDataRow;
import com.tibco.spotfire.metrics.model.MutableKpiTreeInfo;
import com.tibco.spotfire.metrics.model.MutableKpiTrend;
import com.tibco.spotfire.metrics.model.MutableReportLink;
import com.tibco.spotfire.metrics.model.ReportLink;
import com.tibco.spotfire.metrics.service.ConnectionServiceEvents;
import com.tibco.spotfire.metrics.service.Response;
import com.tibco.spotfire.metrics.util.Log;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Each remote call builds a packet and wraps it in an ApiRequest from the factory; apiCall returns
 * a transfer object or null. Callers treat null, or a null list inside the result, as no data
 * rather than as an error.
 */
public class ApiTrialApi implements Api {

    /**
     * All five collaborators are assigned once in the constructor. None is null after construction
     * succeeds.
     */
    private Log mLog;
    private ConnectionManager mConnectionManager;
    private EventDispatcher mEventDispatcher;
    private ApiTrialRequestFactory mApiTrialRequestFactory;
    private ConcurrentService mConcurrentService;

    public ApiTrialApi(Log log,
                       ConnectionManager connectionManager,
                       EventDispatcher eventDispatcher,
                       ApiTrialRequestFactory apiTrialRequestFactory,
                       ConcurrentService concurrentService) {
        // The logger is checked first and without logging, since nothing exists yet to log
        // through. Each later null check logs an error and then throws, using the parameter name
        // as the exception message.
        if (log == null)
            throw new IllegalArgumentException("log");
        if (connectionManager == null) {
            IllegalArgumentException exception = new IllegalArgumentException("connectionManager");
            log.error(ApiTrialApi.class, exception, "ApiTrialApi: An instance of connectionManager is null");
            throw exception;
        }
        if (eventDispatcher == null) {
            IllegalArgumentException exception = new IllegalArgumentException("eventDispatcher");
            log.error(ApiTrialApi.class, exception, "ApiTrialApi: An instance of eventDispatcher is null");
            throw exception;
        }
        if (apiTrialRequestFactory == null) {
            IllegalArgumentException exception = new IllegalArgumentException("apiTrialRequestFactory");
            log.error(ApiTrialApi.class, exception, "ApiTrialApi: An instance of apiTrialRequestFactory is null");
            throw exception;
        }
        if (concurrentService == null) {
            IllegalArgumentException exception = new IllegalArgumentException("concurrentService");
            log.error(ApiTrialApi.class, exception, "ApiTrialApi: An instance of concurrentService is null");
            throw exception;
        }

        mLog = log;
        mConnectionManager = connectionManager;
        mEventDispatcher = eventDispatcher;
        mApiTrialRequestFactory = apiTrialRequestFactory;
        mConcurrentService = concurrentService;
    }

    /**
     * Throws UnsuccessfulSyncException when there is no open connection, no machine ID or no feed
     * list. If the connection closes mid-sync, the method returns normally: the observer has
     * already reported the failure, and the early returns skip the normal SYNC_FINISHED.
     */
    @Override
    public void updateAll() throws UnsuccessfulSyncException {
        // This flag is written from the dispatcher's callback and read on this thread and on the
        // worker threads, which is why it is an AtomicBoolean rather than a plain field.
        final AtomicBoolean connectionClosed = new AtomicBoolean(false);
        // The observer is registered before SYNC_STARTED so that a close at any point in the sync
        // is caught. The handle is kept so the finally block can unregister it.
        Object connectionChangedEventHandle = mEventDispatcher.observeEventStart(ConnectionServiceEvents.CONNECTION_CLOSED, new Response<Connection>() {
            @Override
            public void run(@Nullable Connection response, @Nullable Throwable exception) {
                connectionClosed.set(true);
                // Here SYNC_FINISHED carries an exception instead of null, which lets listeners
                // tell an aborted sync from a completed one.
                mEventDispatcher.sendEvent(ApiEvents.SYNC_FINISHED, new UnsuccessfulSyncException("Connection closed during sync."));
            }
        });

        try {
            mLog.info(ApiTrialApi.class, "Starting update all.");
            mEventDispatcher.sendEvent(ApiEvents.SYNC_STARTED, null);

            // The cast requires the open connection to be a MutableConnection. Any other
            // Connection type throws ClassCastException before the null check is reached.
            MutableConnection connection = (MutableConnection) mConnectionManager.getOpenConnection();
            if (connection == null) {
                mLog.warn(ApiTrialApi.class, "No open connection.");
                throw new UnsuccessfulSyncException(new NoOpenConnectionException());
            }

            final ApiTrialData apiData = connection.getApiDataCast(ApiTrialData.class);

            // A null machine ID means the server has not authenticated this client.
            // NEED_AUTHENTICATION is sent before the throw so listeners can prompt the user.
            if (apiData.getMachineId() == null) {
                mLog.warn(ApiTrialApi.class, "No machine ID. The user needs to authenticate with server.");
                mEventDispatcher.sendEvent(ApiEvents.NEED_AUTHENTICATION);
                throw new UnsuccessfulSyncException();
            }

            // The shared KPI id set is emptied so that it holds only the KPIs seen in this sync.
            // The comment tasks below refill it, and updateComments later iterates over it.
            apiData.getKpiIds().clear();

            GetFavoritesPacket getFavoritesPacket = new GetFavoritesPacket();
            ApiRequest<KpiListResult> getFavoritesRequest = mApiTrialRequestFactory.newApiRequest(getFavoritesPacket);

            // A failed favorites call is not fatal. favoriteIds stays empty, no
            // FAVORITE_KPIS_UPDATED event is sent, and every KPI built below is then marked as not
            // favorite.
            KpiListResult getFavoritesResult = getFavoritesRequest.apiCall();

            final Set<String> favoriteIds = new HashSet<>();
            if (getFavoritesResult != null && getFavoritesResult.kpiList != null) {
                List<KPI> favoritedKpis = getFavoritesResult.kpiList;
                for (KPI kpi : favoritedKpis) {
                    favoriteIds.add(kpi.id);
                }
                mEventDispatcher.sendEvent(ApiEvents.FAVORITE_KPIS_UPDATED, favoriteIds, null);
            }

            // Filled from worker threads while child KPIs are parsed.
            final List<Future> eventFutures = Collections.synchronizedList(new ArrayList<Future>());

            // Each closed-connection check returns without throwing. The finally block still
            // removes the observer.
            if (connectionClosed.get()) {
                return;
            }

            mLog.info(ApiTrialApi.class, "Getting feeds...");
            GetUserFeedsPacket getUserFeedsPacket = new GetUserFeedsPacket();
            ApiRequest<FeedsResult> getUserFeedsRequest = mApiTrialRequestFactory.newApiRequest(getUserFeedsPacket);

            FeedsResult feedsResult = getUserFeedsRequest.apiCall();
            // Unlike favorites, a missing feed list aborts the whole sync.
            if (feedsResult == null || feedsResult.feeds == null) {
                mLog.warn(ApiTrialApi.class, "No feeds returned.");
                throw new UnsuccessfulSyncException();
            }

            if (connectionClosed.get()) {
                return;
            }

            List<Feed> feedDtos = feedsResult.feeds;

            // Both lists get one entry per feed that passes the checks below. A feed skipped by a
            // continue has no Feed and no tree info.
            List<com.tibco.spotfire.metrics.model.Feed> feeds = new ArrayList<>(feedDtos.size());

            final List<KpiTreeInfo> kpiTreeInfos = new ArrayList<>(feedDtos.size());

            for (Feed feedDto : feedDtos) {
                mLog.info(ApiTrialApi.class, "Processing feed ", feedDto.name);
                GetFeedDetailsPacket getFeedDetailsPacket = new GetFeedDetailsPacket(feedDto.id);
                // A failed detail request skips only this feed. The remaining feeds are still
                // processed.
                KpiListResult kpiListResult = mApiTrialRequestFactory.newApiRequest(getFeedDetailsPacket).apiCall();
                if (kpiListResult == null || kpiListResult.kpiList == null) {
                    mLog.warn(ApiTrialApi.class, "kpiListResult is null for feed: ", feedDto.name, " ", feedDto.id);
                    continue;
                }

                if (connectionClosed.get()) {
                    return;
                }

                // The tree id is built from the feed id, so a feed without an id cannot be placed
                // and is skipped.
                if (feedDto.id == null) {
                    mLog.warn(ApiTrialApi.class, "No ID given on the feed.");
                    continue;
                }

                // For a feed with id "42", the tree id is "42-tree". Top-level KPIs use it as
                // their parent id and as their tree id.
                final String kpiTreeInfoId = feedDto.id + "-tree";

                // Find all the top level KPIs.
                class TopLevelThreadClass {
                    /**
                     * Submits one task per DTO and waits for all of them. It then posts five
                     * events that hold only this level's KPIs, links, comments, data rows and
                     * trends. Each task parses its children by calling this method again, so a
                     * call returns only after its whole subtree is parsed. The returned list is
                     * filled in task completion order, not in the DTO order.
                     */
                    List<Kpi> parseKpis(final List<KPI> dtos, final String parentId) throws NoOpenConnectionException {
                        List<Kpi> kpis = new ArrayList<>();
                        // A null list or a closed connection gives an empty list and posts no
                        // events for this level.
                        if (dtos == null || connectionClosed.get()) {
                            return kpis;
                        }

                        // These lists are synchronized because the tasks add to them concurrently.
                        // They are local to one call, so each recursion level collects and posts
                        // only its own items.
                        kpis = Collections.synchronizedList(new ArrayList<Kpi>(dtos.size()));
                        final List<KpiDataRow> kpiDataRows = Collections.synchronizedList(new ArrayList<KpiDataRow>());
                        final List<KpiTrend> kpiTrends = Collections.synchronizedList(new ArrayList<KpiTrend>());
                        final List<ReportLink> reportLinks = Collections.synchronizedList(new ArrayList<ReportLink>());
                        final List<Comment> comments = Collections.synchronizedList(new ArrayList<Comment>());

                        // Sort the kpi parsing futures.
                        Set<Future<?>> kpiParsingFutures = new ConcurrentSkipListSet<Future<?>>(new Comparator<Future>() {
                            @Override
                            public int compare(Future o1, Future o2) {
                                return o1.hashCode() - o2.hashCode();
                            }
                        });

                        // Each task owns one DTO and writes into the shared per-level lists.
                        for (final KPI kpiDto : dtos) {
                            // kpis is reassigned above, so the anonymous class needs this
                            // effectively final copy.
                            final List<Kpi> finalKpis = kpis;
                            kpiParsingFutures.add(mConcurrentService.submit(new Runnable() {
                                @Override
                                public void run() {
                                    mLog.info(ApiTrialApi.class, "Loading KPI: ", kpiDto.title);

                                    // Get all the children for green/red/yellow/gray status.
                                    int greenChildren = 0;
                                    int redChildren = 0;
                                    int yellowChildren = 0;
                                    int grayChildren = 0;
                                    boolean hasChildren = false;
                                    // Children are requested only when the DTO lists child ids.
                                    // hasChildren becomes true only if the server then returns a
                                    // non-empty list.
                                    if (kpiDto.childrenIds != null && !kpiDto.childrenIds.isEmpty()) {
                                        GetKpiChildrenPacket getKpiChildrenPacket = new GetKpiChildrenPacket(kpiDto.id);
                                        ApiRequest<KpiListResult> kpiListResultApiRequest;

                                        try {
                                            kpiListResultApiRequest = mApiTrialRequestFactory.newApiRequest(getKpiChildrenPacket);
                                        } catch (NoOpenConnectionException e) {
                                            mLog.warn(ApiTrialApi.class, e, e.getMessage());
                                            // Returning here drops this KPI completely: it is not
                                            // added to the level's list, and no links or comments
                                            // are fetched for it.
                                            return;
                                        }

                                        KpiListResult childrenKpiListResult = kpiListResultApiRequest.apiCall();
                                        if (childrenKpiListResult != null && childrenKpiListResult.kpiList != null && !childrenKpiListResult.kpiList.isEmpty()) {
                                            List<KPI> childrenKpiDtos = childrenKpiListResult.kpiList;

                                            hasChildren = true;
                                            List<Kpi> childKpis;

                                            try {
                                                // This recursive call blocks the task until the
                                                // child subtree is parsed and its events are posted.
                                                // The child's parent id is this KPI's id.
                                                childKpis = parseKpis(childrenKpiDtos, kpiDto.id);
                                            } catch (NoOpenConnectionException e) {
                                                mLog.warn(ApiTrialApi.class, e, e.getMessage());
                                                return;
                                            }

                                            // Counts roll up over all descendants: each child adds
                                            // its own descendant counts plus one for its own
                                            // status. Example: with a GREEN child that has 3 green
                                            // and 1 red descendant, and a RED leaf child, the
                                            // result is green 4 and red 2.
                                            for (Kpi child : childKpis) {
                                                greenChildren += child.getGreenChildren();
                                                redChildren += child.getRedChildren();
                                                yellowChildren += child.getYellowChildren();
                                                grayChildren += child.getGrayChildren();

                                                switch (child.getStatus()) {
                                                    case GREEN:
                                                        greenChildren++;
                                                        break;
                                                    case RED:
                                                        redChildren++;
                                                        break;
                                                    case YELLOW:
                                                        yellowChildren++;
                                                        break;
                                                    // The default case counts GRAY and any other status
                                                    // as gray.
                                                    default:
                                                        grayChildren++;
                                                        break;
                                                }
                                            }
                                        }
                                    }

                                    // Links are fetched in their own task so they run alongside
                                    // the comment request. A NoOpenConnectionException thrown here
                                    // reaches the waiting code as an ExecutionException.
                                    Future<Boolean> getReportLinksFuture = mConcurrentService.submit(new Callable<Boolean>() {
                                        @Override
                                        public Boolean call() throws Exception {
                                            boolean hasReportLinks = false;
                                            // Get the URLs associated to the KPI.
                                            GetKpiLinksPacket getKpiLinksPacket = new GetKpiLinksPacket(kpiDto.id);
                                            ApiRequest<UrlListResult> getKpiLinksRequest = mApiTrialRequestFactory.newApiRequest(getKpiLinksPacket);
                                            UrlListResult urlListResult = getKpiLinksRequest.apiCall();

                                            if (urlListResult != null && urlListResult.links != null) {
                                                List<Link> linkDtos = urlListResult.links;
                                                // hasReportLinks is true whenever the server returns
                                                // a list, even an empty one.
                                                hasReportLinks = true;

                                                for (Link linkDto : linkDtos) {
                                                    String name = linkDto.title;
                                                    if (name == null)
                                                        name = "";
                                                    String url = linkDto.url;
                                                    if (url == null)
                                                        url = "";
                                                    // A null title or url counts as "" only when
                                                    // building the id. Title "Q1" with url "report"
                                                    // gives the id "Q1report", and two links with the
                                                    // same title and url share an id. The link object
                                                    // itself gets the raw values, which may be null.
                                                    String id = name + url;

                                                    MutableReportLink reportLink = new MutableReportLink(id, kpiDto.id, linkDto.title, linkDto.url);
                                                    reportLink.setLastUpdate(new Date());
                                                    reportLinks.add(reportLink);
                                                }
                                            }
                                            return hasReportLinks;
                                        }
                                    });

                                    // Get the comments for this KPI.
                                    Future<?> getCommentsFuture = mConcurrentService.submit(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The id is recorded before the comments are fetched.
                                            // updateComments will therefore retry this KPI even if
                                            // this fetch fails.
                                            Set<String> kpiIds = apiData.getKpiIds();
                                            kpiIds.add(kpiDto.id);

                                            try {
                                                List<Comment> kpiComments = getCommentsOnKpi(kpiDto.id);
                                                if (kpiComments != null && !kpiComments.isEmpty())
                                                    comments.addAll(kpiComments);
                                            } catch (NoOpenConnectionException e) {
                                                mLog.warn(ApiTrialApi.class, e, e.getMessage());
                                            }
                                        }
                                    });

                                    // Waits for both helper tasks before building the KPI. If
                                    // either one fails, the failure is logged and hasReportLinks
                                    // keeps its false default.
                                    boolean hasReportLinks = false;
                                    try {
                                        hasReportLinks = getReportLinksFuture.get();
                                        getCommentsFuture.get();
                                    } catch (InterruptedException | ExecutionException e) {
                                        mLog.warn(ApiTrialApi.class, e, e.getMessage());
                                    }

                                    // Use default number formats.
                                    String actualFormat = "#,##0.##";
                                    // In a DecimalFormat pattern the quoted '%' adds a literal
                                    // percent sign without multiplying by 100. For example, 12.5
                                    // formats as "12.5%"; with an unquoted % it would show as
                                    // "1,250%".
                                    String targetFormat = "#,##0.##";
                                    String differenceFormat = "#,##0.##'%'";

                                    if (kpiDto.metaData != null) {
                                        if (kpiDto.metaData.actualFormat != null) {
                                            actualFormat = formatStringFromFormatInfo(kpiDto.metaData.actualFormat);
                                        }
                                        if (kpiDto.metaData.targetFormat != null) {
                                            targetFormat = formatStringFromFormatInfo(kpiDto.metaData.targetFormat);
                                        }
                                        if (kpiDto.metaData.differenceFormat != null) {
                                            differenceFormat = formatStringFromFormatInfo(kpiDto.metaData.differenceFormat);
                                        }
                                    }

                                    // Convert the actual, target, and difference values into formatted strings.
                                    String actualDisplay = kpiDto.actualDisplay;
                                    // A display string supplied by the server wins for the actual
                                    // value only; target and difference are always formatted here.
                                    // With the default pattern, 1234.567 formats as "1,234.57",
                                    // with grouping and decimal separators taken from the default
                                    // locale.
                                    if (actualDisplay == null) {
                                        DecimalFormat actualFormatter = new DecimalFormat(actualFormat);
                                        actualDisplay = actualFormatter.format(kpiDto.actual);
                                    }

                                    DecimalFormat targetFormatter = new DecimalFormat(targetFormat);
                                    String targetDisplay = targetFormatter.format(kpiDto.target);

                                    DecimalFormat differenceFormatter = new DecimalFormat(differenceFormat);
                                    String differenceDisplay = differenceFormatter.format(kpiDto.difference);

                                    KpiStatus kpiStatus;
                                    // The DTO statuses Green, Red and Yellow map to the model's
                                    // statuses, and every other value becomes GRAY.
                                    switch (kpiDto.status) {
                                        case Green:
                                            kpiStatus = KpiStatus.GREEN;
                                            break;
                                        case Red:
                                            kpiStatus = KpiStatus.RED;
                                            break;
                                        case Yellow:
                                            kpiStatus = KpiStatus.YELLOW;
                                            break;
                                        default:
                                            kpiStatus = KpiStatus.GRAY;
                                            break;
                                    }

                                    // parentId is the feed's tree id for top-level KPIs and the
                                    // parent KPI's id for nested ones. The favorite flag comes
                                    // from the favorites fetched at the start of the sync.
                                    Kpi kpi = new MutableKpi(
                                            kpiDto.id,
                                            kpiDto.title,
                                            kpiDto.description,
                                            null,
                                            null,
                                            hasReportLinks,
                                            hasChildren,
                                            kpiDto.actual,
                                            kpiDto.target,
                                            actualDisplay,
                                            targetDisplay,
                                            kpiDto.owner,
                                            parentId,
                                            kpiTreeInfoId,
                                            kpiStatus,
                                            kpiDto.difference,
                                            differenceDisplay,
                                            favoriteIds.contains(kpiDto.id),
                                            new Date(),
                                            greenChildren,
                                            yellowChildren,
                                            redChildren,
                                            grayChildren
                                    );

                                    // A KPI is added only after its links and comments have been
                                    // awaited, so the KPI_UPDATED event for this level never lists
                                    // a KPI whose helper tasks are still running.
                                    finalKpis.add(kpi);

                                    // Check if there are any values for each sparkline. If so, add them to the lists to return in the events.
                                    if (kpiDto.trend != null && kpiDto.trend.values != null) {
                                        KpiDataRow actualDataRow = new MutableKpiDataRow(kpiDto.id, kpiDto.id, kpiDto.trend.values, KpiDataRowType.ACTUAL, actualFormat);
                                        kpiDataRows.add(actualDataRow);
                                    }

                                    if (kpiDto.trend != null && kpiDto.trend.targetValues != null) {
                                        KpiDataRow targetDataRow = new MutableKpiDataRow(kpiDto.id, kpiDto.id, kpiDto.trend.targetValues, KpiDataRowType.TARGET, targetFormat);
                                        kpiDataRows.add(targetDataRow);
                                    }

                                    if (kpiDto.trend != null && kpiDto.trend.labels != null) {
                                        List<String> labels = Arrays.asList(kpiDto.trend.labels);
                                        // Trend labels are stored as a separate trend object.
                                        // Values of the trend are carried only by the data rows
                                        // above.
                                        KpiTrend kpiTrend = new MutableKpiTrend(kpiDto.id, labels, null);
                                        kpiTrends.add(kpiTrend);
                                    }
                                }
                            }));
                        }

                        // Every KPI of this level must be finished before the events are posted. A
                        // failed task is logged and skipped, so its KPI is simply missing from the
                        // list.
                        for (Future<?> kpiParseFuture : kpiParsingFutures) {
                            try {
                                kpiParseFuture.get();
                            } catch (InterruptedException | ExecutionException e) {
                                mLog.warn(ApiTrialApi.class, e, e.getMessage());
                            }
                        }

                        // After a close, the collected items are discarded and an empty list is
                        // returned, so the parent counts no children here.
                        if (connectionClosed.get()) {
                            return new ArrayList<>();
                        }

                        // postEvent returns a future. Each one goes into the list shared with
                        // updateAll, which waits on all of them before sending the tree and feed
                        // events.
                        eventFutures.add(mEventDispatcher.postEvent(ApiEvents.REPORT_LINK_UPDATED, reportLinks, null));
                        eventFutures.add(mEventDispatcher.postEvent(ApiEvents.COMMENTS_UPDATED, comments, null));
                        eventFutures.add(mEventDispatcher.postEvent(ApiEvents.KPI_UPDATED, kpis, null));
                        eventFutures.add(mEventDispatcher.postEvent(ApiEvents.KPI_DATA_ROW_UPDATED, kpiDataRows, null));
                        eventFutures.add(mEventDispatcher.postEvent(ApiEvents.KPI_TREND_UPDATED, kpiTrends, null));
                        return kpis;
                    }
                }

                // This call blocks until the feed's entire KPI tree is parsed and all of its level
                // events are posted.
                List<Kpi> topLevelKpis = new TopLevelThreadClass().parseKpis(kpiListResult.kpiList, kpiTreeInfoId);

                if (connectionClosed.get()) {
                    return;
                }

                // Add up the total number of children.
                int redChildren = 0;
                int yellowChildren = 0;
                int greenChildren = 0;
                int grayChildren = 0;

                // This is the same roll-up used for child KPIs, applied to the top level. The
                // totals therefore count every KPI in the feed's tree.
                for (Kpi kpi : topLevelKpis) {
                    redChildren += kpi.getRedChildren();
                    yellowChildren += kpi.getYellowChildren();
                    greenChildren += kpi.getGreenChildren();
                    grayChildren += kpi.getGrayChildren();

                    switch (kpi.getStatus()) {
                        case GREEN:
                            greenChildren++;
                            break;
                        case RED:
                            redChildren++;
                            break;
                        case YELLOW:
                            yellowChildren++;
                            break;
                        default:
                            grayChildren++;
                            break;
                    }
                }

                // Example: two top-level KPIs, one GREEN with 2 yellow descendants and one GRAY
                // leaf, give a total of 4.
                int totalChildren = redChildren + yellowChildren + greenChildren + grayChildren;

                MutableKpiTreeInfo kpiTreeInfo = new MutableKpiTreeInfo(
                        kpiTreeInfoId,
                        feedDto.name,
                        totalChildren,
                        new Date(),
                        null,
                        null,
                        greenChildren,
                        yellowChildren,
                        redChildren,
                        grayChildren
                );
                // The last-update time is set on the tree info once it has been built.
                kpiTreeInfo.setLastUpdate(new Date());
                kpiTreeInfos.add(kpiTreeInfo);

                // Each feed references exactly one tree, the one built from its own id.
                MutableFeed feed = new MutableFeed(feedDto.id, feedDto.name, null, Arrays.asList(new String[]{kpiTreeInfoId}));
                feed.setLastUpdate(new Date());
                feeds.add(feed);
            }

            // Wait for all posted events to be delivered.
            for (Future future : eventFutures) {
                try {
                    // A failed delivery is logged and does not stop the sync.
                    future.get();
                } catch (InterruptedException | ExecutionException e) {
                    mLog.warn(ApiTrialApi.class, e, e.getMessage());
                }
            }

            if (connectionClosed.get()) {
                return;
            }

            // These are sent only after every posted KPI-level event has completed. Listeners
            // therefore receive the KPIs before the trees and feeds that refer to them.
            mEventDispatcher.sendEvent(ApiEvents.KPI_TREE_INFO_UPDATED, kpiTreeInfos, null);
            mEventDispatcher.sendEvent(ApiEvents.FEED_UPDATED, feeds, null);
            mEventDispatcher.sendEvent(ApiEvents.SYNC_FINISHED, null);
        } finally {
            // Runs on every exit: normal completion, an early return after a close, or a thrown
            // exception. This keeps the observer from outliving the sync.
            mEventDispatcher.removeObserver(connectionChangedEventHandle);
        }
    }

    /**
     * Builds a DecimalFormat pattern, defaulting to "#,##0.##" and to the Number type. For
     * Currency with symbol "$" and pattern "#,##0", the result is "'$'#,##0". For Percent with
     * "0.0", the result is "0.0'%'", which does not scale the value. Other types, and Currency
     * without a symbol, return the pattern unchanged.
     */
    @NotNull
    protected String formatStringFromFormatInfo(@NotNull FormatInfo formatInfo) {
        String formatString = formatInfo.formatString;

        if (formatString == null) {
            formatString = "#,##0.##";
        }

        NumberType numberType = formatInfo.numberType;
        if (numberType == null) {
            numberType = NumberType.Number;
        }

        switch (numberType) {
            case Currency:
                if (formatInfo.currencySymbol != null) {
                    formatString = String.format("'%s'%s", formatInfo.currencySymbol, formatString);
                }
                break;

            case Percent:
                formatString = formatString + "'%'";
                break;
        }

        return formatString;
    }

    @Nullable
    @Override
    public Kpi updateKpi(@NotNull String kpiId) {
        return null;
    }

    /**
     * Returns false only when there is no open connection or no API data. Otherwise it returns
     * true, even if every fetch fails. Before any full sync the id set is empty, so it returns
     * true with no events. It posts one COMMENTS_UPDATED event per KPI that has comments.
     */
    @Override
    public boolean updateComments() {
        Connection connection = mConnectionManager.getOpenConnection();
        if (connection == null) {
            mLog.warn(ApiTrialApi.class, "Unable to update comments. No open connection.");
            return false;
        }

        ApiTrialData apiData = connection.getApiDataCast(ApiTrialData.class);
        if (apiData == null) {
            mLog.warn(ApiTrialApi.class, "No data on the current API. Perform a full sync first.");
            return false;
        }

        Set<String> kpiIds = apiData.getKpiIds();

        // All posts are awaited before returning, so listeners have the comments by the time the
        // method returns true.
        List<Future> eventFutures = new ArrayList<>();
        for (String kpiId : kpiIds) {
            List<Comment> comments = null;
            try {
                comments = getCommentsOnKpi(kpiId);
            } catch (NoOpenConnectionException e) {
                mLog.warn(ApiTrialApi.class, e, e.getMessage());
            }

            if (comments != null && !comments.isEmpty()) {
                eventFutures.add(mEventDispatcher.postEvent(ApiEvents.COMMENTS_UPDATED, comments, null));
            }
        }

        for (Future eventFuture : eventFutures) {
            try {
                eventFuture.get();
            } catch (InterruptedException | ExecutionException e) {
                mLog.warn(ApiTrialApi.class, e, e.getMessage());
            }
        }

        return true;
    }

    @Override
    public boolean addComment(@NotNull Comment comment) throws NoOpenConnectionException {
        // Succeeds only on a non-null response whose success flag is set. A
        // NoOpenConnectionException from the factory passes to the caller; the favorite methods
        // below behave the same way.
        AddKpiCommentPacket packet = new AddKpiCommentPacket(comment.getKpiId(), comment.getMessage());
        ApiRequest<BaseResponse> request = mApiTrialRequestFactory.newApiRequest(packet);

        BaseResponse response = request.apiCall();
        if (response != null && response.success) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean addFavorite(@NotNull Kpi kpi) throws NoOpenConnectionException {
        // The favorite is identified by the KPI id alone. No local favorite state is updated here.
        AddFavoritePacket packet = new AddFavoritePacket(kpi.getId());
        ApiRequest<BaseResponse> request = mApiTrialRequestFactory.newApiRequest(packet);

        BaseResponse response = request.apiCall();
        if (response != null && response.success) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean removeFavorite(@NotNull Kpi kpi) throws NoOpenConnectionException {
        // Mirrors addFavorite and returns false for a null or unsuccessful response.
        DeleteFavoritePacket packet = new DeleteFavoritePacket(kpi.getId());
        ApiRequest<BaseResponse> request = mApiTrialRequestFactory.newApiRequest(packet);

        BaseResponse response = request.apiCall();
        if (response != null && response.success) {
            return true;
        } else {
            return false;
        }
    }

    // Get the comments for this KPI.
    @Nullable
    protected List<Comment> getCommentsOnKpi(@NotNull final String kpiId) throws NoOpenConnectionException {
        // Returns null when the response or its comment list is missing. Otherwise it returns a
        // list, possibly empty, that skips entries with null text.
        GetKpiCommentsPacket getKpiCommentsPacket = new GetKpiCommentsPacket(kpiId);
        ApiRequest<KpiCommentsResult> getKpiCommentsRequest = mApiTrialRequestFactory.newApiRequest(getKpiCommentsPacket);
        KpiCommentsResult kpiCommentsResult = getKpiCommentsRequest.apiCall();

        List<Comment> list = null;
        if (kpiCommentsResult != null && kpiCommentsResult.kpiComments != null) {
            List<KPIComment> kpiCommentDtos = kpiCommentsResult.kpiComments;
            list = new ArrayList<>(kpiCommentDtos.size());

            for (KPIComment commentDto : kpiCommentDtos) {
                String commentString = commentDto.comment;

                if (commentString == null) {
                    continue;
                }

                String userFullName = commentDto.userFullName;
                if (userFullName == null)
                    userFullName = "";

                Date commentDate = commentDto.commentDate;
                if (commentDate == null) {
                    // The epoch and empty-name defaults are used only to compute the id. The
                    // comment itself keeps the raw author and date, which may be null.
                    commentDate = new Date(0);
                }

                // The first part is a String, so this concatenates three hash codes rather than
                // adding them. Hashes 5, -3 and 7 give "5-37". The same text, author and date give
                // the same id on every sync.
                String commentId = Integer.toString(commentString.hashCode()) + userFullName.hashCode() + commentDate.hashCode();
                MutableComment comment = new MutableComment(
                        commentId,
                        kpiId,
                        kpiId,
                        commentDto.comment,
                        commentDto.userFullName,
                        commentDto.userFullName,
                        commentDto.commentDate
                );
                // The last-update time records when the comment was fetched, not when it was
                // written.
                comment.setLastUpdate(new Date());
                list.add(comment);
            }
        }

        return list;
    }
}
