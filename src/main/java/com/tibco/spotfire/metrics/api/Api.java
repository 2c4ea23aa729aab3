package com.tibco.spotfire.metrics.api;

import com.tibco.spotfire.metrics.model.Comment;
import com.tibco.spotfire.metrics.model.Kpi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Apart from updateAll, these methods report failure through their return value rather than a
 * checked exception.
 */
public interface Api
{
	/**
	 * Force sync of all data types including all KPIs.
	 */
	void updateAll() throws UnsuccessfulSyncException;

	/**
	 * Sync data. In particular KPIs are not synced.
	 */
	boolean updateComments();

	/**
	 * Sync data for a given KPI.
	 * @return The updated KPI or null if the KPI can no longer be found.
	 */
	@Nullable
	Kpi updateKpi(@NotNull final String kpiId);

	/**
	 * Changing favorites or adding comments needs an open connection; without one these throw the
	 * unchecked NoOpenConnectionException.
	 */
	boolean addFavorite(@NotNull final Kpi kpi) throws NoOpenConnectionException;
	boolean removeFavorite(@NotNull final Kpi kpi) throws NoOpenConnectionException;

	boolean addComment(@NotNull final Comment comment) throws NoOpenConnectionException;
}
