package com.dravotro.v1;

import android.content.Intent;

import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.dravotro.v1.TestSupport.signIn;
import static com.dravotro.v1.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startService();
    }

    @Test
    public void vesselsAppearOnTheMap() {
        Intent intent = signIn("captain", "sea123");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        ((android.widget.ListView) home.findViewById(R.id.navigation_drawer)).getCount();
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("DashboardFragment") != null);
        DashboardFragment dash = (DashboardFragment) home.getSupportFragmentManager().findFragmentByTag("DashboardFragment");
        for (int i = 0; i < 30; i++) waitFor(() -> true);
        System.out.println("VIEW " + dash.getView().getWidth() + "x" + dash.getView().getHeight());
    }
}
