/*
 * Answers KPI lookups and favorite changes by building data-context queries and running them
 * inside Runnables handed to the concurrent service. Read methods wrap the caller's callback
 * through the callback manager and report the data context's async list, or null plus an
 * exception, through that wrapper. Filters on parent, id, owner or favorite flag, plus optional
 * sort and word search, are layered onto a fresh KpiQuery by private helpers. Favorite updates
 * take no callback; their outcome is broadcast as a FAVORITES_UPDATED event. An empty search
 * string yields an empty list without touching the data context.
 */
package com.tibco.spotfire.metrics.service;

import com.tibco.spotfire.metrics.api.NoOpenConnectionException;
import com.tibco.spotfire.metrics.concurrent.CallbackManager;
import com.tibco.spotfire.metrics.concurrent.ConcurrentService;
import com.tibco.spotfire.metrics.datacontext.DataContext;
import com.tibco.spotfire.metrics.datacontext.IllegalAttributeOperationException;
import com.tibco.spotfire.metrics.datacontext.KpiAttributes;
import com.tibco.spotfire.metrics.datacontext.KpiQuery;
import com.tibco.spotfire.metrics.datacontext.KpiTreeInfoQuery;
import com.tibco.spotfire.metrics.datacontext.Query;
import com.tibco.spotfire.metrics.datacontext.ServerConnectionException;
import com.tibco.spotfire.metrics.datacontext.SortType;
import com.tibco.spotfire.metrics.eventdispatcher.EventDispatcher;
import com.tibco.spotfire.metrics.model.Connection;
import com.tibco.spotfire.metrics.model.ConnectionManager;
import com.tibco.spotfire.metrics.model.Kpi;
import com.tibco.spotfire.metrics.model.KpiTreeInfo;
import com.tibco.spotfire.metrics.model.MutableKpi;
import com.tibco.spotfire.metrics.util.Log;
import com.tibco.spotfire.metrics.util.asynclist.AsyncList;
import com.tibco.spotfire.metrics.util.asynclist.AsyncLists;
import com.tibco.spotfire.metrics.util.asynclist.ListAsyncListFactory;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DefaultKpiService implements KpiService {

	/**
	 * All collaborators are set once by the constructor and never reassigned in this class.
	 */
	private Log mLog;
	private DataContext mDataContext;
	private ConcurrentService mConcurrentService;
	private ConnectionManager mConnectionManager;
	private EventDispatcher mEventDispatcher;
	private CallbackManager mCallbackManager;
	private ListAsyncListFactory mListAsyncListFactory;

	/**
	 * The log is checked first and thrown without logging, since the other checks report through
	 * it. Every other null argument is logged as an error and then thrown with the parameter name
	 * as its message.
	 */
	public DefaultKpiService(final Log log,
			final DataContext dataContext,
			final ConcurrentService concurrentService,
			final ConnectionManager connectionManager,
			final EventDispatcher eventDispatcher,
			final CallbackManager callbackManager,
			final ListAsyncListFactory listAsyncListFactory
			) {
		if (log == null) {
			throw new IllegalArgumentException("log");
		}
		if (dataContext == null) {
			final IllegalArgumentException exception = new IllegalArgumentException("dataContext");
			log.error(DefaultKpiService.class, exception, "DefaultKpiService: An instance of dataContext is null");
			throw exception;
		}
		if (concurrentService == null) {
			final IllegalArgumentException exception = new IllegalArgumentException("concurrentService");
			log.error(DefaultKpiService.class, exception, "DefaultKpiService: An instance of concurrentService is null");
			throw exception;
		}
		if (connectionManager == null) {
			final IllegalArgumentException exception = new IllegalArgumentException("connectionManager");
			log.error(DefaultKpiService.class, exception, "DefaultKpiService: An instance of connectionManager is null");
			throw exception;
		}
		if (eventDispatcher == null) {
			final IllegalArgumentException exception = new IllegalArgumentException("eventDispatcher");
			log.error(DefaultKpiService.class, exception, "DefaultKpiService: An instance of eventDispatcher is null");
			throw exception;
		}
		if (callbackManager == null) {
			final IllegalArgumentException exception = new IllegalArgumentException("callbackManager");
			log.error(DefaultKpiService.class, exception, "DefaultKpiService: An instance of callbackManager is null");
			throw exception;
		}
		if (listAsyncListFactory == null) {
			final IllegalArgumentException exception = new IllegalArgumentException("listAsyncListFactory");
			log.error(DefaultKpiService.class, exception, "DefaultKpiService: An instance of listAsyncListFactory is null");
			throw exception;
		}
		this.mLog = log;
		this.mDataContext = dataContext;
		this.mConcurrentService = concurrentService;
		this.mConnectionManager = connectionManager;
		this.mEventDispatcher = eventDispatcher;
		this.mCallbackManager = callbackManager;
		this.mListAsyncListFactory = listAsyncListFactory;
	}

	@Override
	public void getKpis(@NotNull final KpiTreeInfo kpiTreeInfo, @NotNull final KpiSort kpiSort, @NotNull final Response<AsyncList<Kpi>> callback) {
		final Response<AsyncList<Kpi>> timedCallback = this.mCallbackManager.submitResponse(callback);
		// The query and sort are built on the calling thread; only the data context call runs
		// inside the Runnable. The helper returns null if the attribute operation fails.
		@Nullable final Query<KpiAttributes> query = this.kpisByTreeInfoQuery(kpiTreeInfo);
		// addSortToQuery's return value is not kept. The Runnable uses the query object built on
		// the line above.
		this.addSortToQuery(query, kpiSort);
		this.mConcurrentService.submitProgenitor(new Runnable() {
			@Override
			public void run() {
				timedCallback.run(DefaultKpiService.this.mDataContext.getKpis(query), null);
			}
		});
	}

	@Override
	public void getKpis(@NotNull final KpiTreeInfo[] kpiTreeInfos, @NotNull final KpiServiceContext context, @NotNull final Response<AsyncList<Kpi>> callback) {
		final Response<AsyncList<Kpi>> timedCallback = this.mCallbackManager.submitResponse(callback);
		// Collects the model id of every tree info into a single PARENT_ID filter, so KPIs under
		// any of the given trees match.
		@Nullable final Query<KpiAttributes> query = this.kpisByTreeInfosQuery(kpiTreeInfos);
		// The sort is optional here, and the guard matters: switching on a null enum in
		// addSortToQuery would throw NullPointerException.
		if (context.getKpiSort() != null) {
			this.addSortToQuery(query, context.getKpiSort());
		}
		this.mConcurrentService.submitProgenitor(new Runnable() {
			@Override
			public void run() {
				timedCallback.run(DefaultKpiService.this.mDataContext.getKpis(query), null);
			}
		});
	}

	@Override
	public void getKpis(@NotNull final Kpi parent, @NotNull final KpiSort kpiSort, @NotNull final Response<AsyncList<Kpi>> callback) {
		final Response<AsyncList<Kpi>> timedCallback = this.mCallbackManager.submitResponse(callback);
		@Nullable final Query<KpiAttributes> query = this.kpisByParent(parent);
		this.addSortToQuery(query, kpiSort);
		this.mConcurrentService.submitProgenitor(new Runnable() {
			@Override
			public void run() {
				timedCallback.run(DefaultKpiService.this.mDataContext.getKpis(query), null);
			}
		});
	}
	
	@Override
	public void getKpis(@NotNull final String parentId, @NotNull final KpiServiceContext context, @NotNull final Response<AsyncList<Kpi>> callback) {
		final Response<AsyncList<Kpi>> timedCallback = this.mCallbackManager.submitResponse(callback);
		// Sort and search come from the context and are applied before submission. A null query
		// means the context asked for an empty search.
		final Query<KpiAttributes> query = this.kpiServiceContextToQuery(new KpiQuery(this.mLog), context);
		this.mConcurrentService.submitProgenitor(new Runnable() {
			@Override
			public void run() {
				if (query == null) {
					// An empty search answers with an empty list made by the factory, not null,
					// and the data context is never queried.
					timedCallback.run(mListAsyncListFactory.newAsyncList(new ArrayList<Kpi>()), null);
				}
				else {
					try {
						// The parent filter is added inside the Runnable, after the context's sort
						// and search. A failure here is reported as a null list with the
						// exception.
						query.attribute(KpiAttributes.PARENT_ID).equalTo(parentId);
					}
					catch (IllegalAttributeOperationException e) {
						mLog.warn(DefaultKpiService.class, e, e.getMessage());
						timedCallback.run(null, e);
						return;
					}
					timedCallback.run(DefaultKpiService.this.mDataContext.getKpis(query), null);
				}
			}
		});
	}

	@Override
	public void getKpis(@NotNull final KpiServiceContext context, @NotNull final Response<AsyncList<Kpi>> callback) {
		final Response<AsyncList<Kpi>> timedCallback = this.mCallbackManager.submitResponse(callback);
		final Query<KpiAttributes> query = this.kpiServiceContextToQuery(new KpiQuery(this.mLog), context);
		this.mConcurrentService.submitProgenitor(new Runnable() {
			@Override
			public void run() {
				if (query == null) {
					timedCallback.run(mListAsyncListFactory.newAsyncList(new ArrayList<Kpi>()), null);
				}
				else {
					timedCallback.run(DefaultKpiService.this.mDataContext.getKpis(query), null);
				}
			}
		});
	}

	@Override
	public void getAllKpis(@NotNull final KpiServiceContext context, @NotNull final Response<AsyncList<Kpi>> callback) {
		final Response<AsyncList<Kpi>> timedCallback = this.mCallbackManager.submitResponse(callback);
		final Query<KpiAttributes> query = this.kpiServiceContextToQuery(new KpiQuery(this.mLog), context);
		this.mConcurrentService.submitProgenitor(new Runnable() {
			@Override
			public void run() {
				// Same empty-search short cut as the other context-based lookups.
				if (query == null) {
					timedCallback.run(mListAsyncListFactory.newAsyncList(new ArrayList<Kpi>()), null);
				}
				else {
					// Restrict the query to KPIs whose parent is any known tree info model.
					List<KpiTreeInfo> allKpiTreeInfos = AsyncLists.asList(DefaultKpiService.this.mDataContext.getKpiTreeInfos(new KpiTreeInfoQuery(DefaultKpiService.this.mLog)));
					// Example: with two tree infos, ids holds their two model ids in list order.
					// The PARENT_ID filter then matches KPIs whose parent is either model.
					String[] ids = new String[allKpiTreeInfos.size()];
					for (int i=0, size = allKpiTreeInfos.size(); i<size; i++) {
						ids[i] = allKpiTreeInfos.get(i).getKpiModelId();
					}
					try {
						query.attribute(KpiAttributes.PARENT_ID).equalTo(ids);
					}
					catch (IllegalAttributeOperationException e) {
						mLog.warn(DefaultKpiService.class, e, e.getMessage());
						timedCallback.run(null, e);
						return;
					}
					timedCallback.run(DefaultKpiService.this.mDataContext.getKpis(query), null);
				}
			}
		});
	}

	/**
	 * Converts the {@link KpiServiceContext} parameters to a {@link com.tibco.spotfire.metrics.datacontext.Query}.
	 * 
	 * @param query the query to modify (will remain unchanged if nothing is to be applied)
	 * @param context the {@link KpiServiceContext} to build the query from.
	 * 
	 * @return the same query (it has been modified in place) or null if the query should return nothing (the parameter made sure of that).
	 */
	@Nullable
	private Query<KpiAttributes> kpiServiceContextToQuery(@NotNull final Query<KpiAttributes> query, @NotNull final KpiServiceContext context) {
		
		// Sort
		KpiSort sort = context.getKpiSort();
		// A null sort is skipped, because addSortToQuery switches on it and a null enum would
		// throw there.
		if (sort != null) {
			this.addSortToQuery(query, sort);
		}
		
		// Search
		String search = context.getSearch();
		// A null search adds no filter, while an empty string returns null, which callers turn
		// into an empty result. By then the sort has already been added to the passed query. A
		// search of only spaces, such as "   ", is not empty, so it reaches addSearchToQuery,
		// where every word trims to empty and no condition is added.
		if (search != null) {
			if (search.isEmpty()) {
				return null;
			}
			this.addSearchToQuery(query, search);
		}
		
		return query;
	}
	
	@Override
	public void getKpi(@NotNull final String id, @NotNull final Response<Kpi> callback) {
		final Response<Kpi> timedCallback = this.mCallbackManager.submitResponse(callback);
		this.mConcurrentService.submitProgenitor(new Runnable() {
			@Override
			public void run() {
				// The id query is built and run inside the Runnable, so the whole lookup happens
				// off the calling thread.
				AsyncList<Kpi> kpiAsyncList = DefaultKpiService.this.mDataContext.getKpis(kpisByIdQuery(id));
				// Duplicate ids are only logged; the first element is still reported.
				if (kpiAsyncList.size() > 1) {
					mLog.warn(DefaultKpiService.class, "Multiple KPIs have the same ID.");
				}
				if (kpiAsyncList.isEmpty()) {
					// No match is reported as a null KPI with a null exception, not as an error.
					timedCallback.run(null, null);
				}
				else {
					// The async list delivers the element straight to the wrapped callback, so
					// this method returns nothing itself.
					kpiAsyncList.get(0, timedCallback);
				}
			}
		});
	}


	@Override
	public void getFavoriteKpis(@NotNull final KpiSort kpiSort, @NotNull final Response<AsyncList<Kpi>> callback) {
		final Response<AsyncList<Kpi>> timedCallback = this.mCallbackManager.submitResponse(callback);
		this.mConcurrentService.submitProgenitor(new Runnable() {
			@Override
			public void run() {
				try {
					// Filters on FAVORITE equal to true and then adds the requested sort. A failed
					// attribute operation is logged and reported with a null list.
					Query<KpiAttributes> query = new KpiQuery(DefaultKpiService.this.mLog).attribute(KpiAttributes.FAVORITE).equalTo(true);
					DefaultKpiService.this.addSortToQuery(query, kpiSort);
					timedCallback.run(DefaultKpiService.this.mDataContext.getKpis(query), null);
				}
				catch (IllegalAttributeOperationException e) {
					DefaultKpiService.this.mLog.warn(DefaultKpiService.class, e.getMessage());
					timedCallback.run(null, e);
				}
			}
		});
	}

	@Override
	public void setKpiFavorite(@NotNull final Kpi kpi, final boolean favorite) {
		this.mConcurrentService.submitProgenitor(new Runnable() {
			@Override
			public void run() {
				// The argument must be a MutableKpi, or the cast throws inside the Runnable. The
				// flag is set on the caller's object before the update, so the object keeps the
				// new value even if updateKpi fails.
				MutableKpi mutableKpi = (MutableKpi) kpi;
				mutableKpi.setFavorite(favorite);
				Exception exception = null;
				try {
					DefaultKpiService.this.mDataContext.updateKpi(kpi);
				}
				catch (ServerConnectionException e) {
					exception = e;
				}
				// The event is sent on success and on a ServerConnectionException. Listeners read
				// the outcome from its payload, which is null when the update succeeded.
				DefaultKpiService.this.mEventDispatcher.sendEvent(KpiEvents.FAVORITES_UPDATED, exception);
			}
		});
	}

	@Override
	public void setKpiFavorites(@NotNull final List<Kpi> kpis, final boolean favorite) {
		this.mConcurrentService.submitProgenitor(new Runnable() {
			@Override
			public void run() {
				Exception exception = null;
				try {
					// The loop is inside the try, so the first ServerConnectionException stops it.
					// Example with three KPIs failing on the second: the first is stored, the
					// second has its flag changed only locally, and the third is untouched. One
					// event is sent either way.
					for (Kpi kpi : kpis) {
						MutableKpi mutableKpi = (MutableKpi) kpi;
						mutableKpi.setFavorite(favorite);
						DefaultKpiService.this.mDataContext.updateKpi(kpi);
					}
				}
				catch (ServerConnectionException e) {
					exception = e;
				}
				DefaultKpiService.this.mEventDispatcher.sendEvent(KpiEvents.FAVORITES_UPDATED, exception);
			}
		});
	}


	@Override
	public void getMyKpis(@NotNull final KpiSort kpiSort, @NotNull final Response<AsyncList<Kpi>> callback) {
		final Response<AsyncList<Kpi>> timedCallback = this.mCallbackManager.submitResponse(callback);
		this.mConcurrentService.submitProgenitor(new Runnable() {
			@Override
			public void run() {
				try {
					// No open connection is raised as NoOpenConnectionException and caught below.
					// The caller then receives a null list with that exception.
					Connection connection = DefaultKpiService.this.mConnectionManager.getOpenConnection();
					if (connection == null) {
						throw new NoOpenConnectionException();
					}
					// A connection with no user id ends in null with no exception. This differs
					// from the empty list an owner query with no matches would give.
					if (connection.getUserId() == null) {
						// There is no user ID to look for in the query. No query is made and a null list is returned.
						timedCallback.run(null, null);
						return;
					}
					// Filters on OWNER_ID equal to the connection's user id, then adds the
					// requested sort.
					Query<KpiAttributes> query = new KpiQuery(DefaultKpiService.this.mLog).attribute(KpiAttributes.OWNER_ID).equalTo(connection.getUserId());
					DefaultKpiService.this.addSortToQuery(query, kpiSort);
					timedCallback.run(DefaultKpiService.this.mDataContext.getKpis(query), null);
				}
				catch (IllegalAttributeOperationException | NoOpenConnectionException e) {
					DefaultKpiService.this.mLog.warn(DefaultKpiService.class, e.getMessage());
					timedCallback.run(null, e);
				}
			}
		});
	}

	/*
	 * Utils
	 */

	private Query<KpiAttributes> kpisByTreeInfoQuery(KpiTreeInfo kpiTreeInfo) {
		// Each query helper logs a failed attribute operation as an error and returns null instead
		// of throwing.
		try {
			return new KpiQuery(this.mLog).attribute(KpiAttributes.PARENT_ID).equalTo(kpiTreeInfo.getKpiModelId());
		}
		catch (IllegalAttributeOperationException e) {
			this.mLog.error(DefaultKpiService.class, e, e.getMessage());
			return null;
		}
	}


	private Query<KpiAttributes> kpisByTreeInfosQuery(KpiTreeInfo... kpiTreeInfos) {
		try {
			// Parent ids keep the order of the given tree infos. toArray() passes them to equalTo
			// as an Object[], giving one condition over all of them.
			List<String> parentIds = new ArrayList<String>(kpiTreeInfos.length);
			for (KpiTreeInfo kpiTreeInfo : kpiTreeInfos) {
				parentIds.add(kpiTreeInfo.getKpiModelId());
			}
			return new KpiQuery(this.mLog).attribute(KpiAttributes.PARENT_ID).equalTo(parentIds.toArray());
		}
		catch (IllegalAttributeOperationException e) {
			this.mLog.error(DefaultKpiService.class, e, e.getMessage());
			return null;
		}
	}

	private Query<KpiAttributes> kpisByParent(Kpi parent) {
		try {
			// Matches KPIs whose PARENT_ID is the given KPI's id, meaning its direct children.
			return new KpiQuery(this.mLog).attribute(KpiAttributes.PARENT_ID).equalTo(parent.getId());
		}
		catch (IllegalAttributeOperationException e) {
			this.mLog.error(DefaultKpiService.class, e, e.getMessage());
			return null;
		}
	}

	private Query<KpiAttributes> kpisByIdQuery(String id) {
		try {
			return new KpiQuery(this.mLog).attribute(KpiAttributes.ID).equalTo(id);
		}
		catch (IllegalAttributeOperationException e) {
			this.mLog.error(DefaultKpiService.class, e, e.getMessage());
			return null;
		}
	}
	
	/**
	 * Add sort parameters to a query.
	 * 
	 * @param query the query to modify.
	 * @param kpiSort the sort parameters to add to the query.
	 * 
	 * @return the updated query.
	 */
	private Query<KpiAttributes> addSortToQuery(Query<KpiAttributes> query, KpiSort kpiSort) {
		try {
			// Every case except the name sorts ends with NAME ascending as a final tie-breaker,
			// whatever the main direction. A value not listed in the switch leaves the query
			// unchanged and returns it.
			switch (kpiSort) {
            case NAME_DESCENDING:
                return query.attribute(KpiAttributes.NAME).sort(SortType.DESCENDING);
            case NAME_ASCENDING:
                return query.attribute(KpiAttributes.NAME).sort(SortType.ASCENDING);
            // Performance orders by STATUS first, then DIFFERENCE, both in the requested
            // direction, then by name.
            case PERFORMANCE_DESCENDING:
            	return query.attribute(KpiAttributes.STATUS).sort(SortType.DESCENDING)
            			.attribute(KpiAttributes.DIFFERENCE).sort(SortType.DESCENDING)
            			.attribute(KpiAttributes.NAME).sort(SortType.ASCENDING);
            case PERFORMANCE_ASCENDING:
                return query.attribute(KpiAttributes.STATUS).sort(SortType.ASCENDING)
                		.attribute(KpiAttributes.DIFFERENCE).sort(SortType.ASCENDING)
                		.attribute(KpiAttributes.NAME).sort(SortType.ASCENDING);
            case DIFFERENCE_DESCENDING:
                return query.attribute(KpiAttributes.DIFFERENCE).sort(SortType.DESCENDING)
                		.attribute(KpiAttributes.NAME).sort(SortType.ASCENDING);
            case DIFFERENCE_ASCENDING:
            	return query.attribute(KpiAttributes.DIFFERENCE).sort(SortType.ASCENDING)
            			.attribute(KpiAttributes.NAME).sort(SortType.ASCENDING);
            case ACTUAL_DESCENDING:
            	return query.attribute(KpiAttributes.ACTUAL).sort(SortType.DESCENDING)
            			.attribute(KpiAttributes.NAME).sort(SortType.ASCENDING);
            case ACTUAL_ASCENDING:
            	return query.attribute(KpiAttributes.ACTUAL).sort(SortType.ASCENDING)
            			.attribute(KpiAttributes.NAME).sort(SortType.ASCENDING);
            default:
            	break;
			}
		}
		catch (IllegalAttributeOperationException e) {
			// Every caller in this class ignores the return value, so a failed sort shows only in
			// this log entry.
			this.mLog.error(DefaultKpiService.class, e, e.getMessage());
			return null;
		}
		return query;
	}
	
	
	/**
	 * Add search to the query.
	 * 
	 * @param query The query to modify.
	 * @param search The text to search.
	 * 
	 * @return A query that has been modified in place.
	 */
	private Query<KpiAttributes> addSearchToQuery(@NotNull final Query<KpiAttributes> query, final String search) {
		// Splits on single spaces, so runs of spaces produce empty words, which are skipped.
		// Example: "sales  q1" splits into "sales", "", "q1" and adds two conditions.
		String[] splitSearch = search.split(" ");
		for (String word : splitSearch) {
			word = word.trim();
			if (!word.isEmpty()) {
				// Each non-empty word adds its own contains condition over both NAME and
				// DESCRIPTION.
				query.search(KpiAttributes.NAME, KpiAttributes.DESCRIPTION).contains(word);
			}
		}
		return query;
	}
}
