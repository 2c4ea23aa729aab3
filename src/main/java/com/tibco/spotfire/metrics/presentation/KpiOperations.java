package com.tibco.spotfire.metrics.presentation;

import com.tibco.spotfire.metrics.model.Comment;
import com.tibco.spotfire.metrics.model.Feed;
import com.tibco.spotfire.metrics.model.Kpi;
import com.tibco.spotfire.metrics.model.KpiDataRow;
import com.tibco.spotfire.metrics.model.KpiTreeInfo;
import com.tibco.spotfire.metrics.model.KpiTrend;
import com.tibco.spotfire.metrics.model.ReportLink;
import com.tibco.spotfire.metrics.service.CommentService;
import com.tibco.spotfire.metrics.service.FeedService;
import com.tibco.spotfire.metrics.service.KpiDataRowService;
import com.tibco.spotfire.metrics.service.KpiService;
import com.tibco.spotfire.metrics.service.KpiServiceContext;
import com.tibco.spotfire.metrics.service.KpiSort;
import com.tibco.spotfire.metrics.service.KpiTreeInfoService;
import com.tibco.spotfire.metrics.service.KpiTrendService;
import com.tibco.spotfire.metrics.service.ReportLinkService;
import com.tibco.spotfire.metrics.service.Response;
import com.tibco.spotfire.metrics.sparsearray.SparseArray;
import com.tibco.spotfire.metrics.util.Log;
import com.tibco.spotfire.metrics.util.asynclist.AsyncList;
import com.tibco.spotfire.metrics.util.asynclist.AsyncLists;

import java.security.InvalidParameterException;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.Nullable;

/**
 * This class provides common KPI list operations for interacting with a KPI
 * service.
 *
 */
public class KpiOperations
{
	/**
	 * Gets the Kpi at the specified section index and section list position
	 * from a sparse array data map.
	 * 
	 * @param section
	 *            The index of the section holding the KPI.
	 * @param position
	 *            The position of the KPI in the section's list of KPI's.
	 * @param dataMap
	 *            The sparse array data map to pull the kpi from.
	 * @param log
	 *            The logging implementation.
	 * @return The KPI at the specified index in the data map's KPI list.
	 */
	public static Kpi getKpi(int section, int position, SparseArray<AsyncList<Kpi>> dataMap, Log log)
	{
		// Every failure path logs, when a log is given, and falls through to return null; nothing
		// is thrown to the caller. The exceptions built here exist only to carry the message into
		// the log.
		Kpi returnKpi = null;
		// An empty map is rejected the same as a null map, before any section lookup.
		if (dataMap == null || dataMap.size() == 0)
		{
			// error.
			if (log != null)
			{
				String message = String.format("invalid or null dataMap specified.");
				log.error(KpiOperations.class, new InvalidParameterException(message));
			}
		}
		else if (!dataMap.containsKey(section))
		{
			// error.
			if (log != null)
			{
				// containsKey is checked first so that a missing section is reported separately
				// from a section mapped to null, which is caught below.
				String message = String.format("dataMap specified does not contain section %1$d.", section);
				log.error(KpiOperations.class, new InvalidParameterException(message));
			}
		}
		else
		{
			AsyncList<Kpi> asyncKpis = dataMap.get(section);
			if (asyncKpis == null)
			{
				// error
				if (log != null)
				{
					String message = String.format("dataMap specified contains null kpi for section %1$d.", section);
					log.error(KpiOperations.class, new Throwable(message));
				}
			}
			else
			{
				// try to convert asyncKpis to a List
				List<Kpi> list = AsyncLists.asList(asyncKpis);
				// A null result from AsyncLists.asList is treated as a failure and yields null
				// rather than an exception.
				if (list == null)
				{
					// error
					if (log != null)
					{
						String message = String.format("failed to get list of kpis for section: %1$d and position: %2$d.", section, position);
						log.error(KpiOperations.class, new Throwable(message));
					}
				}
				else
				{
					// Only section is validated above. position must already lie between 0 and the
					// section list's size minus one when it reaches list.get.
					returnKpi = list.get(position);
				}
			}
		}

		return returnKpi;
	}

	/**
	 * Gets the Kpi at the specified index from an AsyncList of KPI's.
	 * 
	 * @param index
	 *            The KPI index.
	 * @param kpiList
	 *            The AsyncList holding the KPI's.
	 * @param log
	 *            The implementation of the logging interface.
	 * @return The Kpi at the specified index.
	 */
	public static Kpi getKpiAtIndex(int index, AsyncList<Kpi> kpiList, Log log)
	{
		// Valid indices run from 0 to size minus one. For a list of size 3, index 3 or -1 is
		// logged as out of bounds and null is returned. An empty list is rejected before the range
		// check, so the range check always sees size at least 1.
		Kpi retKpi = null;

		if (kpiList == null || kpiList.size() == 0)
		{
			// error.
			if (log != null)
			{
				String message = "invalid or null kpi list specified.";
				log.error(KpiOperations.class, new InvalidParameterException(message));
			}
		}
		else if (index >= kpiList.size() || index < 0)
		{
			// error.
			if (log != null)
			{
				String message = String.format("index of %1$d is out of bounds for the kpi list specified.", index);
				log.error(KpiOperations.class, new IndexOutOfBoundsException(message));
			}
		}
		else
		{
			// try to fetch the list as a List to get the value at index.
			List<Kpi> convertedList = AsyncLists.asList(kpiList);
			if (convertedList == null)
			{
				// error.
				if (log != null)
				{
					String message = "AsyncLists.asList() failed to get list.";
					log.error(KpiOperations.class, new Throwable(message));
				}
			}
			else
			{
				// index was range-checked against kpiList.size() above, and the list converted
				// here is expected to match that size.
				retKpi = convertedList.get(index);
			}
		}

		return retKpi;
	}

