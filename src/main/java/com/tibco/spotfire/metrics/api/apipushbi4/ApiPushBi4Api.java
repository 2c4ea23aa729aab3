/*
 * Pulls PushBi4 data over the open, authenticated connection and turns it into model objects that
 * are sent to the rest of the app as events. updateAll runs a full sync. It first fetches the
 * favourite KPI ids, then the feeds, then each feed's KPI tree, which a local parser walks depth
 * first to build KPIs, users, trends, data rows and report links. It then builds per-feed tree
 * summaries, and posts feeds, tree infos, comments and favourites. A connection-closed observer
 * sets a shared AtomicBoolean that the sync checks between steps so it can stop early. The comment
 * and favourite methods each send a single request packet built by the request factory.
 */
package com.tibco.spotfire.metrics.api.apipushbi4;

import com.tibco.spotfire.metrics.api.Api;
import com.tibco.spotfire.metrics.api.ApiEvents;
import com.tibco.spotfire.metrics.api.NoOpenConnectionException;
import com.tibco.spotfire.metrics.api.UnsuccessfulSyncException;
import com.tibco.spotfire.metrics.api.apipushbi4.dto.CommentDto;
import com.tibco.spotfire.metrics.api.apipushbi4.dto.FeedDto;
import com.tibco.spotfire.metrics.api.apipushbi4.dto.FilterHeaderDto;
import com.tibco.spotfire.metrics.api.apipushbi4.dto.MetricDto;
import com.tibco.spotfire.metrics.api.apipushbi4.dto.PushBiFilterDto;
import com.tibco.spotfire.metrics.api.apipushbi4.dto.ReportLinkDto;
import com.tibco.spotfire.metrics.api.apipushbi4.dto.SeriesDto;
import com.tibco.spotfire.metrics.api.apipushbi4.dto.ValueFormatterDto;
import com.tibco.spotfire.metrics.api.apipushbi4.packet.FeedAllPartialPacket;
import com.tibco.spotfire.metrics.api.apipushbi4.packet.KpiAddCommentPacket;
import com.tibco.spotfire.metrics.api.apipushbi4.packet.KpiAddFavoritePacket;
import com.tibco.spotfire.metrics.api.apipushbi4.packet.KpiAllCommentsPacket;
import com.tibco.spotfire.metrics.api.apipushbi4.packet.KpiComplexCompletePacket;
import com.tibco.spotfire.metrics.api.apipushbi4.packet.KpiFavoritesPacket;
import com.tibco.spotfire.metrics.api.apipushbi4.packet.KpiRemoveFavoritePacket;
import com.tibco.spotfire.metrics.eventdispatcher.EventDispatcher;
import com.tibco.spotfire.metrics.model.Comment;
import com.tibco.spotfire.metrics.model.Connection;
import com.tibco.spotfire.metrics.model.ConnectionManager;
import com.tibco.spotfire.metrics.model.Feed;
import com.tibco.spotfire.metrics.model.Kpi;
import com.tibco.spotfire.metrics.model.KpiDataRow;
import com.tibco.spotfire.metrics.model.KpiDataRowType;
import com.tibco.spotfire.metrics.model.KpiStatus;
import com.tibco.spotfire.metrics.model.KpiTreeInfo;
import com.tibco.spotfire.metrics.model.KpiTrend;
import com.tibco.spotfire.metrics.model.MutableComment;
import com.tibco.spotfire.metrics.model.MutableKpi;
import com.tibco.spotfire.metrics.model.MutableKpiDataRow;
import com.tibco.spotfire.metrics.model.MutableKpiTreeInfo;
import com.tibco.spotfire.metrics.model.MutableKpiTrend;
import com.tibco.spotfire.metrics.model.MutableReportLink;
import com.tibco.spotfire.metrics.model.MutableUser;
import com.tibco.spotfire.metrics.model.ReportLink;
import com.tibco.spotfire.metrics.model.User;
import com.tibco.spotfire.metrics.service.ConnectionServiceEvents;
import com.tibco.spotfire.metrics.service.Response;
import com.tibco.spotfire.metrics.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Api for PushBi4 data sources.
 */
