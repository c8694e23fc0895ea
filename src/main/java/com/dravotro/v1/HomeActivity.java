/*
 * Hosts the main screen for a logged-in user. A navigation drawer sends selection codes that
 * either swap fragments into R.id.container or start logout. The tag field is shared state:
 * getFragment sets it, the transaction uses it as both fragment tag and back-stack name, and
 * onBackPressed reads those names back. Vessel positions and user rights are
 * fetched from the server and stored in SQLite before the drawer menu is built. Users without a
 * session go to LoginActivity before any layout is set.
 */
package com.dravotro.v1;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import helperClass.FileUploadDownload;

import helperClass.JsonUTF8Request;
import helperClass.MyLifecycleHandler;
import helperClass.SessionManager;

import incidentreport.ContactDirectoryFragment;
import incidentreport.IncidentReportFragment;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import sqlHelper.HomeDBHelper;
import sqlHelper.VesselPositionsDBHelper;

public class HomeActivity extends AppCompatActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks {
    private NavigationDrawerFragment mNavigationDrawerFragment;
    private SessionManager session;
    private CharSequence mTitle;
    private ProgressDialog pDialog;
    /**
     * Tag of the fragment most recently created by getFragment. Popping the back stack does not
     * change it.
     */
    private String tag = "";
    /**
     * Id read from the launching intent's notificationId extra. getFragment passes it to the
     * dashboard, and onSectionAttached resets it to 0.
     */
    private int notificationID = 0;
    private int incidentHeaderId = 0;

    /**
     * Request code handed to the Play services error dialog.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = new SessionManager(getApplicationContext());
        pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);
        // The process-wide default locale is forced to en_US before the session check and before
        // the layout is inflated.
        Locale locale = new Locale("en", "US");
        Locale.setDefault(locale);
        if (session.isLoggedIn()) {
            if (savedInstanceState == null) {
                // The notification id is read only on a fresh start (no saved state) and only when
                // Play services are available. A recreated activity keeps notificationID at 0.
                if (checkPlayServices()) {
                    Bundle extras = getIntent().getExtras();
                    if (extras != null) {
                        // A missing or empty extra gives 0; otherwise the text is parsed, so "15" gives 15.
                        notificationID = (!extras.getString("notificationId", "").isEmpty()) ? Integer.valueOf(extras.getString("notificationId")) : 0;
                    }
                }
            }
            /** setContentView is called after the notification id is read.**/
            setContentView(R.layout.home);
            mNavigationDrawerFragment = (NavigationDrawerFragment)
                    getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
            mTitle = getTitle();