	/**
	 * Gets the KPI for the specified id.
	 * 
	 * @param kpiId
	 *            The KPI id.
	 * @param kpiService
	 *            The KPI service implementation to get the KPI.
	 * @param log
	 *            The Logging implementation.
	 * @return The KPI for the id.
	 */
	public static Kpi getKpiFromId(final String kpiId, KpiService kpiService, final Log log)
	{
		// Returns null when the id is null or empty, the service is null, the service answers with
		// null, or the wait is interrupted. Callers cannot tell these cases apart from the return
		// value.
		Kpi retKpi = null;
		// An empty id is rejected the same as null, so the service is only ever asked for a
		// non-empty id.
		if (kpiId == null || kpiId.length() == 0)
		{
			// error
			if (log != null)
			{
				String message = "invalid or null kpiId specified.";
				log.error(KpiOperations.class, new InvalidParameterException(message));
			}

		}
		else if (kpiService == null)
		{
			// error
			if (log != null)
			{
				String message = "invalid or null kpiService specified.";
				log.error(KpiOperations.class, new InvalidParameterException(message));
			}
		}
		else
		{
			// create a final holder for the KPI object and a counted latch
			// to allow us to wait for the async response.
			final AtomicReference<Kpi> kpiRef = new AtomicReference<Kpi>();
			// The latch and the reference turn the callback API into a blocking call. The callback
			// stores the result and then counts down. await() returns only after that count-down,
			// so the stored value is visible here once the wait ends. The calling thread blocks
			// with no timeout until the service invokes the Response. If responses are delivered
			// on the same thread that calls this method, the wait can never end.
			final CountDownLatch latch = new CountDownLatch(1);

			kpiService.getKpi(kpiId, new Response<Kpi>(){
				@Override
				public void run(@Nullable Kpi value, @Nullable Throwable error)
				{
					// The value is stored before the latch is counted down. Swapping these two
					// steps would let the waiting thread wake and read the reference before it is
					// set.
					kpiRef.set(value);

					if (value == null)
					{
						// A null value with a null error is not logged, so the caller gets null
						// with nothing in the log to explain it.
						if (error != null && log != null)
						{
							String message = String.format("invalid Kpi row returned for id: %1$s.", kpiId);
							log.error(KpiOperations.class, error, message);
						}
					}

					// This count-down runs on every path, including a null value, so the waiting
					// thread is always released. Anything thrown above this line would skip it and
					// leave the caller blocked.
					latch.countDown();
				}
			});

			// wait until we are notified.
			try
			{
				// If the thread is interrupted, the wait ends early and the method returns
				// whatever the callback has stored so far. That is null when the response has not
				// yet arrived, and the late callback then writes into a reference nobody reads.
				latch.await();
			}
			catch (InterruptedException e)
			{
				if (log != null)
				{
					String message = String.format("interrupted retrieval of kpi for id: %1$s.", kpiId);
					log.warn(KpiOperations.class, e, message);
				}
				Thread.currentThread().interrupt();
			}

			retKpi = kpiRef.get();
		}
		return retKpi;
	}

	/**
	 * Gets the actual KPI data row for the kpi specified.
	 * 
	 * @param kpi
	 *            The KPI.
	 * @param kpiDataRowService
	 *            The KPI data row service implementation.
	 * @param log
	 *            The Logging implementation.
	 * @return The KPI data row for the KPI specified.
	 */
	public static KpiDataRow getActualKpiDataRow(Kpi kpi, KpiDataRowService kpiDataRowService, final Log log)
	{
		// Blocks until the service answers. The result is null on bad input, on a null answer or
		// on interruption.
		KpiDataRow retKpiDataRow = null;
		if (kpi == null)
		{
			// error.
			if (log != null)
			{
				String message = "invalid or null kpi specified.";
				log.error(KpiOperations.class, new InvalidParameterException(message));
			}
		}
		else if (kpiDataRowService == null)
		{
			// error.
			if (log != null)
			{
				String message = "invalid or null kpiDataRowService specified.";
				log.error(KpiOperations.class, new InvalidParameterException(message));
			}
		}
		else
		{
			final CountDownLatch latch = new CountDownLatch(1);
			final AtomicReference<KpiDataRow> kpiDataRowRef = new AtomicReference<KpiDataRow>(null);

			// This is the only line that differs from getTargetKpiDataRow, which asks the service
			// for the target row instead of the actual row.
			kpiDataRowService.getActual(kpi, new Response<KpiDataRow>(){
				@Override
				public void run(@Nullable KpiDataRow value, @Nullable Throwable error)
				{
					kpiDataRowRef.set(value);

					if (value == null)
					{
						// log the error
						if (error != null && log != null)
						{
							String message = "invalid actual Kpi data row returned.";
							log.error(KpiOperations.class, error, message);
						}
					}

					// count down the latch.
					latch.countDown();
				}
			});

			// wait for notification from the KPI data row response
			// and we are okay.
			try
			{
				latch.await();
			}
			catch (InterruptedException e)
			{
				if (log != null)
				{
					String message = "interrupted retrieval of actual Kpi data row was canceled.";
					log.warn(KpiOperations.class, e, message);
				}
				Thread.currentThread().interrupt();
			}

			// set the return value from our final reference object.
			retKpiDataRow = kpiDataRowRef.get();
		}

		return retKpiDataRow;
	}

