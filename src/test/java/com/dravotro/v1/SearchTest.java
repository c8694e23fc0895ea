/*
 * Drives the search screen in Robolectric from the dashboard and the crew list, and checks what
 * choosing an owner, a vessel or a port does afterwards. Each test reaches a settled dashboard
 * first: dashboard() waits for six markers and no queued answers. It then picks a row with choose,
 * which clicks the host's search control and lets TestSupport.aroundForResult run the search
 * activity between the host's pause and resume, so the result arrives as it would on a device. The
 * host activity must have been built through TestSupport.start, because aroundForResult looks up
 * its controller there. popup() then steps the main looper until the chosen marker is drawn.
 */
package com.dravotro.v1;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import customcontrols.SearchCustomActivity;
import helperClass.SessionManager;

import static android.os.Looper.getMainLooper;
import static com.dravotro.v1.DashboardTest.openDashboard;
import static com.dravotro.v1.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The search screen and what each chosen owner, vessel or port does. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void setUp() throws Exception {
        // Every screen here reads its data over HTTP, so StubServer has to be running before any
        // activity is built.
        TestSupport.startService();
    }

    /** Taps the fragment's search control and opens the search screen that it asks for. */
    private static ShadowActivity.IntentForResult openSearch(Fragment fragment) {
        // The click only asks the host to start the search; Robolectric records the request
        // instead of launching it.
        fragment.getView().findViewById(R.id.search).performClick();
        // This takes the recorded request out of the shadow's queue, so a later
        // getNextStartedActivityForResult for the same click finds nothing.
        return shadowOf(fragment.getActivity()).getNextStartedActivityForResult();
    }

    /**
     * Returns the shown text of every row in adapter order, header rows included, so the first
     * test can compare whole sections such as "Owners" followed by its matches.
     */
    private static List<String> type(SearchCustomActivity search, String text) {
        ((EditText) search.findViewById(R.id.edtSearchText)).setText(text);
        ListView list = search.findViewById(R.id.lstSearchResults);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convert view makes the adapter build each row afresh, so this works without
            // the list being laid out.
            View row = list.getAdapter().getView(i, null, list);
            TextView title = row.findViewById(R.id.txtSearchTitle);
            // Rows without a txtSearchTitle child are read as TextViews themselves; going by the
            // expected lists, these are the section headers.
            rows.add((title != null ? title : (TextView) row).getText().toString());
        }
        return rows;
    }

    /** Searches from the fragment's control and chooses the row, around the host as on a device. */
    static void choose(Fragment fragment, String text, String row) {
        fragment.getView().findViewById(R.id.search).performClick();
        // TestSupport.aroundForResult takes the request that this click recorded, so no other call
        // may read it first.
        TestSupport.aroundForResult(fragment.getActivity(), SearchCustomActivity.class, search -> {
            // The position counts header rows. For example, a search for "North" puts "Northwind
            // Shipping" at index 1, after the "Owners" header at 0.
            int i = type(search, text).indexOf(row);
            ((ListView) search.findViewById(R.id.lstSearchResults)).performItemClick(null, i, i);
        });
    }

    /** The dashboard once its first positions are drawn and every answer queued through AppController handled. */
    private static DashboardFragment dashboard() throws Exception {
        DashboardFragment dash = openDashboard("captain", "sea123");
        // The set is fetched once, and the wait below polls that same object on every step.
        Set<?> pending = DashboardTest.pending();
        // Six markers is the full set for the signed-in owner. Later checks that the set shrinks
        // to just V5007 rely on starting from it.
        waitFor(() -> dash.mMarkers.size() == 6 && pending.isEmpty());
        return dash;
    }

    /**
     * Runs the clock until the zoom to the choice ends, then holds it while maps-utils draws the marker on its
     * threads (quick beside the camera's next move, as on a device); waits for the popup.
     */
    private static View popup(DashboardFragment dash, String marker) throws InterruptedException {
        GoogleMap map = DashboardTest.map(dash);
        ShadowLooper looper = shadowOf(getMainLooper());
        // Wall-clock limit of 20 s, separate from the looper's simulated clock.
        long end = System.currentTimeMillis() + 20000;
        while (!dash.ownIconRendered.getMarkers().containsKey(marker)) {
            assertTrue("not drawn", System.currentTimeMillis() < end);
            // While the camera has not reached zoom 6, the looper runs one task at a time, which
            // moves the camera's animation on step by step.
            if (map.getCameraPosition().zoom != 6) {
                looper.runToNextTask();
            } else {
                // At zoom 6, idle() runs only the tasks already due and leaves the clock alone, so
                // the camera stays put while the real sleep gives the renderer's threads time to
                // add the marker.
                looper.idle();
                Thread.sleep(10);
            }
        }
        View popup = dash.getView().findViewById(R.id.container_popup);
        // waitFor moves the clock on 100 ms a step, so any delayed showing of the popup can run.
        waitFor(() -> popup.getVisibility() == View.VISIBLE);
        return popup;
    }

    /**
     * Reads txtVesselName from each row in adapter order; the port tests compare these lists, so
     * order matters.
     */
    private static List<String> vessels(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.txtVesselName)).getText().toString());
        }
        return rows;
    }

    @Test
    public void typedTextListsMatchesUnderTheAskedHeaders() {
        DashboardFragment dash = openDashboard("captain", "sea123");
        // Port rows can match only once port names are stored; a name for port 1 is taken as the
        // sign that they are.
        waitFor(() -> new sqlHelper.HomeDBHelper(dash.getActivity()).getPortName(1) != null);
        SearchCustomActivity search = TestSupport.start(SearchCustomActivity.class, openSearch(dash).intent);
        // One owner and six vessels match, each group under its own header; no port matches, so no
        // "Ports" header appears.
        assertEquals(Arrays.asList("Owners", "Northwind Shipping", "Vessels", "Northwind Aurora", "Northwind Borealis",
                "Northwind Cirrus", "Northwind Dawn", "Northwind Echo", "Northwind Fjord"), type(search, "North"));
        assertEquals(Arrays.asList("Ports", "Singapore"), type(search, "Sing"));
        // With no matches, no headers are shown either.
        assertTrue(type(search, "zzz").isEmpty());

        // The crew list asks for vessels alone, without their header.
        Intent crewSearch = new Intent(dash.getActivity(), SearchCustomActivity.class)
                .putExtra(SearchCustomActivity.TAG_OWNER_SHOW, false)
                .putExtra(SearchCustomActivity.TAG_VESSEL_HEADING_SHOW, false)
                .putExtra(SearchCustomActivity.TAG_PORT_SHOW, false);
        // With all three extras false, only the vessel row is left: no owner or port sections and
        // no vessel header.
        assertEquals(Arrays.asList("Northwind Aurora"), type(TestSupport.start(SearchCustomActivity.class, crewSearch), "Aurora"));
    }

    @Test
    public void anOwnerShowsItsVesselsAndAVesselOpensItsPopup() throws Exception {
        DashboardFragment dash = dashboard();
        choose(dash, "Blue", "Blue Harbour Lines");
        // Choosing the owner cuts the markers down to that owner's single vessel and waits for it
        // to be drawn.
        waitFor(() -> dash.mMarkers.keySet().equals(Collections.singleton("V5007")) && dash.ownIconRendered.getMarkers().containsKey("V5007"));
        assertEquals("102", new SessionManager(dash.getActivity()).getOwnerID());
        // V5007 is already drawn here, so popup() depends on the camera's move to zoom 6 to finish
        // before it returns.
        choose(dash, "Star", "Blue Harbour Star");
        assertEquals("Blue Harbour Star", ((TextView) popup(dash, "V5007").findViewById(R.id.lblVessel)).getText().toString());
    }

    @Test
    public void onTheCrewListAVesselListsItsCrewAndAnotherOwnersOpensTheMap() throws Exception {
        HomeActivity home = (HomeActivity) dashboard().getActivity();
        ((ListView) home.findViewById(R.id.navigation_drawer)).performItemClick(null, 1, 1);
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("CrewListFragment") != null);
        Fragment crew = home.getSupportFragmentManager().findFragmentByTag("CrewListFragment");
        choose(crew, "Aurora", "Northwind Aurora");
        ListView list = home.findViewById(R.id.crewlistview);
        // Choosing one of the signed-in owner's own vessels fills the crew list, which has three
        // rows for this vessel.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);

        // "Blue Harbour Star" belongs to owner 102, so choosing it leaves the crew list for the
        // dashboard and switches the stored owner.
        choose(crew, "Star", "Blue Harbour Star");
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("DashboardFragment").isResumed());
        assertEquals("102", new SessionManager(home).getOwnerID());
    }

    @Test
    public void aPortAfterAnOwnerShowsItsVesselsInThePopupAndOnItsScreen() throws Exception {
        DashboardFragment dash = dashboard();
        waitFor(() -> new sqlHelper.HomeDBHelper(dash.getActivity()).getPortName(1) != null);
        choose(dash, "Blue", "Blue Harbour Lines");
        // With the owner set to 102 first, this checks that a port chosen next still lists vessels
        // of other owners.
        waitFor(() -> dash.mMarkers.keySet().equals(Collections.singleton("V5007")));
        choose(dash, "Sing", "Singapore");
        View popup = popup(dash, "P1");
        ListView inbound = popup.findViewById(R.id.vesselList);
        waitFor(() -> inbound.getAdapter() != null);
        assertEquals("Singapore", ((TextView) popup.findViewById(R.id.lblPort)).getText().toString());
        // The popup lists Northwind vessels even though the marker set was cut down to owner 102.
        assertEquals(Arrays.asList("Northwind Echo", "Northwind Cirrus"), vessels(inbound));
        inbound.performItemClick(null, 0, 0);
        // The first inbound row is "Northwind Echo", whose id is 5005.
        assertEquals("5005", shadowOf(dash.getActivity()).getNextStartedActivity().getStringExtra("VESSEL_ID"));

        popup.findViewById(R.id.btnAddDet1).performClick();
        Intent portScreen = shadowOf(dash.getActivity()).getNextStartedActivity();
        PortNameActivity port = TestSupport.start(PortNameActivity.class, portScreen);
        // The port screen has three pages; the wait ends only when every page's list has an
        // adapter.
        waitFor(() -> port.getSupportFragmentManager().getFragments().stream().filter(f -> ((PortNameFragment) f).vesselList.getAdapter() != null).count() == 3);
        TreeMap<Integer, ListView> lists = new TreeMap<>();
        // Keying by the POSITION argument orders the pages 0, 1 and 2, whatever order the fragment
        // manager returns them in.
        port.getSupportFragmentManager().getFragments().forEach(f -> lists.put(f.getArguments().getInt("POSITION"), ((PortNameFragment) f).vesselList));
        // Page 0 repeats the popup's inbound list.
        assertEquals(Arrays.asList("Northwind Echo", "Northwind Cirrus"), vessels(lists.get(0)));
        assertEquals(Arrays.asList("Northwind Borealis"), vessels(lists.get(1)));
        assertEquals(Arrays.asList("Northwind Aurora"), vessels(lists.get(2)));
        lists.get(1).performItemClick(null, 0, 0);
        Intent details = shadowOf(port).getNextStartedActivity();
        assertEquals(VesselDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("5002", details.getStringExtra("VESSEL_ID"));

        // Left before its lists are filled.
        Robolectric.buildActivity(PortNameActivity.class, portScreen).setup().pause().stop().destroy();
        // Pending answers then run for 300 ms of looper time; the test passes only if none of them
        // throws on the destroyed screen.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void afterBackFromTheCrewListTheDashboardStillTakesItsSearch() throws Exception {
        DashboardFragment dash = dashboard();
        HomeActivity home = (HomeActivity) dash.getActivity();
        ((ListView) home.findViewById(R.id.navigation_drawer)).performItemClick(null, 1, 1);
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("CrewListFragment") != null);
        // Back leaves the crew list and returns to the same dashboard fragment and activity.
        home.onBackPressed();
        waitFor(dash::isResumed);
        // choose again goes through the activity's stored controller, so the dashboard must still
        // answer the result after the back step.
        choose(dash, "Blue", "Blue Harbour Lines");
        waitFor(() -> dash.mMarkers.keySet().equals(Collections.singleton("V5007")));
    }
}
