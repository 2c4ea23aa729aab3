/*
 * Declares asynchronous lookups of a KPI's data rows: its actual row, its target row, or all of
 * its rows as an AsyncList. Each answer is delivered through a Response callback, not returned.
 */
package com.tibco.spotfire.metrics.service;

import com.tibco.spotfire.metrics.model.Kpi;
import com.tibco.spotfire.metrics.model.KpiDataRow;
import com.tibco.spotfire.metrics.util.asynclist.AsyncList;

import org.jetbrains.annotations.NotNull;

public interface KpiDataRowService {

    void getActual(@NotNull final Kpi kpi, @NotNull final Response<KpiDataRow> callback);

    void getTarget(@NotNull final Kpi kpi, @NotNull final Response<KpiDataRow> callback);

    void getDataRows(@NotNull final Kpi kpi, @NotNull final Response<AsyncList<KpiDataRow>> callback);
}
