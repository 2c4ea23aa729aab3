/*
 * Declares the synchronous counterpart of DataContext, with the same queries and connection
 * operations. Each getter returns a complete List, and none of the writes declares a checked
 * exception.
 */
package com.tibco.spotfire.metrics.datacontext;

import com.tibco.spotfire.metrics.model.Comment;
import com.tibco.spotfire.metrics.model.Connection;
import com.tibco.spotfire.metrics.model.Feed;
import com.tibco.spotfire.metrics.model.Kpi;
import com.tibco.spotfire.metrics.model.KpiDataRow;
import com.tibco.spotfire.metrics.model.KpiTreeInfo;
import com.tibco.spotfire.metrics.model.KpiTrend;
import com.tibco.spotfire.metrics.model.ReportLink;
import com.tibco.spotfire.metrics.model.User;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface DataProvider {

    // Synchronous calls from a Data Provider
    // Data Providers should *NOT* include any listener logic, only complete direct data transfers

    @NotNull
    public List<Comment> getComments(@NotNull Query<CommentAttributes> query);

    @NotNull
    public List<Feed> getFeeds(@NotNull Query<FeedAttributes> query);

    @NotNull
    public List<ReportLink> getReportLinks(@NotNull Query<ReportLinkAttributes> query);

    @NotNull
    public List<User> getUsers(@NotNull Query<UserAttributes> query);

    @NotNull
    public List<KpiTreeInfo> getKpiTreeInfos(@NotNull Query<KpiTreeInfoAttributes> query);

    @NotNull
    public List<Kpi> getKpis(@NotNull Query<KpiAttributes> query);

    @NotNull
    public List<KpiTrend> getKpiTrend(@NotNull Query<KpiTrendAttributes> query);

    @NotNull
    public List<KpiDataRow> getKpiDataRows(@NotNull Query<KpiDataRowAttributes> query);

    /**
     * Declares no checked exception, unlike DataContext.addComment.
     */
    public void addComment(@NotNull Comment comment);

    public void updateKpi(@NotNull Kpi kpi);

    // Connection Management

    public void addConnection(@NotNull Connection connection);

    public void openConnection(@NotNull Connection connection);

    public void updateConnection(@NotNull Connection connection);

    public void removeConnection(@NotNull Connection connection);

    /**
     * Takes no argument and acts on whichever connection is open.
     */
    public void closeOpenConnection();

    @NotNull
    public List<Connection> getConnections(@NotNull Query<ConnectionAttributes> query);

    /**
     * Looks up by server address string, as DataContext does.
     */
    public boolean connectionIsCached(@NotNull String serverAddress);
}
