/*
 * Declares the KPI operations: listing KPIs by tree id, by an array or single KpiTreeInfo, by a
 * Kpi, or filtered by a KpiServiceContext; fetching one KPI by id; listing own and favorite KPIs
 * in a KpiSort order; and setting the favorite flag. Lookups answer through Response callbacks,
 * while the favorite setters take no callback and return nothing.
 */
package com.tibco.spotfire.metrics.service;

import com.tibco.spotfire.metrics.model.Kpi;
import com.tibco.spotfire.metrics.model.KpiTreeInfo;
import com.tibco.spotfire.metrics.util.asynclist.AsyncList;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface KpiService {

    void getKpis(@NotNull String kpiTreeId, @NotNull KpiServiceContext context, @NotNull Response<AsyncList<Kpi>> callback);
    void getKpis(@NotNull KpiTreeInfo[] kpiTrees, @NotNull KpiServiceContext context, @NotNull Response<AsyncList<Kpi>> callback);

    void getKpis(@NotNull KpiServiceContext context, @NotNull final Response<AsyncList<Kpi>> callback);

    void getKpi(@NotNull final String id, final @NotNull Response<Kpi> mCallback);


    void getMyKpis(@NotNull KpiSort sort, @NotNull Response<AsyncList<Kpi>> callback);
    void getFavoriteKpis(@NotNull KpiSort sort, @NotNull Response<AsyncList<Kpi>> callback);

    void setKpiFavorite(@NotNull final Kpi kpi, final boolean favorite);
    void setKpiFavorites(@NotNull final List<Kpi> kpis, final boolean favorite);

    void getAllKpis(@NotNull KpiServiceContext context, @NotNull final Response<AsyncList<Kpi>> callback);

    void getKpis(@NotNull KpiTreeInfo kpiTreeInfo, @NotNull KpiSort sort, @NotNull Response<AsyncList<Kpi>> callback);

    void getKpis(@NotNull Kpi kpi, @NotNull KpiSort sort, @NotNull Response<AsyncList<Kpi>> callback);
}
