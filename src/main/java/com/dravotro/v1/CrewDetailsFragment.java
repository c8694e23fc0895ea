/*
 * Shows one crew member's profile page: name, rank and nationality from the local CrewListEntity
 * table, plus a photo and a service history fetched from the server as JSON. Each reply is saved
 * to SQLite by a helper, and the database is then queried again to fill the views. newInstance
 * stores the crew id as the "Id" argument, and onCreateView reads the local data and posts a
 * refresh. setUserVisibleHint gates both network calls on the shownToUser flag, so a page loads
 * only once it is seen. Failures show a snackbar through CommonFunctions, which receives this
 * fragment as its callback.
 */
package com.dravotro.v1;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;

import de.hdodenhof.circleimageview.CircleImageView;

import helperClass.AppController;
import helperClass.CommonFunctions;
import helperClass.FileUploadDownload;
import helperClass.SessionManager;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import sqlHelper.CrewDBHelper;
import sqlHelper.CrewServiceDBHelper;

/**
 * Implements FragmentCallbacks so it can be handed to the error snackbar helper, with onRetry as
 * the way to re-run both requests.
 */
public class CrewDetailsFragment extends Fragment implements CommonFunctions.FragmentCallbacks {

    CrewDBHelper mDbHelper;
    CrewServiceDBHelper mcrewServiceDBHelper;
    private CrewServiceAdapter adapter;
    private SessionManager session;
    /**
     * Stays null until setCrewData finds a positive "Id" argument; setUserVisibleHint skips both
     * fetches while it is null.
     */
    private Integer crewID;
    ViewGroup rootView;
    /**
     * Only ever set to true; read by setUserVisibleHint, setCrewData and the posted refresh to
     * decide whether requests may go out yet.
     */
    private Boolean shownToUser=false;
    /**
     * Replaced with a new list on each setCrewServiceData call rather than cleared; the scroll
     * listener reads the field on every event, so it indexes the list most recently built.
     */
    private ArrayList<CrewServiceModel> crewServicelistItems;
    private ListView mCrewServiceList;
    private SwipeRefreshLayout swipeContainer;
    public Context context;
    CoordinatorLayout snackbarLayout;

