/*
 * Declares the asynchronous data API: each getter takes a Query over the matching attribute enum
 * and returns an AsyncList instead of a finished list. It also covers writing comments and KPIs,
 * managing server connections and re-sending failed comments and favorites through an Api.
 */
package com.tibco.spotfire.metrics.datacontext;

import com.tibco.spotfire.metrics.api.Api;
import com.tibco.spotfire.metrics.api.NoOpenConnectionException;
import com.tibco.spotfire.metrics.model.Comment;
import com.tibco.spotfire.metrics.model.Connection;
import com.tibco.spotfire.metrics.model.Feed;
import com.tibco.spotfire.metrics.model.Kpi;
import com.tibco.spotfire.metrics.model.KpiDataRow;
import com.tibco.spotfire.metrics.model.KpiTreeInfo;
import com.tibco.spotfire.metrics.model.KpiTrend;
import com.tibco.spotfire.metrics.model.ReportLink;
import com.tibco.spotfire.metrics.model.User;
import com.tibco.spotfire.metrics.util.asynclist.AsyncList;

import org.jetbrains.annotations.NotNull;

public interface DataContext {

    @NotNull
    public AsyncList<Comment> getComments(@NotNull Query<CommentAttributes> query);

    @NotNull
    public AsyncList<Feed> getFeeds(@NotNull Query<FeedAttributes> query);

    @NotNull
    public AsyncList<ReportLink> getReportLinks(@NotNull Query<ReportLinkAttributes> query);

    @NotNull
    public AsyncList<User> getUsers(@NotNull Query<UserAttributes> query);

    @NotNull
    public AsyncList<KpiTreeInfo> getKpiTreeInfos(@NotNull Query<KpiTreeInfoAttributes> query);

    @NotNull
    public AsyncList<Kpi> getKpis(@NotNull Query<KpiAttributes> query);

    @NotNull
    public AsyncList<KpiTrend> getKpiTrend(@NotNull Query<KpiTrendAttributes> query);

    @NotNull
    public AsyncList<KpiDataRow> getKpiDataRows(@NotNull Query<KpiDataRowAttributes> query);

    /**
     * Declared to throw NoOpenConnectionException, so callers must handle the case where no
     * connection is open.
     */
    public void addComment(@NotNull Comment comment) throws NoOpenConnectionException;

    /**
     * Unlike addComment, failure here is reported as ServerConnectionException.
     */
    public void updateKpi(@NotNull Kpi kpi) throws ServerConnectionException;

    // Connection Management

    public void addConnection(@NotNull Connection connection);

    public void openConnection(@NotNull Connection connection);

    public void updateConnection(@NotNull Connection connection);

    public void removeConnection(@NotNull Connection connection);

    public void closeOpenConnection();

    @NotNull
    public AsyncList<Connection> getConnections(@NotNull Query<ConnectionAttributes> query);

    /**
     * Looks up by server address string instead of by Connection object.
     */
    public boolean connectionIsCached(@NotNull String serverAddress);

    // Sync
    void syncFailedComments(@NotNull Api api) throws NoOpenConnectionException;
    /**
     * Both sync methods take the Api used to re-send, and they fail with NoOpenConnectionException
     * when no connection is open.
     */
    void syncFailedFavorites(@NotNull Api api) throws NoOpenConnectionException;

}
