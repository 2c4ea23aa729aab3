/*
 * Runs the app's ConnectionService end to end against the HTTP server StandInApp starts, with one
 * test for each API path it serves ("api1", "pb4", "trial"), plus a refused password, a refused
 * re-login and the demo connection. A sync test goes connect, then openAndSync, then assertSynced.
 * The first two turn the service's callback calls into blocking ones with a CountDownLatch and
 * fail on timeout instead of hanging. assertSynced then reads the stored result back through the
 * DataContext of the same Container.
 */
package com.tibco.spotfire.metrics.service;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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
import com.tibco.spotfire.metrics.datacontext.ReportLinkAttributes;
import com.tibco.spotfire.metrics.datacontext.ReportLinkQuery;
import com.tibco.spotfire.metrics.datacontext.SortType;
import com.tibco.spotfire.metrics.eventdispatcher.EventDispatcher;
import com.tibco.spotfire.metrics.model.Connection;
import com.tibco.spotfire.metrics.model.Kpi;
import com.tibco.spotfire.metrics.model.KpiDataRow;
import com.tibco.spotfire.metrics.model.KpiDataRowType;
import com.tibco.spotfire.metrics.model.KpiTreeInfo;
import com.tibco.spotfire.metrics.presentation.ConnectionOperations;
import com.tibco.spotfire.metrics.presentation.StandInApp;
import com.tibco.spotfire.metrics.registry.MetricsApplication;
import com.tibco.spotfire.metrics.simplecontainer.Container;
import com.tibco.spotfire.metrics.util.EmptyResponse;
import com.tibco.spotfire.metrics.util.Log;
import com.tibco.spotfire.metrics.util.asynclist.AsyncLists;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Connects the app's ConnectionService to each API kind of the stand-in KPI server
 * (stubs/server) and syncs it into the app's database.
 */
