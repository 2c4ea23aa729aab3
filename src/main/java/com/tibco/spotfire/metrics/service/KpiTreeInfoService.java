/*
 * Declares the asynchronous lookups of KPI tree infos: all of them, those for a given Feed, or a
 * single one by id, each answered through a Response callback.
 */
package com.tibco.spotfire.metrics.service;

import com.tibco.spotfire.metrics.model.Feed;
import com.tibco.spotfire.metrics.model.KpiTreeInfo;
import com.tibco.spotfire.metrics.util.asynclist.AsyncList;

import org.jetbrains.annotations.NotNull;

public interface KpiTreeInfoService {

    void getAllKpiTreeInfos(@NotNull final Response<AsyncList<KpiTreeInfo>> callback);
    void getKpiTreeInfos(@NotNull final Feed feed, @NotNull final Response<AsyncList<KpiTreeInfo>> callback);
    void getKpiTreeInfo(@NotNull final String id, @NotNull final Response<KpiTreeInfo> callback);

}
