/*
 * Read-only view of a report link: id, URL, name, parent KPI id and optional last-update time.
 */
package com.tibco.spotfire.metrics.model;

import java.util.Date;

import org.jetbrains.annotations.Nullable;

public interface ReportLink {

	String getId();
	String getUrl();
	String getName();
	String getParentKpiId();
	
	@Nullable Date getLastUpdate();

}
