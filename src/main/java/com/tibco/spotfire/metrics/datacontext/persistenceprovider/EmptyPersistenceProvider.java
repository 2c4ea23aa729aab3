/*
 * Implements DataProvider and SyncFailure as a provider that stores nothing. Each query returns a
 * new empty list, each write, open, close or delete does nothing, and connectionIsCached reports
 * false. The two sync-failure getters return null rather than empty collections, so callers get a
 * provider that always behaves as if no data exists.
 */
package com.tibco.spotfire.metrics.datacontext.persistenceprovider;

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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class EmptyPersistenceProvider implements DataProvider, SyncFailure {

    @NotNull
    @Override
    public List<Connection> getConnections(@NotNull Query<ConnectionAttributes> connectionQuery) {
        // A fresh list per call, so a caller that adds to it does not affect later calls.
        return new ArrayList<>();
    }

    @Override
    public void addConnection(@NotNull Connection connection) {
        // Intentionally empty
    }

    @Override
    public void updateConnection(@NotNull Connection connection) {
        // Intentionally empty
    }

    @Override
    public void removeConnection(@NotNull Connection connection) {
        // Intentionally empty
    }

    /**
     * Opening does nothing here, and closeOpenConnection likewise has nothing to close.
     */
    @Override
    public void openConnection(@NotNull Connection connection) {
        // Intentionally empty
    }

    @Override
    public void closeOpenConnection() {
        // Intentionally empty
    }

    @Override
    public boolean connectionIsCached(@NotNull String connectionId) {
        // Nothing is ever stored, so no id counts as cached.
        return false;
    }

    @NotNull
    @Override
    public List<Feed> getFeeds(@NotNull Query<FeedAttributes> feedQuery) {
        return new ArrayList<>();
    }

    @NotNull
    @Override
    public List<KpiTreeInfo> getKpiTreeInfos(@NotNull Query<KpiTreeInfoAttributes> kpiTreeInfoQuery) {
        return new ArrayList<>();
    }

    @NotNull
    @Override
    public List<KpiTrend> getKpiTrend(@NotNull Query<KpiTrendAttributes> kpiTrendQuery) {
        return new ArrayList<>();
    }

    @NotNull
    @Override
    public List<Kpi> getKpis(@NotNull Query<KpiAttributes> kpiQuery) {
        return new ArrayList<>();
    }

    /**
     * KPI updates are dropped, and getKpis keeps returning an empty list afterwards.
     */
    @Override
    public void updateKpi(@NotNull Kpi kpi) {
        // Intentionally empty
    }

    @NotNull
    @Override
    public List<KpiDataRow> getKpiDataRows(@NotNull Query<KpiDataRowAttributes> kpiDataRowQuery) {
        return new ArrayList<>();
    }

    @NotNull
    @Override
    public List<Comment> getComments(@NotNull Query<CommentAttributes> commentQuery) {
        return new ArrayList<>();
    }

    /**
     * Added comments are dropped, so getComments still returns an empty list.
     */
    @Override
    public void addComment(@NotNull Comment comment) {
        // Intentionally empty
    }

    @NotNull
    @Override
    public List<ReportLink> getReportLinks(@NotNull Query<ReportLinkAttributes> reportLinkQuery) {
        return new ArrayList<>();
    }

    @NotNull
    @Override
    public List<User> getUsers(@NotNull Query<UserAttributes> userQuery) {
        return new ArrayList<>();
    }

    /**
     * Failed and completed ids are discarded, so nothing set here is ever reported back by the
     * getters.
     */
    @Override
    public void setSyncFailedComments(@NotNull Set<String> commentIds) {
        // intentionally left empty
    }

    @Override
    public void setSyncCompletedComments(@NotNull Set<String> commentIds) {
        // intentionally left empty
    }

    @Override
    public Set<Comment> getSyncFailedComments() {
        // Returns null, not an empty set, so callers must check for null before iterating.
        return null;
    }

    @Override
    public void setSyncFailedFavorites(@NotNull Map<String, Boolean> kpiIds) {
        // intentionally left empty
    }

    @Override
    public void setSyncCompletedFavorites(@NotNull Set<String> kpiIds) {
        // intentionally left empty
    }

    @Override
    public Map<String, Boolean> getSyncFailedFavorites() {
        // Returns null, not an empty map, so callers must check for null before reading entries.
        return null;
    }

    /**
     * No comments are stored, so there is nothing to delete.
     */
    @Override
    public void deleteComment(@NotNull String commentId) {
        // intentionally left empty
    }
}
