/*
 * Robolectric tests of the greenDAO cache as DefaultBootstrapper wires it. A connection is opened
 * through ConnectionService, and data arrives as ApiEvents sent through the EventDispatcher.
 * Results are read back through DataContext queries, collected with AsyncLists.asList. The tests
 * check that a fresh container restores an opened connection, that each entity type round-trips,
 * and that a sync which drops a feed keeps a trend another tree still uses. They also check how
 * CachedList behaves over a closed LazyUnCachedListImp, and that casting connection data to
 * another API's type gives null.
 */
package com.tibco.spotfire.metrics.persistence.core;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.tibco.spotfire.metrics.api.ApiEvents;
import com.tibco.spotfire.metrics.api.api1.Api1Data;
import com.tibco.spotfire.metrics.api.apitrial.ApiTrialData;
import com.tibco.spotfire.metrics.datacontext.CommentAttributes;
import com.tibco.spotfire.metrics.datacontext.CommentQuery;
import com.tibco.spotfire.metrics.datacontext.DataContext;
import com.tibco.spotfire.metrics.datacontext.FeedAttributes;
import com.tibco.spotfire.metrics.datacontext.FeedQuery;
import com.tibco.spotfire.metrics.datacontext.KpiAttributes;
import com.tibco.spotfire.metrics.datacontext.KpiDataRowAttributes;
import com.tibco.spotfire.metrics.datacontext.KpiDataRowQuery;
import com.tibco.spotfire.metrics.datacontext.KpiQuery;
import com.tibco.spotfire.metrics.datacontext.KpiTreeInfoAttributes;
import com.tibco.spotfire.metrics.datacontext.KpiTreeInfoQuery;
import com.tibco.spotfire.metrics.datacontext.KpiTrendAttributes;
import com.tibco.spotfire.metrics.datacontext.KpiTrendQuery;
import com.tibco.spotfire.metrics.datacontext.ReportLinkAttributes;
import com.tibco.spotfire.metrics.datacontext.ReportLinkQuery;
import com.tibco.spotfire.metrics.datacontext.SortType;
import com.tibco.spotfire.metrics.datacontext.UserAttributes;
import com.tibco.spotfire.metrics.datacontext.UserQuery;
import com.tibco.spotfire.metrics.datacontext.cacheprovider.CachedList;
import com.tibco.spotfire.metrics.eventdispatcher.EventDispatcher;
import com.tibco.spotfire.metrics.model.Connection;
import com.tibco.spotfire.metrics.model.Feed;
import com.tibco.spotfire.metrics.model.Kpi;
import com.tibco.spotfire.metrics.model.KpiDataRowType;
import com.tibco.spotfire.metrics.model.KpiStatus;
import com.tibco.spotfire.metrics.model.MutableComment;
import com.tibco.spotfire.metrics.model.MutableConnection;
import com.tibco.spotfire.metrics.model.MutableFeed;
import com.tibco.spotfire.metrics.model.MutableKpi;
import com.tibco.spotfire.metrics.model.MutableKpiDataRow;
import com.tibco.spotfire.metrics.model.MutableKpiTreeInfo;
import com.tibco.spotfire.metrics.model.MutableKpiTrend;
import com.tibco.spotfire.metrics.model.MutableReportLink;
import com.tibco.spotfire.metrics.model.MutableUser;
import com.tibco.spotfire.metrics.registry.DefaultBootstrapper;
import com.tibco.spotfire.metrics.service.ConnectionService;
import com.tibco.spotfire.metrics.service.Response;
import com.tibco.spotfire.metrics.simplecontainer.Container;
import com.tibco.spotfire.metrics.util.Log;
import com.tibco.spotfire.metrics.util.asynclist.AsyncLists;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GreenDaoPersistenceTest {

    /**
     * Each DefaultBootstrapper.start builds a new container over this same context. The restore
     * test relies on the saved state outliving the first container.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    private static MutableConnection newConnection() {
        // Built the way DefaultConnectionService.connectToServerBlocking builds it after a login.
        MutableConnection connection = new MutableConnection("42", "Local", "http://127.0.0.1:1", "user", new Api1Data());
        // The constructor takes no user id, so it is set afterwards. The restore test expects u1
        // back, and the user and comment in the data test also use u1.
        connection.setUserId("u1");
        return connection;
    }

    /**
     * Blocks until openConnection calls back, so later events reach an open connection. The result
     * and error are not checked, only that the callback ran within ten seconds.
     */
    private static void open(Container container, Connection connection) throws Exception {
        final CountDownLatch latch = new CountDownLatch(1);
        container.get(ConnectionService.class).openConnection(connection, new Response<Boolean>() {
            @Override
            public void run(Boolean response, Throwable error) {
                latch.countDown();
            }
        });
        assertTrue(latch.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void openedConnectionIsReopenedByANewContainer() throws Exception {
        // The first container opens and so records the connection, then is dropped. The second
        // container must find the connection without being given it.
        open(new DefaultBootstrapper().start(mContext), newConnection());

        ConnectionService service = new DefaultBootstrapper().start(mContext).get(ConnectionService.class);
        // Must restore the last open connection from what the first container saved, with the
        // name, user id, last-open flag and Api1Data checked below.
        service.openPreviousConnection();

        Connection reopened = service.getOpenConnection();
        assertEquals("Local", reopened.getName());
        assertEquals("u1", reopened.getUserId());
        assertTrue(reopened.isLastOpen());
        assertNotNull(reopened.getApiDataCast(Api1Data.class));
        assertTrue(service.connectionIsCached("42"));
    }

    @Test
    public void storedDataIsReadBackThroughDataContextQueries() throws Exception {
        Container container = new DefaultBootstrapper().start(mContext);
        open(container, newConnection());
        EventDispatcher events = container.get(EventDispatcher.class);
        DataContext dataContext = container.get(DataContext.class);
        Log log = container.get(Log.class);

        Date now = new Date();
        // Events go in parent-to-child order. Feed f1 names tree t1, the KPIs use tree t1, and
        // data row tr1 points at trend tr1. The report link and the comment hang off k2.
        events.sendEvent(ApiEvents.FEED_UPDATED, list(new MutableFeed("f1", "Feed", "", asList("t1"))), null);
        events.sendEvent(ApiEvents.KPI_TREE_INFO_UPDATED, list(new MutableKpiTreeInfo("t1", "Tree", 3, now, now, asList("Region"), 1, 1, 0, 0)), null);
        // k1 has no parent, and k2 and k3 are its children, which the parent-id query below
        // returns.
        events.sendEvent(ApiEvents.KPI_UPDATED, list(kpi("k1", "Sales", null), kpi("k2", "Costs", "k1"), kpi("k3", "Bravo", "k1")), null);
        events.sendEvent(ApiEvents.KPI_DATA_ROW_UPDATED, list(new MutableKpiDataRow("k2", "tr1", new double[]{1, 2}, KpiDataRowType.ACTUAL, "#")), null);
        events.sendEvent(ApiEvents.KPI_TREND_UPDATED, list(new MutableKpiTrend("tr1", asList("Jan", "Feb"), "Monthly")), null);
        events.sendEvent(ApiEvents.REPORT_LINK_UPDATED, list(new MutableReportLink("r1", "k2", "Report", "http://127.0.0.1/r")), null);
        events.sendEvent(ApiEvents.USERS_UPDATED, list(new MutableUser("u1", "al", "Al", "Lee", "Al Lee", "", "", "")), null);
        events.sendEvent(ApiEvents.COMMENTS_UPDATED, list(new MutableComment("c1", "k2", null, "Hi", "u1", "Al Lee", now)), null);
        // Favorites arrive as a set of KPI ids rather than entities. Only k3 is marked, so the
        // FAVORITE query must return Bravo alone.
        events.sendEvent(ApiEvents.FAVORITE_KPIS_UPDATED, Collections.singleton("k3"), null);

        assertEquals(asList("t1"), AsyncLists.asList(dataContext.getFeeds(new FeedQuery(log).attribute(FeedAttributes.ID).equalTo("f1"))).get(0).getKpiTreeIds());
        assertEquals(asList("Region"), AsyncLists.asList(dataContext.getKpiTreeInfos(new KpiTreeInfoQuery(log).attribute(KpiTreeInfoAttributes.KPI_MODEL_ID).equalTo("t1"))).get(0).getHierarchyFields());
        // Ascending by name gives Bravo before Costs, the reverse of the insert order k2, k3. This
        // shows the sort is applied rather than the storage order.
        assertEquals(asList("Bravo", "Costs"), names(AsyncLists.asList(dataContext.getKpis(new KpiQuery(log).attribute(KpiAttributes.PARENT_ID).equalTo("k1").attribute(KpiAttributes.NAME).sort(SortType.ASCENDING)))));
        assertEquals(asList("Bravo"), names(AsyncLists.asList(dataContext.getKpis(new KpiQuery(log).attribute(KpiAttributes.FAVORITE).equalTo(true)))));
        assertArrayEquals(new double[]{1, 2}, AsyncLists.asList(dataContext.getKpiDataRows(new KpiDataRowQuery(log).attribute(KpiDataRowAttributes.KPI_ID).equalTo("k2"))).get(0).getValues(), 0);
        // The labels, stored in the TREND_LABELS_AS_BYTE_ARRAY blob, must come back as Jan then
        // Feb.
        assertEquals(asList("Jan", "Feb"), AsyncLists.asList(dataContext.getKpiTrend(new KpiTrendQuery(log).attribute(KpiTrendAttributes.ID).equalTo("tr1"))).get(0).getTrendLabels());
        assertEquals("http://127.0.0.1/r", AsyncLists.asList(dataContext.getReportLinks(new ReportLinkQuery(log).attribute(ReportLinkAttributes.KPI).equalTo("k2"))).get(0).getUrl());
        assertEquals("Al Lee", AsyncLists.asList(dataContext.getUsers(new UserQuery(log).attribute(UserAttributes.ID).equalTo("u1"))).get(0).getDisplayName());
        assertEquals("Hi", AsyncLists.asList(dataContext.getComments(new CommentQuery(log).attribute(CommentAttributes.PARENT_ID).equalTo("k2"))).get(0).getMessage());
    }

    @Test
    public void aDeletedFeedKeepsTheTrendThatAnotherTreeStillUses() throws Exception {
        Container container = new DefaultBootstrapper().start(mContext);
        open(container, newConnection());
        EventDispatcher events = container.get(EventDispatcher.class);
        DataContext dataContext = container.get(DataContext.class);

        // The first sync brings feeds f1 and f2, and KPIs on tree t1 (k1, k2) and t2 (k3). It also
        // brings three data rows that all share trend tr1.
        events.sendEvent(ApiEvents.SYNC_STARTED, null);
        events.sendEvent(ApiEvents.FEED_UPDATED, list(new MutableFeed("f1", "One", "", asList("t1")), new MutableFeed("f2", "Two", "", asList("t2"))), null);
        events.sendEvent(ApiEvents.KPI_UPDATED, list(kpi("k1", "A", null), kpi("k2", "B", null),
                new MutableKpi("k3", "C", "", "", "", false, true, 1, 2, "1", "2", "u1", null, "t2", KpiStatus.GREEN, 1, "1", false, new Date(), 0, 0, 0, 0)), null);
        events.sendEvent(ApiEvents.KPI_DATA_ROW_UPDATED, list(new MutableKpiDataRow("k1", "tr1", new double[]{1}, KpiDataRowType.ACTUAL, "#"),
                new MutableKpiDataRow("k2", "tr1", new double[]{2}, KpiDataRowType.ACTUAL, "#"), new MutableKpiDataRow("k3", "tr1", new double[]{3}, KpiDataRowType.ACTUAL, "#")), null);
        events.sendEvent(ApiEvents.KPI_TREND_UPDATED, list(new MutableKpiTrend("tr1", asList("Jan"), "Monthly")), null);
        events.sendEvent(ApiEvents.SYNC_FINISHED, null);

        events.sendEvent(ApiEvents.SYNC_STARTED, null);
        // The second sync reports only f2. The asserts then expect one data row left, and tr1
        // still present because a remaining row refers to it.
        events.sendEvent(ApiEvents.FEED_UPDATED, list(new MutableFeed("f2", "Two", "", asList("t2"))), null);
        events.sendEvent(ApiEvents.SYNC_FINISHED, null);

        assertEquals(1, AsyncLists.asList(dataContext.getKpiDataRows(new KpiDataRowQuery(container.get(Log.class)))).size());
        assertEquals(1, AsyncLists.asList(dataContext.getKpiTrend(new KpiTrendQuery(container.get(Log.class)).attribute(KpiTrendAttributes.ID).equalTo("tr1"))).size());
    }

    @Test
    public void closedListsGiveNoFurtherElements() throws Exception {
        Container container = new DefaultBootstrapper().start(mContext);
        // Built directly so its raw LazyUnCachedListImp can be reached. It shares the container's
        // dispatcher, through which the KPI_UPDATED event below arrives.
        GreenDaoDataProvider provider = new GreenDaoDataProvider(mContext, container.get(Log.class), container.get(EventDispatcher.class));
        provider.openConnection(newConnection());
        container.get(EventDispatcher.class).sendEvent(ApiEvents.KPI_UPDATED, list(kpi("k1", "A", null), kpi("k2", "B", null)), null);

        // The cast relies on getKpis returning the uncached greenDAO list for this provider.
        LazyUnCachedListImp<Kpi> lazy = (LazyUnCachedListImp<Kpi>) provider.getKpis(new KpiQuery(container.get(Log.class)));
        CachedList<Kpi> cached = new CachedList<>(lazy);
        // Reading index 0 caches k1. Index 1 is never read before the close.
        assertEquals("k1", cached.get(0).getId());
        // The asserts below expect this to close the lazy source as well.
        cached.close();

        assertTrue(lazy.isClosed());
        assertEquals(0, lazy.size());
        assertNull(lazy.get(0));
        // The size stays 2 as fixed at construction, while the closed lazy list reports 0. k1 is
        // still served from the cache, and the unread index 1 gives null.
        assertEquals(2, cached.size());
        assertEquals("k1", cached.get(0).getId());
        assertNull(cached.get(1));
    }

    @Test
    public void apiDataOfAnotherApiCastsToNull() {
        // newConnection holds Api1Data, so the isInstance check in getApiDataCast fails for
        // ApiTrialData and gives null.
        assertNull(newConnection().getApiDataCast(ApiTrialData.class));
    }

    private static MutableKpi kpi(String id, String name, String parentId) {
        return new MutableKpi(id, name, "", "", "", false, parentId == null, 1, 2, "1", "2", "u1", parentId, "t1",
                KpiStatus.GREEN, 1, "1", false, new Date(), 0, 0, 0, 0);
    }

    /**
     * Copies the items into a new ArrayList, which unlike the Arrays.asList view can grow.
     */
    @SafeVarargs
    private static <T> List<T> list(T... items) {
        return new ArrayList<>(asList(items));
    }

    /**
     * Keeps list order, so the sort assert compares names in the order the query returned them.
     */
    private static List<String> names(List<Kpi> kpis) {
        List<String> names = new ArrayList<>();
        for (Kpi kpi : kpis) {
            names.add(kpi.getName());
        }
        return names;
    }
}
