/*
 * Robolectric tests of the crew list reached from the home drawer, and of the crew details pager
 * it opens. crewList signs in and writes the vessel id into the session before HomeActivity
 * starts, so the crew fragment reads that id, then opens the drawer's second entry. drag feeds a
 * timed gesture of down, moves and up; page finds a pager fragment by its "Id" argument once its
 * service list has an adapter. One test pages through a member's details, swipes between members
 * and recreates the activity. The other starts with no vessel, chooses one while the stub server
 * is stopped, and fetches the crew on Retry.
 */
package com.dravotro.v1;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import helperClass.SessionManager;
import server.StubServer;

import static com.dravotro.v1.TestSupport.signIn;
import static com.dravotro.v1.TestSupport.start;
import static com.dravotro.v1.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The crew list of the selected vessel and the crew details pages. */
@RunWith(RobolectricTestRunner.class)
public class CrewTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts the stub service itself; crewList signs in afterwards.
        TestSupport.startService();
    }

    private static HomeActivity crewList(String vessel) {
        Intent intent = signIn("captain", "sea123");
        // Written before HomeActivity starts, so the crew fragment sees this vessel when it loads.
        // An empty string leaves the list without a vessel.
        new SessionManager(RuntimeEnvironment.getApplication()).setVslObjID(vessel);
        HomeActivity home = start(HomeActivity.class, intent);
        ListView drawer = home.findViewById(R.id.navigation_drawer);
        waitFor(() -> drawer.getCount() == 5);
        // Drawer position 1 opens the crew list.
        drawer.performItemClick(null, 1, 1);
        waitFor(() -> home.findViewById(R.id.crewlistview) != null);
        return home;
    }

    /** Drags a finger across the view in 100 ms, from (x, y) by (dx, dy). */
    private static void drag(View view, float x, float y, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        // i runs from 0 to 11, giving twelve events: a DOWN at the start point, ten MOVEs that
        // step f up by 0.1, and an UP at i = 11 that repeats the end point because f stays capped
        // at 1.0. The finger reaches the end at t + 100 ms and lifts at t + 110 ms. Example: x =
        // 20 and dx = 300 give moves at x = 50, 80, ... up to 320.
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float f = Math.min(i, 10) / 10f;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, x + dx * f, y + dy * f, 0));
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The page of the crew member once its sea service is shown, else null. */
    private static View page(CrewDetailsSliderActivity slider, int crewId) {
        // Every fragment is scanned because the pager keeps neighbouring pages as fragments too. A
        // page counts only once its view exists and its service list has been given an adapter.
        for (Fragment f : slider.getSupportFragmentManager().getFragments()) {
            View page = f.getView();
            if (f.getArguments().getInt("Id") == crewId && page != null
                    && ((ListView) page.findViewById(R.id.servicelistview)).getAdapter() != null) {
                return page;
            }
        }
        return null;
    }

    @Test
    public void listsTheCrewAndPagesThroughTheirDetails() {
        HomeActivity home = crewList("5001");
        ListView list = home.findViewById(R.id.crewlistview);
        // Vessel 5001 has three crew members in the stub data.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Sanjay Rao Master Indian", text(first, R.id.txtNameValue) + " "
                + text(first, R.id.txtRankValue) + " " + text(first, R.id.txtNationalityValue));

        // Clicking the real row view at position 1 records an intent. That intent is then used to
        // build the slider, and setup() takes it through create, start, resume and visible.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        ActivityController<CrewDetailsSliderActivity> controller =
                Robolectric.buildActivity(CrewDetailsSliderActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        CrewDetailsSliderActivity slider = controller.get();
        ViewPager pager = slider.findViewById(R.id.pager);
        // The pager opens on the tapped member, id 202, and the test waits for that page's sea
        // service to load.
        waitFor(() -> page(slider, 202) != null);
        View mark = page(slider, 202);
        assertEquals("Mark Villanueva", text(mark, R.id.txtUserName));
        ImageView photo = mark.findViewById(R.id.crew_image);
        waitFor(() -> photo.getDrawable() instanceof BitmapDrawable);
        // A pixel of the decoded bitmap is compared with a fixed color, which shows that the
        // fetched photo is displayed and not a resource.
        assertEquals(0xFF455A64, ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(1, 1));
        // The two ranks in order of service, and the vessel type served longest (Feeder, 10 Y 5 M).
        assertEquals("Chief Engineer Second Engineer Feeder", text(mark, R.id.txtRank1) + " "
                + text(mark, R.id.txtRank2) + " " + text(mark, R.id.txtVesselType));
        // Sea service: title (shown above the list) and row with the company, then the other companies.
        ListView service = mark.findViewById(R.id.servicelistview);
        // Four rows: a title row and a row for the own company, then a title row and a row for the
        // other companies. findViewById on the page returns the first title.
        assertEquals(4, service.getAdapter().getCount());
        assertEquals("Service with Northwind Shipping", text(mark, R.id.txtSubTitle));
        assertEquals("Northwind Shipping", text(service.getAdapter().getView(1, null, service), R.id.txtCompany));
        assertEquals("Service with other companies", text(service.getAdapter().getView(2, null, service), R.id.txtSubTitle));
        // Pulling the page down starts no refresh that nothing would end.
        SwipeRefreshLayout swipe = mark.findViewById(R.id.swipeContainer);
        // Drags from y = 20 straight down by 300 px at the horizontal middle, the pull-to-refresh
        // gesture.
        drag(swipe, swipe.getWidth() / 2f, 20, 0, 300);
        assertFalse(swipe.isRefreshing());

        // Swipe left to the next member, who has no photo, then right back.
        int width = pager.getWidth();
        // Moves from 90% to 10% of the pager width, a leftward swipe of 80%, which pages from item
        // 1 to item 2.
        drag(pager, width * 0.9f, 200, -width * 0.8f, 0);
        assertEquals(2, pager.getCurrentItem());
        // Frames are not drawn here: the pager's scroll settles as at each frame.
        waitFor(() -> {
            pager.computeScroll();
            return page(slider, 203) != null;
        });
        View luka = page(slider, 203);
        assertEquals("Luka Kovac", text(luka, R.id.txtUserName));
        assertEquals(R.drawable.no_image, shadowOf(((ImageView) luka.findViewById(R.id.crew_image)).getDrawable()).getCreatedFromResId());
        // Swipes right by 80% of the width to return to item 1.
        drag(pager, width * 0.1f, 200, width * 0.8f, 0);
        assertEquals(1, pager.getCurrentItem());

        // Turning the device builds the pages again from their saved state.
        controller.recreate();
        waitFor(() -> page(controller.get(), 202) != null);
        ListView again = page(controller.get(), 202).findViewById(R.id.servicelistview);
        assertEquals("Northwind Shipping", text(again.getAdapter().getView(1, null, again), R.id.txtCompany));
    }

    @Test
    public void withoutVesselEmptyThenAVesselChosenOfflineFetchesOnRetry() throws Exception {
        // An empty vessel id starts the crew list with no vessel selected.
        HomeActivity home = crewList("");
        Fragment crew = home.getSupportFragmentManager().findFragmentByTag("CrewListFragment");
        ListView list = crew.getView().findViewById(R.id.crewlistview);
        // Waits until the fragment is laid out, so the empty state is settled before the test
        // asserts that no adapter was set.
        waitFor(() -> crew.getView().findViewById(R.id.swipeContainer).getHeight() > 0);
        assertNull(list.getAdapter());

        // A vessel is chosen in search while offline; Retry fetches its crew once the service is back.
        StubServer.stop();
        try {
            // SearchTest.choose receives the crew fragment, the search text and the vessel name to
            // pick.
            SearchTest.choose(crew, "Aurora", "Northwind Aurora");
            CoordinatorLayout bar = crew.getView().findViewById(R.id.snackbarLayout);
            waitFor(() -> bar.findViewById(com.google.android.material.R.id.snackbar_action) != null);
            assertNull(list.getAdapter());
            // Restarted before the click so the retried request reaches the server. The finally
            // block restarts it in case an assertion fails first.
            StubServer.start();
            bar.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        } finally {
            StubServer.start();
        }
        // Retry alone loads the chosen vessel's three crew members.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
    }
}