public class ApiPushBi4Api implements Api {
    /**
     * Receives the info, warning and error entries written during construction and sync.
     */
    private final Log mLog;
    /**
     * Supplies the open connection; updateAll needs its ApiPushBi4Data to report authenticated
     * before it sends any request.
     */
    private final ConnectionManager mConnectionManager;
    /**
     * Builds one ApiRequest per packet; apiCall on that request gives the decoded result, which
     * callers here treat as no data when it is null.
     */
    private final ApiPushBi4RequestFactory mApiPushBi4RequestFactory;
    /**
     * Carries sync progress and model updates: sendEvent is used for per-level and lifecycle
     * events, while postEvent returns a Future that updateAll waits on before finishing.
     */
    private final EventDispatcher mEventDispatcher;

    /**
     * Constructor.
     * @param log the log
     * @param connectionManager The ConnectionManager used to identify and retrieve open connections
     * @param apiPushBi4RequestFactory The ApiPushBi4RequestFactory used to create requests for each packet type
     * @param eventDispatcher The EventDispatcher used to handle event registrations and sending
     */
    public ApiPushBi4Api(
        @NotNull final Log log,
        @NotNull final ConnectionManager connectionManager,
        @NotNull final ApiPushBi4RequestFactory apiPushBi4RequestFactory,
        @NotNull final EventDispatcher eventDispatcher)
    {
        // The log is checked first and thrown without a log entry, because the later checks need
        // it to record their own failures.
        if (log == null) {
            throw new IllegalArgumentException("log");
        }
        if (connectionManager == null) {
            IllegalArgumentException e = new IllegalArgumentException("connectionManager");
            log.error(ApiPushBi4Api.class, e, "ApiPushBi4Api: An instance of connectionManager is null");
            throw e;
        }
        if (apiPushBi4RequestFactory == null) {
            IllegalArgumentException e = new IllegalArgumentException("apiPushBi4RequestFactory");
            log.error(ApiPushBi4Api.class, e, "ApiPushBi4Api: An instance of apiPushBi4RequestFactory is null");
            throw e;
        }
        if (eventDispatcher == null) {
            IllegalArgumentException e = new IllegalArgumentException("eventDispatcher");
            log.error(ApiPushBi4Api.class, e, "ApiPushBi4Api: An instance of eventDispatcher is null");
            throw e;
        }

        // Fields are assigned only after every check has passed, so no instance is built with a
        // null collaborator.
        mLog = log;
        mConnectionManager = connectionManager;
        mApiPushBi4RequestFactory = apiPushBi4RequestFactory;
        mEventDispatcher = eventDispatcher;
    }

