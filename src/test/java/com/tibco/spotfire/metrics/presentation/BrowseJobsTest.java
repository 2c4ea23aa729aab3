/*
 * Drives the KPI browsing screens of MainActivity under Robolectric on a fixed 400 by 900 dp
 * screen: All KPIs, My KPIs with its tabs, a feed, a tree with drill-down and breadcrumbs, search,
 * sorting and the list/grid toggle. Each test starts fresh through start(), opens a screen from
 * the drawer or the options menu, then polls with StandInApp.waitFor until the fragment in
 * R.id.container or the shown KPI names match. The helpers read the screen by walking the view
 * tree under the container. names collects shown kpiTitle texts in order, find returns the first
 * matching shown view, and cell climbs from a title to its clickable ancestor.
 */
package com.tibco.spotfire.metrics.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.SearchView;
import android.widget.TabHost;
import android.widget.TextView;

import com.tibco.spotfire.metrics.R;
import com.tibco.spotfire.metrics.service.KpiSort;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The browse jobs, each run from the start against the stand-in as a user would. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h900dp")
public class BrowseJobsTest {

    /**
     * One server serves every test of the class; it is started before the first test and stopped
     * after the last.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StandInApp.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StandInApp.stopServer();
    }

    @Test
    public void allKpisShowsEveryTreesTopKpisAndOpensOne() {
        MainActivity activity = start();
        // open waits until the shown names equal this list exactly and in order. The three
        // top-level KPIs therefore appear by name ascending, the sort stored at start.
        open(activity, "All KPIs", "Gross margin", "On-time delivery", "Revenue");

        View revenue = cell(activity, "Revenue");
        // The values are checked as the shown text: the grouped actual value and the difference
        // beside it.
        assertEquals("1,250.5", text(revenue, R.id.kpiActualValue));
        assertEquals("250.5", text(revenue, R.id.kpiDifferenceValue));
        // shadowOf on the background drawable reports which resource it was made from. The tile
        // colour is thus checked by resource id (green for Revenue, yellow for Gross margin)
        // rather than by pixels.
        assertEquals(R.drawable.kpi_tile_background_green, shadowOf(find(revenue, R.id.kpiTile).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.kpi_tile_background_yellow,
                shadowOf(find(cell(activity, "Gross margin"), R.id.kpiTile).getBackground()).getCreatedFromResId());

        // cell returns the title's clickable ancestor, so this click reaches the tile's listener.
        revenue.performClick();
        // the detail attaches its child list half a second later: the test ends after that
        StandInApp.waitFor("the detail", () -> screen(activity) instanceof KpiDetailFragment
                && "Revenue".contentEquals(activity.getActionBar().getTitle())
                && activity.getFragmentManager().findFragmentByTag(activity.getString(R.string.fragment_kpicollection_tag)) != null);
    }

    @Test
    public void myKpisFiltersByTabAndRemovesAnAddedKpi() {
        MainActivity activity = start();
        // Unfiltered, the list shows the assigned KPIs followed by the added ones. On-time
        // delivery is in both tabs, so it appears twice.
        open(activity, "My KPIs", "Gross margin", "On-time delivery", "Plant A", "Revenue DE", "On-time delivery", "Revenue");
        // Robolectric's TabHost has no tab views to tap, so the tabs are picked by their spec.
        TabHost tabs = (TabHost) screen(activity).getView();
        // Each tab change reloads the list, and waitForNames polls until only that tab's KPIs
        // show, in order.
        tabs.setCurrentTabByTag(activity.getString(R.string.kpicollection_filter_spec_assignedtome));
        waitForNames(activity, "Gross margin", "On-time delivery", "Plant A", "Revenue DE");
        tabs.setCurrentTabByTag(activity.getString(R.string.kpicollection_filter_spec_addedbyme));
        waitForNames(activity, "On-time delivery", "Revenue");

        // Edit turns on selection, the click on Revenue selects it, and remove asks for
        // confirmation. The idles let the header and the dialog fragment settle before they are
        // looked up.
        find(activity.findViewById(R.id.container), R.id.kpi_list_section_header_editbutton).performClick();
        cell(activity, "Revenue").performClick();
        StandInApp.idle(200);
        find(activity.findViewById(R.id.container), R.id.kpi_list_section_header_removebutton).performClick();
        StandInApp.idle(200);
        DialogFragment confirmation = (DialogFragment) activity.getFragmentManager()
                .findFragmentByTag(activity.getString(R.string.fragment_mykpisremoveconfirmationdialog_tag));
        // Remove sits on the negative button, so its label is checked before the click.
        Button remove = ((AlertDialog) confirmation.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(activity.getString(R.string.dialog_mykpis_remove), remove.getText().toString());
        remove.performClick();
        // The added-by-me tab is still current, so after the removal it lists only On-time
        // delivery.
        waitForNames(activity, "On-time delivery");
    }

    @Test
    public void feedShowsItsTreesAndTheHeaderOpensTheTree() {
        MainActivity activity = start();
        // Each open waits for its own set of names, so the second open proves the container
        // switched from the Operations feed to Sales.
        open(activity, "Operations", "On-time delivery");
        open(activity, "Sales", "Revenue", "Gross margin");

        // find returns the first shown header in the container, which belongs to the first tree
        // listed, Revenue.
        View header = find(activity.findViewById(R.id.container), R.id.kpiRow_header);
        // The counts can fill in after the names, so the test waits for the red count before
        // reading all five fields at once.
        StandInApp.waitFor("the tree counts", () -> "1".equals(text(header, R.id.kpi_list_section_header_redchildren)));
        // The fields are in order: tree name, total children, then the red, yellow and green
        // counts. 3 = 1 + 1 + 1 here.
        assertEquals(Arrays.asList("Revenue", "3", "1", "1", "1"), Arrays.asList(text(header, R.id.kpi_list_section_header_treename),
                text(header, R.id.kpi_list_section_header_totalchildren), text(header, R.id.kpi_list_section_header_redchildren),
                text(header, R.id.kpi_list_section_header_yellowchildren), text(header, R.id.kpi_list_section_header_greenchildren)));

        // Tapping the header opens that tree on its own screen, where only its top KPI shows.
        header.performClick();
        StandInApp.waitFor("the tree", () -> screen(activity) instanceof KpiTreesFragment);
        waitForNames(activity, "Revenue");
    }

    @Test
    public void treeDrillsDownToChildrenAndBreadcrumbsLeadBackUp() {
        MainActivity activity = start();
        open(activity, "Sales", "Revenue", "Gross margin");
        // Same path as the feed test: the first header opens the Revenue tree.
        find(activity.findViewById(R.id.container), R.id.kpiRow_header).performClick();
        StandInApp.waitFor("the tree", () -> screen(activity) instanceof KpiTreesFragment);
        waitForNames(activity, "Revenue");

        // Tapping Revenue shows its children Revenue DE and FR. Tapping a child then opens it,
        // which sets the action bar title.
        cell(activity, "Revenue").performClick();
        StandInApp.waitFor("the children", () -> cell(activity, "Revenue DE") != null && cell(activity, "Revenue FR") != null);
        cell(activity, "Revenue DE").performClick();
        StandInApp.waitFor("the child", () -> "Revenue DE".contentEquals(activity.getActionBar().getTitle()));

        // The information action opens a dialog. breadcrumbs returns null until that dialog's
        // location text holds a clickable link, so the wait covers both the dialog and its text.
        select(activity, R.id.action_information);
        StandInApp.waitFor("the location", () -> breadcrumbs(activity) != null);
        TextView location = breadcrumbs(activity);
        // All>DE is the path to the shown child. The first span's onClick is then called with the
        // text view directly, which leads back up to the parent Revenue.
        assertEquals("All>DE", location.getText().toString());
        Spanned spanned = (Spanned) location.getText();
        spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0].onClick(location);
        StandInApp.waitFor("the parent", () -> "Revenue".contentEquals(activity.getActionBar().getTitle()));
    }

    @Test
    public void searchFindsKpisAtAnyLevel() {
        MainActivity activity = start();
        open(activity, "All KPIs", "Gross margin", "On-time delivery", "Revenue");
        // onOptionsItemSelected is called directly here, unlike select, so there is no idle; the
        // waitFor that follows covers the screen switch.
        activity.onOptionsItemSelected(shadowOf(activity).getOptionsMenu().findItem(R.id.action_search));
        StandInApp.waitFor("the search", () -> screen(activity) instanceof SearchFragment);
        TextView prompt = (TextView) activity.findViewById(R.id.searchpromptbartext);
        assertEquals(activity.getString(R.string.fragment_search_prompt_message_notsearchedyet), prompt.getText().toString());

        searchView(activity).setQuery("Plant", true);
        waitForNames(activity, "Plant A", "Plant A line 1", "Plant B");
        assertEquals(activity.getString(R.string.fragment_search_prompt_message_searchresults), prompt.getText().toString());
    }

    @Test
    public void everySortTypeReordersTheLists() {
        MainActivity activity = start();
        // Each row holds a KpiSort constant name followed by all eight KPIs in the order that sort
        // gives. For example, ACTUAL_DESCENDING starts with Revenue and ACTUAL_ASCENDING ends with
        // it.
        String[][] orders = {
                {"NAME_DESCENDING", "Revenue FR", "Revenue DE", "Revenue", "Plant B", "Plant A line 1", "Plant A", "On-time delivery", "Gross margin"},
                {"ACTUAL_ASCENDING", "Gross margin", "Plant A line 1", "Plant B", "On-time delivery", "Plant A", "Revenue FR", "Revenue DE", "Revenue"},
                {"ACTUAL_DESCENDING", "Revenue", "Revenue DE", "Revenue FR", "Plant A", "On-time delivery", "Plant B", "Plant A line 1", "Gross margin"},
                {"DIFFERENCE_ASCENDING", "Revenue FR", "Revenue DE", "Plant A line 1", "Plant B", "Gross margin", "On-time delivery", "Plant A", "Revenue"},
                {"DIFFERENCE_DESCENDING", "Revenue", "Plant A", "On-time delivery", "Gross margin", "Plant B", "Plant A line 1", "Revenue DE", "Revenue FR"},
                {"PERFORMANCE_ASCENDING", "Revenue FR", "Plant A line 1", "Plant B", "Revenue DE", "Gross margin", "On-time delivery", "Plant A", "Revenue"},
                {"PERFORMANCE_DESCENDING", "Revenue", "Plant A", "On-time delivery", "Gross margin", "Revenue DE", "Plant B", "Plant A line 1", "Revenue FR"},
                // the stored sort at start; picked last so that every pick changes it
                {"NAME_ASCENDING", "Gross margin", "On-time delivery", "Plant A", "Plant A line 1", "Plant B", "Revenue", "Revenue DE", "Revenue FR"}};
        for (String[] order : orders) {
            // all drops the sort key. topLevel keeps only the three top-level names, and retainAll
            // preserves their order within all. For ACTUAL_ASCENDING that gives Gross margin,
            // On-time delivery, Revenue.
            List<String> all = new ArrayList<String>(Arrays.asList(order).subList(1, order.length));
            List<String> topLevel = new ArrayList<String>(all);
            topLevel.retainAll(Arrays.asList("Gross margin", "On-time delivery", "Revenue"));

            // All KPIs is reopened each round so that the sort dialog is opened from it. Waiting
            // for three names waits out the search results left by the previous round.
            StandInApp.openDrawerItem(activity, "All KPIs");
            StandInApp.waitFor("All KPIs", () -> screen(activity) instanceof AllKpisFragment && names(activity).size() == 3);
            select(activity, R.id.action_sortby);
            DialogFragment dialog = (DialogFragment) activity.getFragmentManager()
                    .findFragmentByTag(activity.getString(R.string.fragment_kpisortingdialog_tag));
            // The dialog's options are tagged with KpiSort values, so findViewWithTag picks an
            // option by its constant.
            dialog.getDialog().getWindow().getDecorView().findViewWithTag(KpiSort.valueOf(order[0])).performClick();
            waitForNames(activity, topLevel.toArray(new String[0]));

            // the sort is global: search results at every level follow it too
            activity.onOptionsItemSelected(shadowOf(activity).getOptionsMenu().findItem(R.id.action_search));
            StandInApp.waitFor("the search", () -> screen(activity) instanceof SearchFragment);
            // The one-letter query is expected to return all eight KPIs, so the whole ordered list
            // is compared.
            searchView(activity).setQuery("e", true);
            waitForNames(activity, all.toArray(new String[0]));
        }
    }

    @Test
    public void listGridToggleSwapsRowsAndIcon() {
        MainActivity activity = start();
        open(activity, "All KPIs", "Gross margin", "On-time delivery", "Revenue");
        // The toggle's icon shows the mode a tap switches to: list_view while tiles show, and
        // tile_view while rows show.
        MenuItem toggle = shadowOf(activity).getOptionsMenu().findItem(R.id.action_list_grid_mode);
        assertNotNull(find(activity.findViewById(R.id.container), R.id.kpiTile));
        assertEquals(R.drawable.list_view, shadowOf(toggle.getIcon()).getCreatedFromResId());

        select(activity, R.id.action_list_grid_mode);
        // Waiting on the row id and on three names confirms that the same KPIs show in the new
        // layout.
        StandInApp.waitFor("list rows", () -> find(activity.findViewById(R.id.container), R.id.kpiListItem) != null
                && names(activity).size() == 3);
        assertEquals(R.drawable.tile_view, shadowOf(toggle.getIcon()).getCreatedFromResId());
        assertEquals(activity.getString(R.string.action_tile_view), toggle.getTitle().toString());

        select(activity, R.id.action_list_grid_mode);
        StandInApp.waitFor("tiles", () -> find(activity.findViewById(R.id.container), R.id.kpiTile) != null
                && names(activity).size() == 3);
        assertEquals(R.drawable.list_view, shadowOf(toggle.getIcon()).getCreatedFromResId());
    }

    /** Starts the app past the tour and closes the drawer, which opens by itself on a first start. */
    private static MainActivity start() {
        MainActivity activity = StandInApp.launchPastTour();
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START, false);
        // The idle lets the closing drawer and any pending work settle before the caller reads the
        // container.
        StandInApp.idle(200);
        return activity;
    }

    /**
     * Opens a drawer item, then waits until exactly these names show, in this order.
     */
    private static void open(MainActivity activity, String drawerItem, String... names) {
        StandInApp.openDrawerItem(activity, drawerItem);
        waitForNames(activity, names);
    }

    /** Picks a menu item as the action bar does, which hands it on to the screen's fragment. */
    private static void select(MainActivity activity, int id) {
        // The 200 ms idle lets dialogs and fragment changes posted by the item settle before the
        // caller looks them up.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, shadowOf(activity).getOptionsMenu().findItem(id));
        StandInApp.idle(200);
    }

    private static Fragment screen(MainActivity activity) {
        // The fragment in the container is the current screen; callers test its type to know which
        // screen shows.
        return activity.getFragmentManager().findFragmentById(R.id.container);
    }

    private static SearchView searchView(MainActivity activity) {
        // The SearchView is the action view of the R.id.search item. This is not the action_search
        // item that opens the search screen.
        return (SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.search).getActionView();
    }

    /**
     * Compares the whole list with equals, so order, count and duplicates all matter.
     */
    private static void waitForNames(MainActivity activity, String... names) {
        List<String> expected = Arrays.asList(names);
        try {
            StandInApp.waitFor("the KPIs " + expected, () -> names(activity).equals(expected));
        } catch (AssertionError e) {
            // Rethrows with the names then shown, so a failure shows what was on screen as well as
            // what was expected.
            throw new AssertionError(e.getMessage() + ", shown: " + names(activity));
        }
    }

    /** The names of the KPI cells shown, in screen order. */
    private static List<String> names(MainActivity activity) {
        List<String> names = new ArrayList<String>();
        collect(activity.findViewById(R.id.container), names);
        return names;
    }

    private static void collect(View view, List<String> names) {
        // Only shown titles with text count, which skips hidden cells and blank ones. Any other
        // view group is searched depth-first in child order.
        if (view.getId() == R.id.kpiTitle && view.isShown() && ((TextView) view).getText().length() > 0) {
            names.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), names);
            }
        }
    }

    /** The tappable cell of the KPI with the given name. */
    private static View cell(MainActivity activity, String name) {
        // Finds the title by id and text, then climbs parents until one has a click listener. The
        // result is null when the title is absent or no ancestor is clickable.
        View view = find(activity.findViewById(R.id.container), R.id.kpiTitle, name);
        while (view != null && !view.hasOnClickListeners()) {
            view = (view.getParent() instanceof View) ? (View) view.getParent() : null;
        }
        return view;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static View find(View view, int id) {
        return find(view, id, null);
    }

    /** The first shown view with the id (and, if given, the text) under the view. */
    private static View find(View view, int id, String text) {
        // contentEquals compares characters, so spanned and plain text match alike. The TextView
        // cast only runs when text is given, so the id-only find works on any view.
        if (view.getId() == id && view.isShown() && (text == null || text.contentEquals(((TextView) view).getText()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The information dialog's location text, once it holds its links. */
    private static TextView breadcrumbs(MainActivity activity) {
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager()
                .findFragmentByTag(activity.getString(R.string.fragment_kpiinformationdialog_tag));
        // Stays null until the dialog fragment exists and has built its dialog, so callers can
        // poll it.
        return dialog == null || dialog.getDialog() == null ? null : linked(dialog.getDialog().getWindow().getDecorView());
    }

    private static TextView linked(View view) {
        if (view instanceof TextView && ((TextView) view).getText() instanceof Spanned) {
            Spanned text = (Spanned) ((TextView) view).getText();
            // A text holding '>' and at least one ClickableSpan is taken to be the location path,
            // such as All>DE.
            if (text.toString().contains(">") && text.getSpans(0, text.length(), ClickableSpan.class).length > 0) {
                return (TextView) view;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = linked(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
