/*
 * Declares the shared event keys that the API layer publishes through the event dispatcher: sync
 * start and finish, one update event per model collection, messages from the server and a request
 * for authentication. Each constant pairs a string name with a payload type, so a publisher and
 * its subscribers must use the same static instance and agree on that type.
 */
package com.tibco.spotfire.metrics.api;

import com.tibco.spotfire.metrics.eventdispatcher.EmptyEvent;
import com.tibco.spotfire.metrics.eventdispatcher.ThrowableEvent;
import com.tibco.spotfire.metrics.eventdispatcher.TypedEvent;
import com.tibco.spotfire.metrics.model.Comment;
import com.tibco.spotfire.metrics.model.Feed;
import com.tibco.spotfire.metrics.model.Kpi;
import com.tibco.spotfire.metrics.model.KpiDataRow;
import com.tibco.spotfire.metrics.model.KpiTreeInfo;
import com.tibco.spotfire.metrics.model.KpiTrend;
import com.tibco.spotfire.metrics.model.ReportLink;
import com.tibco.spotfire.metrics.model.User;

import java.util.List;
import java.util.Set;

public class ApiEvents
{
	public static final ThrowableEvent SYNC_STARTED = new ThrowableEvent("API_SYNC_STARTED");
	public static final ThrowableEvent SYNC_FINISHED = new ThrowableEvent("API_SYNC_FINISHED");

	public static final TypedEvent<List<Feed>> FEED_UPDATED = new TypedEvent<>("API_FEED_UPDATED");
	public static final TypedEvent<List<KpiTreeInfo>> KPI_TREE_INFO_UPDATED = new TypedEvent<>("API_KPI_TREE_INFO_UPDATED");
	// We use a list data type here because it can contain multiple KPIs.
	public static final TypedEvent<List<Kpi>> KPI_UPDATED = new TypedEvent<>("API_KPI_UPDATED");
	public static final TypedEvent<List<KpiDataRow>> KPI_DATA_ROW_UPDATED = new TypedEvent<>("API_KPI_DATA_ROW_UPDATED");
	public static final TypedEvent<List<KpiTrend>> KPI_TREND_UPDATED = new TypedEvent<>("KPI_TREND_UPDATED");
	public static final TypedEvent<List<ReportLink>> REPORT_LINK_UPDATED = new TypedEvent<>("API_REPORT_LINK_UPDATED");
	public static final TypedEvent<List<Comment>> COMMENTS_UPDATED = new TypedEvent<>("API_COMMENTS_UPDATED");
	/**
	 * The favorites payload is a Set of String values rather than a list of model objects, so it
	 * cannot hold the same entry twice.
	 */
	public static final TypedEvent<Set<String>> FAVORITE_KPIS_UPDATED = new TypedEvent<>("API_FAVORITE_KPIS_UPDATED");
	/**
	 * Like the other update events, this one carries the whole collection, so a single dispatch
	 * can deliver many users at once.
	 */
	public static final TypedEvent<List<User>> USERS_UPDATED = new TypedEvent<>("API_USERS_UPDATED");

	// Message from server
	public static final TypedEvent<String> MESSAGE_RECEIVED = new TypedEvent<>("API_MESSAGE_RECEIVED");

	public static final EmptyEvent NEED_AUTHENTICATION = new EmptyEvent("API_NEED_AUTHENTICATION");
}