    /**
     * Throws UnsuccessfulSyncException when there is no open connection, the connection is not
     * authenticated, or the feed list is null; when the connection closes mid-sync it returns
     * quietly, because the close handler has already sent SYNC_FINISHED carrying an
     * UnsuccessfulSyncException.
     */
    @Override
    public void updateAll() throws UnsuccessfulSyncException {
        // A final AtomicBoolean lets both the anonymous close handler and the local KpiParser
        // class share this flag, and a set from the handler is seen by the thread running the
        // sync.
        final AtomicBoolean connectionClosed = new AtomicBoolean(false);
        // The observer is registered before the try block, so the finally block always has a
        // handle to remove.
        Object connectionChangedEventHandle = mEventDispatcher.observeEventStart(
            ConnectionServiceEvents.CONNECTION_CLOSED,
            new Response<Connection>() {
                @Override
                public void run(@Nullable final Connection response, @Nullable final Throwable exception) {
                    // The flag is set before the failure event goes out, so every later checkpoint
                    // in the sync stops work.
                    connectionClosed.set(true);

                    mEventDispatcher.sendEvent(
                            ApiEvents.SYNC_FINISHED,
                            new UnsuccessfulSyncException("Connection closed during sync."));
                }
            }
        );

        try {
            mLog.info(ApiPushBi4Api.class, "Starting Update All");
            // SYNC_STARTED goes out before the connection checks, so listeners see a start even
            // when the sync fails at once.
            mEventDispatcher.sendEvent(ApiEvents.SYNC_STARTED, null);
            // One timestamp is shared by every KPI, user, trend, data row and tree info made in
            // this run; comments and report links each take their own.
            final Date lastUpdate = new Date();

            List<Future> eventFutures = new ArrayList<Future>();

            // A missing connection is wrapped in UnsuccessfulSyncException so callers see a single
            // failure type for the sync.
            Connection connection = mConnectionManager.getOpenConnection();
            if (connection == null) {
                throw new UnsuccessfulSyncException(new NoOpenConnectionException());
            }
            // Missing PushBi4 data is handled the same way as an unauthenticated session.
            ApiPushBi4Data data = connection.getApiDataCast(ApiPushBi4Data.class);
            if (data == null || !data.isAuthenticated()) {
                UnsuccessfulSyncException e = new UnsuccessfulSyncException("Not Authenticated");
                mLog.error(ApiPushBi4Api.class, e, e.getMessage());
                throw e;
            }

            // Each connectionClosed check like this returns without an error of its own, since the
            // close handler has already reported the failure.
            if (connectionClosed.get()) {
                return;
            }

            // Get favorite KPIs
            KpiFavoritesPacket kpiFavoritesPacket = new KpiFavoritesPacket();
            // Favourites are fetched first because every KPI parsed later looks up its favourite
            // flag in this set.
            ApiRequest<List<MetricDto>> kpiFavoritesRequest = mApiPushBi4RequestFactory.newApiRequest(kpiFavoritesPacket);

            Set<String> favoriteKpis = new HashSet<String>();
            List<MetricDto> kpiDtos = kpiFavoritesRequest.apiCall();
            // A null favourites list leaves the set empty and the sync continues; no KPI is then
            // marked favourite.
            if (kpiDtos != null) {
                for (MetricDto dto : kpiDtos) {
                    favoriteKpis.add(dto.getId());
                }
            }

            if (connectionClosed.get()) {
                return;
            }

            // Get all Feeds and their filters
            FeedAllPartialPacket feedAllPartialPacket = new FeedAllPartialPacket();
            // Requests all feeds together with their filter collections, which supply the level
            // order used to choose each KPI's filter.
            ApiRequest<List<FeedDto>> feedRequest = mApiPushBi4RequestFactory.newApiRequest(feedAllPartialPacket);
            List<FeedDto> feedDtos = feedRequest.apiCall();
            // A null feed list fails the sync after a warning. The finally block still removes
            // the observer.
            if (null == feedDtos) {
                mLog.warn(ApiPushBi4Api.class, "No feeds returned.");
                throw new UnsuccessfulSyncException("No feeds returned.");
            }
            if (connectionClosed.get()) {
                return;
            }

            // A feed whose KPI request returns null is still listed in feeds but gets no
            // KpiTreeInfo, because the loop continues before the tree info is built.
            List<Feed> feeds = new ArrayList<Feed>(feedDtos.size());
            List<KpiTreeInfo> kpiTreeInfos = new ArrayList<KpiTreeInfo>(feedDtos.size());
            for (FeedDto feedDto : feedDtos) {
                final Feed feed = feedDto.toFeed();
                feeds.add(feed);

                // Get levels for this feed
                final List<String> filterLevels = new ArrayList<String>();
                // Levels are read only from the first FilterHeaderDto in the map's iteration
                // order. Each level key contributes the first header name in its list, and empty
                // levels are skipped. Example: {2:[City], 0:[Region, Area], 1:[]} gives [Region,
                // City].
                if(feedDto.getFilterCollection() != null) {
                    Map<String, FilterHeaderDto> filterHeaderDtoMap = feedDto.getFilterCollection().getFilterHeader();
                    if(filterHeaderDtoMap != null) {
                        Collection<FilterHeaderDto> values = filterHeaderDtoMap.values();
                        if(values.size() > 0) {
                            Map<Integer,List<String>> headersByLevel = values.iterator().next().getHeadersByLevel();
                            if(null != headersByLevel) {
                                // The TreeMap orders the level keys ascending whatever order the
                                // source map uses, so filterLevels runs from the lowest key to the
                                // highest.
                                SortedMap<Integer, List<String>> sortedHeadersByLevel = new TreeMap<Integer, List<String>>(headersByLevel);
                                for(Integer key : sortedHeadersByLevel.keySet()) {
                                    List<String> filters = sortedHeadersByLevel.get(key);
                                    if(null != filters && filters.size() > 0) {
                                        filterLevels.add(filters.get(0));
                                    }
                                }
                            }
                        }
                    }
                }

                if (connectionClosed.get()) {
                    return;
                }

                // Get all KPIs for this Feed
                KpiComplexCompletePacket kpiComplexCompletePacket = new KpiComplexCompletePacket(feed.getId());
                // KPIs are requested per feed using the feed's id.
                ApiRequest<List<MetricDto>> kpiComplexCompleteRequest = mApiPushBi4RequestFactory.newApiRequest(kpiComplexCompletePacket);
                List<MetricDto> metricDtos = kpiComplexCompleteRequest.apiCall();
                // A null KPI list skips only this feed; the other feeds are still processed.
                if (null == metricDtos) {
                    mLog.warn(ApiPushBi4Api.class, "No KPIs returned.");
                    continue;
                }
                if (connectionClosed.get()) {
                    return;
                }
                
                // Recursively parses KPIs and their children, sending update events for each level
                class KpiParser {
                    /**
                     * Works depth first: each KPI's children are parsed, and their events sent,
                     * before that KPI is built, so deeper levels reach listeners before their
                     * parents. It returns an empty list for null input or once the connection has
                     * closed, which also stops the descent.
                     */
                    List<Kpi> parseKpis(List<MetricDto> metricDtos, String parentId) {
                        final List<Kpi> kpis;
                        if (null == metricDtos || connectionClosed.get()) {
                            kpis = new ArrayList<Kpi>();
                        }
                        else {
                            kpis = new ArrayList<Kpi>(metricDtos.size());
                            List<KpiTrend> kpiTrends = new ArrayList<KpiTrend>(metricDtos.size());
                            List<User> users = new ArrayList<User>();
                            List<KpiDataRow> kpiDataRows = new ArrayList<KpiDataRow>(metricDtos.size());

                            for (MetricDto metricDto : metricDtos) {
                                // An empty link list or child list counts as absent, the same as
                                // null.
                                final boolean hasReportLinks = metricDto.getKpiLinks() != null && metricDto.getKpiLinks().size() > 0;
                                final boolean hasChildren = metricDto.getChildMetrics() != null && metricDto.getChildMetrics().size() > 0;

                                // Children are parsed first because this KPI's status counts are
                                // summed from the returned child KPIs.
                                List<Kpi> childKpis = null;
                                if (hasChildren) {
                                    childKpis = parseKpis(metricDto.getChildMetrics(), metricDto.getId());
                                }

                                // Get lowest PushBiFilter
                                String levelField = null;
                                String levelValue = null;
                                // With no known levels, the last filter in the list is taken.
                                // Otherwise the first filter is taken, and a later one replaces it
                                // only when its name sits at a higher index in filterLevels.
                                // Example: levels [Region, City] and filters [City=Oslo,
                                // Region=North] keep City=Oslo, because Region has index 0, which
                                // is below 1.
                                List<PushBiFilterDto> pushBiFilterDtos = metricDto.getPushBiFilters();
                                if(pushBiFilterDtos != null) {
                                    // When filterLevels is not empty but the filter list is, the
                                    // loop below does not run and both level values stay null.
                                    if(filterLevels.isEmpty() && !pushBiFilterDtos.isEmpty()) {
                                        PushBiFilterDto pushBiFilterDto = pushBiFilterDtos.get(pushBiFilterDtos.size() - 1);
                                        levelField = pushBiFilterDto.getName();
                                        levelValue = pushBiFilterDto.getValue();
                                    } else {
                                        for(PushBiFilterDto pushBiFilterDto : pushBiFilterDtos) {
                                            if(levelField != null) {
                                                int currentIndex = filterLevels.indexOf(levelField);
                                                int newIndex = filterLevels.indexOf(pushBiFilterDto.getName());

                                                // A current name missing from filterLevels has index
                                                // -1, so any filter whose name is listed replaces
                                                // it, while an unlisted name never does.
                                                if(newIndex != -1 && newIndex > currentIndex) {
                                                    levelField = pushBiFilterDto.getName();
                                                    levelValue = pushBiFilterDto.getValue();
                                                }
                                            } else {
                                                levelField = pushBiFilterDto.getName();
                                                levelValue = pushBiFilterDto.getValue();
                                            }
                                        }
                                    }
                                }

                                // Get value / target
                                double actual = 0.0d;
                                // Without series data, actual and target stay 0 and the arrays
                                // stay null, so no data rows are made for this KPI.
                                double[] actualValues = null;
                                double target = 0.0d;
                                double[] targetValues = null;
                                String kpiSubtitle = null;

                                List<SeriesDto> seriesDtos = metricDto.getSeries();
                                if(seriesDtos != null && seriesDtos.size() > 0) {
                                    // Assume first series contains value data
                                    SeriesDto actualSeriesDto = seriesDtos.get(0);
                                    kpiSubtitle = actualSeriesDto.getDisplayName();
                                    // A null or non-numeric entry becomes 0, and actual is the
                                    // last entry. Example: ["5", "x", "7.5"] gives [5, 0, 7.5] and
                                    // actual 7.5.
                                    String[] actualStrings = actualSeriesDto.getValues();
                                    actualValues = new double[actualStrings.length];
                                    for(int i = 0, size = actualStrings.length; i < size; i++) {
                                        try{
                                            actualValues[i] = Double.valueOf(actualStrings[i]);
                                        } catch(Exception e) {
                                            actualValues[i] = 0D;
                                        }
                                    }
                                    actual = actualValues[actualValues.length - 1];

                                    // Target data comes only from a second series; with a single
                                    // series, target stays 0 and no TARGET row is added.
                                    if (seriesDtos.size() > 1) {
                                        // Assume second series contains target data
                                        String[] targetStrings = seriesDtos.get(1).getValues();
                                        targetValues = new double[targetStrings.length];
                                        for(int i = 0, size = targetStrings.length; i < size; i++) {
                                            try{
                                                targetValues[i] = Double.valueOf(targetStrings[i]);
                                            } catch(Exception e) {
                                                targetValues[i] = 0D;
                                            }
                                        }
                                        target = targetValues[targetValues.length - 1];
                                    }
                                }

                                // Get KPI status
                                final KpiStatus kpiStatus;
                                // Status is matched ignoring case, so "Red" and "RED" both map to
                                // RED; any other string maps to GRAY.
                                switch (metricDto.getStatus().toLowerCase()) {
                                    case "red":
                                        kpiStatus = KpiStatus.RED;
                                        break;
                                    case "yellow":
                                        kpiStatus = KpiStatus.YELLOW;
                                        break;
                                    case "green":
                                        kpiStatus = KpiStatus.GREEN;
                                        break;
                                    default:
                                        kpiStatus = KpiStatus.GRAY;
                                }

                                // Get difference
                                double difference = 0.0d;
                                // A difference that fails to parse is logged and left at 0 rather
                                // than failing the sync.
                                if(metricDto.getDifference() != null) {
                                    try{
                                        difference = Double.parseDouble(metricDto.getDifference());
                                    } catch (Exception e) {
                                        mLog.warn(ApiPushBi4Api.class, e, "Unable to parse difference: ", e.getMessage());
                                    }
                                }

                                // Formatting
                                ValueFormatterDto mainFormatterDto = metricDto.getActualFormat();
                                // With no actual format, a default pattern is used, and the
                                // difference and target formats fall back to this main formatter
                                // when they are missing.
                                if(null == mainFormatterDto) {
                                    mainFormatterDto = new ValueFormatterDto();
                                    mainFormatterDto.setPatternFormat("#,##0.#");
                                }

                                ValueFormatterDto differenceFormatterDto = metricDto.getDifferenceFormat();
                                if(null == differenceFormatterDto) {
                                    differenceFormatterDto = mainFormatterDto;
                                }

                                ValueFormatterDto targetFormatterDto = metricDto.getTargetFormat();
                                if(null == targetFormatterDto){
                                    targetFormatterDto = mainFormatterDto;
                                }

                                final String actualDisplay = mainFormatterDto.getFormatted(actual);
                                final String differenceDisplay = differenceFormatterDto.getFormatted(difference);
                                final String targetDisplay = targetFormatterDto.getFormatted(target);

                                // Get Favorite status
                                final boolean isFavorite = favoriteKpis.contains(metricDto.getId());

                                //Set red/yellow/green status of branch nodes
                                int redChildren = 0;
                                int yellowChildren = 0;
                                int greenChildren = 0;
                                int grayChildren = 0;
                                // Each child adds its own descendant counts plus one for its own
                                // status, so the counts cover the whole subtree. Example: one RED
                                // child holding a GREEN grandchild, plus a childless YELLOW child,
                                // gives red 1, yellow 1, green 1.
                                if(childKpis != null) {
                                    for(Kpi childKpi : childKpis) {
                                        redChildren += childKpi.getRedChildren();
                                        yellowChildren += childKpi.getYellowChildren();
                                        greenChildren += childKpi.getGreenChildren();
                                        grayChildren += childKpi.getGrayChildren();

                                        switch(childKpi.getStatus()) {
                                            case RED:
                                                redChildren++;
                                                break;
                                            case YELLOW:
                                                yellowChildren++;
                                                break;
                                            case GREEN:
                                                greenChildren++;
                                                break;
                                            default:
                                                grayChildren++;
                                        }
                                    }
                                }

                                final String name = metricDto.getDisplayName();
                                // parentId is the parent KPI's id, or the feed's tree id for
                                // top-level KPIs, and every KPI carries its feed's tree id.
                                final Kpi kpi = new MutableKpi(
                                    metricDto.getId(),
                                    name,
                                    metricDto.getDescription(),
                                    levelField,
                                    levelValue,
                                    hasReportLinks,
                                    hasChildren,
                                    actual,
                                    target,
                                    actualDisplay,
                                    targetDisplay,
                                    metricDto.getOwner(),
                                    parentId,
                                    feedDto.getTreeId(),
                                    kpiStatus,
                                    difference,
                                    differenceDisplay,
                                    isFavorite,
                                    lastUpdate,
                                    greenChildren,
                                    yellowChildren,
                                    redChildren,
                                    grayChildren,
                                    kpiSubtitle
                                );
                                kpis.add(kpi);

                                // Create users
                                MutableUser user = new MutableUser(metricDto.getOwner(), metricDto.getOwner(), null, null, metricDto.getOwner(), metricDto.getEmail(), null, null);
                                user.setLastUpdate(lastUpdate);
                                users.add(user);

                                //Setup kpi trends
                                // X Labels
                                List<String> xLabels;
                                // The trend gets an empty label list when the DTO has no x labels,
                                // never a null one.
                                if(metricDto.getTrendXLabels() != null && metricDto.getTrendXLabels().getValues() != null) {
                                    xLabels = Arrays.asList(metricDto.getTrendXLabels().getValues());
                                } else {
                                    xLabels = new ArrayList<String>();
                                }

                                final KpiTrend kpiTrend = new MutableKpiTrend(metricDto.getId(), xLabels, null);
                                ((MutableKpiTrend)kpiTrend).setLastUpdate(lastUpdate);
                                kpiTrends.add(kpiTrend);

                                if(actualValues != null) {
                                    // The ACTUAL row takes the main formatter's fixed pattern,
                                    // while the TARGET row below takes the target formatter's
                                    // pattern, which may be the same fallback object.
                                    final KpiDataRow actualKpiDataRow = new MutableKpiDataRow(metricDto.getId(), metricDto.getId(), actualValues, KpiDataRowType.ACTUAL, mainFormatterDto.getFixedPattern());
                                    ((MutableKpiDataRow)actualKpiDataRow).setLastUpdate(lastUpdate);
                                    kpiDataRows.add(actualKpiDataRow);
                                }
                                if(targetValues != null) {
                                    final KpiDataRow targetKpiDataRow = new MutableKpiDataRow(metricDto.getId(), metricDto.getId(), targetValues, KpiDataRowType.TARGET, targetFormatterDto.getFixedPattern());
                                    ((MutableKpiDataRow)targetKpiDataRow).setLastUpdate(lastUpdate);
                                    kpiDataRows.add(targetKpiDataRow);
                                }
                                // Report links are sent per KPI inside the loop, unlike the
                                // batched lists; an empty but non-null link list is still sent.
                                List<ReportLink> reportLinks = getReportLinks(metricDto);
                                if (reportLinks != null && !connectionClosed.get()) {
                                    mEventDispatcher.sendEvent(ApiEvents.REPORT_LINK_UPDATED, reportLinks, null);
                                }
                            }

                            // The four lists for this sibling level are sent together after the
                            // loop, in the order data rows, KPIs, users, trends; they are skipped
                            // if the connection closed during the level.
                            if (!connectionClosed.get()) {
                                mEventDispatcher.sendEvent(ApiEvents.KPI_DATA_ROW_UPDATED, kpiDataRows, null);
                                mEventDispatcher.sendEvent(ApiEvents.KPI_UPDATED, kpis, null);
                                mEventDispatcher.sendEvent(ApiEvents.USERS_UPDATED, users, null);
                                mEventDispatcher.sendEvent(ApiEvents.KPI_TREND_UPDATED, kpiTrends, null);
                            }
                        }
                        return kpis;
                    }
                }
                // Top-level KPIs use the feed's tree id as their parent id.
                List<Kpi> topLevelKpis = new KpiParser().parseKpis(metricDtos, feedDto.getTreeId());

                if (connectionClosed.get()) {
                    return;
                }
                
                //Set red/yellow/green status of the feed/tree
                int redChildren = 0;
                int yellowChildren = 0;
                int greenChildren = 0;
                int grayChildren = 0;
                // The counts held by the top-level KPIs are summed, and each adds its own status.
                // Example: two top-level KPIs with three children each give totalKpis = 8.
                for(Kpi k : topLevelKpis) {
                    redChildren += k.getRedChildren();
                    yellowChildren += k.getYellowChildren();
                    greenChildren += k.getGreenChildren();
                    grayChildren += k.getGrayChildren();

                    switch(k.getStatus()) {
                        case RED:
                            redChildren++;
                            break;
                        case YELLOW:
                            yellowChildren++;
                            break;
                        case GREEN:
                            greenChildren++;
                            break;
                        default:
                            grayChildren++;
                    }
                }
                // The total is the number of KPIs parsed for this feed, including every
                // descendant, as the status counts already cover subtrees.
                final int totalKpis = redChildren + yellowChildren + greenChildren + grayChildren;

                // Create Kpi Tree Info
                final MutableKpiTreeInfo kpiTreeInfo = new MutableKpiTreeInfo(feedDto.getTreeId(), feed.getName(), totalKpis, lastUpdate, new Date(Long.MAX_VALUE), filterLevels, greenChildren, yellowChildren, redChildren, grayChildren);
                kpiTreeInfo.setLastUpdate(lastUpdate);
                kpiTreeInfos.add(kpiTreeInfo);
            }

            if (connectionClosed.get()) {
                return;
            }

            // Send off Events
            eventFutures.add(mEventDispatcher.postEvent(ApiEvents.FEED_UPDATED, feeds, null));
            eventFutures.add(mEventDispatcher.postEvent(ApiEvents.KPI_TREE_INFO_UPDATED, kpiTreeInfos, null));

            if (connectionClosed.get()) {
                return;
            }

            // Get new comments
            List<Comment> comments = getNewComments();

            if (connectionClosed.get()) {
                return;
            }
            eventFutures.add(mEventDispatcher.postEvent(ApiEvents.COMMENTS_UPDATED, comments, null));

            // The favourite id set fetched at the start is posted as well, so listeners can update
            // favourites in bulk.
            eventFutures.add(mEventDispatcher.postEvent(ApiEvents.FAVORITE_KPIS_UPDATED, favoriteKpis, null));

            // Wait for threads to finish up
            for(Future f : eventFutures) {
                try {
                    f.get();
                } catch(InterruptedException | ExecutionException e) {
                    mLog.warn(ApiPushBi4Api.class, e, e.getMessage());
                }
            }

            // A null payload marks success; the close handler sends an exception with this event
            // instead.
            mEventDispatcher.sendEvent(ApiEvents.SYNC_FINISHED, null);
            mLog.info(ApiPushBi4Api.class, "Sync complete");
        } finally {
            // Runs on every exit, whether by return, exception or completion, so the close
            // observer never outlives this sync.
            mEventDispatcher.removeObserver(connectionChangedEventHandle);
        }
    }

