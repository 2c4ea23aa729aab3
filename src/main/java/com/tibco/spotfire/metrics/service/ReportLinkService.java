/*
 * Declares the asynchronous lookup of the report links for a given Kpi, delivered as an AsyncList
 * through a Response callback.
 */
package com.tibco.spotfire.metrics.service;

import com.tibco.spotfire.metrics.model.Kpi;
import com.tibco.spotfire.metrics.model.ReportLink;
import com.tibco.spotfire.metrics.util.asynclist.AsyncList;

import org.jetbrains.annotations.NotNull;

public interface ReportLinkService {

    void getReportLinks(@NotNull final Kpi kpi, @NotNull final Response<AsyncList<ReportLink>> callback);

}