@RunWith(RobolectricTestRunner.class)
public class StandInServerSyncTest {
    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once before any test of the class, so every test can build a server URL with
        // StandInApp.url; stopServer shuts it down after the last test.
        StandInApp.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StandInApp.stopServer();
    }

    private static Container container() {
        // The cast needs the Robolectric application to be a MetricsApplication; with any other
        // application class this throws ClassCastException.
        return ((MetricsApplication) RuntimeEnvironment.getApplication()).getContainer();
    }

    private static Connection connect(ConnectionService service, String url, String user, String password) throws Throwable {
        // The callback may run on another thread, so the result and error pass through
        // AtomicReferences, and the latch's countDown before await's return makes both writes
        // visible here.
        final AtomicReference<Connection> connection = new AtomicReference<>();
        final AtomicReference<Throwable> error = new AtomicReference<>();
        final CountDownLatch latch = new CountDownLatch(1);
        service.connectToServer(url, "Stand-in", user, password, new Response<Connection>() {
            @Override
            public void run(Connection response, Throwable exception) {
                connection.set(response);
                error.set(exception);
                latch.countDown();
            }
        });
        // A missing callback fails the test after 15 seconds rather than blocking it for ever.
        assertTrue(latch.await(15, TimeUnit.SECONDS));
        if (error.get() != null) {
            // Rethrowing the service's own exception lets tests such as wrongPasswordIsRefused
            // declare the expected exception type directly.
            throw error.get();
        }
        return connection.get();
    }

    private static void openAndSync(Container container, Connection connection) throws Exception {
        ConnectionService service = container.get(ConnectionService.class);
        final CountDownLatch opened = new CountDownLatch(1);
        // Only the arrival of the open callback is awaited; its Boolean and exception are not
        // checked, so a failed open shows up only in the sync step that follows.
        service.openConnection(connection, new Response<Boolean>() {
            @Override
            public void run(Boolean response, Throwable exception) {
                opened.countDown();
            }
        });
        assertTrue(opened.await(10, TimeUnit.SECONDS));

        final AtomicReference<Throwable> error = new AtomicReference<>();
        final CountDownLatch synced = new CountDownLatch(1);
        // The observer must be registered before syncOpenConnection is called; a sync that ends
        // quickly would otherwise fire SYNC_FINISHED before anyone listens, and the latch would
        // time out.
        container.get(EventDispatcher.class).observeEventEnd(ConnectionServiceEvents.SYNC_FINISHED, new EmptyResponse() {
            @Override
            public void run(Throwable exception) {
                error.set(exception);
                synced.countDown();
            }
        });
        service.syncOpenConnection();
        assertTrue(synced.await(30, TimeUnit.SECONDS));
        // The exception passed to the end-of-sync event is null on success, so any sync error
        // fails the test here.
        assertNull(error.get());
    }

    // Checks what a sync of the stand-in's data stored; favourites are those of the given user.
    private static void assertSynced(Container container, List<String> salesTrees, int trees, List<String> favourites) throws Exception {
        DataContext dataContext = container.get(DataContext.class);
        Log log = container.get(Log.class);

        // get(0) throws if no feed named "Sales" was stored, which also fails the test; the
        // expected tree ids differ per API (two trees for api1, one for pb4 and trial).
        assertEquals(salesTrees, AsyncLists.asList(dataContext.getFeeds(new FeedQuery(log).attribute(FeedAttributes.NAME).equalTo("Sales"))).get(0).getKpiTreeIds());
        List<KpiTreeInfo> treeInfos = AsyncLists.asList(dataContext.getKpiTreeInfos(new KpiTreeInfoQuery(log).attribute(KpiTreeInfoAttributes.NAME).sort(SortType.ASCENDING)));
        assertEquals(trees, treeInfos.size());
        int kpisInTrees = 0;
        for (KpiTreeInfo treeInfo : treeInfos) {
            kpisInTrees += treeInfo.getTotalKpis();
        }
        // Summing getTotalKpis over all tree infos must give the same 8 as the KPI table on the
        // next line, so every KPI is stored once whichever API delivered it.
        assertEquals(8, kpisInTrees);
        assertEquals(8, AsyncLists.asList(dataContext.getKpis(new KpiQuery(log))).size());
        // Querying by PARENT_ID "k5" checks that the hierarchy survived the sync, not just the
        // flat list of KPIs.
        assertEquals(asList("Plant A", "Plant B"), names(AsyncLists.asList(dataContext.getKpis(new KpiQuery(log).attribute(KpiAttributes.PARENT_ID).equalTo("k5").attribute(KpiAttributes.NAME).sort(SortType.ASCENDING)))));
        // Favourites are per user on the server, which is why api1 (logged in as another user)
        // expects one name and pb4 and trial expect two.
        assertEquals(favourites, names(AsyncLists.asList(dataContext.getKpis(new KpiQuery(log).attribute(KpiAttributes.FAVORITE).equalTo(true).attribute(KpiAttributes.NAME).sort(SortType.ASCENDING)))));

        List<KpiDataRow> rows = AsyncLists.asList(dataContext.getKpiDataRows(new KpiDataRowQuery(log).attribute(KpiDataRowAttributes.KPI_ID).equalTo("k2")));
        assertEquals(2, rows.size());
        for (KpiDataRow row : rows) {
            // KPI k2 has exactly two rows; the ACTUAL row must hold 250, 280, 300, and the other
            // row 400 three times, compared with a delta of 0.
            assertArrayEquals(row.getRowType() == KpiDataRowType.ACTUAL ? new double[]{250, 280, 300} : new double[]{400, 400, 400}, row.getValues(), 0);
        }
        // A report link of k1 and a comment on k7 must also have been stored, so links and
        // comments are synced along with the KPIs.
        assertEquals("http://reports.invalid/revenue", AsyncLists.asList(dataContext.getReportLinks(new ReportLinkQuery(log).attribute(ReportLinkAttributes.KPI).equalTo("k1"))).get(0).getUrl());
        assertEquals("Line stop on Tuesday", AsyncLists.asList(dataContext.getComments(new CommentQuery(log).attribute(CommentAttributes.PARENT_ID).equalTo("k7"))).get(0).getMessage());
    }

    @Test
    public void api1ServerIsDetectedLoggedIntoAndSynced() throws Throwable {
        Container container = container();
        Connection connection = connect(container.get(ConnectionService.class), StandInApp.url("api1"), "jdoe", "secret");
        // With api1 the connection carries the id the server returned for the user, not the
        // username typed in.
        assertEquals("u2", connection.getUserId());

        openAndSync(container, connection);
        assertSynced(container, asList("t1", "t2"), 3, asList("Plant B"));
    }

    @Test
    public void pushBi4ServerIsDetectedLoggedIntoAndSynced() throws Throwable {
        Container container = container();
        Connection connection = connect(container.get(ConnectionService.class), StandInApp.url("pb4"), "Demo", "DEMO_PASSWORD");
        // With pb4 the stored user id is the username itself.
        assertEquals("Demo", connection.getUserId());

        openAndSync(container, connection);
        assertSynced(container, asList("f1-tree"), 2, asList("On-time delivery", "Revenue"));
    }

    @Test
    public void trialServerIsDetectedLoggedIntoAndSynced() throws Throwable {
        Container container = container();
        Connection connection = connect(container.get(ConnectionService.class), StandInApp.url("trial"), "Demo", "DEMO_PASSWORD");
        // A trial connection stores no user id at all.
        assertNull(connection.getUserId());

        openAndSync(container, connection);
        assertSynced(container, asList("f1-tree"), 2, asList("On-time delivery", "Revenue"));
    }

    @Test(expected = InvalidCredentialsException.class)
    public void wrongPasswordIsRefused() throws Throwable {
        // connect rethrows the service's exception, so the test passes only if that exception is
        // an InvalidCredentialsException.
        connect(container().get(ConnectionService.class), StandInApp.url("api1"), "Demo", "wrong");
    }

    @Test
    public void aRefusedLoginKeepsTheStoredOne() throws Throwable {
        Container container = container();
        ConnectionService service = container.get(ConnectionService.class);
        Connection connection = connect(service, StandInApp.url("api1"), "jdoe", "secret");

        // A wrong password must return false, and the openAndSync that follows shows the
        // connection still syncs with the credentials it was created with.
        assertFalse(ConnectionOperations.authenticateConnection(connection, "wrong", service, container.get(Log.class)));
        openAndSync(container, connection);
    }

    @Test
    public void demoConnectionUsesTheConfiguredUrl() throws Exception {
        // The property points the demo connection at api1; the finally block clears it so later
        // tests in the same JVM do not pick it up.
        System.setProperty("metrics.demo.url", StandInApp.url("api1"));
        try {
            final AtomicReference<Connection> demo = new AtomicReference<>();
            final CountDownLatch latch = new CountDownLatch(1);
            container().get(ConnectionService.class).getDemoConnection(new Response<Connection>() {
                @Override
                public void run(Connection response, Throwable exception) {
                    demo.set(response);
                    latch.countDown();
                }
            });
            assertTrue(latch.await(15, TimeUnit.SECONDS));
            assertTrue(demo.get().isDemoConnection());
            // The demo user resolves to id "u1" on api1, so the demo connection went through a
            // real login, not a fixed object.
            assertEquals("u1", demo.get().getUserId());
        } finally {
            System.clearProperty("metrics.demo.url");
        }
    }

    /**
     * Keeps the order of the given list, so the name-sorted query results compare element by
     * element.
     */
    private static List<String> names(List<Kpi> kpis) {
        List<String> names = new ArrayList<>();
        for (Kpi kpi : kpis) {
            names.add(kpi.getName());
        }
        return names;
    }
}
