/*
 * Declares a single asynchronous lookup of a KpiTrend by id, answered through a Response callback.
 */
package com.tibco.spotfire.metrics.service;

import com.tibco.spotfire.metrics.model.KpiTrend;

import org.jetbrains.annotations.NotNull;

public interface KpiTrendService {

    public void getTrend(@NotNull final String id, final Response<KpiTrend> callback);

}
