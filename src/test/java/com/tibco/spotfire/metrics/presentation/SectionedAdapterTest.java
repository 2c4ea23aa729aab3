/*
 * Checks that the KPI list adapter, given two sections of null KPIs, lays them out as grid rows on
 * a wide screen. It also checks that a section's header shows only on the section's first row and
 * that unused tile slots are blanked. The data services do nothing, and the IDLE executor drops
 * every task, so only the layout and the two overridden binding hooks run. The hooks record their
 * calls in order, and the final assertion compares that record.
 */
package com.tibco.spotfire.metrics.presentation;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.tibco.spotfire.metrics.R;
import com.tibco.spotfire.metrics.concurrent.ConcurrentService;
import com.tibco.spotfire.metrics.model.Feed;
import com.tibco.spotfire.metrics.model.Kpi;
import com.tibco.spotfire.metrics.model.KpiDataRow;
import com.tibco.spotfire.metrics.model.KpiTreeInfo;
import com.tibco.spotfire.metrics.service.KpiDataRowService;
import com.tibco.spotfire.metrics.service.KpiTreeInfoService;
import com.tibco.spotfire.metrics.service.Response;
import com.tibco.spotfire.metrics.util.VoidLog;
import com.tibco.spotfire.metrics.util.asynclist.AsyncList;
import com.tibco.spotfire.metrics.util.asynclist.ListAsyncList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

@RunWith(RobolectricTestRunner.class)
public class SectionedAdapterTest {

    /**
     * Accepts every task and returns null without running it. Nothing handed to the adapter or the
     * lists therefore executes, and the test stays on the calling thread.
     */
    private static final ConcurrentService IDLE = new ConcurrentService() {
        public Future<?> submit(Runnable runnable) { return null; }
        public <T> Future<T> submit(Callable<T> callable) { return null; }
        public Future<?> submitProgenitor(Runnable runnable) { return null; }
        public <T> Future<T> submitProgenitor(Callable<T> callable) { return null; }
    };

    /**
     * A wide screen fits three tiles in a grid row: sections of 2 and 4 KPIs take three rows, the
     * second section starting on a new row, and only a section's first row shows its header.
     */
    @Test
    @Config(qualifiers = "w900dp")
    public void gridRowsFollowTheSections() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> bound = new ArrayList<>();
        // The anonymous subclass overrides the two binding hooks, so each call appends a tag to
        // bound instead of binding a real KPI.
        KpiListViewAdapter adapter = new KpiListViewAdapter(activity, R.layout.mykpis_grid_row, R.id.kpiRow_header,
                R.id.kpiRow_holder, new KpiDataRowService() {
                    public void getActual(Kpi kpi, Response<KpiDataRow> callback) {}
                    public void getTarget(Kpi kpi, Response<KpiDataRow> callback) {}
                    public void getDataRows(Kpi kpi, Response<AsyncList<KpiDataRow>> callback) {}
                }, null, IDLE, new KpiTreeInfoService() {
                    public void getAllKpiTreeInfos(Response<AsyncList<KpiTreeInfo>> callback) {}
                    public void getKpiTreeInfos(Feed feed, Response<AsyncList<KpiTreeInfo>> callback) {}
                    public void getKpiTreeInfo(String id, Response<KpiTreeInfo> callback) {}
                }, new VoidLog()) {
            @Override
            protected void customizeHeader(int sectionID, View header) {
                bound.add("header" + sectionID);
            }

            @Override
            protected void bindCellView(int position, View cell) {
                bound.add("cell" + position);
            }
        };
        // Only the counts matter here, so null KPIs are enough: section 0 holds two and section 1
        // holds four.
        adapter.putSectionData(0, new ListAsyncList<Kpi>(Arrays.<Kpi>asList(null, null), IDLE));
        adapter.putSectionData(1, new ListAsyncList<Kpi>(Arrays.<Kpi>asList(null, null, null, null), IDLE));
        ListView list = new ListView(activity);

        // Rows are counted per section and rounded up. Two tiles fill one row of three and four
        // tiles fill two, so 1 + 2 = 3.
        assertEquals(3, adapter.getCount());
        // Rows 0 and 1 each start a section, so both show a header, while row 2 continues section
        // 1 and hides it. Rows 0 and 2 hold 2 and 1 tiles, so their third slot is invisible but
        // keeps its space; the full row 1 shows it.
        int[] headers = {View.VISIBLE, View.VISIBLE, View.GONE};
        int[] lastCell = {View.INVISIBLE, View.VISIBLE, View.INVISIBLE};
        for (int row = 0; row < 3; row++) {
            // A null convertView asks for a new row rather than reusing one.
            View view = adapter.getView(row, null, list);
            ViewGroup holder = (ViewGroup) view.findViewById(R.id.kpiRow_holder);
            assertEquals(headers[row], view.findViewById(R.id.kpiRow_header).getVisibility());
            assertEquals(lastCell[row], holder.getChildAt(2).getVisibility());
        }
        // Cell positions run on across sections, so section 1's tiles are 2 to 5. Each header is
        // bound just before its section's first cell, and the hidden header of row 2 is not bound
        // at all.
        assertEquals(Arrays.asList("header0", "cell0", "cell1", "header1", "cell2", "cell3", "cell4", "cell5"), bound);
    }
}
