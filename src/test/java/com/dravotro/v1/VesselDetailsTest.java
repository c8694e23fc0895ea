package com.dravotro.v1;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.github.ksoichiro.android.observablescrollview.ObservableListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;

import server.StubServer;
import sqlHelper.HomeDBHelper;
import sqlHelper.VesselDetailsDBHelper;

import static com.dravotro.v1.TestSupport.signIn;
import static com.dravotro.v1.TestSupport.start;
import static com.dravotro.v1.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The vessel details screen: header, detail rows, voyage progress, offline retry and stored rows. */
@RunWith(RobolectricTestRunner.class)
public class VesselDetailsTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startService();
        // Image data that does not decode gives no bitmap, as on a device.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
    }

    private static VesselDetailsActivity open(String vessel) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VesselDetailsActivity.class);
        intent.putExtra("VESSEL_ID", vessel);
        intent.putExtra("OWNER_ID", "101");
        intent.putExtra("OWNER_NAME", "Northwind Shipping");
        return start(VesselDetailsActivity.class, intent);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void showsNamePictureRowsAndVoyage() throws Exception {
        start(HomeActivity.class, signIn("captain", "sea123"));
        // The dashboard stores the port names that the voyage row shows.
        SQLiteDatabase db = new HomeDBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        waitFor(() -> DatabaseUtils.queryNumEntries(db, "PortsList") > 0);
        VesselDetailsActivity details = open("5005");
        ImageView image = details.findViewById(R.id.linVesselImage);
        waitFor(() -> image.getDrawable() != null);
        assertEquals(0xFF4527A0, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(1, 1));
        assertTrue(new File(details.getFilesDir(), "vessel_5005.png").length() > 0);
        assertEquals("Northwind Echo", text(details.getWindow().getDecorView(), R.id.txtVslName));

        ObservableListView list = details.findViewById(R.id.listViewVslDetails);
        ListAdapter rows = list.getAdapter();
        // Flexible space, voyage, six details, owner.
        assertEquals(9, rows.getCount());
        View voyage = rows.getView(1, null, list);
        assertEquals("Colombo Singapore", text(voyage, R.id.txtPrePort) + " " + text(voyage, R.id.txtNextPort));
        String date = "\\d\\d-\\w{3}-\\d{4} \\d\\d:\\d\\d:00";
        assertTrue((text(voyage, R.id.txtAtd) + " " + text(voyage, R.id.txtEta)).matches("ATS:" + date + " ETA:" + date));
        // Left 60 h ago (2 whole days) of a 72 h passage (3 days).
        assertEquals(66, ((ProgressBar) voyage.findViewById(R.id.progressBar)).getProgress());
        // The voyage's ports read again on a helper whose database stayed open.
        VesselDetailsDBHelper helper = new VesselDetailsDBHelper(details);
        helper.getVesselPortDetails("5005");
        assertEquals(2, helper.getVesselPortDetails("5005").size());
        // An answer with a row that lacks a field keeps the rows stored before.
        long stored = DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), "VesselDetailsEntity");
        helper.setVesselDetailsSQLite(new JSONObject("{\"VesselDetailsEntity\":[{\"Code\":\"IMO\"}]}"), "5005");
        helper.setVesselPortDetailsSQLite(new JSONObject("{\"PortVessels\":[{\"PortId\":\"1\"}]}"), "V");
        assertEquals(stored, DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), "VesselDetailsEntity"));
        assertEquals(2, helper.getVesselPortDetails("5005").size());
        View imo = rows.getView(2, null, list), owner = rows.getView(8, null, list);
        assertEquals("IMO Number 9611525", text(imo, R.id.lblName) + " " + text(imo, R.id.lblValue));
        assertEquals("Owner Name Northwind Shipping", text(owner, R.id.lblName) + " " + text(owner, R.id.lblValue));

        // The header scrolls away with the list.
        list.setSelection(6);
        waitFor(() -> image.getTranslationY() < 0);
    }

    @Test
    public void offlineRetryThenStoredRowsAndPlaceholder() throws Exception {
        signIn("captain", "sea123");
        VesselDetailsActivity details;
        StubServer.stop();
        try {
            details = open("5006");
            CoordinatorLayout bar = details.findViewById(R.id.snackbarLayout);
            waitFor(() -> bar.findViewById(com.google.android.material.R.id.snackbar_action) != null);
            StubServer.start();
            bar.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        } finally {
            StubServer.start();
        }
        ObservableListView list = details.findViewById(R.id.listViewVslDetails);
        waitFor(() -> list.getAdapter().getCount() == 9);
        ImageView image = details.findViewById(R.id.linVesselImage);
        waitFor(() -> image.getDrawable() != null);
        // No picture: nothing is drawn over the header's placeholder colour.
        assertNull(((BitmapDrawable) image.getDrawable()).getBitmap());

        // Within the refresh time a second visit shows the stored rows without asking the service.
        StubServer.stop();
        try {
            VesselDetailsActivity again = open("5006");
            ObservableListView rows = again.findViewById(R.id.listViewVslDetails);
            assertEquals(9, rows.getAdapter().getCount());
            long until = System.currentTimeMillis() + 1000;
            waitFor(() -> System.currentTimeMillis() > until);
            assertEquals(0, ((CoordinatorLayout) again.findViewById(R.id.snackbarLayout)).getChildCount());

            // Another vessel offline shows none of the rows stored for this one: flexible space and owner.
            VesselDetailsActivity other = open("5005");
            CoordinatorLayout bar = other.findViewById(R.id.snackbarLayout);
            waitFor(() -> bar.getChildCount() > 0);
            assertEquals(2, ((ObservableListView) other.findViewById(R.id.listViewVslDetails)).getAdapter().getCount());
        } finally {
            StubServer.start();
        }
    }
}