	/**
	 * Gets the target KPI data row for the KPI specified.
	 * 
	 * @param kpi
	 *            The KPI.
	 * @param kpiDataRowService
	 *            The KPI data row service implementation.
	 * @param log
	 *            The Logging implementation.
	 * @return The target KPI data row for the KPI specified.
	 */
	public static KpiDataRow getTargetKpiDataRow(Kpi kpi, KpiDataRowService kpiDataRowService, final Log log)
	{
		KpiDataRow retKpiDataRow = null;
		if (kpi == null)
		{
			// error.
			if (log != null)
			{
				String message = "invalid or null kpi specified.";
				log.error(KpiOperations.class, new InvalidParameterException(message));
			}
		}
		else if (kpiDataRowService == null)
		{
			// error.
			if (log != null)
			{
				String message = "invalid or null kpiDataRowService specified.";
				log.error(KpiOperations.class, new InvalidParameterException(message));
			}
		}
		else
		{
			final CountDownLatch latch = new CountDownLatch(1);
			final AtomicReference<KpiDataRow> kpiDataRowRef = new AtomicReference<KpiDataRow>(null);

			// This is the only line that differs from getActualKpiDataRow, which asks the service
			// for the actual row instead of the target row.
			kpiDataRowService.getTarget(kpi, new Response<KpiDataRow>(){
				@Override
				public void run(@Nullable KpiDataRow value, @Nullable Throwable error)
				{
					kpiDataRowRef.set(value);

					if (value == null)
					{
						// log the error
						if (error != null && log != null)
						{
							String message = "invalid target Kpi data row returned.";
							log.error(KpiOperations.class, error, message);
						}
					}

					// count down the latch.
					latch.countDown();
				}
			});

			// wait for notification from the KPI data row response
			// and we are okay.
			try
			{
				latch.await();
			}
			catch (InterruptedException e)
			{
				if (log != null)
				{
					String message = "interrupted retrieval of target Kpi data row was canceled.";
					log.warn(KpiOperations.class, e, message);
				}
				Thread.currentThread().interrupt();
			}

			// set the return value from our final reference object.
			retKpiDataRow = kpiDataRowRef.get();
		}

		return retKpiDataRow;
	}

	/**
	 * Gets the KPI data rows for the KPI specified.
	 * 
	 * @param kpi
	 *            The KPI.
	 * @param kpiDataRowService
	 *            The KPI data row service implementation.
	 * @param log
	 *            The Logging implementation.
	 * @return The KPI data rows for the KPI specified.
	 */
	public static AsyncList<KpiDataRow> getKpiDataRows(Kpi kpi, KpiDataRowService kpiDataRowService, final Log log)
	{
		// Returns the service's list as given. A null result means bad input, a failed request or
		// an interrupted wait.
		AsyncList<KpiDataRow> listRef = null;

		if (kpi == null)
		{
			// error
			if (log != null)
			{
				String message = "invalid or null kpi specified.";
				log.error(KpiOperations.class, new InvalidParameterException(message));
			}
		}
		else if (kpiDataRowService == null)
		{
			// error
			if (log != null)
			{
				String message = "invalid or null kpiDataRowService specified.";
				log.error(KpiOperations.class, new InvalidParameterException(message));
			}
		}
		else
		{
			final CountDownLatch latch = new CountDownLatch(1);
			final AtomicReference<AsyncList<KpiDataRow>> kpiDataRowListRef = new AtomicReference<AsyncList<KpiDataRow>>(null);

			kpiDataRowService.getDataRows(kpi, new Response<AsyncList<KpiDataRow>>(){
				@Override
				public void run(@Nullable AsyncList<KpiDataRow> value, @Nullable Throwable error)
				{
					kpiDataRowListRef.set(value);
					
					if (value == null)
					{
						// log the error
						if (error != null && log != null)
						{
							// kpi is non-null here because the callback is only registered after
							// the null check above.
							String message = String.format("invalid Kpi data rows returned for kpi: %1$s.", kpi.getName());
							log.error(KpiOperations.class, error, message);
						}
					}

					// count down the latch.
					latch.countDown();
				}
			});

			// wait for notification from the KPI data row response
			// and we are okay.
			try
			{
				latch.await();
			}
			catch (InterruptedException e)
			{
				if (log != null)
				{
					// Same as the callback message: kpi was checked for null before this branch
					// was reached.
					String message = String.format("interrupted retrieval of Kpi data rows returned for kpi: %1$s was canceled.", kpi.getName());
					log.warn(KpiOperations.class, e, message);
				}
				Thread.currentThread().interrupt();
			}

			// set the return value from our final reference object.
			listRef = kpiDataRowListRef.get();
		}

		return listRef;
	}

