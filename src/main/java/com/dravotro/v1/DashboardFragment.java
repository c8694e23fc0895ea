/*
 * Shows the owner's vessels, and selected ports, as clustered markers on a Google Map, with a
 * floating popup above the selected marker. onCreate starts the port and country download.
 * onResume posts the home and vessel-position requests through Volley; each response is written to
 * SQLite helpers, and setUpClusterer then rebuilds the markers from the stored positions. The
 * session, mPortID and mMarkers decide what is selected and drawn: mMarkers keys vessels as "V" +
 * id and ports as "P" + id. A main-thread runnable moves the popup to trackedPosition every 16 ms.
 * The map must be ready before any clusterer or camera call.
 */
package com.dravotro.v1;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.IntEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.algo.GridBasedAlgorithm;
import com.google.maps.android.clustering.algo.PreCachingAlgorithmDecorator;

import customcontrols.SearchCustomActivity;

import helperClass.AppController;
import helperClass.CommonFunctions;
import helperClass.MapClusterItem;
import helperClass.MapWrapperLayout;
import helperClass.OwnIconRendered;
import helperClass.SearchCustomControl;
import helperClass.SessionManager;

import incidentreport.IncidentSummaryFragment;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sqlHelper.ContactDirectoryDAO;
import sqlHelper.HomeDBHelper;
import sqlHelper.IncidentReportDAO;
import sqlHelper.PortListDAO;
import sqlHelper.VesselDetailsDBHelper;
import sqlHelper.VesselPositionsDBHelper;

/**
 * Implements CommonFunctions.FragmentCallbacks through onRetry at the end of the class. Each
 * Volley error listener passes this fragment to the snackbar helper as its callback target.
 */
public class DashboardFragment extends Fragment implements CommonFunctions.FragmentCallbacks {
    /**
     * Argument key shared by newInstance and onCreateView; the string read back in onCreateView is
     * handed to the host's onSectionAttached.
     */
    private static final String ARG_POSITION = "positionCode";
    private View view;
    private String mPosition;
    private SessionManager session;
    static ObjectAnimator animator = new ObjectAnimator();
    private SupportMapFragment mapFragment;
    private GoogleMap map;
    /**
     * Layout params of the popup container inside its AbsoluteLayout. PositionUpdaterRunnable
     * changes x and y on this same object and sets it back on the container, which is how the
     * popup follows the marker.
     */
    private AbsoluteLayout.LayoutParams overlayLayoutParams;
    OwnIconRendered ownIconRendered;
    private LinearLayout infoWindowContainer;
    private ViewTreeObserver.OnGlobalLayoutListener infoWindowLayoutListener;
    private Button infoShowTrack1, infoAddDet1;
    private Button btnIncidentIR;
    private ProgressDialog pDialog;
    /**
     * Half the popup width and its full height, refreshed on every layout pass by
     * InfoWindowLayoutListener. Subtracting them from the marker's screen point puts the popup's
     * bottom centre on that point.
     */
    private int popupXOffset, popupYOffset;
    /**
     * Set true in showInfoWindowMarker and false in hideVesselInfo. A map tap reads it to choose
     * between closing the popup and turning clustering back on.
     */
    private boolean isInfoClick = false;
    private VesselPositionsDBHelper mDbHelper;
    private HomeDBHelper mHomeHelper;
    private VesselDetailsDBHelper mVesselDetailsDbHelper;
    VesselModel objVessel;
    /**
     * Replaced by setUpClusterer and by setPortMarker. Each new instance is registered as the
     * map's camera-change listener, so only the newest manager reacts to camera moves.
     */
    private ClusterManager<MapClusterItem> mClusterManager;
    /**
     * Keys are "V" + vessel object id or "P" + port id. getVesselListMarkersData replaces the
     * whole map, removePorts drops the port entries, and the popup code finds the item behind a
     * marker through the marker's title.
     */
    HashMap<String, MapClusterItem> mMarkers = new HashMap<String, MapClusterItem>();
    /**
     * Map position the popup is pinned to. While it is null the runnable skips positioning.
     * hideVesselInfo sets it to 0,0 rather than null, so the hidden container keeps being placed
     * over that point.
     */
    private LatLng trackedPosition;
    private Handler handler;
    private Runnable positionUpdaterRunnable;
    LinearLayout linMoreDetails, futurePorts;
    /**
     * Pulse animator for the selection circle. circleAnimated replaces it on each call, so
     * isRunning checks elsewhere only see the newest pulse.
     */
    ValueAnimator vAnimator = new ValueAnimator();
    Polyline polyline;
    PolylineOptions polylineOptions;
    CoordinatorLayout snackbarLayout;
    FuturePortAdapter futurePortAdapter;
    private FragmentManager fragman;
    ArrayList<PortModel> futurePortList;
    /**
     * True only when newInstance was given a notification id above zero. onMapReady reads it once
     * and then clears it.
     */
    Boolean fromNotification = false;
    RecyclerView recyclerView;
    SearchView search;
    private SnapHelper snapHelper;

    PortListDAO portListDAO;
    SearchCustomControl mSearchCustomControl;

    IncidentReportDAO incidentReportDAO;
    ContactDirectoryDAO contactDirectoryDAO;

    /**
     * Delay in milliseconds between popup position checks; 16 ms is about one frame at 60 frames
     * per second, so about 60 checks per second.
     */
    private static final int POPUP_POSITION_REFRESH_INTERVAL = 16;

    /**
     * Zero means vessel mode. Any positive value switches setInfoWindow, getMarker, the details
     * button and the camera code to the port with this id.
     */
    int mPortID = 0;
    String mPortName = "";

    static int size;

    /**
     * Stores the section code and the notification id in the arguments bundle. For example,
     * newInstance(code, 0) leaves fromNotification false, while newInstance(code, 15) makes
     * onMapReady download incident 15 once the map is ready.
     */
    public static DashboardFragment newInstance(String position, int notificationId) {
        DashboardFragment fragment = new DashboardFragment();
        Bundle args = new Bundle();
        args.putString(ARG_POSITION, position);
        args.putInt("notificationId", notificationId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fragments need a public no-argument constructor so the system can recreate them; their state
     * comes back through the bundle set in newInstance.
     */
    public DashboardFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for the framework to call onCreateOptionsMenu and onOptionsItemSelected on this
        // fragment.
        this.setHasOptionsMenu(true);
        session = new SessionManager(getActivity());
        // Created here and attached to the horizontal port strip in onCreateView.
        snapHelper = new StartSnapHelper();
        // Reads the arguments set by newInstance, so the fragment needs that bundle to be created.
        // Any positive notification id turns on the one-time incident download.
        fromNotification = getArguments().getInt("notificationId") > 0 ? true : false;
        // The worker thread only builds the JSON body and enqueues the Volley request; storing the
        // ports and countries happens in the request's response listener.
        new Thread(new Runnable() {
            @Override
            public void run() {
                fetchPortsList();
            }
        }).start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Detaches a view left from an earlier creation from its old parent before a fresh layout
        // is inflated into the field.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        try {
            view = inflater.inflate(R.layout.dashboard_fragment, container, false);
            infoWindowContainer = (LinearLayout) view.findViewById(R.id.container_popup);
            // Registered before the first layout so popupXOffset and popupYOffset are known before
            // the popup is placed; onDestroyView removes it.
            infoWindowLayoutListener = new InfoWindowLayoutListener();
            infoWindowContainer.getViewTreeObserver().addOnGlobalLayoutListener(infoWindowLayoutListener);
            overlayLayoutParams = (AbsoluteLayout.LayoutParams) infoWindowContainer.getLayoutParams();
            // Setting a click listener makes the container clickable, so taps on the popup are
            // consumed by it instead of reaching the map beneath.
            infoWindowContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            snackbarLayout = (CoordinatorLayout) view.findViewById(R.id.snackbarLayout);
            futurePorts = (LinearLayout) view.findViewById(R.id.futurePorts);
            recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
            // The future-port strip stays hidden until setVesselTrack finds at least one future
            // port through showFuturePorts.
            futurePorts.setVisibility(View.INVISIBLE);
            fragman = getFragmentManager();
            pDialog = new ProgressDialog(getActivity());
            incidentReportDAO = new IncidentReportDAO(getActivity());

            pDialog.setCancelable(false);
            mSearchCustomControl = (SearchCustomControl) view.findViewById(R.id.search_custom);

            // Horizontal list for future ports; the snap helper from onCreate is attached to it
            // right after.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(linearLayoutManager);
            snapHelper.attachToRecyclerView(recyclerView);
            // Tapping the search control opens SearchCustomActivity with a shared-element
            // transition on the tapped view. The activity is started by the host with request code
            // 200, the same code handled in onActivityResult.
            mSearchCustomControl.setSearchListener(new SearchCustomControl.ISearchListener() {
                @Override
                public void onSelected(View sharedView) {
                    Intent searchIntent = new Intent(getContext(), SearchCustomActivity.class);

                    ActivityOptions options =
                            ActivityOptions.makeSceneTransitionAnimation(((Activity) getContext()), sharedView, "robot");

                    getActivity().startActivityForResult(searchIntent, 200, options.toBundle());
                }
            });

            // The search box shows the port name in port mode and the owner name otherwise.
            mSearchCustomControl.setText(mPortID > 0 ? mPortName : session.getOwnerName());
            mVesselDetailsDbHelper = new VesselDetailsDBHelper(getActivity());
            initializeMap();
            // Rebuilds the selected vessel from the ids and names saved in the session when no
            // VesselModel is held yet.
            if (objVessel == null && !session.getVslObjID().isEmpty()) {
                objVessel = new VesselModel(session.getVslObjID(), session.getVslName(), session.getOwnerID(), session.getOwnerName());
            }
        } catch (InflateException e) {
            // When inflation fails the error is logged and shown as a toast, and the method goes
            // on to return whatever the view field holds.
            Log.e("mapIssue", e.toString());
            Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_LONG).show();
        }

