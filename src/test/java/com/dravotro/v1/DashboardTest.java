/*
 * Robolectric tests of the dashboard map in the home screen: vessel markers and clusters, the
 * popup a vessel marker opens, the track with its future ports, and how positions are requested,
 * stored and reused. Helpers read private state by reflection, namely the map's marker list and
 * the Volley queue's unanswered requests. They read the RequestLog table through HomeDBHelper to
 * tell when a URL was last requested. openVessel zooms by tapping clusters until the vessel has
 * its own marker. Later tests cover positions that arrive before the map is ready, a second visit
 * that reads stored positions, and recovery after the stub server is stopped.
 */
package com.dravotro.v1;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.Cluster;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Set;

import helperClass.AppController;
import helperClass.MapClusterItem;
import server.StubServer;
import sqlHelper.HomeDBHelper;
import sqlHelper.VesselPositionsDBHelper;

import static com.dravotro.v1.TestSupport.signIn;
import static com.dravotro.v1.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The vessel map: markers, clusters, the popup, the track and its ports. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts the stub service; openDashboard signs in afterwards.
        TestSupport.startService();
    }

    /**
     * Static so that other test classes can open the dashboard in the same way.
     */
    static DashboardFragment openDashboard(String user, String password) {
        HomeActivity home = TestSupport.start(HomeActivity.class, signIn(user, password));
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("DashboardFragment") != null);
        return (DashboardFragment) home.getSupportFragmentManager().findFragmentByTag("DashboardFragment");
    }

    static GoogleMap map(DashboardFragment dash) {
        // A one-element array lets the callback store the map. getMapAsync answers later, so
        // waitFor polls until the map arrives.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) dash.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        return map[0];
    }

    /** The requests that AppController has queued and that are not answered yet. */
    static Set<?> pending() throws ReflectiveOperationException {
        // Both fields are private: AppController's request queue and Volley's set of current
        // requests. The set is returned as is, not copied, so a caller can keep it and poll until
        // it empties.
        Field queue = AppController.class.getDeclaredField("mRequestQueue"), current = RequestQueue.class.getDeclaredField("mCurrentRequests");
        queue.setAccessible(true);
        current.setAccessible(true);
        return (Set<?>) current.get(queue.get(AppController.getInstance()));
    }

    @SuppressWarnings("unchecked")
    static List<Marker> markers(GoogleMap map) {
        try {
            // The map's marker list is read by reflection; a missing field fails the test as an
            // AssertionError.
            Field field = GoogleMap.class.getDeclaredField("markers");
            field.setAccessible(true);
            return (List<Marker>) field.get(map);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the map view where the point is drawn. */
    static void tap(DashboardFragment dash, GoogleMap map, LatLng position) {
        View view = dash.getChildFragmentManager().findFragmentById(R.id.map).getView();
        // The projection turns the latitude and longitude into a pixel in the map view. A DOWN and
        // an UP at that pixel, with the same time, make a tap.
        Point p = map.getProjection().toScreenLocation(position);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, p.x, p.y, 0));
    }

    /**
     * Taps clusters until the vessel has its own marker, taps it and waits for the popup. An answer
     * that comes meanwhile draws the map again with new items, so the item is looked up each pass.
     */
    static View openVessel(DashboardFragment dash, GoogleMap map, String id) {
        waitFor(() -> {
            // The item is looked up on every pass, because a redraw can replace it with a new
            // object.
            MapClusterItem item = dash.mMarkers.get("V" + id);
            if (dash.ownIconRendered.getMarker(item) != null) {
                return true;
            }
            for (Marker marker : markers(map)) {
                Cluster<MapClusterItem> cluster = dash.ownIconRendered.getCluster(marker);
                // Taps the cluster that contains the vessel, then waits until the camera zooms
                // past its previous level before checking again. break limits each pass to one
                // tap.
                if (cluster != null && cluster.getItems().contains(item)) {
                    float zoom = map.getCameraPosition().zoom;
                    tap(dash, map, marker.getPosition());
                    waitFor(() -> map.getCameraPosition().zoom > zoom);
                    break;
                }
            }
            return false;
        });
        // By now the renderer has a marker of the vessel's own, so tapping it opens the popup.
        tap(dash, map, dash.ownIconRendered.getMarker(dash.mMarkers.get("V" + id)).getPosition());
        View popup = dash.getView().findViewById(R.id.container_popup);
        waitFor(() -> popup.getVisibility() == View.VISIBLE);
        return popup;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void vesselsClusterAndATapShowsThePopup() {
        DashboardFragment dash = openDashboard("captain", "sea123");
        GoogleMap map = map(dash);
        // Waits until the renderer draws all six vessels as one cluster.
        waitFor(() -> clustered(dash, map));
        assertEquals("Port Klang", new HomeDBHelper(dash.getActivity()).getPortName(2));
        // An unknown port id such as 99 gives an empty string, not null.
        assertEquals("", new HomeDBHelper(dash.getActivity()).getPortName(99));

        View popup = openVessel(dash, map, "5001");
        assertEquals("Northwind Aurora", text(popup, R.id.lblVessel));
        assertEquals("Speed: 12.4 knots", text(popup, R.id.lblSpeed));
        assertEquals("Next Port: Port Klang", text(popup, R.id.lblDestPort));
        // The position is shown in degrees and minutes with hemisphere letters.
        assertEquals("Lat,Long: 2\u00b09'N,102\u00b021'E", text(popup, R.id.lblPosition));
        // Dates change from run to run, so only the prefix and a four-digit year are matched.
        // "Updated:" has no space after the colon, unlike "ETA: ".
        assertTrue(text(popup, R.id.lblETA).matches("ETA: \\d{4}-.*") && text(popup, R.id.lblUpdated).matches("Updated:\\d{4}-.*"));

        // A tap at screen point (5, 5), away from every marker, hides the popup.
        tap(dash, map, map.getProjection().fromScreenLocation(new Point(5, 5)));
        waitFor(() -> popup.getVisibility() != View.VISIBLE);
    }

    @Test
    public void showTrackDrawsItAndListsTheFuturePorts() {
        DashboardFragment dash = openDashboard("captain", "sea123");
        GoogleMap map = map(dash);
        // mMarkers holds one item per vessel, keyed "V" plus the vessel id.
        waitFor(() -> dash.mMarkers.size() == 6);
        View popup = openVessel(dash, map, "5001");
        popup.findViewById(R.id.btnShowTrack1).performClick();
        waitFor(() -> dash.polyline != null && dash.futurePorts.getVisibility() == View.VISIBLE);
        // The drawn track has four points.
        assertEquals(4, dash.polylineOptions.getPoints().size());
        RecyclerView strip = dash.recyclerView;
        // The strip lists three future ports.
        assertEquals(3, strip.getAdapter().getItemCount());
        // Port markers are keyed "P" plus the port id; the test waits until ports 2 and 4 are
        // drawn.
        waitFor(() -> dash.ownIconRendered.getMarkers().containsKey("P2") && dash.ownIconRendered.getMarkers().containsKey("P4"));

        // -2 differs from every adapter position and from -1, so any callback shows up.
        int[] told = {-2};
        dash.futurePortAdapter.setFuturePortListener(position -> told[0] = position);
        // Clicking the tab at position 1 reports that position to the listener, opens the port
        // popup and zooms the camera to 6.
        strip.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tabTitle).performClick();
        assertEquals(1, told[0]);
        waitFor(() -> popup.getVisibility() == View.VISIBLE && popup.findViewById(R.id.lblPort) != null);
        assertEquals("Port Klang", text(popup, R.id.lblPort));
        assertEquals(6, map.getCameraPosition().zoom, 0.01);

        // A port's marker selects its row in the strip, laid out or not.
        tap(dash, map, dash.ownIconRendered.getMarkers().get("P4").getPosition());
        // Tapping port 4's marker highlights strip row 2 and clears row 1.
        waitFor(() -> brown(strip, 2) && !brown(strip, 1));
    }

    private static boolean brown(RecyclerView strip, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not bound, and such a
        // row counts as not brown.
        RecyclerView.ViewHolder row = strip.findViewHolderForAdapterPosition(position);
        return row != null && ((ColorDrawable) row.itemView.findViewById(R.id.tabTitle).getBackground()).getColor() == strip.getContext().getColor(R.color.brown);
    }

    @Test
    public void popupButtonsOpenDetailsAndTheIncident() {
        DashboardFragment dash = openDashboard("captain", "sea123");
        GoogleMap map = map(dash);
        waitFor(() -> dash.mMarkers.size() == 6);
        View popup = openVessel(dash, map, "5001");
        popup.findViewById(R.id.btnAddDet1).performClick();
        Intent details = shadowOf(dash.getActivity()).getNextStartedActivity();
        assertEquals(VesselDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("5001", details.getStringExtra("VESSEL_ID"));

        popup.findViewById(R.id.btnIncident).performClick();
        waitFor(() -> dash.getActivity().getSupportFragmentManager().findFragmentByTag("SummaryFragment") != null);
    }

    private static long loggedAt(DashboardFragment dash, String url) {
        // MAX(TimeStamp) over the rows whose URL ends with the given path. When no row matches,
        // MAX is NULL and getLong reads it as 0.
        android.database.Cursor c = new HomeDBHelper(dash.getActivity()).getReadableDatabase()
                .rawQuery("SELECT MAX(TimeStamp) FROM RequestLog WHERE URL LIKE ?", new String[]{"%" + url});
        c.moveToFirst();
        long at = c.getLong(0);
        c.close();
        return at;
    }

    /**
     * Leaves for the crew list and comes back, so the dashboard fragment resumes again.
     */
    private static void revisit(HomeActivity home) {
        android.widget.ListView drawer = home.findViewById(R.id.navigation_drawer);
        drawer.performItemClick(null, 1, 1);
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("CrewListFragment") != null);
        home.onBackPressed();
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("DashboardFragment").isResumed());
    }

    /** The current renderer draws the owner's six vessels as one cluster. */
    private static boolean clustered(DashboardFragment dash, GoogleMap map) {
        for (Marker marker : markers(map)) {
            Cluster<MapClusterItem> cluster = dash.ownIconRendered.getCluster(marker);
            // Six is the owner's full fleet in the stub data, so a single cluster of that size
            // means every vessel is drawn.
            if (cluster != null && cluster.getSize() == 6) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void positionsAnsweredBeforeTheMapIsReadyAreDrawnOnceItIs() throws Exception {
        // Not yet shown: the map view isn't laid out, so the map isn't handed over.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, signIn("captain", "sea123")).create().start().resume();
        waitFor(() -> controller.get().getSupportFragmentManager().findFragmentByTag("DashboardFragment") != null);
        DashboardFragment dash = (DashboardFragment) controller.get().getSupportFragmentManager().findFragmentByTag("DashboardFragment");
        // The live set of unanswered requests, kept so it can be polled until it empties.
        Set<?> pending = pending();
        // The positions request has been logged and every request answered before the map exists.
        waitFor(() -> loggedAt(dash, "/GetVesselPositions") > 0 && pending.isEmpty());
        // No renderer exists yet, so the answer could not have been drawn.
        assertNull(dash.ownIconRendered);
        controller.visible();
        GoogleMap map = map(dash);
        // Once visible, the map is handed over and the positions that arrived earlier are drawn.
        waitFor(() -> clustered(dash, map));
    }

    @Test
    public void aSecondVisitUsesStoredPositions() throws Exception {
        DashboardFragment dash = openDashboard("captain", "sea123");
        HomeActivity home = (HomeActivity) dash.getActivity();
        GoogleMap map = map(dash);
        waitFor(() -> clustered(dash, map));
        // Timestamp of the first positions request, used to show that no second request is sent.
        long sent = loggedAt(dash, "/GetVesselPositions");
        helperClass.OwnIconRendered first = dash.ownIconRendered;
        // A batch with a position that can't be read keeps the stored ones.
        new VesselPositionsDBHelper(home).setPositionsListSQLite(new JSONObject("{\"VesselPositionsEntity\":[{\"VesselObjectId\":5001}]}"));
        revisit(home);
        // Returning builds a new renderer, which draws all six vessels from storage.
        waitFor(() -> dash.ownIconRendered != first && clustered(dash, map));
        // An unchanged timestamp means the revisit sent no new positions request.
        assertEquals(sent, loggedAt(dash, "/GetVesselPositions"));
    }

    @Test
    public void afterAnOutageRetryAndTheNextVisitSendBothRequestsAgain() throws Exception {
        Intent intent = signIn("captain", "sea123");
        DashboardFragment dash;
        // Stopped before HomeActivity starts, so both initial requests fail.
        StubServer.stop();
        try {
            HomeActivity home = TestSupport.start(HomeActivity.class, intent);
            waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("DashboardFragment") != null);
            dash = (DashboardFragment) home.getSupportFragmentManager().findFragmentByTag("DashboardFragment");
            // Each failed request's log goes as its snackbar shows; the last snackbar stays.
            waitFor(() -> dash.snackbarLayout.findViewById(com.google.android.material.R.id.snackbar_action) != null
                    && loggedAt(dash, "/HomeRequest") == 0 && loggedAt(dash, "/GetVesselPositions") == 0);
            // The snackbar text is trimmed before it is compared.
            assertEquals("You are currently offline.", text(dash.snackbarLayout, com.google.android.material.R.id.snackbar_text).trim());
        } finally {
            // The server restarts even if the offline assertions fail.
            StubServer.start();
        }
        GoogleMap map = map(dash);
        helperClass.OwnIconRendered before = dash.ownIconRendered;
        // Retry sends the home request again and redraws the positions with a new renderer.
        dash.snackbarLayout.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        waitFor(() -> loggedAt(dash, "/HomeRequest") > 0 && dash.ownIconRendered != before && clustered(dash, map));
        revisit((HomeActivity) dash.getActivity());
        // The positions log row was removed on failure, so the next visit requests positions again
        // instead of reusing stored ones.
        waitFor(() -> loggedAt(dash, "/GetVesselPositions") > 0);
    }
}
