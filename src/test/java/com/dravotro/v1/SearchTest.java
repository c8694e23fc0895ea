package com.dravotro.v1;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import customcontrols.SearchCustomActivity;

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
        TestSupport.startService();
    }

    /** Taps the fragment's search control and opens the search screen that it asks for. */
    private static ShadowActivity.IntentForResult openSearch(Fragment fragment) {
        fragment.getView().findViewById(R.id.search).performClick();
        return shadowOf(fragment.getActivity()).getNextStartedActivityForResult();
    }

    private static List<String> type(SearchCustomActivity search, String text) {
        ((EditText) search.findViewById(R.id.edtSearchText)).setText(text);
        ListView list = search.findViewById(R.id.lstSearchResults);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView title = row.findViewById(R.id.txtSearchTitle);
            rows.add((title != null ? title : (TextView) row).getText().toString());
        }
        return rows;
    }

    @Test
    public void typedTextListsMatchesUnderTheAskedHeaders() {
        DashboardFragment dash = openDashboard("captain", "sea123");
        waitFor(() -> new sqlHelper.HomeDBHelper(dash.getActivity()).getPortName(1) != null);
        SearchCustomActivity search = TestSupport.start(SearchCustomActivity.class, openSearch(dash).intent);
        assertEquals(Arrays.asList("Owners", "Northwind Shipping", "Vessels", "Northwind Aurora", "Northwind Borealis",
                "Northwind Cirrus", "Northwind Dawn", "Northwind Echo", "Northwind Fjord"), type(search, "North"));
        assertEquals(Arrays.asList("Ports", "Singapore"), type(search, "Sing"));
        assertTrue(type(search, "zzz").isEmpty());

        // The crew list asks for vessels alone, without their header.
        Intent crewSearch = new Intent(dash.getActivity(), SearchCustomActivity.class)
                .putExtra(SearchCustomActivity.TAG_OWNER_SHOW, false)
                .putExtra(SearchCustomActivity.TAG_VESSEL_HEADING_SHOW, false)
                .putExtra(SearchCustomActivity.TAG_PORT_SHOW, false);
        assertEquals(Arrays.asList("Northwind Aurora"), type(TestSupport.start(SearchCustomActivity.class, crewSearch), "Aurora"));
    }
}
