package com.dravotro.v1;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import helperClass.SessionManager;
import server.StubServer;

import static com.dravotro.v1.TestSupport.signIn;
import static com.dravotro.v1.TestSupport.start;
import static com.dravotro.v1.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The crew list of the selected vessel and the crew details pages. */
@RunWith(RobolectricTestRunner.class)
public class CrewTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startService();
    }

    private static HomeActivity crewList(String vessel) {
        Intent intent = signIn("captain", "sea123");
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        session.setVslObjID(vessel);
        HomeActivity home = start(HomeActivity.class, intent);
        ListView drawer = home.findViewById(R.id.navigation_drawer);
        waitFor(() -> drawer.getCount() == 5);
        drawer.performItemClick(null, 1, 1);
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("CrewListFragment") != null
                && home.getSupportFragmentManager().findFragmentByTag("CrewListFragment").getView() != null);
        return home;
    }

    /** Drags a finger across the view in ten steps of 10 ms. */
    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /**
     * Pulls the list down. The refresh starts when the spinner's animation ends; frames are not
     * drawn here, so the animation is moved to its end.
     */
    private static void pull(SwipeRefreshLayout swipe) {
        drag(swipe, 100, 10, 100, swipe.getHeight());
        Animation spinner = swipe.getChildAt(0).getAnimation();
        spinner.getTransformation(SystemClock.uptimeMillis(), new Transformation());
        spinner.getTransformation(SystemClock.uptimeMillis() + 1000, new Transformation());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static View page(CrewDetailsSliderActivity slider, int crewId) {
        for (Fragment f : slider.getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getInt("Id") == crewId && f.getView() != null) {
                return f.getView();
            }
        }
        return null;
    }

    @Test
    public void listsTheCrewAndPagesThroughTheirDetails() {
        HomeActivity home = crewList("5001");
        ListView list = home.findViewById(R.id.crewlistview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Sanjay Rao Master Indian", text(first, R.id.txtNameValue) + " "
                + text(first, R.id.txtRankValue) + " " + text(first, R.id.txtNationalityValue));

        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent details = shadowOf(home).getNextStartedActivity();
        CrewDetailsSliderActivity slider = start(CrewDetailsSliderActivity.class, details);
        ViewPager pager = slider.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        waitFor(() -> page(slider, 202) != null && ((ListView) page(slider, 202).findViewById(R.id.servicelistview)).getAdapter() != null);
        View mark = page(slider, 202);
        assertEquals("Mark Villanueva", text(mark, R.id.txtUserName));
        assertEquals("Chief Engineer Second Engineer Feeder", text(mark, R.id.txtRank1) + " "
                + text(mark, R.id.txtRank2) + " " + text(mark, R.id.txtVesselType));
        waitFor(() -> ((ImageView) mark.findViewById(R.id.crew_image)).getDrawable() instanceof BitmapDrawable);
        System.out.println("PIX " + Integer.toHexString(((BitmapDrawable) ((ImageView) mark.findViewById(R.id.crew_image)).getDrawable()).getBitmap().getPixel(1, 1)));
        ListView service = mark.findViewById(R.id.servicelistview);
        ListAdapter rows = service.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            View r = rows.getView(i, null, service);
            System.out.println("ROW " + text(r, R.id.txtSubTitle) + "|" + text(r, R.id.txtCompany) + "|" + text(r, R.id.txtRank) + "|" + text(r, R.id.txtVessel) + "|" + r.findViewById(R.id.linTitleRow).getLayoutParams().height);
        }
        System.out.println("SUB " + text(mark, R.id.txtSubTitle));

        pager.setCurrentItem(2);
        waitFor(() -> page(slider, 203) != null && ((ListView) page(slider, 203).findViewById(R.id.servicelistview)).getAdapter() != null);
        View luka = page(slider, 203);
        assertEquals("Luka Kovac", text(luka, R.id.txtUserName));
        System.out.println("LUKA " + ((ImageView) luka.findViewById(R.id.crew_image)).getDrawable());
        pager.setCurrentItem(1);
        waitFor(() -> page(slider, 202) != null);
        assertEquals("Mark Villanueva", text(page(slider, 202), R.id.txtUserName));
    }

    @Test
    public void withoutVesselEmptyThenPullAndOfflineRetryFetch() throws Exception {
        HomeActivity home = crewList("");
        View fragment = home.getSupportFragmentManager().findFragmentByTag("CrewListFragment").getView();
        ListView list = fragment.findViewById(R.id.crewlistview);
        SwipeRefreshLayout swipe = fragment.findViewById(R.id.swipeContainer);
        waitFor(() -> swipe.getHeight() > 0);
        assertNull(list.getAdapter());

        // The search screen selects a vessel; the user pulls the list down while offline.
        SessionManager session = new SessionManager(home);
        session.setVslObjID("5001");
        StubServer.stop();
        try {
            pull(swipe);
            CoordinatorLayout bar = fragment.findViewById(R.id.snackbarLayout);
            waitFor(() -> bar.findViewById(com.google.android.material.R.id.snackbar_action) != null);
            StubServer.start();
            bar.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        } finally {
            StubServer.start();
        }
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);

        // Pulling again after a load fetches the crew of the vessel now selected.
        session.setVslObjID("5002");
        waitFor(() -> !swipe.isRefreshing());
        pull(swipe);
        waitFor(() -> list.getAdapter().getCount() == 2);
    }
}