	/**
	 * Gets the KpiTreeInfo object at the specified index from the kpi tree info
	 * list specified.
	 * 
	 * @param index
	 *            The tree info index.
	 * @param kpiTreeInfoList
	 *            The list holding the KpiTreeInfo objects.
	 * @param log
	 *            The logging implementation.
	 * @return The KpiTreeInfo object at the index specified.
	 */
	public static KpiTreeInfo getKpiTreeInfoAtIndex(int index, AsyncList<KpiTreeInfo> kpiTreeInfoList, Log log)
	{
		// Same index rule as getKpiAtIndex: an empty list is rejected first, then any index
		// outside 0 to size minus one. For example, size 2 accepts only 0 and 1.
		KpiTreeInfo retKpiTreeInfo = null;

		if (kpiTreeInfoList == null || kpiTreeInfoList.size() == 0)
		{
			// error
			if (log != null)
			{
				String message = "invalid or null kpiTreeInfoList specified.";
				log.error(KpiOperations.class, new InvalidParameterException(message));
			}
		}
		else if (index < 0 || index >= kpiTreeInfoList.size())
		{
			// error
			if (log != null)
			{
				String message = String.format("index of %1$d is out of bounds for the tree info list specified.", index);
				log.error(KpiOperations.class, new IndexOutOfBoundsException(message));
			}
		}
		else
		{
			List<KpiTreeInfo> kpiTreeInfoListCache = AsyncLists.asList(kpiTreeInfoList);
			if (kpiTreeInfoListCache == null)
			{
				// error
				if (log != null)
				{
					String message = "AsyncLists.asList() failed to get list.";
					log.error(KpiOperations.class, new Throwable(message));
				}
			}
			else
			{
				retKpiTreeInfo = kpiTreeInfoListCache.get(index);
			}
		}

		return retKpiTreeInfo;
	}

	/**
	 * Gets the list of KPI's for the specified KpiTreeInfo object.
	 * 
	 * @param treeInfo
	 *            The tree info.
	 * @param kpiSort
	 *            The method for sorting the list.
	 * @param kpiService
	 *            The KPI service implementation.
	 * @param log
	 *            The Logging implementation.
	 * @return The list of KPI's for the specified KpiTreeInfo object.
	 */
	public static AsyncList<Kpi> getKpiListForTreeInfo(KpiTreeInfo treeInfo, KpiSort kpiSort, KpiService kpiService, Log log)
	{
		// kpiSort is not validated and reaches the service exactly as given, null included. Only
		// treeInfo and kpiService are required.
		AsyncList<Kpi> retKpiList = null;
		if (treeInfo == null)
		{
			// error
			if (log != null)
			{
				String message = "invalid or null treeInfo specified.";
				log.error(KpiOperations.class, new InvalidParameterException(message));
			}
		}
		else if (kpiService == null)
		{
			// error
			if (log != null)
			{
				String message = "invalid or null kpiService specified.";
				log.error(KpiOperations.class, new InvalidParameterException(message));
			}
		}
		else
		{
			// Same blocking pattern as getKpiFromId: the thread waits here until the service
			// answers or the thread is interrupted.
			final CountDownLatch latch = new CountDownLatch(1);
			final AtomicReference<AsyncList<Kpi>> kpiListRef = new AtomicReference<AsyncList<Kpi>>();

			kpiService.getKpis(treeInfo, kpiSort, new Response<AsyncList<Kpi>>(){
				@Override
				public void run(@Nullable AsyncList<Kpi> value, @Nullable Throwable error)
				{
					kpiListRef.set(value);
					if (value == null)
					{
						if (error != null && log != null)
						{
							String message = "invalid kpi list returned.";
							log.error(KpiOperations.class, error, message);
						}
					}

					// fall through and let the latch be counted down
					// regardless of whether the response contains a valid list.
					// if it's not valid, it will be detected by the caller.
					latch.countDown();
				}
			});

			// wait for the results to come back.
			try
			{
				latch.await();
			}
			catch (InterruptedException e)
			{
				if (log != null)
				{
					String message = "interrupted retrieval of kpi list.";
					log.warn(KpiOperations.class, e, message);
				}
				Thread.currentThread().interrupt();
			}

			retKpiList = kpiListRef.get();
		}

		return retKpiList;
	}

	/**
	 * Gets the Feed object for specified feed id.
	 * 
	 * @param feedId
	 *            The feed id.
	 * @param feedService
	 *            The feed service implementation.
	 * @param log
	 *            The Logging implementation.
	 * @return The Feed object for specified feed id.
	 */
	public static Feed getFeed(String feedId, FeedService feedService, Log log)
	{
		// Returns null when the id is null or empty, the service is null, no feed comes back, or
		// the wait is interrupted.
		Feed retFeed = null;
		// isEmpty() and length() == 0 in getKpiFromId apply the same rule: an empty id never
		// reaches the service.
		if (feedId == null || feedId.isEmpty())
		{
			if (log != null)
			{
				String message = "invalid or null feedId specified.";
				log.error(KpiOperations.class, new InvalidParameterException(message));
			}
		}
		else if (feedService == null)
		{
			if (log != null)
			{
				String message = "invalid or null feedService specified.";
				log.error(KpiOperations.class, new InvalidParameterException(message));
			}
		}
		else
		{
			final CountDownLatch latch = new CountDownLatch(1);
			final AtomicReference<Feed> feedRef = new AtomicReference<Feed>();

			feedService.getFeed(feedId, new Response<Feed>(){
				@Override
				public void run(@Nullable Feed value, @Nullable Throwable error)
				{
					feedRef.set(value);

					if (value == null)
					{
						if (error != null && log != null)
						{
							String message = String.format("invalid Feed object returned for id: %1$s.", feedId);
							log.error(KpiOperations.class, error, message);
						}
					}

					// fall through and let the latch be counted down
					// regardless of whether the response object is valid.
					// if it's not valid, it must be detected by the caller.
					latch.countDown();
				}
			});

			// wait for the response.
			try
			{
				latch.await();
			}
			catch (InterruptedException e)
			{
				if (log != null)
				{
					String message = String.format("interrupted retrieval of Feed object for id: %1$s.", feedId);
					log.warn(KpiOperations.class, e, message);
				}
				Thread.currentThread().interrupt();
			}

			retFeed = feedRef.get();
		}

		return retFeed;
	}