    // Progress dialog
    private ProgressDialog pDialog;
    /**
     * The context is kept in a field. It is not restored if the fragment is recreated from its
     * arguments alone, so it can be null after recreation.
     */
    public static CrewDetailsFragment newInstance(Context contexts, int id) {
        CrewDetailsFragment crewFragment = new CrewDetailsFragment();
        crewFragment.context=contexts;
        Bundle args = new Bundle();
        // Read back with getInt, which returns 0 when the key is absent, so a missing id behaves
        // like a non-positive one and leaves crewID null.
        args.putInt("Id",id);
        crewFragment.setArguments(args);
        return crewFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = new SessionManager(getActivity());
        // Progress dialog
        pDialog = new ProgressDialog(getActivity());
        // Back presses and outside touches cannot dismiss the dialog; only hideDialog closes it.
        pDialog.setCancelable(false);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = (ViewGroup ) inflater.inflate(R.layout.crew_details, container, false);
        ((AppCompatActivity) getActivity()).setSupportActionBar((Toolbar) rootView.findViewById(R.id.toolbar));
        if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity) requireActivity()).setSupportActionBar(toolbar);
        // The toolbar's navigation icon is routed to the activity's back handling.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AppCompatActivity) getActivity()).onBackPressed();
            }
        });
        // The response handler in fetchCrewService and setCrewServiceData each create their own
        // helper, so this instance is not the one they use.
        mcrewServiceDBHelper = new CrewServiceDBHelper(getActivity());
        snackbarLayout = (CoordinatorLayout) rootView.findViewById(R.id.snackbarLayout);
        crewServicelistItems = new ArrayList<CrewServiceModel>();
        mCrewServiceList = (ListView) rootView.findViewById(R.id.servicelistview);
        swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);
        // The spinner only shows the page's own loading; pulling down does not refresh.
        swipeContainer.setEnabled(false);
        // Must run before the posted refresh: it sets crewID and mDbHelper, which fetchCrewImage
        // and its response handler need.
        setCrewData();

        // Posting defers the body until the view is attached and laid out, so setRefreshing(true)
        // actually displays the spinner.
        swipeContainer.post(new Runnable() {
            @Override
            public void run() {
                // The spinner turns on even when the page is not yet visible and stays on until a
                // fetchCrewService callback turns it off, for example after setUserVisibleHint
                // later triggers that fetch.
                swipeContainer.setRefreshing(true);
                if (shownToUser) {
                    fetchCrewService();
                }
            }
        });
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        TextView txtValue = (TextView) rootView.findViewById(R.id.txtSubTitle);

        mCrewServiceList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // i is the first visible row, so scrolling until row 3 is at the top shows row 3's
                // title in the subtitle; the size check avoids calling get on an empty list, where
                // i is 0.
                if(crewServicelistItems.size()>0) {
                    txtValue.setText(crewServicelistItems.get(i).getTitle());
                }

            }
        });
        // Runs against the still-empty list; setCrewServiceData calls it again once rows are
        // loaded.
        CommonFunctions.setDynamicHeight(mCrewServiceList);
        return rootView;
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs the two fetches at most once per instance, the first time the page becomes visible.
        // shownToUser is shared with the posted refresh and with setCrewData(), so pages that are
        // not yet visible make no requests.
        if (isVisibleToUser && !shownToUser) {
            shownToUser = true;
            // If this hint arrives before onCreateView, crewID is still null and nothing is
            // fetched here; setCrewData then sees shownToUser and fetches the image, and the
            // posted refresh fetches the service. If the view already exists, both requests start
            // here.
            if(crewID != null) {
                fetchCrewImage();
                fetchCrewService();
            }

        }
    }

    private void setCrewData(){
        // Ids of 0 or less, including a missing argument, skip the local lookup and the image
        // fetch and leave crewID null.
        if(getArguments().getInt("Id") > 0){
            crewID = getArguments().getInt("Id");
            mDbHelper = new CrewDBHelper(getActivity());
            if(shownToUser) {
                fetchCrewImage();
            }

            // Get the underlying database for read access
            SQLiteDatabase db = mDbHelper.getReadableDatabase();
            // Specify which columns you want returned
            String[] projection = { "_id", "Id", "Name", "Rank",
                    "Nationality"};
            // Calling the Cursor to get details from the crew list table
            Cursor c = db.query(
                    "CrewListEntity", projection, "Id=?", new String[] { String.valueOf(crewID) }, null, null, null);

            c.moveToFirst();
            if (c.moveToFirst()) {
                // Every matching row writes to the same three views, so with duplicate ids the
                // last row wins; no match leaves the layout's own text.
                do {
                    TextView txtName = (TextView) rootView.findViewById(R.id.txtUserName);
                    txtName.setText(c.getString(c.getColumnIndexOrThrow("Name")));

                    TextView txtRank = (TextView) rootView.findViewById(R.id.txtRank);
                    txtRank.setText(c.getString(c.getColumnIndexOrThrow("Rank")));

                    TextView txtLocation = (TextView) rootView.findViewById(R.id.txtLocation);
                    txtLocation.setText(c.getString(c.getColumnIndexOrThrow("Nationality")));
                } while(c.moveToNext());

            }
            c.close();
        }

    }
    private void fetchCrewImage() {
        RequestQueue queue = AppController.getInstance().getRequestQueue();

        JSONObject params = new JSONObject();
        try {
            // All ids go out as strings; the reply is tied back to this crew member by passing
            // crewID to the helper when it is stored.
            params.put("UserId", String.valueOf(session.getUserID()));
            params.put("DeviceId", String.valueOf(session.getDeviceID()));
            params.put("EmpId", String.valueOf(crewID));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        final int timesToRetry = 1;
        final int maxDelayUntilRetry = 250000;
        final String requestUrl="CrewBridge/FetchCrewImage";
        // The address is built from URL_SERVER at call time, so this endpoint has no constant in
        // AppConfig.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                AppConfig.URL_SERVER+requestUrl, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Stores the reply first, then setCrewImage queries the row again; an
                            // exception in either is printed and the photo keeps its previous
                            // image.
                            mDbHelper.setCrewImageSQLite(response,String.valueOf(crewID));
                            setCrewImage();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("PANDA", "Error: " + error.getMessage());


                // Last path segment, including the leading slash
                String url_name=requestUrl.substring(requestUrl.lastIndexOf("/"));
                // Passing this fragment as the callback gives the helper access to onRetry, which
                // re-issues both requests, not just the failed one.
                CommonFunctions.showSnackBarWithActionAndDeleteRequestLog(getActivity(),CrewDetailsFragment.this,"You are currently offline.",url_name,snackbarLayout );

            }
        });
        // In Volley's DefaultRetryPolicy the first value is the initial timeout in milliseconds,
        // so a request waits up to 250000 ms and then gets one retry, whose timeout grows by the
        // default backoff multiplier.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                maxDelayUntilRetry,
                timesToRetry,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jsonObjReq);
    }
    private void setCrewImage(){

        // Relies on mDbHelper having been created by setCrewData; this method is only reached from
        // fetchCrewImage's response.
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        // Define a projection that specifies which columns from the database
        // you will actually use after this query.
        String[] profileprojection = {

                "ImageName",
                "ImageUrl"
        };
        // The id is placed directly in the selection text; crewID is an Integer, so the clause
        // reads like "Id = 42".
        String selection = "Id = " + crewID;

        CircleImageView user_image = (CircleImageView) rootView.findViewById(R.id.crew_image);

        // Calling the Cursor to get the image details of the crew member
        Cursor c1 = db.query(
                "CrewListEntity", profileprojection, selection, null, null, null, null

        );
        c1.moveToFirst();

        if (c1.moveToFirst()) {

            // Null, empty and the literal text "null" all count as no image and show the
            // placeholder; matches("") is true only for an empty string.
            if (c1.getString(c1.getColumnIndexOrThrow("ImageUrl"))==null ||c1.getString(c1.getColumnIndexOrThrow("ImageUrl")).matches("") ||c1.getString(c1.getColumnIndexOrThrow("ImageUrl")).equals("null")) {
                user_image.setImageResource(R.drawable.no_image);

            } else {
                String user_image_loc = c1.getString(c1.getColumnIndexOrThrow("ImageUrl"));
                // FileUploadDownload is given the stored file name and turns the ImageUrl value
                // into a local path, which BitmapFactory then decodes.
                FileUploadDownload fileUploadDownload= new FileUploadDownload(getActivity(),c1.getString(c1.getColumnIndexOrThrow("ImageName")));
                String absolute_loc=fileUploadDownload.decodeFile(user_image_loc);
                File imgFile = new File(absolute_loc, "");
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), bmOptions);
                user_image.setImageBitmap(bitmap);

            }
        }
        c1.close();
    }
    private void fetchCrewService() {
        RequestQueue queue = AppController.getInstance().getRequestQueue();

        JSONObject params = new JSONObject();
        try {
            params.put("UserId", String.valueOf(session.getUserID()));
            params.put("DeviceId", String.valueOf(session.getDeviceID()));
            // CompanyId is put as whatever getOwnerID returns, unlike the other ids, which are
            // converted to strings.
            params.put("CompanyId", session.getOwnerID());
            params.put("EmpId", String.valueOf(crewID));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        final int timesToRetry = 1;
        final int maxDelayUntilRetry = 250000;
        final String requestUrl="CrewBridge/CrewDetails";
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                AppConfig.URL_SERVER+requestUrl, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A fresh helper is created from the current activity for each reply.
                            mcrewServiceDBHelper = new CrewServiceDBHelper(getActivity());
                            mcrewServiceDBHelper.setCrewServiceSQLite(response,String.valueOf(crewID));
                            setCrewServiceData();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Outside the try, so the spinner stops even when saving or rendering
                        // throws.
                        swipeContainer.setRefreshing(false);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("PANDA", "Error: " + error.getMessage());

                // Stops the spinner before the snackbar, so a failed load does not leave it
                // spinning.
                swipeContainer.setRefreshing(false);
                // Last path segment, including the leading slash
                String url_name=requestUrl.substring(requestUrl.lastIndexOf("/"));
                CommonFunctions.showSnackBarWithActionAndDeleteRequestLog(getActivity(),CrewDetailsFragment.this,"You are currently offline.",url_name,snackbarLayout );

            }
        });
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                maxDelayUntilRetry,
                timesToRetry,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jsonObjReq);
    }

    /**
     * Reads every row of ExperienceEntity with no crew filter and sorts the rows by Category: rank
     * and vessel summaries go into fixed views, SSC and SSOC rows become list items, and rows of
     * any other category are dropped.
     */
    private void setCrewServiceData(){

        TextView txtRank1= (TextView) rootView.findViewById(R.id.txtRank1);
        TextView txtDuration1= (TextView) rootView.findViewById(R.id.txtDuration1);
        TextView txtRank2= (TextView) rootView.findViewById(R.id.txtRank2);
        TextView txtDuration2= (TextView) rootView.findViewById(R.id.txtDuration2);
        TextView txtVesselType= (TextView) rootView.findViewById(R.id.txtVesselType);
        TextView txtVesselDuration= (TextView) rootView.findViewById(R.id.txtVesselDuration);

        mcrewServiceDBHelper = new CrewServiceDBHelper(getActivity());

        SQLiteDatabase db = mcrewServiceDBHelper.getReadableDatabase();

// Define a projection that specifies which columns from the database
// you will actually use after this query.
        String[] projection = {

                "ID",
                "Company",
                "Rank_Name",
                "Vessel_Name",
                "Vessel_Sub_Type",
                "Duration",
                "Title",
                "IsTitle",
                "Category"




        };
// Calling the Cursor to get the crew experience details
        Cursor c = db.query(
                "ExperienceEntity", projection, null, null, null, null, null

        );
        crewServicelistItems = new ArrayList<CrewServiceModel>();
        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
                    // The single & evaluates both tests, which gives the same result here as &&;
                    // matches compares the whole string, so "SSC1" does not match "SSC".
                    if (!c.getString(c.getColumnIndexOrThrow("Category")).matches("SSC") &
                            !c.getString(c.getColumnIndexOrThrow("Category")).matches("SSOC")) {


                        // Rank rows fill the first empty slot: rows A, B and C put A in slot 1 and
                        // B in slot 2, and C is ignored. The slots are not cleared first, so on a
                        // later call only slots that are still empty take new rows.
                        if (c.getString(c.getColumnIndexOrThrow("Category")).matches("RNK")) {
                            if(String.valueOf(txtRank1.getText()).isEmpty()){
                                txtRank1.setText(c.getString(c.getColumnIndexOrThrow("Rank_Name")));
                                txtDuration1.setText(c.getString(c.getColumnIndexOrThrow("Duration")));
                            }else if(String.valueOf(txtRank2.getText()).isEmpty()){
                                txtRank2.setText(c.getString(c.getColumnIndexOrThrow("Rank_Name")));
                                txtDuration2.setText(c.getString(c.getColumnIndexOrThrow("Duration")));
                            }

                        } else if (c.getString(c.getColumnIndexOrThrow("Category")).matches("VSL")) {
                            // Each vessel row overwrites these two views, so the last VSL row read
                            // is the one shown.
                            txtVesselType.setText(c.getString(c.getColumnIndexOrThrow("Vessel_Sub_Type")));
                            txtVesselDuration.setText(c.getString(c.getColumnIndexOrThrow("Duration")));
                        }
                    }else {
                            // List items keep the cursor's order.
                            crewServicelistItems.add(new CrewServiceModel(
                                    c.getString(c.getColumnIndexOrThrow("ID")),
                                    c.getString(c.getColumnIndexOrThrow("Company")),
                                    c.getString(c.getColumnIndexOrThrow("Rank_Name")),
                                    c.getString(c.getColumnIndexOrThrow("Vessel_Name")),
                                    c.getString(c.getColumnIndexOrThrow("Vessel_Sub_Type")),
                                    c.getString(c.getColumnIndexOrThrow("Duration")),
                                    c.getString(c.getColumnIndexOrThrow("Title")),
                                    c.getString(c.getColumnIndexOrThrow("IsTitle")),
                                    c.getString(c.getColumnIndexOrThrow("Category"))));

                        }
            } while (c.moveToNext());
        }
        c.close();
        // The database is closed here because this method opened it through its own helper.
        db.close();

        mCrewServiceList = (ListView) rootView.findViewById(R.id.servicelistview);
        // A new adapter is set on each load, so the ListView shows the list just built.
        adapter = new CrewServiceAdapter(getActivity(),crewServicelistItems);
        mCrewServiceList.setAdapter(adapter);

        // Called again now that the adapter holds the loaded items.
        CommonFunctions.setDynamicHeight(mCrewServiceList);
    }

    private void showDialog() {
        // Checking isShowing first keeps repeated calls from showing an already open dialog again.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    @Override
    public void onRetry() {
        fetchCrewImage();
        fetchCrewService();
    }

}
