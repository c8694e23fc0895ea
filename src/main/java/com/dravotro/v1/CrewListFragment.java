/*
 * Shows the current vessel's crew list. Once the view is laid out, a posted task calls
 * fetchCrewData. That method posts the session's user, device, company and vessel ids to the
 * server through Volley. CrewDBHelper writes the response into the local crew table, and
 * setCrewData then queries that table and binds it to the ListView through CrewListCursorAdapter.
 * Tapping a row opens CrewDetailsSliderActivity. The search control opens SearchCustomActivity
 * with request code 200, and its result either switches the navigation section or reloads the list
 * for the chosen vessel. A failed request shows an offline snackbar whose retry comes back through
 * onRetry.
 */
package com.dravotro.v1;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;

import customcontrols.SearchCustomActivity;

import helperClass.AppController;
import helperClass.CommonFunctions;
import helperClass.SearchCustomControl;
import helperClass.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

import sqlHelper.CrewDBHelper;
import sqlHelper.HomeDBHelper;

public class CrewListFragment extends Fragment implements CommonFunctions.FragmentCallbacks{
    /**
     * Argument key for the navigation position code passed to newInstance.
     */
    private static final String ARG_POSITION = "positionCode";
    private int mLastListPost;
    private String mPosition;
    private CrewListCursorAdapter adapter;
    SearchView search;

    private SwipeRefreshLayout swipeContainer;
    private ProgressDialog pDialog;
    private SessionManager session;
    private ListView mCrewList;
    private ListView mSearchList;
    CoordinatorLayout snackbarLayout;