	/**
	 * Gets the Feed at the specified index in the list of feeds.
	 * 
	 * @param index
	 *            The Feed index.
	 * @param feedList
	 *            The list of feeds.
	 * @param log
	 *            The implementation of the Logging interface.
	 * @return The Feed at the specified index.
	 */
	public static Feed getFeedAtIndex(int index, AsyncList<Feed> feedList, Log log)
	{
		// Same index rule as the other getXxxAtIndex methods: valid indices are 0 to size minus
		// one, checked only after the list is known to be non-empty.
		Feed retFeed = null;
		if (feedList == null || feedList.size() == 0)
		{
			if (log != null)
			{
				String message = "invalid or null feedList specified.";
				log.error(KpiOperations.class, new InvalidParameterException(message));
			}
		}
		else if (index < 0 || index >= feedList.size())
		{
			if (log != null)
			{
				String message = String.format("index of %1$d is out of bounds for the feed list specified.", index);
				log.error(KpiOperations.class, new IndexOutOfBoundsException(message));
			}
		}
		else
		{
			List<Feed> feedListCache = AsyncLists.asList(feedList);
			if (feedListCache == null)
			{
				if (log != null)
				{
					String message = "AsyncLists.asList() failed to get list.";
					log.error(KpiOperations.class, new Throwable(message));
				}
			}
			else
			{
				retFeed = feedListCache.get(index);
			}
		}

		return retFeed;
	}

	/**
	 * Gets the list of KpiTreeInfo objects for the specified Feed object using the specified
	 * KpiTreeInfoService.
	 * 
	 * @param feed
	 *      The Feed object.
	 * @param kpiTreeInfoService
	 *      The KpiTreeInfoService.
	 * @param log
	 *      The implementation of the Log interface.
	 * @return The list of KpiTreeInfo's for the Feed obejct specified.
	 */
	public static AsyncList<KpiTreeInfo> getKpiTreeInfoListForFeed(Feed feed, KpiTreeInfoService kpiTreeInfoService, Log log)
	{
		// Blocks until the tree info service answers. A null feed or service returns null at once
		// without calling the service.
		AsyncList<KpiTreeInfo> retKpiTreeInfoList = null;
		if (feed == null)
		{
			// error
			if (log != null)
			{
				String message = "invalid or null feed specified.";
				log.error(KpiOperations.class, new InvalidParameterException(message));
			}	
		}
		else if (kpiTreeInfoService == null)
		{
			// error
			if (log != null)
			{
				String message = "invalid or null kpiTreeInfoService specified.";
				log.error(KpiOperations.class, new InvalidParameterException(message));
			}
		}
		else
		{
			final CountDownLatch latch = new CountDownLatch(1);
			final AtomicReference<AsyncList<KpiTreeInfo>> kpiTreeInfoListRef = new AtomicReference<AsyncList<KpiTreeInfo>>();
			
			kpiTreeInfoService.getKpiTreeInfos(feed, new Response<AsyncList<KpiTreeInfo>>(){
				@Override
				public void run(@Nullable AsyncList<KpiTreeInfo> value, @Nullable Throwable error)
				{
					kpiTreeInfoListRef.set(value);
					if (value == null)
					{
						if (error != null && log != null)
						{
							String message = "invalid KpiTreeInfo list returned.";
							log.error(KpiOperations.class, error, message);
						}
					}

					// fall through and let the latch be counted down
					// regardless of whether the response contains a valid list.
					// if it's not valid, it will be detected by the caller.
					latch.countDown();
				}
			});

			// wait for the results to come back.
			try
			{
				latch.await();
			}
			catch (InterruptedException e)
			{
				if (log != null)
				{
					String message = "interrupted retrieval of kpi tree info for feed.";
					log.warn(KpiOperations.class, e, message);
				}
				Thread.currentThread().interrupt();
			}
			
			retKpiTreeInfoList = kpiTreeInfoListRef.get();
		}
		
		return retKpiTreeInfoList;
	}
	
	/**
	 * Gets a list of all KPI's on this server.
	 * 
	 * @param kpiSort
	 *            The KPI sort used to sort the KPI's.
	 * @param kpiService
	 *            The KpiService implementation used to fetch the KPI's.
	 * @param log
	 *            The Logging implementation.
	 * @return A list of all KPI's on the server that the KpiService is pointed
	 *         at.
	 */
	public static AsyncList<Kpi> getAllKpis(KpiSort kpiSort, KpiService kpiService, Log log)
	{
		// Delegates with a null search query, which the overload places in the service context as
		// is.
		return getAllKpis(kpiSort, null, kpiService, log);
	}
	