    @Override
    @Nullable
    public Kpi updateKpi(@NotNull String kpiId) {
        return null;
    }

    // Fetches all comments from the server
    @Nullable
    private List<Comment> getNewComments() throws NoOpenConnectionException {
        // Requests every comment in one call, not only new ones.
        KpiAllCommentsPacket kpiAllCommentsPacket = new KpiAllCommentsPacket();
        ApiRequest<List<CommentDto>> kpiAllCommentsRequest = mApiPushBi4RequestFactory.newApiRequest(kpiAllCommentsPacket);
        

        List<CommentDto> commentDtos = kpiAllCommentsRequest.apiCall();

        final List<Comment> comments;
        // Null is kept distinct from an empty list so updateComments can report a failed request.
        if (commentDtos == null) {
            comments = null;
        }
        else {
            comments = new ArrayList<Comment>(commentDtos.size());
            // All comments from one fetch share this timestamp.
            Date lastUpdate = new Date();
            MutableComment comment;
            for (CommentDto commentDto : commentDtos) {
                // The view entity id fills two constructor arguments and the user name fills two
                // others.
                comment = new MutableComment(
                    commentDto.getId(),
                    commentDto.getViewEntityId(),
                    commentDto.getViewEntityId(),
                    commentDto.getText(),
                    commentDto.getUserName(),
                    commentDto.getUserName(),
                    commentDto.getCreated()
                );
                comment.setLastUpdate(lastUpdate);
                comments.add(comment);
            }
        }
        return comments;
    }