        // The host activity must be a HomeActivity, because the section code is passed to its
        // onSectionAttached.
        if (getArguments() != null) {
            mPosition = getArguments().getString(ARG_POSITION);
            ((HomeActivity) getActivity()).onSectionAttached(mPosition);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Posting at once starts the popup-tracking loop; PositionUpdaterRunnable then schedules
        // itself again every 16 ms.
        handler = new Handler(Looper.getMainLooper());
        positionUpdaterRunnable = new PositionUpdaterRunnable();
        handler.post(positionUpdaterRunnable);


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registrations made in onCreateView and onViewCreated. The pending runnable is
        // removed before handler is nulled; otherwise its next run would reach
        // handler.postDelayed.
        infoWindowContainer.getViewTreeObserver().removeGlobalOnLayoutListener(infoWindowLayoutListener);
        handler.removeCallbacks(positionUpdaterRunnable);
        handler = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored. For request 200 with RESULT_OK, clustering is switched
        // off and the port selection is reset. There are then three branches: a changed owner
        // refetches positions; a pending vessel popup removes port markers and zooms to the
        // vessel; otherwise a "PORT" record switches to port mode. For example, picking port 42
        // sets mPortID to 42, inflates the port popup and zooms there.
        if (resultCode != Activity.RESULT_CANCELED) {
            switch (requestCode) {
                case 200:
                    if (resultCode == Activity.RESULT_OK) {

                        if (ownIconRendered != null)
                            ownIconRendered.setMarkersToCluster(false);

                        mPortID = 0;
                        mPortName = "";
                        // Both branches below call setInfoWindow first, so the popup layout
                        // matches the new mode before any camera callback fills it.
                        if (session.getIsOwnerChanged()) {
                            setInfoWindow();
                            fetchOwnerVesselPosition();
                        } else {
                            if (session.getIsVesselPopUp()) {
                                setInfoWindow();
                                removePorts();
                                setVesselZoom();
                            } else {
                                // RESULT_OK data is expected to carry extras, including
                                // TAG_RECORD_TYPE. Record types other than "PORT" leave the map as
                                // it is and only update the search text.
                                if (data.getExtras().getString(SearchCustomActivity.TAG_RECORD_TYPE).equals("PORT")) {
                                    mPortID = data.getExtras().getInt(SearchCustomActivity.TAG_RECORD_ID);
                                    setInfoWindow();
                                    setPortZoom();
                                    // The port name is stored after the zoom has started;
                                    // showInfoWindowMarker reads it later, from the end of the
                                    // camera callback chain.
                                    mPortName = data.getExtras().getString(SearchCustomActivity.TAG_RECORD_NAME);
                                }
                            }
                        }

                        // Runs in every RESULT_OK branch, so the search box always shows the name
                        // of the record just chosen.
                        mSearchCustomControl.setText(data.getExtras().getString(SearchCustomActivity.TAG_RECORD_NAME));
                    }
                    break;

                default:
                    super.onActivityResult(requestCode, resultCode, data);

            }
        }
    }