	/**
	 * Gets a list of all KPI's on this server.
	 * 
	 * @param kpiSort
	 *            The KPI sort used to sort the KPI's.
	 * @param searchQuery
	 * 			  The simple search string to apply to the kpi's.
	 * @param kpiService
	 *            The KpiService implementation used to fetch the KPI's.
	 * @param log
	 *            The Logging implementation.
	 * @return A list of all KPI's on the server that the KpiService is pointed
	 *         at.
	 */
	public static AsyncList<Kpi> getAllKpis(KpiSort kpiSort, String searchQuery, KpiService kpiService, Log log)
	{
		// Only kpiService is required. kpiSort and searchQuery may be null and pass straight into
		// the context.
		AsyncList<Kpi> retKpiList = null;
		if (kpiService == null)
		{
			if (log != null)
			{
				String message = "invalid or null kpiService specified.";
				log.error(KpiOperations.class, new InvalidParameterException(message));
			}
		}
		else
		{
			final CountDownLatch latch = new CountDownLatch(1);
			final AtomicReference<AsyncList<Kpi>> kpiListRef = new AtomicReference<AsyncList<Kpi>>();
			
			// A new context is built per call, so no sort, filter or search setting carries over
			// between calls.
			KpiServiceContext kpiServiceContext = new KpiServiceContext();
			kpiServiceContext.setKpiSort(kpiSort);
			// Filters are set to null explicitly, so the request carries only the sort and the
			// search query.
			kpiServiceContext.setFilters(null);
			kpiServiceContext.setSearch(searchQuery);
			
			// The request goes to getAllKpis on the service. searchKpis sends a similar context to
			// getKpis instead.
			kpiService.getAllKpis(kpiServiceContext, new Response<AsyncList<Kpi>>(){
				@Override
				public void run(@Nullable AsyncList<Kpi> value, @Nullable Throwable error)
				{
					kpiListRef.set(value);
					if (value == null)
					{
						if (error != null && log != null)
						{
							String message = "invalid kpi list returned.";
							log.error(KpiOperations.class, error, message);
						}
					}

					// fall through and let the latch be counted down
					// regardless of whether the response contains a valid list.
					// if it's not valid, it will be detected by the caller.
					latch.countDown();
				}
			});

			// wait for the results to come back.
			try
			{
				latch.await();
			}
			catch (InterruptedException e)
			{
				if (log != null)
				{
					String message = "interrupted retrieval of kpi list.";
					log.warn(KpiOperations.class, e, message);
				}
				Thread.currentThread().interrupt();
			}

			retKpiList = kpiListRef.get();
		}

		return retKpiList;
	}
	
	/**
	 * Searches using the specified search string and search KPI Service.
	 * 
	 * @param kpiSort
	 *      The KPI sort to apply to the resultset.
	 * @param searchQuery
	 * 	    The simple search string to apply to the kpi's.
	 * @param kpiService
	 *      The KPI service to perform the search with.
	 * @param log
	 *      The Logging implementation.
	 * @return The AsyncList holding the search results.
	 */
	public static AsyncList<Kpi> searchKpis(KpiSort kpiSort, String searchQuery, KpiService kpiService, Log log)
	{
		// Differs from getAllKpis in two ways: filters are left at the context's default instead
		// of being set to null, and the service's getKpis is called rather than getAllKpis.
		AsyncList<Kpi> retKpiList = null;
		if (kpiService == null)
		{
			if (log != null)
			{
				String message = "invalid or null kpiService specified.";
				log.error(KpiOperations.class, new InvalidParameterException(message));
			}
		}
		else
		{
			final CountDownLatch latch = new CountDownLatch(1);
			final AtomicReference<AsyncList<Kpi>> kpiListRef = new AtomicReference<AsyncList<Kpi>>();
			
			KpiServiceContext kpiServiceContext = new KpiServiceContext();
			kpiServiceContext.setKpiSort(kpiSort);
			kpiServiceContext.setSearch(searchQuery);
			
			kpiService.getKpis(kpiServiceContext, new Response<AsyncList<Kpi>>(){

				@Override
				public void run(@Nullable AsyncList<Kpi> value, @Nullable Throwable error)
				{
					kpiListRef.set(value);
					if (value == null)
					{
						if (error != null && log != null)
						{
							String message = "invalid kpi list returned.";
							log.error(KpiOperations.class, error, message);
						}
					}

					// fall through and let the latch be counted down
					// regardless of whether the response contains a valid list.
					// if it's not valid, it will be detected by the caller.
					latch.countDown();		
				}
			});
			
			// wait for the results to come back.
			try
			{
				latch.await();
			}
			catch (InterruptedException e)
			{
				if (log != null)
				{
					String message = "interrupted retrieval of kpi list.";
					log.warn(KpiOperations.class, e, message);
				}
				Thread.currentThread().interrupt();
			}

			retKpiList = kpiListRef.get();
		}
		
		return retKpiList;
	}

	/**
	 * Gets the comments for the given Kpi using the specified comment service.
	 * 
	 * @param kpi
	 *            The Kpi.
	 * @param commService
	 *            The CommentService implementation.
	 * @param log
	 *            The Logging interface implementation.
	 * @return the AsyncList holding the comments for the Kpi.
	 */
	public static AsyncList<Comment> getComments(Kpi kpi, CommentService commService, Log log)
	{
		// Blocks until the comment service answers. The result is null on bad input, a failed
		// request or an interrupted wait.
		AsyncList<Comment> retCommentList = null;

		if (kpi == null)
		{
			// error
			if (log != null)
			{
				String message = "invalid or null kpi specified.";
				log.error(KpiOperations.class, new InvalidParameterException(message));
			}
		}
		else if (commService == null)
		{
			// error
			if (log != null)
			{
				String message = "invalid or null commentService specified.";
				log.error(KpiOperations.class, new InvalidParameterException(message));
			}
		}
		else
		{
			final CountDownLatch latch = new CountDownLatch(1);
			final AtomicReference<AsyncList<Comment>> commentListRef = new AtomicReference<AsyncList<Comment>>(null);

			commService.getComments(kpi, new Response<AsyncList<Comment>>(){
				@Override
				public void run(@Nullable AsyncList<Comment> value, @Nullable Throwable error)
				{
					// store our value in the atomic reference. stored value will be
					// NULL if the response is in error.
					commentListRef.set(value);

					if (value == null)
					{
						// log the error
						if (error != null && log != null)
						{
							String message = "invalid comment list returned.";
							log.error(KpiOperations.class, error, message);
						}
					}

					// count down the latch.
					// caller will check value of list after latch becomes 0.
					latch.countDown();
				}
			});

			// wait for notification from the comment response
			try
			{
				latch.await();
			}
			catch (InterruptedException e)
			{
				if (log != null)
				{
					String message = "interrupted retrieval of comment list for kpi.";
					log.warn(KpiOperations.class, e, message);
				}
				Thread.currentThread().interrupt();
			}

			// set the return value from our final reference object.
			retCommentList = commentListRef.get();
		}

		return retCommentList;
	}