            // Set up the drawer.
            mNavigationDrawerFragment.setUp(
                    R.id.navigation_drawer,
                    (DrawerLayout) findViewById(R.id.drawer_layout));

        } else {
            // Without a session no layout is set; the activity opens LoginActivity and finishes.
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The file name is the user id followed by profile.png, so user 42 gives 42profile.png.
        // The session's stored image path is passed to moveProfile.
        FileUploadDownload fileUpDown = new FileUploadDownload(this, session.getUserID() + "profile.png");
        fileUpDown.moveProfile(session.getUserImagePath());
    }

    @Override
    public void onNavigationDrawerItemSelected(final String positionCode) {
        // The new Handler is bound to the calling thread's looper, so the work below runs on that
        // thread 200 ms after the selection.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // update the main content by replacing fragments
                if (positionCode.equals("VT") || positionCode.equals("CW") || positionCode.equals("IR") || positionCode.equals("CD")) {
                    mNavigationDrawerFragment.setBackMenuSelection(positionCode);
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    // Java evaluates arguments left to right, so getFragment runs and sets tag
                    // before tag is read for replace and addToBackStack. The back-stack name
                    // stored here is what onBackPressed later maps back to a menu code.
                    fragmentManager.beginTransaction().replace(R.id.container, getFragment(positionCode), tag).addToBackStack(tag).commit();
                } else if (positionCode.equals("LG")){
                    AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this, R.style.MyAlertDialogStyle);
                    builder.setTitle("Logout");
                    builder.setMessage(R.string.proceedMsg);
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    // Choosing YES runs logout, which opens LoginActivity and finishes this
                    // activity.
                    builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                           logout();
                           dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            }
        }, 200);
    }

    /**
     * Returns true only when Play services report SUCCESS. A recoverable error shows the
     * resolution dialog and an unrecoverable one finishes the activity; both cases return false.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                finish();
            }
            return false;
        }
        return true;
    }

    public void onSectionAttached(String positionCode) {
        // Once this runs, any dashboard that getFragment creates afterwards receives 0 instead of
        // the notification id.
        notificationID = 0;
        // Maps each code to its title in nav_drawer_items: VT 0, ACC 1, PMS 2, CW 3, IR 5, CD 6.
        // Index 4 is not used, and unknown codes keep the current title.
        switch (positionCode) {
            case "VT":
                mTitle = getResources().getStringArray(R.array.nav_drawer_items)[0];
                break;
            case "CW":
                mTitle = getResources().getStringArray(R.array.nav_drawer_items)[3];
                break;
            case "ACC":
                mTitle = getResources().getStringArray(R.array.nav_drawer_items)[1];
                break;
            case "IR":
                mTitle = getResources().getStringArray(R.array.nav_drawer_items)[5];
                break;
            case "PMS":
                mTitle = getResources().getStringArray(R.array.nav_drawer_items)[2];
                break;
            case "CD":
                mTitle = getResources().getStringArray(R.array.nav_drawer_items)[6];
                break;
            default:
                break;
        }
    }

    /*Forwards results that were not cancelled to the current fragment*/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The fragment is the one shown in the container, whichever way it got there.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if(resultCode != RESULT_CANCELED && fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Makes mTitle, set by onCreate or onSectionAttached, the action bar title.
     * onCreateOptionsMenu calls this only while the drawer is closed.
     */
    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(mTitle);
    }

    public void setIncidentHeaderId(int id){
        this.incidentHeaderId = id;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean drawerOpen = mNavigationDrawerFragment.isDrawerOpen();
        if (!drawerOpen) {
            // Only show items in the action bar relevant to this screen
            // if the drawer is not showing. Otherwise, let the drawer
            // decide what to show in the action bar.
            getMenuInflater().inflate(R.menu.dashboard, menu);
            restoreActionBar();
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    private Fragment getFragment(String positionCode) {
        Fragment fragment = null;
        switch (positionCode) {
            case "VT":
                fragment = DashboardFragment.newInstance(positionCode, notificationID);
                tag = "DashboardFragment";
                break;
            case "CW":
                fragment = CrewListFragment.newInstance(positionCode);
                tag = "CrewListFragment";
                break;
            case "IR":
                fragment = IncidentReportFragment.newInstance(positionCode, incidentHeaderId);
                tag = "IncidentReportFragment";
                break;
            case "CD":
                fragment = ContactDirectoryFragment.newInstance(positionCode, "FROM_MENU");
                tag = "ContactDirectoryFragment";
                break;
        }
        return fragment;
    }

    private String getMenuCode(String fragmentName){
        String positionCode = "";
        switch (fragmentName){
            case "DashboardFragment":
                positionCode = "VT";
                break;
            case "CrewListFragment":
                positionCode = "CW";
                break;
            case "IncidentReportFragment":
                positionCode = "IR";
                break;
            case "ContactDirectoryFragment":
                positionCode = "CD";
                break;
        }
        return positionCode;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When MyLifecycleHandler reports the app is not in the foreground, the session's
        // app-updated flag is set. onDestroy sets the same flag every time.
        if (!MyLifecycleHandler.isApplicationInForeground()) {
            session.setIsAppUpdated(true);
        }
        // Every resume resets the title to the first drawer item, the value onBackPressed compares
        // against.
        setTitle(getResources().getStringArray(R.array.nav_drawer_items)[0]);
    }

    @Override
    public void onBackPressed() {
        // The action bar title decides the mode. While it shows the first drawer item's title,
        // back finishes the activity instead of popping fragments.
        String currentMode = (String.valueOf(getSupportActionBar().getTitle()));
        if (currentMode.equals(getResources().getStringArray(R.array.nav_drawer_items)[0])){
            finish();
        }else {
            FragmentManager fm = getSupportFragmentManager();
            // The entry at count - 2 is the one shown after the pop. With entries
            // DashboardFragment and CrewListFragment it reads DashboardFragment, so the drawer is
            // set to VT before popping.
            if (fm.getBackStackEntryCount() > 1) {
                String previousTag = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 2).getName();
                if (previousTag != null && !previousTag.isEmpty()) {
                    mNavigationDrawerFragment.setBackMenuSelection(getMenuCode(previousTag));
                }
                fm.popBackStack();
            } else {
                // With at most one entry on the stack, the activity finishes rather than popping
                // it.
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        session.setIsAppUpdated(true);
    }

    /**
     * Posts UserId and DeviceId to the logout URL, then opens LoginActivity, clears the login flag
     * and finishes without waiting for the reply. A reply only clears the flag again, and a
     * failure only shows the no-internet toast.
     */
    private void logout(){
        JSONObject jObjectJSON = new JSONObject();
        try {
            jObjectJSON.put("UserId",String.valueOf(session.getUserID()));
            jObjectJSON.put("DeviceId", String.valueOf(session.getDeviceID()));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestQueue queue = Volley.newRequestQueue(this);

        JsonUTF8Request jsonObjRequest = new JsonUTF8Request(Request.Method.POST,AppConfig.URL_LOGOUT,jObjectJSON,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        session.setLogin(false);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("PANDA", "Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(), AppConfig.NO_INTERNET, Toast.LENGTH_LONG).show();
            }
        });
        queue.add(jsonObjRequest);
        startActivity(new Intent(this, LoginActivity.class));
        session.setLogin(false);
        finish();
    }

    public void setMenuList(Boolean isUpdate, Boolean inProgressLoader){
        /*fetch from the server only when an update is requested, otherwise build the menu directly*/
        if(isUpdate) {
            fetchOwnerVesselPosition(inProgressLoader);
        } else {
            mNavigationDrawerFragment.setMenuSlider(inProgressLoader);
        }
    }

    /**
     * Shows the progress dialog and posts UserId, CompanyId and DeviceId to
     * VesselBridge/GetVesselPositions. On success it stores the response through
     * VesselPositionsDBHelper and then HomeDBHelper, and only after that builds the drawer menu.
     */
    private void fetchOwnerVesselPosition(final Boolean inProgressLoader) {
        pDialog.setMessage("Loading..");
        showDialog();
        RequestQueue queue = Volley.newRequestQueue(this);

        JSONObject jObjectJSON = new JSONObject();
        try {
            jObjectJSON.put("UserId",String.valueOf(session.getUserID()));
            jObjectJSON.put("CompanyId",session.getOwnerID());
            jObjectJSON.put("DeviceId", String.valueOf(session.getDeviceID()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.POST,AppConfig.URL_SERVER+"VesselBridge/GetVesselPositions",jObjectJSON,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Any exception while storing the data or building the menu is caught
                        // here, so hideDialog below still runs.
                        try{
                            /** Call the setPositionsListSQLite */
                            VesselPositionsDBHelper vesselPos = new VesselPositionsDBHelper(HomeActivity.this);
                            vesselPos.setPositionsListSQLite(response);
                            /** call to setUserRightsSQLite */
                            HomeDBHelper homeDBHelper = new HomeDBHelper(HomeActivity.this);
                            homeDBHelper.setUserRightsSQLite(response);

                            /*Left side navigation slider*/
                            mNavigationDrawerFragment.setMenuSlider(inProgressLoader);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        hideDialog();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("PANDA", "Error: " + error.getMessage());
                // Every failure hides the dialog and shows AppConfig.NO_INTERNET, whatever the
                // actual error was.
                hideDialog();
                Toast.makeText(HomeActivity.this, AppConfig.NO_INTERNET, Toast.LENGTH_LONG).show();
            }
        });
        // Sets Volley's initial timeout to 250000 ms (250 s), with the default retry count and
        // backoff multiplier.
        jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(250000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jsonObjRequest);
    }

    /**
     * The isShowing checks make repeated show or hide calls harmless, so both response paths can
     * call hideDialog without first checking.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }
}