    View view;
    CommonFunctions commonFunctions;
    HomeDBHelper mDbHelper;
    SearchCustomControl mSearchCustomControl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, the host never routes the menu callbacks below to this fragment.
        setHasOptionsMenu(true);
    }

    /**
     * Keeps the code in the arguments Bundle so it is still there if the fragment is recreated.
     */
    public static CrewListFragment newInstance(String positionCode) {
        CrewListFragment crewListFragment = new CrewListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_POSITION, positionCode);
        crewListFragment.setArguments(args);
        return crewListFragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.crewlist_fragment, container, false);
        if (getArguments() != null) {
            // The host must be HomeActivity, because the cast throws ClassCastException otherwise.
            mPosition = getArguments().getString(ARG_POSITION);
            ((HomeActivity) getActivity()).onSectionAttached(mPosition);
        }

        mCrewList =  (ListView) view.findViewById(R.id.crewlistview);
        snackbarLayout = (CoordinatorLayout)view.findViewById(R.id.snackbarLayout);

        session = new SessionManager(getActivity());
        pDialog = new ProgressDialog(getActivity());
        commonFunctions = new CommonFunctions(getActivity());

        // The dialog cannot be dismissed by back or an outside tap.
        pDialog.setCancelable(false);

        // The SwipeContainer view variable
        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        // Starts the first load once the view is laid out
        swipeContainer.post(new Runnable() {
            @Override
            public void run() {
                // The spinner is shown only when a vessel id is set. fetchCrewData is called
                // either way, because it repeats the vessel checks itself.
                if (!session.getVslObjID().isEmpty()) {
                    swipeContainer.setRefreshing(true);
                }
                fetchCrewData();
            }
        });

        // Optional effect color could be configured here. Up to 4 colors could be added in one
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);

        // Passes the tapped crew's id, position and the list count to the slider, which reloads
        // the same table to build its pages.
        mCrewList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent in = new Intent(getActivity(), CrewDetailsSliderActivity.class);

                // The adapter's cursor is moved to the clicked row so that the crew id can be read
                // from it.
                Cursor crewCursor = ((CrewListCursorAdapter) parent.getAdapter()).getCursor();
                crewCursor.moveToPosition(position);
                in.putExtra("Id", crewCursor.getString(crewCursor.getColumnIndexOrThrow(CrewListContract.CrewList.COLUMN_NAME_CREW_ID)));

                in.putExtra("CrewAdapterPosition", position);
                in.putExtra("CrewAdapterCount", parent.getAdapter().getCount());
                startActivity(in);
            }
        });

        mSearchCustomControl = view.findViewById(R.id.search_custom);
        mSearchCustomControl.setSearchListener(new SearchCustomControl.ISearchListener() {
            @Override
            public void onSelected(View sharedView) {
                Intent intent = new Intent(getContext(), SearchCustomActivity.class);
                intent.putExtra(SearchCustomActivity.TAG_OWNER_SHOW, false);
                intent.putExtra(SearchCustomActivity.TAG_VESSEL_HEADING_SHOW, false);
                intent.putExtra(SearchCustomActivity.TAG_PORT_SHOW, false);
                // Shared-element transition using sharedView, with the transition name "robot".
                ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation((Activity) getContext(), sharedView, "robot");
                // Started from the host activity with request code 200, which onActivityResult
                // matches.
                getActivity().startActivityForResult(intent, 200, options.toBundle());
            }
        });
        // Shows the currently selected vessel's name in the search control.
        mSearchCustomControl.setText(session.getVslName());


        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)    {
        switch (item.getItemId()) {
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        ActionBar mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // Sets the title to the fourth entry (index 3) of nav_drawer_items on every resume.
        mActionBar.setTitle(getResources().getStringArray(R.array.nav_drawer_items)[3]);
    }

    /**
     * Queries the whole crew table without sorting and wraps the cursor in a new adapter, which
     * then owns that cursor. The adapter's row order is what the slider's positions rely on.
     */
    private void setCrewData(){
        SQLiteDatabase db = new CrewDBHelper(getActivity()).getReadableDatabase();
        String[] projection = {
                CrewListContract.CrewList._ID,
                CrewListContract.CrewList.COLUMN_NAME_CREW_ID,
                CrewListContract.CrewList.COLUMN_NAME_NAME,
                CrewListContract.CrewList.COLUMN_NAME_RANK,
                CrewListContract.CrewList.COLUMN_NAME_NATIONALITY,
                CrewListContract.CrewList.COLUMN_NAME_IMAGENAME,
                CrewListContract.CrewList.COLUMN_NAME_IMAGEURL,
        };

        Cursor cursor = db.query(
                CrewListContract.CrewList.TABLE_NAME,        // The table to query
                projection,               // The array of columns to return (pass null to get all)
                null,                      // The columns for the WHERE clause
                null,                      // The values for the WHERE clause
                null,                  // don't group the rows
                null,                   // don't filter by row groups
                null               // The sort order
        );

        closeCrewCursor();
        adapter = new CrewListCursorAdapter(getActivity(), cursor);
        mCrewList.setAdapter(adapter);
        // Stops the spinner and disables swipe, so pull-to-refresh is unavailable after the first
        // load.
        swipeContainer.setRefreshing(false);
        swipeContainer.setEnabled(false);
    }

    /**
     * Releases the cursor, and its database, of the adapter that the list shows or showed last.
     */
    private void closeCrewCursor() {
        if (adapter != null) {
            adapter.getCursor().close();
            ((SQLiteCursor) adapter.getCursor()).getDatabase().close();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        closeCrewCursor();
    }

    /**
     * Sends no request unless the session's vessel id is non-empty and parses to a value above 0.
     * For example, "0" sends no request and stops the spinner, and a non-numeric id throws
     * NumberFormatException from Integer.valueOf.
     */
    private void fetchCrewData() {
        if (!String.valueOf(session.getVslObjID()).isEmpty()) {
            if (Integer.valueOf(session.getVslObjID())>0) {
                mDbHelper = new HomeDBHelper(getActivity());
                JSONObject objCrewRequest = new JSONObject();
                try {
                    // Every value is sent as a string, including the numeric ids.
                    objCrewRequest.put("UserId", String.valueOf(session.getUserID()));
                    objCrewRequest.put("DeviceId", String.valueOf(session.getDeviceID()));
                    objCrewRequest.put("CompanyId", String.valueOf(session.getOwnerID()));
                    objCrewRequest.put("VslObjId", String.valueOf(session.getVslObjID()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // POSTs to AppConfig.URL_SERVER plus "HomeBridge/GetCrewList".
                JsonObjectRequest jsonReq = new JsonObjectRequest(JsonRequest.Method.POST,
                        AppConfig.URL_SERVER + CrewListContract.CrewList.CREWLIST_FETCH_METHOD, objCrewRequest,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    // Stores the response locally first, then reloads the list
                                    // from the table. Any exception is printed and stops the
                                    // spinner, and the list is left as it was.
                                    CrewDBHelper crewDBHelper = new CrewDBHelper(getActivity());
                                    crewDBHelper.setCrewSQLite(response, getActivity());
                                    setCrewData();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    swipeContainer.setRefreshing(false);
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d("PANDA", "Error: " + error.getMessage());
                        // On failure the spinner stops, but the list keeps its current adapter.
                        swipeContainer.setRefreshing(false);
                        String strAPICALL = CrewListContract.CrewList.CREWLIST_FETCH_METHOD;
                        // substring keeps the last slash. For example, "HomeBridge/GetCrewList"
                        // becomes "/GetCrewList".
                        String strTrimmedMethodName = strAPICALL.substring(strAPICALL.lastIndexOf("/"));
                        // Passing this fragment as FragmentCallbacks lets the snackbar's action
                        // call onRetry.
                        CommonFunctions.showSnackBarWithActionAndDeleteRequestLog(getActivity(), CrewListFragment.this, "You are currently offline.", strTrimmedMethodName, snackbarLayout);
                    }
                });
                // When the queue reports false, the list is filled from whatever the local table
                // already holds, without waiting for a response.
                if (!AppController.getInstance().addToRequestQueue(jsonReq)) {
                    setCrewData();
                }
            } else {
                swipeContainer.setRefreshing(false);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 0 is Activity.RESULT_CANCELED, so cancelled searches are ignored.
        if (resultCode != Activity.RESULT_CANCELED)
        {
            switch (requestCode) {
                case 200:
                    if (resultCode == Activity.RESULT_OK)
                    {
                        // When the owner changed, the section is switched to "VT" instead of
                        // reloading the crew list.
                        if (session.getIsOwnerChanged()){
                            HomeActivity myActivity = (HomeActivity)getActivity();
                            myActivity.onNavigationDrawerItemSelected("VT");
                        }
                        else {
                            // Clears the list and shows the newly chosen vessel's name, then shows
                            // the spinner while the crew is fetched again.
                            mCrewList.setAdapter(null);
                            mSearchCustomControl.setText(session.getVslName());

                            swipeContainer.setRefreshing(true);
                            fetchCrewData();
                        }
                    }
                    break;
                default:
                    // Request codes other than 200 are passed on to the default handling.
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
    }

    /**
     * Called from the offline snackbar's action; it repeats the same guarded fetch.
     */
    @Override
    public void onRetry() { fetchCrewData(); }
}
