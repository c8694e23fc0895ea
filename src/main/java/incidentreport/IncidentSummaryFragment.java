/*
 * Shows a read-only summary of one locally stored incident report, with its notification contacts,
 * and lets the user edit it or submit it to the server. onCreateView reads the header id and two
 * flags from the arguments, builds the views and helpers, and posts a runnable that picks the
 * button state and calls showSummary. The Submit button asks for confirmation, then buildJson
 * gathers the report from IncidentReportDAO and submitJsonData POSTs it with Volley. On success
 * the server's header id is written back to the local tables and the screen is replaced by a fresh
 * IncidentReportFragment.
 */
package incidentreport;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dravotro.v1.AppConfig;
import com.dravotro.v1.HomeActivity;
import com.dravotro.v1.R;

import helperClass.AppController;
import helperClass.CommonFunctions;
import helperClass.SessionManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sqlHelper.IncidentReportDAO;
import sqlHelper.VesselPositionsDBHelper;

public class IncidentSummaryFragment extends Fragment {

    ListView lstSummary;
    ListView lstNotify;
    Button btnSubmit;
    CommonFunctions commonFunctions;
    SessionManager sessionManager;
    ArrayList<String> incidentData;
    /**
     * Local header key of the report shown; every DAO query and the submit payload use it, and it
     * stays 0 when the arguments lack "HeaderId".
     */
    int headerId;
    IncidentSummaryAdapter incidentSummaryAdapter;
    NotificationSummaryAdapter notificationSummaryAdapter;
    View view;
    LinearLayout linNotifySummary;
    /**
     * Name passed to the summary query: the header's creator for a submitted direct report,
     * otherwise the logged-in user.
     */
    String reportedBy;
    ImageView imgEdit;
    IncidentReportDAO incidentReportDAO;
    VesselPositionsDBHelper vesselPositionsDBHelper;
    ProgressDialog progressDialog;
    /**
     * Chooses the submit URL and whether question answers go into the payload, besides the button
     * state.
     */
    boolean isDirect = false;
    boolean fromNotifyFragment = false;
private SwipeRefreshLayout swipeContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called, which clears the host's menu while this screen
        // is shown.
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.incident_summary, container, false);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // Missing keys read as 0 and false, so an empty bundle, as made by newInstance, takes
            // the notification branch with header 0.
            headerId = bundle.getInt("HeaderId");
            isDirect = bundle.getBoolean("isDirect");
            fromNotifyFragment = bundle.getBoolean("fromNotifyFragment");

        }
        ImageView imageView = (ImageView) view.findViewById(R.id.imgBackground);
        // The int alpha runs 0 to 255, so 20 leaves the background image about 8% opaque, just a
        // faint watermark.
        imageView.setAlpha(20); //0 to 255;

        lstSummary = (ListView) view.findViewById(R.id.lstSummary);
        imgEdit = (ImageView) view.findViewById(R.id.imgEdit);

        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        // The runnable runs only after onCreateView has returned, which matters because it uses
        // incidentReportDAO, sessionManager and btnSubmit, all assigned further down.
        swipeContainer.post(new Runnable() {
            @Override
            public void run() {
                swipeContainer.setRefreshing(true);
                // A direct report not reached from the notify screen is treated as already
                // submitted: edit and submit are hidden and the creator comes from the header's
                // INC_CREATED_BY column.
                if (isDirect && !fromNotifyFragment) {
                    Cursor cursor = incidentReportDAO.fetchHeaderDetails(headerId);
                    reportedBy = cursor.getString(cursor.getColumnIndexOrThrow("INC_CREATED_BY"));
                    cursor.close();
                    setButtonsVisibility("SUBMITTED");
                    showSummary();
                } else { // if from notification then bind all summary details.
                    setButtonsVisibility("FROMNOTIFICATION");
                    reportedBy = sessionManager.getUserName();
                    showSummary();
                }
            }
        });

        // sets the colors used in the refresh animation
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                                                 android.R.color.holo_green_light,
                                               android.R.color.holo_orange_light,
                                               android.R.color.holo_red_light);

        incidentReportDAO = new IncidentReportDAO(getActivity());
        commonFunctions = new CommonFunctions(getActivity());
        sessionManager = new SessionManager(getActivity());
        progressDialog = new ProgressDialog(getActivity());
        vesselPositionsDBHelper = new VesselPositionsDBHelper(getActivity());

        // The footer is inflated against lstSummary only for layout params and added as a
        // non-selectable footer, so the contact list and Submit button scroll after the summary
        // rows.
        ViewGroup footerView = (ViewGroup) inflater.inflate(
                R.layout.incident_summary_footer, lstSummary, false);
        linNotifySummary = (LinearLayout) footerView
                .findViewById(R.id.linNotifySummary);
        lstNotify = (ListView) footerView.findViewById(R.id.lstNotify);
        btnSubmit = (Button) footerView.findViewById(R.id.btnSubmit);
        lstSummary.addFooterView(footerView, null, false);

        // Editing opens a new IncidentReportFragment with isDirect and isDelete false and puts
        // this screen on the back stack, so Back returns here.
        imgEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                Bundle bundle = new Bundle();
                Fragment fragment = new IncidentReportFragment();

                // Set-Parameter to pass in fragment-screen
                bundle.putString("positionCode", "IR");
                bundle.putBoolean("isDirect", false);
                bundle.putBoolean("isDelete", false);
                fragment.setArguments(bundle);

                fragmentManager.beginTransaction().replace(R.id.container, fragment, "IncidentReportFragment").addToBackStack(null).commit();

            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder confDialog = new AlertDialog.Builder(getActivity());
                confDialog.setTitle("Submit Report");
                confDialog.setMessage("Do you want to proceed with report submission?");
                confDialog.setIcon(android.R.drawable.ic_dialog_alert);
                // Only YES reaches buildJson, and from there the network submit; NO just closes
                // the dialog.
                confDialog.setPositiveButton("YES", new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        buildJson();
                        dialog.dismiss();
                    }
                });

                confDialog.setNegativeButton("NO", new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                confDialog.show();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        // The cast means this fragment must be hosted by HomeActivity; it tells the host that
        // section "IR" is showing.
        super.onResume();
        ((HomeActivity) getActivity()).onSectionAttached("IR");
    }

    private void showSummary() {
        // A LinkedHashMap keeps the order in which the DAO added entries, so the summary rows
        // appear in that order.
        LinkedHashMap<String, String> summaryList = incidentReportDAO
                .fetchIncidentSummaryDetails(headerId, reportedBy);
        ArrayList<ContactsModel> notifyData = incidentReportDAO
                .fetchNotificationSummaryDetails(headerId);
        // merge SMS/email flags of contacts sharing a row id and drop the partial entries
        for (int i = 0; i < notifyData.size(); i++) {
            for (int j = 0; j < notifyData.size(); j++) {
                ContactsModel cntModelI = notifyData.get(i);
                ContactsModel cntModelJ = notifyData.get(j);
                // Rows with the same ref row id are one contact listed once per channel; their "Y"
                // flags are copied into entry i.
                if (cntModelI.getRefRowId() == cntModelJ.getRefRowId()) {
                    if (cntModelJ.getIsSms().equals("Y")) {
                        cntModelI.setIsSms("Y");
                    }
                    if (cntModelJ.getIsEmail().equals("Y")) {
                        cntModelI.setIsEmail("Y");
                    }
                    if (cntModelI.getIsSms().equals("Y")
                            && cntModelI.getIsEmail().equals("Y")) {
                        if (cntModelJ.getIsSms().equals("N")
                                || cntModelJ.getIsEmail().equals("N")) {
                            // Example: A (SMS Y, email N) and B (SMS N, email Y) share an id; at
                            // i=A, j=B, A becomes Y/Y and B is removed, and j-- makes the element
                            // shifted into slot j get checked next.
                            notifyData.remove(j--);
                        }

                    }
                }
            }
        }
        incidentSummaryAdapter = new IncidentSummaryAdapter(getActivity(),
                summaryList);
        lstSummary.setAdapter(incidentSummaryAdapter);
        // With no contacts left the whole notification section is hidden rather than shown empty.
        if (notifyData.size() == 0) {
            linNotifySummary.setVisibility(View.GONE);
        } else {
            notificationSummaryAdapter = new NotificationSummaryAdapter(
                    getActivity(), notifyData);
            lstNotify.setAdapter(notificationSummaryAdapter);
            // The contact list sits inside another list's footer, so its height is set explicitly
            // here from its rows.
            CommonFunctions.setDynamicHeight(lstNotify);
        }
        swipeContainer.setRefreshing(false);
        // The swipe container only serves as a loading spinner; disabling it stops pull gestures
        // once the summary is bound.
        swipeContainer.setEnabled(false);

    }

    /**
     * Reads the four arrays from the DAO and wraps them under the keys the server expects, then
     * hands the object to submitJsonData.
     */
    private void buildJson() {
        JSONObject jsonObject = new JSONObject();
        JSONArray userDetailsData = incidentReportDAO.getUserDataJson();
        JSONArray headerData = incidentReportDAO.getHeaderDataJson(headerId);
        JSONArray question_ansData = incidentReportDAO.getQuesAnsJson(headerId);
        JSONArray groupMappingData = incidentReportDAO
                .getNotifyListJson(headerId);
        try {
            if (isDirect) { // for direct report
                jsonObject.put("UserIdentify", userDetailsData);
                jsonObject.put("ReportHD", headerData);
                // Passing null to JSONObject.put removes the key, so a direct report is sent
                // without ReportDT at all, and the question answers read above go unused.
                jsonObject.put("ReportDT", null);
                jsonObject.put("ReportGroupMapping", groupMappingData);
            } else { // for detailed report
                jsonObject.put("UserIdentify", userDetailsData);
                jsonObject.put("ReportHD", headerData);
                jsonObject.put("ReportDT", question_ansData);
                jsonObject.put("ReportGroupMapping", groupMappingData);
            }
            submitJsonData(jsonObject);

        } catch (JSONException e) {
            // A JSONException stops here before submitJsonData, so no progress dialog appears and
            // nothing is sent.
            e.printStackTrace();
        }
    }

    /**
     * Any status other than the two handled leaves both controls as they were; INVISIBLE keeps
     * their layout space.
     */
    private void setButtonsVisibility(String status) {
        if (status.equals("SUBMITTED")) {
            imgEdit.setVisibility(View.INVISIBLE);
            btnSubmit.setVisibility(View.INVISIBLE);
        } else if (status.equals("FROMNOTIFICATION")) {
            imgEdit.setVisibility(View.VISIBLE);
            btnSubmit.setVisibility(View.VISIBLE);
        }
    }

    private void submitJsonData(final JSONObject jsonObject) {
        progressDialog.setMessage("Submitting...");
        // The dialog cannot be cancelled; it goes away only in the response or error listener.
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Every submit goes on the app's one RequestQueue.
        RequestQueue requestQueue = AppController.getInstance().getRequestQueue();
        String url = "";
        // Direct reports go to the notification endpoint, detailed ones to the incident submit
        // endpoint.
        if (isDirect) {
            url = AppConfig.URL_SEND_REPORT_NOTIFICATION;
        } else {
            url = AppConfig.URL_SUBMIT_INCIDENT_REPORT;
        }
        Log.d("url", url);
        Log.d("params", jsonObject.toString());
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, url,
                jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // On a success status the first id returned by insertIncidentHeaderData
                    // replaces the local header id and is recorded against the session's vessel
                    // before the success dialog shows.
                    if (commonFunctions.isTransactionStatus(response)) {
                        sessionManager.setIsAppUpdated(true);
                        ArrayList<String> headerIDs = incidentReportDAO
                                .insertIncidentHeaderData(response, headerId);
                        if (headerIDs.size() > 0) {
                            // A non-numeric id makes parseInt throw; the catch below handles it
                            // and the progress dialog is still dismissed.
                            incidentReportDAO.updateHeaderId(headerId,
                                    Integer.parseInt(headerIDs.get(0)));

                            vesselPositionsDBHelper.updateVesselPosition(sessionManager.getVslObjID(),
                                    headerIDs.get(0));

                            AlertDialog.Builder alert = new AlertDialog.Builder(
                                    getActivity());
                            alert.setTitle("Submission Report");
                            alert.setIcon(android.R.drawable.ic_dialog_info);
                            alert.setMessage("Incident report submitted successfully")
                                    .setCancelable(false)
                                    .setPositiveButton("OK",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int id) {
                                                    dialog.dismiss();
                                                    // After OK the back stack is popped and the
                                                    // container gets a new IncidentReportFragment with
                                                    // no back stack entry, so Back does not return to
                                                    // this summary.
                                                    setButtonsVisibility("SUBMITTED");
                                                    FragmentManager fm = getActivity().getSupportFragmentManager();
                                                    fm.popBackStack();
                                                    IncidentReportFragment fragment = new IncidentReportFragment();
                                                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                                    fragmentManager.beginTransaction().replace(R.id.container, fragment, "IncidentReportFragment")
                                                            .commit();
                                                }
                                            });
                            AlertDialog alertDialog = alert.create();
                            alertDialog.show();
                        } else {
                            // When the response yields no header ids the user is sent straight to
                            // a new IncidentReportFragment with no confirmation.
                            FragmentManager fm = getActivity().getSupportFragmentManager();
                            fm.popBackStack();
                            IncidentReportFragment fragment = new IncidentReportFragment();
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            fragmentManager.beginTransaction().replace(R.id.container, fragment, "IncidentReportFragment")
                                    .commit();
                        }
                    } else {
                        // A failed transaction status keeps the user here and shows the server's
                        // message; the progress dialog is still dismissed below.
                        Toast.makeText(getActivity(),
                                CommonFunctions.getCommonEntityMessage(response), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Outside the try, so it runs after success, failure status or a caught exception
                // alike.
                progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(getActivity(), "Report could not be submitted. Please try again.", Toast.LENGTH_LONG).show();
            }
        });
        // 250000 ms gives each attempt 250 seconds before Volley retries or calls the error
        // listener; retry count and backoff use Volley's defaults.
        int socketTimeout = 250000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsObjRequest.setRetryPolicy(policy);
        requestQueue.add(jsObjRequest);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears whatever the activity added, leaving this screen with no options menu.
        menu.clear();
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment IncidentSummaryFragment.
     */
    public static IncidentSummaryFragment newInstance() {
        // The arguments are an empty bundle, so the view opens in the notification state for
        // header 0.
        IncidentSummaryFragment fragment = new IncidentSummaryFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

}