    /**
     * Returns false when there is no open connection or the request yields null, and true after
     * COMMENTS_UPDATED has been sent.
     */
    @Override
    public boolean updateComments() {
        List<Comment> comments = null;

        try {
            comments = getNewComments();
        }
        catch (NoOpenConnectionException e) {
            mLog.warn(ApiPushBi4Api.class, e, e.getMessage());
        }

        if (comments == null) {
            mLog.warn(ApiPushBi4Api.class, "Unable to update comments.");
            return false;
        }

        mEventDispatcher.sendEvent(ApiEvents.COMMENTS_UPDATED, comments, null); // add comments
        return true;
    }
    
    /**
     * Only the comment's parent id and message are sent; true is returned whenever apiCall
     * finishes without throwing.
     */
    @Override
    public boolean addComment(@NotNull final Comment comment) throws NoOpenConnectionException
    {
        KpiAddCommentPacket packet = new KpiAddCommentPacket(
            comment.getParentId(),
            comment.getMessage()
        );
        ApiRequest<Void> request = mApiPushBi4RequestFactory.newApiRequest(packet);
        request.apiCall();

        return true;
    }

    @Override
    public boolean addFavorite(@NotNull final Kpi kpi) throws NoOpenConnectionException
    {
        // Sends the KPI id only; the local favourite state is not changed here.
        KpiAddFavoritePacket packet = new KpiAddFavoritePacket(
            kpi.getId()
        );
        ApiRequest<Void> request = mApiPushBi4RequestFactory.newApiRequest(packet);
        request.apiCall();

        return true;
    }