	/**
	 * Gets the comment at the specified index.
	 * 
	 * @param comments
	 *            The AsyncList holding the comments.
	 * @param index
	 *            The index of the comment.
	 * @param log
	 *            The Logging interface implementation.
	 * @return The comment at the specified index in the comment list specified.
	 */
	public static Comment getCommentAtIndex(AsyncList<Comment> comments, int index, Log log)
	{
		// The comments list comes first and the index second here, the reverse of getKpiAtIndex
		// and getFeedAtIndex.
		Comment retComment = null;

		// The empty check runs first, so comments.size() - 1 in the range check below is always at
		// least 0. index > size - 1 is the same bound as index >= size: for 4 comments, index 4 is
		// rejected.
		if (comments == null || comments.size() == 0)
		{
			// error
			if (log != null)
			{
				String message = "invalid or null commentList specified.";
				log.error(KpiOperations.class, new InvalidParameterException(message));
			}
		}
		else if (index < 0 || index > comments.size() - 1)
		{
			// error
			if (log != null)
			{
				String message = String.format("index of %1$d is out of bounds for the comment list specified.", index);
				log.error(KpiOperations.class, new IndexOutOfBoundsException(message));
			}
		}
		else
		{
			List<Comment> list = AsyncLists.asList(comments);
			if (list == null)
			{
				// error
				if (log != null)
				{
					String message = "AsyncLists.asList() failed to get list.";
					log.error(KpiOperations.class, new Throwable(message));
				}
			}
			else
			{
				retComment = list.get(index);
			}
		}

		return retComment;
	}
	
	/**
	 * Gets the report links for the specified KPI.
	 * 
	 * @param kpi The KPI.
	 * @param reportLinkService The report link service.
	 * @param log The Logging interface implementation.
	 * @return The AsyncList holding the report links for the specified KPI.
	 */
	public static AsyncList<ReportLink> getReportLinks(final Kpi kpi, ReportLinkService reportLinkService, final Log log)
	{
		// kpi is final because the callback reads its name and id for the error message.
		AsyncList<ReportLink> retReportLinkList = null;
		
		if (kpi == null)
		{
			// error
			if (log != null)
			{
				String message = "invalid or null kpi specified.";
				log.error(KpiOperations.class, new InvalidParameterException(message));
			}
		}
		else if (reportLinkService == null)
		{
			// error
			if (log != null)
			{
				String message = "invalid or null reportLinkService specified.";
				log.error(KpiOperations.class, new InvalidParameterException(message));
			}
		}
		else
		{
			final CountDownLatch latch = new CountDownLatch(1);
			final AtomicReference<AsyncList<ReportLink>> reportLinkListRef = new AtomicReference<AsyncList<ReportLink>>(null);

			reportLinkService.getReportLinks(kpi, new Response<AsyncList<ReportLink>>(){
				@Override
				public void run(@Nullable AsyncList<ReportLink> value, @Nullable Throwable error)
				{
					// store our value in the atomic reference. stored value will be
					// NULL if the response is in error.
					reportLinkListRef.set(value);

					if (value == null)
					{
						// log the error
						if (error != null && log != null)
						{
							// The message carries both name and id, so a failing KPI can still be
							// told apart when names repeat.
							String message = String.format("invalid report link list returned for kpi: %1$s (%2$s).", kpi.getName(), kpi.getId());
							log.error(KpiOperations.class, error, message);
						}
					}

					// count down the latch.
					// caller will check value of list after latch becomes 0.
					latch.countDown();
				}
			});

			// wait for notification from the report link response
			try
			{
				latch.await();
			}
			catch (InterruptedException e)
			{
				if (log != null)
				{
					// The interrupt message carries name and id, the same as the callback's error
					// message.
					String message = String.format("interrupted retrieval of report link list for kpi: %1$s (%2$s).", kpi.getName(), kpi.getId());
					log.warn(KpiOperations.class, e, message);
				}
				Thread.currentThread().interrupt();
			}

			// set the return value from our final reference object.
			retReportLinkList = reportLinkListRef.get();
		}
		
		return retReportLinkList;
	}
	
