package com.dravotro.v1;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import helperClass.AppController;
import helperClass.CommonFunctions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The request log holds a repeated request back within the refresh time; the snackbar's retry lets it through. */
@RunWith(RobolectricTestRunner.class)
public class RequestLogTest {

    private static JsonObjectRequest positions(String companyId) throws Exception {
        JSONObject body = new JSONObject().put("UserId", "7").put("CompanyId", companyId).put("DeviceId", "d");
        return new JsonObjectRequest(Request.Method.POST, AppConfig.URL_SERVER + "VesselBridge/GetVesselPositions",
                body, response -> { }, error -> { });
    }

    @Test
    public void repeatedRequestIsHeldBackUntilRetry() throws Exception {
        TestSupport.startService();
        AppController app = AppController.getInstance();
        assertTrue(app.addToRequestQueue(positions("101")));
        assertFalse(app.addToRequestQueue(positions("101")));

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        CoordinatorLayout layout = activity.findViewById(R.id.snackbarLayout);
        int[] retries = {0};
        CommonFunctions.showSnackBarWithActionAndDeleteRequestLog(activity, () -> retries[0]++,
                AppConfig.NO_INTERNET, "/GetVesselPositions", layout);
        TestSupport.waitFor(() -> layout.findViewById(com.google.android.material.R.id.snackbar_action) != null);
        layout.findViewById(com.google.android.material.R.id.snackbar_action).performClick();

        assertEquals(1, retries[0]);
        assertTrue(app.addToRequestQueue(positions("101")));
        assertTrue(app.addToRequestQueue(positions("102")));
    }
}