    @Override
    public boolean removeFavorite(@NotNull final Kpi kpi) throws NoOpenConnectionException
    {
        // Like addFavorite, this sends only the KPI id and returns true once apiCall finishes
        // without throwing.
        KpiRemoveFavoritePacket packet = new KpiRemoveFavoritePacket(
            kpi.getId()
        );
        ApiRequest<Void> request = mApiPushBi4RequestFactory.newApiRequest(packet);
        request.apiCall();

        return true;
    }

    /**
     * Returns null when the DTO has no link list; otherwise it builds one ReportLink per DTO, all
     * sharing a timestamp taken for this call.
     */
    @Nullable
    private List<ReportLink> getReportLinks(@NotNull final MetricDto metricDto) {
        List<ReportLink> reportLinks = null;
        if (metricDto.getKpiLinks() != null) {
            List<ReportLinkDto> reportLinkDtos = metricDto.getKpiLinks();
            reportLinks = new ArrayList<ReportLink>(reportLinkDtos.size());
            Date lastUpdate = new Date();
            MutableReportLink reportLink;
            for (ReportLinkDto reportLinkDto : reportLinkDtos) {
                reportLink = new MutableReportLink(
                    reportLinkDto.getId(),
                    reportLinkDto.getKpiId(),
                    reportLinkDto.getName(),
                    reportLinkDto.getUrl()
                );
                reportLink.setLastUpdate(lastUpdate);
                reportLinks.add(reportLink);
            }
        }
        return reportLinks;
    }
}