    /**
     * Called from onMapReady. True refetches positions for the new owner. False zooms to the
     * session's vessel when a popup is pending, and otherwise zooms out one level.
     */
    public void setOwnerVesselDetails(Boolean isOwnerChanged) {

        if (isOwnerChanged) {
            fetchOwnerVesselPosition();
        } else {
            if (session.getIsVesselPopUp()) {
                setVesselZoom();
            } else {
                // zoomOut lowers the current zoom by a single level.
                map.animateCamera(CameraUpdateFactory.zoomOut());
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Asks Play Services for its status code; any status other than SUCCESS shows the library's
     * error dialog and returns false, which makes initializeMap skip the map.
     */
    private boolean isGooglePlayServicesAvailable() {
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
        if (status != ConnectionResult.SUCCESS) {
            Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(status, getActivity(), 0);
            errorDialog.show();
            return false;
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    /**
     * Posts UserId and DeviceId to the home endpoint. On success it stores home details, vessel
     * positions and user rights, selects the owner from the response, sets the search text, and
     * rebuilds the map. The progress dialog is shown only when addToRequestQueue returns true.
     */
    private void fetchHomeRequest() {
        pDialog.setMessage("Loading..");
        JSONObject jsonObjHome = new JSONObject();
        try {
            jsonObjHome.put("UserId", String.valueOf(session.getUserID()));
            jsonObjHome.put("DeviceId", String.valueOf(session.getDeviceID()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.POST,
                AppConfig.URL_HOME, jsonObjHome,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            // The helpers are created inside the listener, so each response writes
                            // through a helper bound to the current activity.
                            mHomeHelper = new HomeDBHelper(getActivity());
                            mHomeHelper.setHomeDetailsSQLite(response);

                            mDbHelper = new VesselPositionsDBHelper(getActivity());
                            mDbHelper.setPositionsListSQLite(response);

                            mHomeHelper.setUserRightsSQLite(response);
                            CommonFunctions.setSelectedOwner(getActivity(), response);
                            mSearchCustomControl.setText(session.getOwnerName());
                            // Nulling the map makes initializeMap take the getMapAsync path again,
                            // so onMapReady reapplies the settings, the clusterer, the popup and
                            // the tap listener for the newly selected owner.
                            map = null;
                            initializeMap();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs after the try block, so the dialog closes even when storing the
                        // response throws.
                        hideDialog();

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("PANDA", "Error: " + error.getMessage());
                // Key is the endpoint's last path segment with its leading slash; for a URL ending
                // in "a/b/c" this gives "/c". It is passed to the snackbar helper together with
                // this fragment.
                String key = AppConfig.URL_HOME.substring(AppConfig.URL_HOME.lastIndexOf("/"));
                hideDialog();
                CommonFunctions.showSnackBarWithActionAndDeleteRequestLog(getActivity(), DashboardFragment.this, " You are currently offline.", key, snackbarLayout);
            }
        });

        // Adding request to request queue
        if (AppController.getInstance().addToRequestQueue(jsonObjRequest))
            showDialog();
    }


    /**
     * Posts UserId and DeviceId and stores the returned countries and ports. setPortZoom later
     * reads coordinates from the PortsList table, and the cluster code reads port names through
     * HomeDBHelper. Failures are only logged.
     */
    private void fetchPortsList() {
        final JSONObject jsonObjPorts = new JSONObject();
        try {

            jsonObjPorts.put("UserId", String.valueOf(session.getUserID()));
            jsonObjPorts.put("DeviceId", session.getDeviceID());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Uses the app-wide queue directly instead of addToRequestQueue, so no progress dialog is
        // tied to this request.
        RequestQueue requestQueue = AppController.getInstance().getRequestQueue();
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST,
                AppConfig.URL_FETCH_PORTS, jsonObjPorts,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            mHomeHelper = new HomeDBHelper(getActivity());
                            mHomeHelper.insertCountryList(response);
                            mHomeHelper.insertPortsList(response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("PANDA", "Error: " + error.getMessage());
            }
        });
        // Initial timeout of 250000 ms, which is 250 seconds, with Volley's default retry count
        // and backoff multiplier.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(250000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsObjRequest);
    }

    /**
     * Sets the title from the first navigation drawer entry, then requests both home data and
     * vessel positions on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getResources().getStringArray(R.array.nav_drawer_items)[0]);
        fetchHomeRequest();
        fetchOwnerVesselPosition();
        if (map != null) {
            // When the session holds a vessel or owner, or a port is selected, the map is left
            // alone; only when none of the three is set are the map and the port strip cleared.
            if ((((session.getVslObjID() != null) && !session.getVslObjID().isEmpty()) || (session.getOwnerID() != null && (!session.getOwnerID().isEmpty()))) || mPortID != 0) {

            } else {
                futurePorts.setVisibility(View.INVISIBLE);
                map.clear();
            }
        }

    }

    /**
     * Posts UserId, CompanyId (the owner id) and DeviceId. On success it stores positions and
     * rights, stops any pulse, refreshes the host menu and rebuilds the markers. It then zooms to
     * the pending vessel, to the selected port, or out one level with clustering back on.
     */
    private void fetchOwnerVesselPosition() {
        pDialog.setMessage("Loading..");
        JSONObject jsonObjPositions = new JSONObject();
        try {
            jsonObjPositions.put("UserId", String.valueOf(session.getUserID()));
            jsonObjPositions.put("CompanyId", String.valueOf(session.getOwnerID()));
            jsonObjPositions.put("DeviceId", String.valueOf(session.getDeviceID()));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.POST,
                AppConfig.URL_SERVER + "VesselBridge/GetVesselPositions", jsonObjPositions,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            mDbHelper = new VesselPositionsDBHelper(getActivity());
                            mDbHelper.setPositionsListSQLite(response);
                            mHomeHelper = new HomeDBHelper(getActivity());

                            mHomeHelper.setUserRightsSQLite(response);
                            // end() jumps the pulse to its last frame and fires onAnimationEnd,
                            // whose listener removes the circle before the map is cleared and
                            // rebuilt.
                            if (vAnimator.isRunning()) {
                                vAnimator.end();
                                vAnimator.cancel();
                            }
                            ((HomeActivity) getActivity()).setMenuList(false, true);
                            // setUpClusterer clears the map and reloads markers from the table
                            // just written, so vessels that were removed server-side disappear.
                            setUpClusterer();

                            // A pending vessel popup takes priority over a selected port.
                            if (session.getIsVesselPopUp()) {
                                setVesselZoom();

                            } else if (mPortID > 0) {
                                setPortZoom();
                            } else {
                                if (ownIconRendered != null)
                                    ownIconRendered.setMarkersToCluster(true);
                                map.animateCamera(CameraUpdateFactory.zoomOut()); // zoom to world map
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        hideDialog();

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("PANDA", "Error: " + error.getMessage());
                hideDialog();
                // Fixed path, so the key is always "/GetVesselPositions".
                String url = "VesselBridge/GetVesselPositions";
                String key = url.substring(url.lastIndexOf("/"));
                CommonFunctions.showSnackBarWithActionAndDeleteRequestLog(getActivity(), DashboardFragment.this, " You are currently offline.", key, snackbarLayout);
            }
        });

        jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(250000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // When addToRequestQueue returns false, the markers and camera are rebuilt from the stored
        // positions with the same three-way choice, except that clustering is not switched back on
        // here.
        if (AppController.getInstance().addToRequestQueue(jsonObjRequest))
            showDialog();
        else {
            if (map != null) {
                setUpClusterer();
                if (session.getIsVesselPopUp()) {
                    setVesselZoom();

                } else if (mPortID > 0) {
                    setPortZoom();
                } else {
                    map.animateCamera(CameraUpdateFactory.zoomOut()); // zoom to world map
                }
            }
        }
    }

    /**
     * Shows the dialog, then checks Play Services. If no map is held yet, it requests one
     * asynchronously from the child SupportMapFragment. If a map exists, it only clears it when no
     * vessel, owner or port is selected. Without Play Services it closes the dialog and shows a
     * toast.
     */
    private void initializeMap() {
        pDialog.setMessage("Loading..");
        showDialog();
        if (isGooglePlayServicesAvailable()) {
            if (map == null) {
                mapFragment = ((SupportMapFragment) getChildFragmentManager()
                        .findFragmentById(R.id.map));
                mapFragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        // Everything from here runs on the map-ready callback; the map field is
                        // set before any helper that uses it is called.
                        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        map = googleMap;
                        map.getUiSettings().setRotateGesturesEnabled(false);
                        map.getUiSettings().setMapToolbarEnabled(false);
                        // The owner-changed flag is consumed here: positions are refetched once
                        // and the flag is reset.
                        if (session.getIsOwnerChanged()) {
                            setOwnerVesselDetails(true);
                            session.setIsOwnerChanged(false);
                        } else
                            setOwnerVesselDetails(false);


                        // Rebuilds the cluster manager and vessel markers for the current owner;
                        // this also clears anything drawn before.
                        setUpClusterer();

                        MapWrapperLayout mapwrapperLayout = (MapWrapperLayout) getActivity().findViewById(R.id.map_relative_layout);
                        // 39 + 20 = 59 dp is converted to pixels for the wrapper; at density 1.5
                        // that is 59 * 1.5 + 0.5 = 89.0, which truncates to 89 px.
                        mapwrapperLayout.init(map, DashboardFragment.getPixelsFromDp(getActivity(), 39 + 20));
                        // We want to reuse the info window for all the markers,
                        // so let's create only one class member instance
                        setInfoWindow();

                        // A map tap with the popup open closes it. Otherwise, while the port strip
                        // is hidden, clustering is switched back on. While the strip is visible,
                        // the tap has no effect here.
                        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                            @Override
                            public void onMapClick(LatLng latLng) {
                                if (isInfoClick)
                                    hideVesselInfo();
                                else {
                                    if (futurePorts.getVisibility() == View.INVISIBLE) {
                                        if (ownIconRendered != null)
                                            ownIconRendered.setMarkersToCluster(true);
                                    }
                                }

                            }
                        });


                        if (map == null) {
                            Toast.makeText(getActivity(),
                                    "Sorry! unable to create map", Toast.LENGTH_SHORT)
                                    .show();
                        }

                        hideDialog();
                        // The notification's incident is downloaded only on the first map-ready;
                        // clearing the flag stops later re-initialisations from repeating it.
                        if (fromNotification) {
                            insertIncidentReportDetails(getArguments().getInt("notificationId"));
                            fromNotification = false;
                        }
                    }
                });
            } else {
                // Clears stale markers when the map already exists but nothing is selected; the
                // dialog opened at the top of this method is closed only in this case.
                if (map != null && (session.getVslObjID() == null || session.getVslObjID().isEmpty()) && (session.getOwnerID() == null || session.getOwnerID().isEmpty()) && mPortID == 0) {
                    futurePorts.setVisibility(View.INVISIBLE);
                    map.clear();
                    hideDialog();
                }
            }
        } else {
            hideDialog();
            Toast.makeText(getActivity(), "No Google play Services Available, please enable google play services in settings and Login again!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Closes an open popup, swaps the layout at index 0 of the container for the port or vessel
     * layout, and wires its buttons. Both layouts must contain btnAddDet1, because that button is
     * looked up after the branch.
     */
    private void setInfoWindow() {
        if (infoWindowContainer.getVisibility() == View.VISIBLE)
            hideVesselInfo();

        // The container holds one popup layout at index 0; removing it first keeps repeated calls
        // from stacking layouts.
        if (infoWindowContainer.getChildCount() > 0) infoWindowContainer.removeViewAt(0);

        // The inflater is taken from the activity's system service and the layout is inflated
        // without a parent, then added at index 0.
        if (mPortID > 0) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            infoWindowContainer.addView(inflater.inflate(R.layout.portpopup, null), 0);
        } else {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            infoWindowContainer.addView(inflater.inflate(R.layout.vesselinfo, null), 0);
            infoShowTrack1 = (Button) infoWindowContainer.findViewById(R.id.btnShowTrack1);
            btnIncidentIR = (Button) infoWindowContainer.findViewById(R.id.btnIncident);
            // Finds the selected vessel's marker, then the cluster item stored under the marker's
            // title. This relies on the renderer titling markers with the same "V" + id keys as
            // mMarkers. A positive incident id downloads that incident; zero opens the host's "IR"
            // section.
            btnIncidentIR.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Marker marker = getMarker(session.getVslObjID());
                    MapClusterItem iconItem = mMarkers.get(marker.getTitle());
                    int incidentId = iconItem.getIncidentId();
                    if (incidentId > 0) {
                        insertIncidentReportDetails(incidentId);
                    } else
                        ((HomeActivity) getActivity()).onNavigationDrawerItemSelected("IR");
                }
            });


