package com.dravotro.v1;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.firebase.messaging.FirebaseMessaging;

import helperClass.AppController;
import helperClass.CommonFunctions;

import helperClass.SessionManager;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import sqlHelper.ContactDirectoryDAO;
import sqlHelper.HomeDBHelper;
import sqlHelper.IncidentReportDAO;
import sqlHelper.VesselPositionsDBHelper;

/**
 * Activity which displays a login screen to the user
 */
public class LoginActivity extends AppCompatActivity {
    /**
     * Activity for the login screen. An existing session skips straight to HomeActivity; otherwise
     * it fetches the FCM token before the user signs in.
     */
    private static final String TAG = "LoginActivity";
    private EditText inputEmail, inputPassword;
    private ProgressDialog pDialog;
    private SessionManager session;
    CoordinatorLayout snackbarLayout;
    GoogleCloudMessaging gcm;
    private String deviceID = "";

    String regid;
    IncidentReportDAO incidentReportDAO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        inputEmail = (EditText) findViewById(R.id.txtemail);
        inputPassword = (EditText) findViewById(R.id.txtpassword);
        snackbarLayout = (CoordinatorLayout) findViewById(R.id.snackbarLayout);
        Button btnSignIn = (Button) findViewById(R.id.btnSignIn);
        // Progress dialog
        pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);

        //Setting up Session level details
        session = new SessionManager(getApplicationContext());
        incidentReportDAO = new IncidentReportDAO(getApplicationContext());

        // Checking for user session
        // if user is already logged in, take him to main activity
        if (session.isLoggedIn()) {
            Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
            // Closing all the Activities
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            // Check Google Play Services
            if ( checkPlayServices() ) {
                registerInBackground();
            }
        }


        // Login button Click Event
        btnSignIn.setOnClickListener(new View.OnClickListener() {

            // The emptiness checks use trimmed text, but checkLogin receives the untrimmed values.
            // A username with surrounding spaces is sent as typed.
            public void onClick(View view) {
                String email = inputEmail.getText().toString();
                String password = inputPassword.getText().toString();

                // Check for empty data in the form
                if (email.trim().length() == 0 && password.trim().length() == 0) {
                    CommonFunctions.showSnackBar("Please enter login credentials.", snackbarLayout);
                } else if (email.trim().length() == 0 && password.trim().length() > 0) {
                    CommonFunctions.showSnackBar("Please enter the user name.", snackbarLayout);
                    inputEmail.requestFocus();
                } else if (email.trim().length() > 0 && password.trim().length() == 0) {
                    CommonFunctions.showSnackBar("Please enter the password.", snackbarLayout);
                    inputPassword.requestFocus();
                } else if (email.trim().length() > 0 && password.trim().length() > 0)
                    checkLogin(email, password);
            }

        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_login, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the login details to the server and stores the response locally on success.
     */
    private void checkLogin(final String email, final String password) {

        // A new random device id is generated on every attempt. It is written to the session only
        // when the server accepts the login, so failed attempts leave the stored id unchanged.
        deviceID = UUID.randomUUID().toString();

        pDialog.setMessage("Logging in ...");
        showDialog();
        JSONObject params = new JSONObject();
        try {
            params.put("UserName", email);
            params.put("Password", password);
            // The token comes from registerInBackground, which finishes asynchronously. A login
            // submitted quickly may carry the value stored earlier in the session.
            params.put("TokenId", session.getRegistrationId());  //user tokenId
            params.put("DeviceType", "ANDROID");
            params.put("DeviceId", deviceID);  //device Id
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("URL", AppConfig.URL_LOGIN);
        RequestQueue requestQueue = AppController.getInstance().getRequestQueue();
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST,
                AppConfig.URL_LOGIN, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // On success, the local tables are filled from the response before the session
                    // is marked logged in. An exception here leaves the user signed out and told so.
                    if ( new CommonFunctions( getApplicationContext() ).isAuthenticatedUser(response) ) {
                        session.setDeviceID(deviceID);
                        //store the response details locally
                        HomeDBHelper homeDBHelper = new HomeDBHelper(getApplicationContext());
                        homeDBHelper.setHomeDetailsSQLite(response);

                        VesselPositionsDBHelper vesselPositionsDBHelper = new VesselPositionsDBHelper(getApplicationContext());
                        vesselPositionsDBHelper.setPositionsListSQLite(response);

                        //setting up the profile details
                        CommonFunctions.setProfileData(getApplicationContext(),response);

                        //Storing the Admin Structure in the DataBase Table
                        incidentReportDAO.insertAdminStructure(response);

                        incidentReportDAO.insertIncidentReportDetails();

                        ContactDirectoryDAO dao = new ContactDirectoryDAO( getApplicationContext() );
                        dao.insertContactDetails();

                        session.setLogin(true);
                        hideDialog();
                        //launching the home activity immediately
                        Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        hideDialog();
                        CommonFunctions.showSnackBar("Invalid username/password", snackbarLayout);
                    }
                }   catch ( Exception e ) {
                    e.printStackTrace();
                    hideDialog();
                    CommonFunctions.showSnackBar("Unable to sign in. Please try again.", snackbarLayout);
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("PANDA", "Error: " + error.getMessage());
                hideDialog();
                // While the network is up, only a refused authorisation is reported as bad
                // credentials; timeouts and server errors are not.
                if ( CommonFunctions.isNetworkAvailable(getApplicationContext()) ) {
                    CommonFunctions.showSnackBar(error instanceof AuthFailureError ? "Invalid username/password" : "Unable to sign in. Please try again.", snackbarLayout);
                } else {
                    CommonFunctions.showSnackBar(" You are currently offline.", snackbarLayout);
                }
            }

        });
        // Volley timeout of 250000 ms (250 s) with one retry and a backoff multiplier of 1.0. The
        // retry also waits 250 s, so a failure can take about 500 s to surface.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(250000,
                1,
                1.0f));
        requestQueue.add(jsObjRequest);
    }

    /**
     * The isShowing guards make showDialog and hideDialog safe to call repeatedly from either
     * callback.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Fetches the FCM registration token asynchronously and stores it in the session.
     */
    private void registerInBackground() {
        // The listener runs asynchronously after onCreate returns. On failure, the session keeps
        // its previous registration id.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                Log.e("FCM Token", "Fetching FCM registration token failed", task.getException());
                return;
            }

            // Get new FCM registration token
            String token = task.getResult();
            Log.d("FCM Token", "FCM Registration Token: " + token);
            session.setRegistrationId(token);
        });
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices() {
        // Returns false for any result other than SUCCESS. A recoverable error shows the Play
        // Services dialog; any other error closes this activity.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if ( resultCode != ConnectionResult.SUCCESS ) {
            if ( GooglePlayServicesUtil.isUserRecoverableError( resultCode ) ) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        9000).show();
            } else {
                finish();
            }
            return false;
        }
        return true;
    }
}