	/**
	 * Gets the report link from the report link list specified at the given index.
	 * 
	 * @param reportLinks The AsyncList holding the report links.
	 * @param index The index.
	 * @param log The Logging interface implementation.
	 * @return The report link at the specified index in the list specified.
	 */
	public static ReportLink getReportLinkAtIndex(AsyncList<ReportLink> reportLinks, int index, Log log)
	{
		// The list comes first and the index second, as in getCommentAtIndex. The same bound
		// applies: for 3 links, valid indices are 0 to 2.
		ReportLink retReportLink = null;
		
		if (reportLinks == null || reportLinks.size() == 0)
		{
			// error
			if (log != null)
			{
				String message = "invalid or null reportLinkList specified.";
				log.error(KpiOperations.class, new InvalidParameterException(message));
			}
		}
		else if (index < 0 || index > reportLinks.size() - 1)
		{
			// error
			if (log != null)
			{
				String message = String.format("index of %1$d is out of bounds for the report link list specified.", index);
				log.error(KpiOperations.class, new IndexOutOfBoundsException(message));
			}
		}
		else
		{
			List<ReportLink> list = AsyncLists.asList(reportLinks);
			if (list == null)
			{
				// error
				if (log != null)
				{
					String message = "AsyncLists.asList() failed to get list.";
					log.error(KpiOperations.class, new Throwable(message));
				}
			}
			else
			{
				retReportLink = list.get(index);
			}
		}

		return retReportLink;
	}

	/**
	 * Gets the KpiTrend object for the specified id from the KpiTrendService
	 * specified.
	 * 
	 * @param trendId
	 *            The kpi trend id.
	 * @param trendService
	 *            The kpi trend service.
	 * @param log
	 *            The implementation of the Logging interface.
	 * @return The KpiTrend object for the specified id.
	 */
	public static KpiTrend getTrendFromId(String trendId, KpiTrendService trendService, Log log)
	{
		// Returns null when the id is null or empty, the service is null, no trend comes back, or
		// the wait is interrupted.
		KpiTrend retKpiTrend = null;

		if (trendId == null || trendId.isEmpty())
		{
			// error
			if (log != null)
			{
				String message = "invalid or null trendId specified.";
				log.error(KpiOperations.class, new InvalidParameterException(message));
			}
		}
		else if (trendService == null)
		{
			// error
			if (log != null)
			{
				String message = "invalid or null trendService specified.";
				log.error(KpiOperations.class, new InvalidParameterException(message));
			}
		}
		else
		{
			// Same latch and reference pattern as the other lookups. The stored value is read only
			// after the latch is released or the wait is interrupted.
			final CountDownLatch latch = new CountDownLatch(1);
			final AtomicReference<KpiTrend> trendRef = new AtomicReference<KpiTrend>(null);
			trendService.getTrend(trendId, new Response<KpiTrend>(){
				@Override
				public void run(@Nullable KpiTrend value, @Nullable Throwable error)
				{
					trendRef.set(value);

					if (value == null)
					{
						if (error != null && log != null)
						{
							String message = String.format("invalid kpi trend object returned for id: %1$s.", trendId);
							log.error(KpiOperations.class, error, message);
						}
					}

					// ensure the latch is always counted down.
					latch.countDown();

				}
			});

			// wait for notification from the async request to complete.
			try
			{
				latch.await();
			}
			catch (InterruptedException e)
			{
				if (log != null)
				{
					String message = String.format("interrupted retrieval of kpi trend object for id: %1$s.", trendId);
					log.warn(KpiOperations.class, e, message);
				}
				Thread.currentThread().interrupt();
			}

			retKpiTrend = trendRef.get();
		}

		return retKpiTrend;
	}
	
	/**
	 * Gets the KpiTreeInfo object for the specified id from the KpiTreeInfoService
	 * specified.
	 * 
	 * @param treeInfoId
	 *            The kpi tree info id.
	 * @param treeInfoService
	 *            The kpi tree info service.
	 * @param log
	 *            The implementation of the Logging interface.
	 * @return The KpiTreeInfo object for the specified id.
	 */
	public static KpiTreeInfo getKpiTreeInfoFromId(String treeInfoId, KpiTreeInfoService treeInfoService, Log log)
	{
		// Lookup by id through the service, unlike getKpiTreeInfoAtIndex, which reads from a list
		// already fetched.
		KpiTreeInfo retKpiTreeInfo = null;
		if (treeInfoId == null || treeInfoId.isEmpty())
		{
			// error
			if (log != null)
			{
				String message = "invalid or null treeInfoId specified.";
				log.error(KpiOperations.class, new InvalidParameterException(message));
			}
		}
		else if (treeInfoService == null)
		{
			// error
			if (log != null)
			{
				String message = "invalid or null treeInfoService specified.";
				log.error(KpiOperations.class, new InvalidParameterException(message));
			}
		}
		else
		{
			// Blocks the calling thread until the tree info service answers. The same thread rules
			// apply as in getKpiFromId.
			final CountDownLatch latch = new CountDownLatch(1);
			final AtomicReference<KpiTreeInfo> kpiTreeInfoRef = new AtomicReference<KpiTreeInfo>(null);
			treeInfoService.getKpiTreeInfo(treeInfoId, new Response<KpiTreeInfo>(){
				@Override
				public void run(@Nullable KpiTreeInfo value, @Nullable Throwable error)
				{
					kpiTreeInfoRef.set(value);

					if (value == null)
					{
						if (error != null && log != null)
						{
							String message = String.format("invalid kpi tree info object returned for id: %1$s.", treeInfoId);
							log.error(KpiOperations.class, error, message);
						}
					}

					// ensure the latch is always counted down.
					latch.countDown();

				}
			});

			// wait for notification from the async request to complete.
			try
			{
				latch.await();
			}
			catch (InterruptedException e)
			{
				if (log != null)
				{
					String message = String.format("interrupted retrieval of kpi tree info object for id: %1$s.", treeInfoId);
					log.warn(KpiOperations.class, e, message);
				}
				Thread.currentThread().interrupt();
			}

			retKpiTreeInfo = kpiTreeInfoRef.get();
		}

		return retKpiTreeInfo;
	}
}