            // Switches clustering off and closes the popup before the track request, so the track
            // view is not covered. Integer.valueOf needs the session vessel id to be numeric.
            infoShowTrack1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ownIconRendered != null)
                        ownIconRendered.setMarkersToCluster(false);

                    hideVesselInfo();
                    setVesselTrack(Integer.valueOf(session.getVslObjID()), null);
                }
            });
        }


        // Opens the port details screen with the port id and name in port mode, or the vessel
        // details screen with vessel and owner ids from the session.
        infoAddDet1 = (Button) infoWindowContainer.findViewById(R.id.btnAddDet1);
        infoAddDet1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newActIntent;
                if (mPortID > 0) {
                    newActIntent = new Intent(getActivity(), PortNameActivity.class);
                    newActIntent.putExtra("PORT_ID", mPortID);
                    newActIntent.putExtra("PORT_NAME", mPortName);

                } else {
                    newActIntent = new Intent(getActivity(), VesselDetailsActivity.class);
                    newActIntent.putExtra("VESSEL_ID", session.getVslObjID());
                    newActIntent.putExtra("OWNER_ID", session.getOwnerID());
                    newActIntent.putExtra("OWNER_NAME", session.getOwnerName());
                }
                getActivity().startActivity(newActIntent);
            }
        });

    }

    /**
     * Reads the incident header row. If the current user created it, the host opens its "IR"
     * section at that header; otherwise an IncidentSummaryFragment replaces the container and is
     * added to the back stack.
     */
    private void showIncidentReport(int incidentId) {
        Cursor headerData = incidentReportDAO.fetchHeaderDetails(incidentId);
        // getInt is called without moving the cursor, so the cursor from fetchHeaderDetails must
        // already be on its row.
        if (session.getUserID() == headerData.getInt(headerData.getColumnIndexOrThrow("INC_CREATED_BY_ID"))) {
            ((HomeActivity) getActivity()).setIncidentHeaderId(incidentId);
            ((HomeActivity) getActivity()).onNavigationDrawerItemSelected("IR");
        } else {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            Bundle args = new Bundle();
            Fragment IRFragment = new IncidentSummaryFragment();
            args.putInt("HeaderId", headerData.getInt(headerData.getColumnIndexOrThrow("ID")));
            args.putBoolean("isDirect", true);
            IRFragment.setArguments(args);
            // The back-stack entry lets the back button return from the summary to this dashboard.
            fragmentManager.beginTransaction().replace(R.id.container, IRFragment, "SummaryFragment").addToBackStack(null).commit();
        }
        headerData.close();
    }

    /**
     * First step of a two-request chain: fetches questionnaire data and stores it as header data
     * for incidentId. The next step, fetchAndInsertIncidentDetails, then opens the report. This
     * step shows no dialog, and errors are only logged.
     */
    public void insertIncidentReportDetails(int incidentId) {
        final JSONObject jsonObjQuestionaire = new JSONObject();
        try {
            jsonObjQuestionaire.put("UserId", String.valueOf(session.getUserID()));
            jsonObjQuestionaire.put("DeviceId", (String.valueOf(session.getDeviceID())));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestQueue requestQueue = AppController.getInstance().getRequestQueue();
        Log.d("url", AppConfig.URL_FETCH_QUESTIONAIRE);
        Log.d("params", jsonObjQuestionaire.toString());
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST,
                AppConfig.URL_FETCH_QUESTIONAIRE, jsonObjQuestionaire,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The second request starts only after the header has been stored, so
                            // showIncidentReport can read it.
                            incidentReportDAO.insertIncidentHeaderData(response, incidentId);
                            fetchAndInsertIncidentDetails(incidentId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("PANDA", "Error: " + error.getMessage());
            }
        });
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(250000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsObjRequest);
    }

    /**
     * Shows the dialog, fetches the details for incidentId, stores question-answer and
     * notification data, then opens the report through showIncidentReport.
     */
    private void fetchAndInsertIncidentDetails(int incidentId) {
        pDialog.setMessage("Loading..");
        showDialog();
        final JSONObject jsonObjQuestionaire = new JSONObject();
        try {
            jsonObjQuestionaire.put("UserId", String.valueOf(session.getUserID()));
            jsonObjQuestionaire.put("IncidentId", String.valueOf(incidentId));
            jsonObjQuestionaire.put("DeviceId", (String.valueOf(session.getDeviceID())));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("url", AppConfig.URL_FETCH_INCIDENT_DETAILS);
        Log.d("obj", jsonObjQuestionaire.toString());
        RequestQueue requestQueue = AppController.getInstance().getRequestQueue();
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST,
                AppConfig.URL_FETCH_INCIDENT_DETAILS, jsonObjQuestionaire,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            incidentReportDAO.insertQuesAnsData(response);
                            incidentReportDAO.insertNotificationData(response);
                            showIncidentReport(incidentId);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // hideDialog checks isShowing, so the second call after this one in
                            // the failure path does nothing.
                            hideDialog();
                        }
                        hideDialog();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("PANDA", "Error: " + error.getMessage());
                hideDialog();
            }
        });

        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(250000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsObjRequest);

    }

    /**
     * Runs on every global layout of the popup container, so the offsets follow size changes when
     * a different popup layout is inflated.
     */
    private class InfoWindowLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        @Override
        public void onGlobalLayout() {
            // Example: a 300 x 200 px popup gives offsets of 150 and 200, so its bottom centre
            // lands on the marker's screen point.
            popupXOffset = infoWindowContainer.getWidth() / 2;
            popupYOffset = infoWindowContainer.getHeight();
        }
    }


    /**
     * Centres the camera on a point 100 dp above the given position, so the marker sits below the
     * screen centre with room for the popup. The popup is shown when the animation finishes, or at
     * once when no move is needed.
     */
    private void changeCameraPost(LatLng position, boolean animate) {
        Projection p = map.getProjection();
        Point oldPoint = p.toScreenLocation(position);

        //Add any offset to y co-ordinate
        Point newPoint = new Point(oldPoint.x, oldPoint.y - getPixelsFromDp(getActivity(), 100));
        // At density 2 the 100 dp offset is 200 px; the shifted screen point is turned back into
        // map coordinates with the current projection.
        LatLng newLatLng = p.fromScreenLocation(newPoint);

        // With animate false, the camera moves only when both the rounded latitude and the rounded
        // longitude differ from the current target; if either one matches, the popup is shown
        // without moving.
        if (animate || (CommonFunctions.roundDecimal(p.fromScreenLocation(newPoint).latitude) != CommonFunctions.roundDecimal(map.getCameraPosition().target.latitude)
                && (CommonFunctions.roundDecimal(p.fromScreenLocation(newPoint).longitude) != CommonFunctions.roundDecimal(map.getCameraPosition().target.longitude)))) {
            // The popup appears only on onFinish; a cancelled animation leaves it hidden.
            map.animateCamera(CameraUpdateFactory.newLatLng(newLatLng), new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    showInfoWindowMarker();
                }

                @Override
                public void onCancel() {

                }
            });
        } else showInfoWindowMarker();
    }

    /**
     * Jumps to the start position, then animates to the end position only when the two differ
     * after flooring to two decimals. For example, latitudes 12.345 and 12.349 both floor to
     * 12.34, so with equal longitudes there is no animation.
     */
    public void animateCameraTo(LatLng initialLatLng, LatLng endLatLng) {
        map.moveCamera(CameraUpdateFactory.newLatLng(initialLatLng));
        if (Math.floor(initialLatLng.latitude * 100) / 100 != Math.floor(endLatLng.latitude * 100) / 100 || Math.floor(initialLatLng.longitude * 100) / 100 != Math.floor(endLatLng.longitude * 100) / 100) {
            // Scrolling is switched off while the animation runs so a drag cannot cancel it;
            // onFinish switches it back on.
            map.getUiSettings().setScrollGesturesEnabled(false);
            map.animateCamera(CameraUpdateFactory.newLatLng(endLatLng), new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    map.getUiSettings().setScrollGesturesEnabled(true);
                }

                @Override
                public void onCancel() {
                    // On cancel every gesture is enabled, not just scrolling.
                    map.getUiSettings().setAllGesturesEnabled(true);
                }
            });
        }
    }


    /**
     * Loads the vessel for the given id and the session owner from HomeDBHelper, stores its name
     * in the session, and fills the popup's text fields.
     */
    private void setVesselInfoValues(int vslObjID) {
        objVessel = new VesselModel();
        mHomeHelper = new HomeDBHelper(getActivity());
        // The result of getVesselInfo replaces the model created just above; showFuturePorts later
        // reads this model's position and date.
        objVessel = mHomeHelper.getVesselInfo(String.valueOf(vslObjID), session.getOwnerID());

        //Vessel names
        TextView lblVessel = (TextView) infoWindowContainer.findViewById(R.id.lblVessel);
        lblVessel.setText(objVessel.getVesselName());
        session.setVslName(objVessel.getVesselName());

        //Vessel Position
        TextView lblPosition = (TextView) infoWindowContainer.findViewById(R.id.lblPosition);
        // Example: degrees 12, minutes 30 and direction N give 12°30'N.
        String latPosition = objVessel.getLat_Deg() + "\u00b0" + objVessel.getLat_Min() + "'" + objVessel.getLat_dir();
        String longPosition = objVessel.getLong_Deg() + "\u00b0" + objVessel.getLong_Min() + "'" + objVessel.getLong_Dir();
        lblPosition.setText("Lat,Long: " + latPosition + "," + longPosition);

        //Vessel Speed
        TextView lblSpeed = (TextView) infoWindowContainer.findViewById(R.id.lblSpeed);
        lblSpeed.setText("Speed: " + objVessel.getSpeed() + " knots");

        //Vessel Next Port
        TextView lblNextPort = (TextView) infoWindowContainer.findViewById(R.id.lblDestPort);
        // Null or empty next port and ETA values are shown as "- ".
        if (objVessel.getDestPort() == null || objVessel.getDestPort().isEmpty()) {
            lblNextPort.setText("Next Port: " + "- ");
        } else lblNextPort.setText("Next Port: " + objVessel.getDestPort());


        //Vessel Next ETA
        TextView lblEta = (TextView) infoWindowContainer.findViewById(R.id.lblETA);
        if (objVessel.getETA() == null || objVessel.getETA().isEmpty()) {
            lblEta.setText("ETA: " + "- ");
        } else lblEta.setText("ETA: " + objVessel.getETA());

        //Vessel Updated On Date
        TextView lblUpdatedOn = (TextView) infoWindowContainer.findViewById(R.id.lblUpdated);
        lblUpdatedOn.setText("Updated:" + objVessel.getPositionDate());
    }

    /**
     * Fills the port popup from vessels already stored for mPortID: count, list and item taps.
     * linMoreDetails must have been found by showInfoWindowMarker before this runs.
     */
    private void setPortInfoValues() {

        linMoreDetails.setVisibility(View.VISIBLE);

        ImageView imgLoader;
        ListView lstPortVessels;
        TextView lblPortCount, txtLoader;
        imgLoader = (ImageView) infoWindowContainer.findViewById(R.id.imgLoader);
        lblPortCount = (TextView) infoWindowContainer.findViewById(R.id.lblCount);
        lstPortVessels = (ListView) infoWindowContainer.findViewById(R.id.vesselList);

        portListDAO = new PortListDAO(getActivity());
        // The string arguments are passed through to the DAO as they stand; fetchPortVesselsList
        // stores its rows with the same "P" value.
        ArrayList<VesselModel> vesselList = portListDAO.getPortVesselList("IN", mPortID, "P");

        txtLoader = (TextView) infoWindowContainer.findViewById(R.id.txtLoader);
        lblPortCount.setText(String.valueOf(vesselList.size()));

        PortVesselListAdapter adapter = new PortVesselListAdapter(getActivity(), vesselList, true);
        lstPortVessels.setAdapter(adapter);
        lstPortVessels.setVisibility(View.VISIBLE);
        imgLoader.setVisibility(View.GONE);
        txtLoader.setVisibility(View.GONE);

        // Tapping a vessel stores its vessel and owner ids in the session before opening details,
        // so the dashboard selects that vessel later.
        lstPortVessels.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VesselModel objVessel = (VesselModel) parent.getAdapter().getItem(position);
                session.setVslObjID(objVessel.getVesselObjId());
                session.setOwnerID(objVessel.getOwnerId());
                Intent vesselDetails = new Intent(getActivity(), VesselDetailsActivity.class);
                vesselDetails.putExtra("VESSEL_ID", objVessel.getVesselObjId());
                vesselDetails.putExtra("OWNER_ID", objVessel.getOwnerId());
                vesselDetails.putExtra("OWNER_NAME", objVessel.getOwnerName());
                startActivity(vesselDetails);
            }
        });

    }

    /**
     * Posts the port id with Operation "PORT_VSL". An authenticated response is stored and shown.
     * When addToRequestQueue returns false, the popup is filled from vessels stored earlier. On a
     * network error it is only logged, and the popup keeps its current views.
     */
    private void fetchPortVesselsList() {

        final JSONObject jsonObjUserOwnerRequest = new JSONObject();
        try {

            jsonObjUserOwnerRequest.put("UserId", String.valueOf(session.getUserID()));
            jsonObjUserOwnerRequest.put("DeviceId", session.getDeviceID());
            jsonObjUserOwnerRequest.put("Id", String.valueOf(mPortID));
            jsonObjUserOwnerRequest.put("Operation", "PORT_VSL");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST,
                AppConfig.URL_FETCH_PORT_VESSELS, jsonObjUserOwnerRequest,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            CommonFunctions commonFunctions = new CommonFunctions(getActivity());
                            // Nothing is stored or shown unless CommonFunctions accepts the
                            // response as coming from an authenticated user.
                            if (commonFunctions.isAuthenticatedUser(response)) {
                                linMoreDetails.setVisibility(View.VISIBLE);
                                portListDAO = new PortListDAO(getActivity());
                                portListDAO.insertPortVesselsList(response, "P");
                                setPortInfoValues();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("PANDA", "Error: " + error.getMessage());
            }
        });

        if (!(AppController.getInstance().addToRequestQueue(jsObjRequest))) {
            setPortInfoValues();
        }

    }

    /**
     * Scales 350 by density / 2 + 0.5, with 350 as the lower bound. Density 3 gives 2.0 * 350 =
     * 700; density 1 gives exactly 350; density 0.75 gives 306, which is raised to 350.
     */
    public static int getInfoWidth(Context context) {
        int width = (int) (((context.getResources().getDisplayMetrics().density / 2) + 0.5f) * 350);
        if (width > 350) {
            return width;
        } else return 350;
    }

    public static int getPixelsFromDp(Context context, float dp) {
        //Convert the passed dp values into pixels.
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel; 59 dp at
        // density 1.5 gives 89.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Requests the vessel's track and port details. It draws the track as a red geodesic line once
     * the camera has fitted the points, then slides in the future-port strip when showFuturePorts
     * finds ports.
     */
    private void setVesselTrack(int vslObjId, final Marker mark) {
        pDialog.setMessage("Loading..");
        JSONObject jsonObjPositions = new JSONObject();
        try {
            jsonObjPositions.put("UserId", String.valueOf(session.getUserID()));
            jsonObjPositions.put("CompanyId", session.getOwnerID());
            jsonObjPositions.put("VslObjId", String.valueOf(vslObjId));
            jsonObjPositions.put("DeviceId", String.valueOf(session.getDeviceID()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Collects every kept track point so the camera can fit them all.
        final LatLngBounds.Builder builder = new LatLngBounds.Builder();
        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.POST,
                AppConfig.URL_SERVER + "VesselBridge/GetVesselTrack", jsonObjPositions,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // New options on every response; a polyline already on the map is removed
                        // separately, by showInfoWindowMarker or by map.clear.
                        polylineOptions = new PolylineOptions();
                        polylineOptions.color(Color.RED).geodesic(true);
                        polylineOptions.width(2);

                        try {

                            // JSONObject.NULL equals null, so a JSON null track is skipped. A
                            // missing key makes get throw, which the catch below handles.
                            if (!(response.get("VesselTrackListEntity").equals(null))) {
                                JSONArray records = response.getJSONArray("VesselTrackListEntity");
                                for (int i = 0; i < records.length(); i++) {
                                    JSONObject objRec = records.getJSONObject(i);
                                    LatLng latLng = new LatLng(objRec.getDouble("Latitude"), objRec.getDouble("Longitude"));
                                    //Skip a point equal to the previous one.
                                    if (i == 0 || (i > 0 && (polylineOptions.getPoints().get(polylineOptions.getPoints().size() - 1).latitude != latLng.latitude || polylineOptions.getPoints().get(polylineOptions.getPoints().size() - 1).longitude != latLng.longitude))) {
                                        // Consecutive equal points are dropped: A, A, B becomes A,
                                        // B, so the line has no zero-length segments.
                                        polylineOptions.add(latLng);
                                        builder.include(latLng);
                                    }
                                }
                            }

                            // Port details are stored even when the track is empty or null, so
                            // showFuturePorts can read them below.
                            mVesselDetailsDbHelper.setVesselPortDetailsSQLite(response, "P");

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // At least two points are needed to draw a line and fit bounds; with fewer
                        // the dialog is simply closed.
                        if (polylineOptions.getPoints().size() > 1) {
                            // Padding is 100 dip converted to pixels, keeping the track away from
                            // the screen edges.
                            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), CommonFunctions.getdipsToPixels(getActivity(), 100));
                            map.animateCamera(cu, new GoogleMap.CancelableCallback() {
                                @Override
                                public void onFinish() {
                                    // The polyline is added after the camera finishes; if the
                                    // animation is cancelled, neither the line nor the dialog
                                    // dismissal happens.
                                    polyline = map.addPolyline(polylineOptions);
                                    hideDialog();
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                        } else hideDialog();
                        // Because of the short-circuit, showFuturePorts runs, and adds port
                        // markers, only while the strip is hidden.
                        if (futurePorts.getVisibility() == View.INVISIBLE && (showFuturePorts() > 0)) {
                            Animation bottomUp = AnimationUtils.loadAnimation(getActivity(),
                                    R.anim.slide_up);

                            futurePorts.startAnimation(bottomUp);
                            futurePorts.setVisibility(View.VISIBLE);
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("PANDA", "Error: " + error.getMessage());
                hideDialog();
                String url = "VesselBridge/GetVesselTrack";
                String key = url.substring(url.lastIndexOf("/"));
                CommonFunctions.showSnackBarWithActionAndDeleteRequestLog(getActivity(), DashboardFragment.this, " You are currently offline.", key, snackbarLayout);

            }
        });

        if (AppController.getInstance().addToRequestQueue(jsonObjRequest))
            showDialog();
    }

    /**
     * Loads future ports. The first entry is overwritten with the vessel's current date and
     * coordinates as the starting point, and entries 1 onward become port cluster items. Returns
     * the list size minus one: 4 entries give 3 markers and return 3, 1 entry returns 0, an empty
     * list returns -1.
     */
    private int showFuturePorts() {
        futurePortList = new ArrayList<>();
        futurePortList = mHomeHelper.getFuturePortDetails();

        // A single entry holds only the starting point, so fewer than two entries add nothing.
        if (futurePortList.size() > 1) {

            // objVessel must already be loaded by setVesselInfoValues, and its latitude and
            // longitude must parse as doubles.
            futurePortList.get(0).setEtaDate(objVessel.getPositionDate());
            futurePortList.get(0).setLatitude(Double.valueOf(objVessel.getLatitude()));
            futurePortList.get(0).setLongitude(Double.valueOf(objVessel.getLongitude()));

            futurePortAdapter = new FuturePortAdapter(getActivity(), fragman, futurePortList, com.dravotro.v1.DashboardFragment.this);

            futurePortAdapter.setFuturePortListener(new FuturePortAdapter.FuturePortListener() {
                @Override
                public void onClick(int position) {
                    recyclerView.scrollToPosition(position);
                }
            });

            recyclerView.setAdapter(futurePortAdapter);
            // Index 0 is the vessel's own position, so it gets no port marker.
            for (int index = 0; index < futurePortList.size(); index++) {
                if (index > 0) {
                    PortModel objPM = futurePortList.get(index);
                    MapClusterItem portMarker = new MapClusterItem(objPM.getPortId(), new LatLng(objPM.getLatitude(), objPM.getLongitude()));

                    mMarkers.put("P" + String.valueOf(objPM.getPortId()), portMarker);
                    mClusterManager.addItem(portMarker);
                }
            }

            // Reclusters once after all ports are added instead of after each item.
            mClusterManager.cluster();

        }

        // The count of ports after the starting entry, compared with zero by setVesselTrack.
        return futurePortList.size() - 1;
    }

    /**
     * Removes future-port markers: resets the clustering algorithm, clears the manager, adds back
     * only items whose port id is zero, then deletes port entries from mMarkers.
     */
    private void removePorts() {
        // Installs a grid algorithm with pre-caching, so the rebuilt item set uses this algorithm.
        PreCachingAlgorithmDecorator<MapClusterItem> algo = new PreCachingAlgorithmDecorator<MapClusterItem>(new GridBasedAlgorithm<MapClusterItem>());
        mClusterManager.setAlgorithm(algo);
        ArrayList<MapClusterItem> removeClusterItem = new ArrayList<>();
        mClusterManager.clearItems();
        // Port items are collected into a separate list instead of being removed from mMarkers
        // while iterating over it, which would throw ConcurrentModificationException.
        for (MapClusterItem clusterItem : mMarkers.values()) {

            if (clusterItem.getPortId() > 0) {
                removeClusterItem.add(clusterItem);
            } else mClusterManager.addItem(clusterItem);
        }


        // Removing through the values view deletes the matching entry from mMarkers itself.
        for (MapClusterItem clusterItem : removeClusterItem) {
            mMarkers.values().remove(clusterItem);
        }

        mClusterManager.cluster();
    }

    /**
     * Selects a port and zooms to it at level 6, then positions the popup with animation forced. A
     * port id of zero clears the name and puts the popup back in vessel mode.
     */
    public void setPortID(final PortModel objPort) {
        mPortID = objPort.getPortId();
        mPortName = mPortID > 0 ? objPort.getPortName() : "";
        setInfoWindow();

        LatLng latLng = new LatLng(objPort.getLatitude(), objPort.getLongitude());
        // The popup is placed only after the zoom finishes, because changeCameraPost uses the
        // projection at the new zoom.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 6), new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
                changeCameraPost(new LatLng(objPort.getLatitude(), objPort.getLongitude()), true);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Draws a yellow circle at the position and pulses it. Its radius grows from 0 to 250000 m and
     * its stroke from 1 to 8 px each cycle. The circle is removed when the animator ends.
     */
    public void circleAnimated(LatLng latLng) {

        final Circle drawnCircle = map.addCircle(new CircleOptions()
                .center(latLng)
                .strokeColor(Color.YELLOW)
                .radius(100));

        // Replaces the field, so later isRunning and end calls act on this pulse.
        vAnimator = new ValueAnimator();
        // Six repeats after the first run give 7 cycles of 700 ms, about 4.9 seconds in all.
        vAnimator.setRepeatCount(6);
        vAnimator.setRepeatMode(ValueAnimator.RESTART);
        vAnimator.setIntValues(0, 100);
        vAnimator.setDuration(700);
        vAnimator.setEvaluator(new IntEvaluator());
        vAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        vAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float animatedFraction = valueAnimator.getAnimatedFraction();
                // Size comes from the interpolated fraction, not from the 0..100 int value;
                // fraction 0.5 gives a 125000 m radius and a 4.5 px stroke.
                drawnCircle.setRadius(250000 * animatedFraction);
                drawnCircle.setStrokeWidth((animatedFraction * 7 + 1));
            }
        });
        vAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Also runs when end() is called early, so stopping the pulse always removes its
                // circle.
                drawnCircle.remove();
            }
        });

        vAnimator.start();
    }

    /**
     * Closes the popup: clears the click flag, hides the container, pins tracking to 0,0 and stops
     * a running pulse, whose end listener removes the circle.
     */
    public void hideVesselInfo() {
        isInfoClick = false;

        if (infoWindowContainer.getVisibility() == View.VISIBLE)
            infoWindowContainer.setVisibility(View.INVISIBLE);


        // The runnable keeps positioning the hidden container over 0,0 until the next selection
        // sets a marker position.
        trackedPosition = new LatLng(0.0, 0.0);

        if (vAnimator.isRunning()) {
            vAnimator.end();
        }

    }

    /**
     * Reads every stored vessel position and turns each row into a cluster item keyed "V" + vessel
     * id. It also creates a new renderer bound to the current cluster manager. setUpClusterer must
     * create that manager first.
     */
    public void getVesselListMarkersData() {
        mDbHelper = new VesselPositionsDBHelper(getActivity());
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        Cursor vesselListMarkers = db.query("VesselPositionsEntity",
                new String[]{"_id", "VesselObjectId", "Latitude",
                        "Longitude", "Heading", "IncidentId"},
                null, // The columns for the WHERE clause
                null, // The values for the WHERE clause
                null, // don't group the rows
                null, // don't filter by row groups
                null              // The sort order
        );

        vesselListMarkers.moveToFirst();

        // A fresh map drops entries from the previous owner, including port entries.
        mMarkers = new HashMap<String, MapClusterItem>();

        // The renderer is created even when there are no rows, so getMarker has a renderer to
        // query.
        ownIconRendered = new OwnIconRendered(getActivity(), map, mClusterManager);
        mClusterManager.setRenderer(ownIconRendered);

        // Cluster click handlers are attached only when at least one vessel row exists.
        if (vesselListMarkers.moveToFirst()) {
            do {
                MapClusterItem vesselMarker = new MapClusterItem(vesselListMarkers.getDouble(vesselListMarkers.getColumnIndexOrThrow("Latitude")),
                        vesselListMarkers.getDouble(vesselListMarkers.getColumnIndexOrThrow("Longitude")),
                        vesselListMarkers.getInt(vesselListMarkers.getColumnIndexOrThrow("VesselObjectId")),
                        vesselListMarkers.getInt(vesselListMarkers.getColumnIndexOrThrow("IncidentId")),
                        vesselListMarkers.getFloat(vesselListMarkers.getColumnIndexOrThrow("Heading")));

                mClusterManager.addItem(vesselMarker);
                // The key uses the same id as the item, so later title lookups find it.
                mMarkers.put("V" + vesselListMarkers.getString(vesselListMarkers.getColumnIndexOrThrow("VesselObjectId")), vesselMarker);

            } while (vesselListMarkers.moveToNext());
            setClusterEvents();
        }
        vesselListMarkers.close();
    }

    /**
     * Routes marker taps to the cluster manager. A cluster tap zooms in on it; a single-item tap
     * closes the popup, turns clustering off and selects the item. Both return true so the map
     * skips its default marker handling.
     */
    private void setClusterEvents() {
        map.setOnMarkerClickListener(mClusterManager);
        mClusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<MapClusterItem>() {
            @Override
            public boolean onClusterClick(Cluster<MapClusterItem> cluster) {
                hideVesselInfo();
                // Zoom goes up 3 levels and is floored, over 1500 ms; from zoom 4.6 this gives
                // floor(7.6) = 7.
                if (cluster.getSize() > 0)
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(cluster.getPosition(),
                            (float) Math.floor(map.getCameraPosition().zoom + 3)), 1500, null);
                return true;
            }
        });

        mClusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<MapClusterItem>() {
            @Override
            public boolean onClusterItemClick(final MapClusterItem item) {

                hideVesselInfo();

                if (ownIconRendered != null)
                    ownIconRendered.setMarkersToCluster(false);

                // Marker callbacks arrive on the main thread, where runOnUiThread runs the task at
                // once.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        OnClusterItemClick(item);
                    }
                });

                return true;
            }
        });
    }

    /**
     * Makes the tapped item the selection. A new vessel drops port markers and is stored in the
     * session; a port loads its name and scrolls the strip to it. Then the popup is rebuilt and
     * the camera placed.
     */
    private void OnClusterItemClick(MapClusterItem item) {
        mPortID = item.getPortId();

        if (mPortID == 0) {
            // matches() treats the session id as a regular expression; for ids made only of digits
            // this is an exact comparison.
            if (String.valueOf(item.getId()).matches(session.getVslObjID()) == false) {
                removePorts();
                session.setVslObjID(String.valueOf(item.getId()));
            } else {
                // Tapping the already selected vessel scrolls the strip back to its first entry,
                // the vessel's own position.
                if (futurePortList != null && (futurePortList.size() > 0)) {
                    recyclerView.scrollToPosition(0);
                    futurePortAdapter.setClickedPos(0);
                }
            }
        } else {
            // Finds the tapped port's index in the strip, scrolls there and marks it as clicked; a
            // port not in the list leaves the strip unchanged.
            mPortName = mHomeHelper.getPortName(mPortID);
            if (futurePortList != null && (futurePortList.size() > 0)) {
                for (int i = 0; i < futurePortList.size(); i++) {
                    if (futurePortList.get(i).getPortId() == mPortID) {
                        recyclerView.scrollToPosition(i);
                        futurePortAdapter.setClickedPos(i);
                        break;
                    }
                }
            }
        }


        // The popup layout must match the new mode before changeCameraPost shows it.
        setInfoWindow();
        changeCameraPost(item.getPosition(), false);
    }

    /**
     * Puts the normal rotated icon back on a vessel that was selected, when its item and marker
     * both exist.
     */
    private void removeVesselSelection(String VslObjID) {
        MapClusterItem iconItem = mMarkers.get("V" + VslObjID);
        if (iconItem != null) {
            if (getMarker(VslObjID) != null) {
                // Vessels with an incident use the red icon, others the plain ship icon;
                // CommonFunctions.rotate turns it to the stored heading.
                Bitmap rotatedBMP = BitmapFactory.decodeResource(getResources(), iconItem.getIncidentId() > 0 ? R.drawable.red_vessel : R.drawable.ship_icon);
                getMarker(VslObjID).setIcon(BitmapDescriptorFactory.fromBitmap(CommonFunctions.rotate(iconItem.getHeading(), rotatedBMP)));
            }
        }
    }

    /**
     * Clears the map, hides the strip and makes a new cluster manager. Vessel markers are loaded
     * only when the session has a non-empty owner id. map must be ready.
     */
    private void setUpClusterer() {

        // Clearing removes every marker, polyline and circle, including a drawn track and pulse
        // circle.
        map.clear();
        futurePorts.setVisibility(View.INVISIBLE);

        mClusterManager = new ClusterManager<MapClusterItem>(getActivity(), map);
        // The manager receives camera changes so it can recluster when the zoom changes.
        map.setOnCameraChangeListener(mClusterManager);
        if (session.getOwnerID() != null && !session.getOwnerID().isEmpty()) {
            getVesselListMarkersData();
        }
    }

    /**
     * Keeps the popup pinned to trackedPosition by converting it to screen coordinates about every
     * 16 ms and moving the container only when that point has changed.
     */
    private class PositionUpdaterRunnable implements Runnable {
        /**
         * Starting at Integer.MIN_VALUE makes the first real position always count as a change.
         */
        private int lastXPosition = Integer.MIN_VALUE;
        private int lastYPosition = Integer.MIN_VALUE;

        @Override
        public void run() {
            // Rescheduled before any check, so the loop keeps running while there is no map or no
            // tracked position.
            handler.postDelayed(this, POPUP_POSITION_REFRESH_INTERVAL);

            if (map != null && trackedPosition != null) {

                Projection projection = map.getProjection();
                Point markerPoint = projection.toScreenLocation(trackedPosition);
                Point targetPoint = new Point(markerPoint.x, markerPoint.y);

                // Skipping unchanged positions avoids a layout request on every tick while the map
                // is still.
                if (lastXPosition != targetPoint.x || lastYPosition != targetPoint.y) {
                    // Example: a marker at screen point (500, 800) with offsets 150 and 200 puts
                    // the popup at x 350 and y 800 - 200 minus 15 dp in pixels.
                    overlayLayoutParams.x = targetPoint.x - popupXOffset;
                    overlayLayoutParams.y = targetPoint.y - popupYOffset - CommonFunctions.getdipsToPixels(getActivity(), 15);
                    infoWindowContainer.setLayoutParams(overlayLayoutParams);
                    lastXPosition = targetPoint.x;
                    lastYPosition = targetPoint.y;
                }
            }

        }
    }

    /**
     * Shows the popup for the current selection's marker. When the vessel has changed, it removes
     * the old track, restores the old icon and may stop the pulse. It then fills either the port
     * popup, starting the port-vessel fetch, or the vessel popup with a highlighted icon.
     */
    private void showInfoWindowMarker() {
        Marker mark = getMarker(session.getVslObjID());

        // The flag is set before the marker check, so a map tap afterwards calls hideVesselInfo
        // even when no marker was found.
        isInfoClick = true;
        if (mark != null) {
            trackedPosition = mark.getPosition();

            if (mark.getTitle() != null) {
                // objVessel still holds the previous vessel here, because setVesselInfoValues
                // replaces it only further down.
                if (objVessel == null || (session.getVslObjID().matches(objVessel.getVesselObjId()) == false)) {
                    if (polyline != null) {
                        polyline.remove();
                    }
                    // In vessel mode the old strip is hidden and the previous vessel gets its
                    // normal icon back.
                    if (mPortID == 0) {
                        futurePorts.setVisibility(View.INVISIBLE);
                        if (objVessel != null)
                            removeVesselSelection(objVessel.getVesselObjId());
                    }
                    // When a vessel popup is pending, the pulse started by setVesselZoom keeps
                    // running.
                    if (vAnimator.isRunning())
                        if (!session.getIsVesselPopUp()) {
                            vAnimator.end();
                            vAnimator.removeAllListeners();
                        }
                }


                // The details area stays invisible until fetchPortVesselsList or setPortInfoValues
                // fills it.
                if (mPortID > 0) {
                    linMoreDetails = (LinearLayout) infoWindowContainer.findViewById(R.id.linMoreDetails);
                    linMoreDetails.setVisibility(View.INVISIBLE);
                    TextView lblPort = (TextView) infoWindowContainer.findViewById(R.id.lblPort);
                    lblPort.setText(mPortName);
                    // Called from camera callbacks on the main thread, so the fetch starts at
                    // once.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            fetchPortVesselsList();
                        }
                    });
                } else {
                    // The marker title is "V" plus the vessel id; removing "V" gives the numeric
                    // id.
                    setVesselInfoValues(Integer.parseInt(mark.getTitle().replace("V", "")));
                    session.setIsVesselPopUp(false);
                    session.setIsVesselPopUp(false);
                    MapClusterItem iconItem = mMarkers.get(mark.getTitle());
                    // Selected vessels with an incident use the inspection selection icon, others
                    // the vessel selection icon, rotated to the item's heading.
                    Bitmap rotatedBMP = BitmapFactory.decodeResource(getResources(), iconItem.getIncidentId() > 0 ? R.drawable.inspectionselection : R.drawable.vesselselection);
                    mark.setIcon(BitmapDescriptorFactory.fromBitmap(CommonFunctions.rotate(iconItem.getHeading(), rotatedBMP)));
                    // The incident button is shown only for vessels with a positive incident id.
                    if (mMarkers.get(mark.getTitle()).getIncidentId() > 0) {
                        btnIncidentIR.setVisibility(View.VISIBLE);
                        btnIncidentIR.setBackgroundResource(R.drawable.incident);
                    } else
                        btnIncidentIR.setVisibility(View.GONE);
                }

            }
            // The container becomes visible only when a marker was found for the selection.
            infoWindowContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the lookup key: "P" + mPortID in port mode, or "V" + the given vessel id otherwise.
     * The marker comes from the renderer's marker collection, so ownIconRendered must already
     * exist.
     */
    private Marker getMarker(String vesselObjId) {
        String MarkerName = mPortID > 0 ? "P" + String.valueOf(mPortID) : "V" + vesselObjId;
        return ownIconRendered.getMarkers().get(MarkerName);
    }

    /**
     * Looks up the session vessel's stored position. For each row found it turns clustering off,
     * zooms to level 6, then starts the pulse and positions the popup. No matching row leaves the
     * camera unchanged.
     */
    private void setVesselZoom() {
        mDbHelper = new VesselPositionsDBHelper(getActivity());
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        // The vessel id is bound as a query argument instead of being concatenated into the WHERE
        // clause.
        Cursor vesselListMarkers = db.query("VesselPositionsEntity",
                new String[]{"VesselObjectId", "Latitude",
                        "Longitude"},
                "VesselObjectId=?", // The columns for the WHERE clause
                new String[]{String.valueOf(session.getVslObjID())}, // The values for the WHERE clause
                null, // don't group the rows
                null, // don't filter by row groups
                null              // The sort order
        );

        vesselListMarkers.moveToFirst();

        if (vesselListMarkers.moveToFirst()) {
            do {
                if (ownIconRendered != null)
                    ownIconRendered.setMarkersToCluster(false);

                final LatLng latLng = new LatLng(vesselListMarkers.getDouble(vesselListMarkers.getColumnIndexOrThrow("Latitude")),
                        vesselListMarkers.getDouble(vesselListMarkers.getColumnIndexOrThrow("Longitude")));
                // Pulse and popup start only after the zoom finishes, so both use the projection
                // at level 6.
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 6), new GoogleMap.CancelableCallback() {
                    @Override
                    public void onFinish() {
                        circleAnimated(latLng);
                        changeCameraPost(latLng, true);

                    }

                    @Override
                    public void onCancel() {

                    }
                });


            } while (vesselListMarkers.moveToNext());
        }
        vesselListMarkers.close();
    }

    /**
     * Looks up the selected port in the stored port list, zooms to it at level 6, then replaces
     * the map's markers with this port alone, pulses it and positions the popup.
     */
    private void setPortZoom() {

        mHomeHelper = new HomeDBHelper(getActivity());
        SQLiteDatabase db = mHomeHelper.getReadableDatabase();

        // mPortID is an int, so concatenating it into the WHERE clause yields a plain numeric
        // comparison.
        Cursor portInfo = db.query("PortsList",
                new String[]{"Id", "Latitude",
                        "Longitude"},
                "Id" + "=" + String.valueOf(mPortID), // The columns for the WHERE clause
                null, // The values for the WHERE clause
                null, // don't group the rows
                null, // don't filter by row groups
                null              // The sort order
        );

        portInfo.moveToFirst();

        if (portInfo.moveToFirst()) {
            do {
                if (ownIconRendered != null)
                    ownIconRendered.setMarkersToCluster(false);

                final double lat = portInfo.getDouble(portInfo.getColumnIndexOrThrow("Latitude"));
                final double lng = portInfo.getDouble(portInfo.getColumnIndexOrThrow("Longitude"));
                final LatLng latLng = new LatLng(portInfo.getDouble(portInfo.getColumnIndexOrThrow("Latitude")),
                        portInfo.getDouble(portInfo.getColumnIndexOrThrow("Longitude")));
                // Ports stored at exactly 0,0 are skipped, so the camera does not move for them.
                if ((lat != 0.0 || lng != 0.0)) {
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 6), new GoogleMap.CancelableCallback() {
                        @Override
                        public void onFinish() {
                            // The single port marker is added before the popup step, because
                            // changeCameraPost finds the marker through getMarker with the "P"
                            // key.
                            setPortMarker(latLng);
                            circleAnimated(latLng);
                            changeCameraPost(latLng, true);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }

            } while (portInfo.moveToNext());
        }
        portInfo.close();
    }

    /**
     * Replaces the map's content with a single marker for the selected port: clears the map, makes
     * a new cluster manager and renderer, adds the port item and wires its tap handlers.
     */
    private void setPortMarker(LatLng portLatLong) {

        futurePorts.setVisibility(View.INVISIBLE);

        // Removes vessel markers and any track, while their mMarkers entries remain.
        map.clear();

        mClusterManager = new ClusterManager<MapClusterItem>(getActivity(), map);
        map.setOnCameraChangeListener(mClusterManager);
        ownIconRendered = new OwnIconRendered(getActivity(), map, mClusterManager);
        MapClusterItem portMarker = new MapClusterItem(mPortID, portLatLong);
        // Keyed "P" + port id so getMarker and the popup can find it in port mode.
        mMarkers.put("P" + String.valueOf(mPortID), portMarker);
        mClusterManager.setRenderer(ownIconRendered);
        mClusterManager.addItem(portMarker);
        mClusterManager.cluster();
        // Rewiring is needed because the cluster manager that held the earlier handlers was
        // replaced.
        setClusterEvents();
    }

    /**
     * One dialog is shared by every request; the isShowing check makes repeated calls harmless.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    /**
     * Dismisses only when showing, so any request finishing first closes the shared dialog.
     */
    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * FragmentCallbacks hook; reloads home data, which ends by rebuilding the map.
     */
    @Override
    public void onRetry() {
        fetchHomeRequest();
    }
}
