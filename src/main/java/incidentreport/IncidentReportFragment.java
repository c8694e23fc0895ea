/*
 * Drives an incident-report form for a vessel: a header (incident type, date, latitude and
 * longitude) sits above a question-and-answer list, and a list of earlier reports sits below. When
 * the view is built it posts a request for the user's incident history and stores the reply
 * through IncidentReportDAO. It then opens either the session vessel's report or, when started
 * with a header id, that report. A second request pulls the report's questions, answers and
 * notifications into the local store before the form is filled. Each header edit is written
 * straight to the local store against headerId and the session vessel, so headerId must point at
 * the open report before edits arrive. The isEdit, isDirect and isSpinnerFirst flags decide
 * whether a type change clears answers, which report is opened, and whether a spinner callback
 * counts as a load.
 */
package incidentreport;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dravotro.v1.AppConfig;
import com.dravotro.v1.HomeActivity;
import com.dravotro.v1.R;
import com.dravotro.v1.VesselModel;
import com.github.jjobes.slidedatetimepicker.SlideDateTimeListener;
import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker;

import customcontrols.SearchCustomActivity;

import helperClass.CommonFunctions;
import helperClass.SearchCustomControl;
import helperClass.SessionManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import sqlHelper.ContactDirectoryDAO;
import sqlHelper.HomeDBHelper;
import sqlHelper.IncidentReportDAO;
import sqlHelper.VesselPositionsDBHelper;

/**
 * The fragment is its own click listener, but only the date field is registered with it, so
 * onClick always means "open the date-time picker".
 */
public class IncidentReportFragment extends Fragment implements View.OnClickListener {

    /**
     * Argument key for the navigation position code, which onCreateView hands to the host
     * activity's onSectionAttached.
     */
    private static final String ARG_POSITION = "positionCode";
    /**
     * Header row currently shown, replaced by whichever lookup ran last (session vessel, history
     * item or header id). The details reply reads it in loadSelectedVesselDetails, and onResume
     * treats null as no report opened yet.
     */
    Cursor incidentHeader;
    SimpleDateFormat df;
    ListView lstIncidentHistory;
    EditText edtLatDegrees, edtLongDegrees, edtLongMinutes, edtLatMinutes;
    Spinner spnLatDir, spnLongDir;
    AlertDialog dialog;
    View view;
    private SwipeRefreshLayout swipeContainer;
    private ProgressDialog pDialog;
    EditText edtDate;
    Spinner spnIncidentType;
    /**
     * Local id of the report on screen. Every header update, answer insert and details request
     * uses it, so it must be reassigned before a different report's fields are touched.
     */
    int headerId;
    /**
     * Marks the form as an editable draft. loadIncidentDetails clears it whenever a stored header
     * row is found, and the incident-type listener uses it to choose between asking to clear
     * answers and just reloading them.
     */
    boolean isEdit;
    ArrayList<IdNameObject> chaptersList = new ArrayList<>();
    SessionManager sessionManager;
    IncidentReportDAO incidentReportDAO;
    ContactDirectoryDAO contactDirectoryDAO;
    HomeDBHelper homeDBHelper;
    ArrayAdapter incidentTypeAdapter;
    SearchCustomControl mSearchCustomControl;
    Button btnNotify;
    TextView txtHistoryHeader;
    /**
     * Incident type last accepted; the NO button of the clear-data dialog puts the spinner back to
     * this value.
     */
    IdNameObject idNameObject;
    ScrollView scrollView;
    QuestionAnswerListAdapter questionAnswerAdapter;
    ProgressDialog progressDialog;
    Boolean isDelete = false;
    ListView lstQuesAns;
    LinearLayout headerLayout;
    /**
     * Vessel id this fragment last worked with; onResume compares it with the session's vessel to
     * notice a vessel chosen elsewhere.
     */
    String vesselObjID;
    DatePickerDialog.OnDateSetListener date;
    Calendar calendar;
    /**
     * True when the fragment was opened for a given header id. The history reply then opens that
     * header instead of the session vessel's, and the value is passed on to NotifyFragment.
     */
    Boolean isDirect = false;
    /**
     * Tells the incident-type listener to skip one selection callback, the one caused by filling
     * or restoring the spinner, so that call neither clears nor reloads answers.
     */
    Boolean isSpinnerFirst = true;
    private SimpleDateFormat mFormatter = new SimpleDateFormat("dd-MM-yyyy HH:mm a");

    private String mPosition;

    /**
     * HeaderId and isDirect are stored only for a positive id. For example, an id of 12 gives
     * HeaderId 12 and isDirect true, while 0 stores neither; getInt then yields 0 and the session
     * vessel's report is opened instead.
     */
    public static IncidentReportFragment newInstance(String positionCode, int headerId) {
        IncidentReportFragment fragment = new IncidentReportFragment();
        Bundle args = new Bundle();
        if (headerId > 0) {
            args.putInt("HeaderId", headerId);
            args.putBoolean("isDirect", true);
        }
        args.putString(ARG_POSITION, positionCode);
        args.putBoolean("isDelete", true);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */

    public IncidentReportFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Without arguments the fields keep their defaults: headerId 0, isDirect and isDelete
        // false.
        if (getArguments() != null) {
            mPosition = getArguments().getString(ARG_POSITION);

            isDelete = getArguments().getBoolean("isDelete");
            isDirect = getArguments().getBoolean("isDirect");
            headerId = getArguments().getInt("HeaderId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The session supplies the vessel, owner, user and device ids that every query and request
        // in this fragment reads.
        sessionManager = new SessionManager(getActivity());
        setHasOptionsMenu(true);
        view = inflater.inflate(R.layout.incident_report, container, false);
        if (getArguments() != null) {
            ((HomeActivity) getActivity()).onSectionAttached(mPosition);
        }

        scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        ImageView backgroundImage = (ImageView) view.findViewById(R.id.imgBackground);
        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);

        incidentReportDAO = new IncidentReportDAO(getActivity());
        contactDirectoryDAO = new ContactDirectoryDAO(getActivity());
        homeDBHelper = new HomeDBHelper(getActivity());

        pDialog = new ProgressDialog(getActivity());
        pDialog.setCancelable(false);

        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // The int overload takes 0–255, so 20 leaves the background image nearly transparent.
        backgroundImage.setAlpha(20);
        // Reset here so that the first incident-type callback after this view is built counts as a
        // load and is skipped.
        isSpinnerFirst = true;
        sessionManager = new SessionManager(getActivity());
        progressDialog = new ProgressDialog(getActivity());

        //Fetch INcident History list of user
        swipeContainer.post(new Runnable() {
            @Override
            public void run() {

                // Runs from the view's message queue after layout. The indicator stays on until
                // the history request's success or error handler turns it off.
                swipeContainer.setRefreshing(true);
                // Fetching data from url
                fetchIncidentHistory();
            }
        });

        lstQuesAns = (ListView) view.findViewById(R.id.lstQuesAns);

        txtHistoryHeader = (TextView) view.findViewById(R.id.txtHistoryHeader);
        lstIncidentHistory = (ListView) view.findViewById(R.id.lstIncidentHistory);

        // Header and footer are inflated into lstQuesAns so the form scrolls with the questions.
        // Header fields are therefore looked up in header, not in view.
        ViewGroup header = (ViewGroup) inflater.inflate(
                R.layout.incident_report_header_view, lstQuesAns, false);
        ViewGroup footer = (ViewGroup) inflater.inflate(
                R.layout.incident_report_footer_view, lstQuesAns, false);

        // Passing false for isSelectable keeps taps on the form and the button from counting as
        // list item clicks.
        lstQuesAns.addHeaderView(header, null, false);
        lstQuesAns.addFooterView(footer, null, false);

        spnIncidentType = (Spinner) header.findViewById(R.id.spnIncidentType);
        edtDate = (EditText) header.findViewById(R.id.edtDate);
        edtLatDegrees = (EditText) header.findViewById(R.id.edtLatDegrees);
        spnLatDir = (Spinner) header.findViewById(R.id.spnLatDir);
        edtLatMinutes = (EditText) header.findViewById(R.id.edtLatMinutes);

        edtLongDegrees = (EditText) header.findViewById(R.id.edtLongDegrees);
        edtLongMinutes = (EditText) header.findViewById(R.id.edtLongMinutes);
        spnLongDir = (Spinner) header.findViewById(R.id.spnLongDir);

        mSearchCustomControl = (SearchCustomControl) header.findViewById(R.id.search_custom);


        edtDate.setOnClickListener(this);
        mSearchCustomControl.setSearchListener(new SearchCustomControl.ISearchListener() {
            @Override
            public void onSelected(View view) {

                // The search screen opens with its owner, heading and port filters off. It is
                // started from the activity with request code 200; onActivityResult below handles
                // that code.
                Intent intent = new Intent(getContext(), SearchCustomActivity.class);
                intent.putExtra(SearchCustomActivity.TAG_OWNER_SHOW,false);
                intent.putExtra(SearchCustomActivity.TAG_VESSEL_HEADING_SHOW,false);
                intent.putExtra(SearchCustomActivity.TAG_PORT_SHOW,false);
                ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation((Activity) getContext(),
                        view, "robot");
                getActivity().startActivityForResult(intent, 200, options.toBundle());
            }
        });


        btnNotify = (Button) footer.findViewById(R.id.btnNotify);

        headerLayout = (LinearLayout) header.findViewById(R.id.headerLayout);
        headerLayout.getBackground();
        // Snapshot of the session vessel at view creation, used by onResume to detect a later
        // change.
        vesselObjID = sessionManager.getVslObjID();

        // Notify is shown only when an incident type other than the first entry is selected; the
        // spinner listener repeats this check on every selection.
        if (spnIncidentType.getSelectedItemPosition() == 0) {
            btnNotify.setVisibility(View.GONE);
        } else {
            btnNotify.setVisibility(View.VISIBLE);
        }

        // Listeners are attached before any field is filled, so the setText calls made while
        // loading already write through to the store under the current headerId.
        controlEventsDeclaration();

        loadDirections();
        // Starts the details request for the headerId taken from the arguments (0 when none),
        // independently of the posted history request.
        fetchAndInsertIncidentDetails();

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick leaves the form unchanged. For code 200, setVesselDetails reads the
        // chosen vessel from the session rather than from data.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }

        data.getExtras();

        switch (requestCode) {
            case 200:
                setVesselDetails();
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Shows the vessel name and looks up this user's header for the session vessel. If a header
     * exists, its ID becomes headerId and its details are fetched from the server; otherwise a
     * fresh draft header is inserted and loaded.
     */
    private void setVesselDetails() {
        //set vessel name

        incidentHeader = incidentReportDAO.fetchHeaderDetailsOfVessel(sessionManager.getVslObjID(), sessionManager.getUserID());
        mSearchCustomControl.setText(homeDBHelper.getVesselName(sessionManager.getVslObjID(), sessionManager.getOwnerID()));
        if (incidentHeader.moveToFirst()) {
            // ID is read as text and parsed, so a non-numeric value throws NumberFormatException
            // here.
            headerId = Integer.parseInt(incidentHeader.getString(incidentHeader.getColumnIndexOrThrow("ID")));
            fetchAndInsertIncidentDetails();
        } else {
            insertAndLoadHeaderData();
        }
    }

    /**
     * Does nothing when the session has no vessel. Otherwise incident types reload (back to the
     * first entry) before the header row is inserted with the current date-time. The draft is then
     * loaded through the session and its position filled in.
     */
    private void insertAndLoadHeaderData() {
        if (!sessionManager.getVslObjID().isEmpty()) {
            loadIncidentTypes();
            incidentReportDAO.insertIncidentReportHeader(sessionManager.getVslObjID(), CommonFunctions.getCurrentDateWithTime());
            isEdit = true;
            // Looked up through the session's vessel, so the header is the draft just inserted.
            loadIncidentReportData(true, 0);
            loadLatitudeAndLongitude(sessionManager.getVslObjID());
        }
    }

    /**
     * Chooses the position source by ownership. If any owner row for the vessel differs from the
     * session owner, the position comes from the server and the local lookup is skipped. With no
     * owner rows, or all matching, the first stored position is used. vesselId must be numeric or
     * parseInt throws.
     */
    private void loadLatitudeAndLongitude(String vesselId) {
        ArrayList<VesselModel> ownerId = incidentReportDAO.getOwnerId(
                Integer.parseInt(vesselId));
        for (int i = 0; i < ownerId.size(); i++) {
            if (!sessionManager.getOwnerID().equals(ownerId.get(i).getOwnerId())) {
                fetchOwnerVesselPosition(Integer.parseInt(vesselId));
                return;
            }
        }
        ArrayList<VesselModel> vesselPositionsArrayList = incidentReportDAO.getLatitudeAndLongitude(
                vesselId);
        if (vesselPositionsArrayList.size() > 0) {
            setLatAndLon(vesselPositionsArrayList);
        }
    }

    /**
     * Only the first row is used. "N"/"E" select index 0 and "S"/"W" select index 1, matching the
     * order in loadDirections. Null or empty selects 0, any other letter leaves the selection as
     * it was, and an exception from the getter also falls back to 0.
     */
    private void setLatAndLon(ArrayList<VesselModel> vesselPositionsArrayList) {
        edtLatDegrees.setText(vesselPositionsArrayList.get(0).getLat_Deg());
        edtLatMinutes.setText(vesselPositionsArrayList.get(0).getLat_Min());
        edtLongDegrees.setText(vesselPositionsArrayList.get(0).getLong_Deg());
        edtLongMinutes.setText(vesselPositionsArrayList.get(0).getLong_Min());
        try {
            String latdir = vesselPositionsArrayList.get(0).getLat_dir();
            if (latdir != null && !latdir.equals(null) && !latdir.isEmpty()) {
                if (latdir.equals("N")) {
                    spnLatDir.setSelection(0);
                } else if (latdir.equals("S")) {
                    spnLatDir.setSelection(1);
                }
            } else {
                spnLatDir.setSelection(0);
            }

        } catch (Exception e) {
            spnLatDir.setSelection(0);
        }

        try {
            String longdir = vesselPositionsArrayList.get(0).getLong_Dir();
            if (longdir != null && !longdir.equals(null) && !longdir.isEmpty()) {
                if (longdir.equals("E")) {
                    spnLongDir.setSelection(0);
                } else if (longdir.equals("W")) {
                    spnLongDir.setSelection(1);
                }
            } else {
                spnLongDir.setSelection(0);
            }
        } catch (Exception e) {
            spnLongDir.setSelection(0);
        }
    }

    /**
     * Posts the user, company and device ids. The reply refreshes both the vessel positions table
     * and the user rights, then the position for vslObjId is re-read locally and shown. On error
     * the failure is only logged and the fields keep their values.
     */
    private void fetchOwnerVesselPosition(final int vslObjId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("UserId", String.valueOf(sessionManager.getUserID()));
            jsonObject.put("CompanyId", String.valueOf(sessionManager.getOwnerID()));
            jsonObject.put("DeviceId", String.valueOf(sessionManager.getDeviceID()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestQueue rq = Volley.newRequestQueue(getActivity());
        JsonObjectRequest jr = new JsonObjectRequest(Request.Method.POST,
                AppConfig.URL_SERVER + "VesselBridge/GetVesselPositions", jsonObject, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {
                    VesselPositionsDBHelper vesselPositionsDBHelper = new VesselPositionsDBHelper(getActivity());
                    vesselPositionsDBHelper.setPositionsListSQLite(response);

                    HomeDBHelper homeDBHelper = new HomeDBHelper(getActivity());
                    homeDBHelper.setUserRightsSQLite(response);

                    ArrayList<VesselModel> vesselPositionsArrayList = incidentReportDAO.getLatitudeAndLongitude(
                            String.valueOf(vslObjId));
                    if (vesselPositionsArrayList.size() > 0) {
                        setLatAndLon(vesselPositionsArrayList);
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
        // Each attempt may wait 250000 ms, with Volley's default retry count and backoff
        // multiplier.
        jr.setRetryPolicy(new DefaultRetryPolicy(250000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        rq.add(jr);
    }

    /**
     * Locks every header input after a report is loaded by its creator; the vessel search control
     * and notify button are left as they are.
     */
    private void disableHeaderData() {
        edtDate.setEnabled(false);
        spnIncidentType.setEnabled(false);
        edtLatDegrees.setEnabled(false);
        edtLatMinutes.setEnabled(false);
        spnLatDir.setEnabled(false);
        edtLongDegrees.setEnabled(false);
        edtLongMinutes.setEnabled(false);
        spnLongDir.setEnabled(false);
    }

    /**
     * Unlocks the header inputs when the session vessel's draft is loaded or a new vessel's draft
     * is started in onResume.
     */
    private void enableHeaderData() {
        edtDate.setEnabled(true);
        spnIncidentType.setEnabled(true);
        edtLatDegrees.setEnabled(true);
        edtLatMinutes.setEnabled(true);
        spnLatDir.setEnabled(true);
        edtLongDegrees.setEnabled(true);
        edtLongMinutes.setEnabled(true);
        spnLongDir.setEnabled(true);
    }


    private void controlEventsDeclaration() {
        calendar = Calendar.getInstance();
        // Initial date is today in dd-MMM-yyyy using the default locale; edtDate has no text
        // watcher, so this is not written to the store.
        df = new SimpleDateFormat("dd-MMM-yyyy");
        edtDate.setText(df.format(calendar.getTime()));
        spnIncidentType.setOnItemSelectedListener(spnClickListener);

        // Each coordinate watcher stores the whole field text under its column on every change.
        // Every keystroke, and every setText made by loading code, therefore updates whatever
        // header headerId points at then.
        edtLatDegrees.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                incidentReportDAO.updateIncidentHeaderData("LAT_DEG",
                        s.toString(), sessionManager.getVslObjID(), headerId);
            }
        });
        edtLatMinutes.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                incidentReportDAO.updateIncidentHeaderData("LAT_MIN",
                        s.toString(), sessionManager.getVslObjID(), headerId);
            }
        });
        // The direction spinners store their selected letter through the listeners defined below.
        spnLatDir.setOnItemSelectedListener(spnLatDirClickListener);
        edtLongDegrees.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                incidentReportDAO.updateIncidentHeaderData("LONG_DEG",
                        s.toString(), sessionManager.getVslObjID(), headerId);
            }
        });

        edtLongMinutes.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                incidentReportDAO.updateIncidentHeaderData("LONG_MIN",
                        s.toString(), sessionManager.getVslObjID(), headerId);
            }
        });

        spnLongDir.setOnItemSelectedListener(spnLongDirClickListener);
        // Notify needs a vessel in the session. It replaces this fragment in R.id.container with
        // NotifyFragment carrying headerId and isDirect, and goes on the back stack so Back
        // returns here.
        btnNotify.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!sessionManager.getVslObjID().equals("")) {
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    Bundle bundle = new Bundle();
                    NotifyFragment notifyFragment = new NotifyFragment();
                    bundle.putInt("HeaderId", headerId);
                    bundle.putBoolean("isDirect", isDirect);
                    notifyFragment.setArguments(bundle);
                    fragmentManager.beginTransaction()
                            .replace(R.id.container, notifyFragment, "NotifyFragment").addToBackStack(null).commit();
                } else {
                    Toast.makeText(getActivity(), "Please select a vessel to proceed", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Opening a history item loads it read-only (isEdit false) and changes the session vessel.
        // The values are read from the adapter's cursor moved to position i.
        lstIncidentHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The history list only ever gets an IncidentHeaderListCursorAdapter, from
                // loadIncidentHistoryList.
                IncidentHeaderListCursorAdapter adapter = (IncidentHeaderListCursorAdapter) adapterView.getAdapter();
                incidentHeader = adapter.getCursor();
                isEdit = false;
                isDirect = false;

                incidentHeader = (Cursor) adapter.getItem(i);

                headerId = Integer.parseInt(incidentHeader.getString(incidentHeader.getColumnIndexOrThrow("ID")));
                mSearchCustomControl.setText(incidentHeader.getString(incidentHeader.getColumnIndexOrThrow("Name")));
                // The session switches to the report's vessel, and vesselObjID follows so that
                // onResume does not mistake this for a newly chosen vessel.
                sessionManager.setVslObjID(incidentHeader.getString(incidentHeader.getColumnIndexOrThrow("VESSEL_OBJECT_ID")));
                vesselObjID = incidentHeader.getString(incidentHeader.getColumnIndexOrThrow("VESSEL_OBJECT_ID"));

                //load corresponding questions for the clicked header id.
                fetchAndInsertIncidentDetails();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert);

    }

    /**
     * Stores "N" or "S" under LAT_DIR on each selection, including selections made by loading
     * code.
     */
    private AdapterView.OnItemSelectedListener spnLatDirClickListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            incidentReportDAO.updateIncidentHeaderData("LAT_DIR",
                    spnLatDir.getSelectedItem().toString(), sessionManager.getVslObjID(), headerId);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Stores "E" or "W" under LONG_DIR in the same way.
     */
    private AdapterView.OnItemSelectedListener spnLongDirClickListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            incidentReportDAO.updateIncidentHeaderData("LONG_DIR",
                    spnLongDir.getSelectedItem().toString(), sessionManager.getVslObjID(), headerId);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * The order matters: the type is saved on the header, then answer and notify rows are inserted
     * for this header and type, then the list is rebuilt from them. Callers first remove old rows
     * with deleteAnswerAndNotifyList so the insert starts from empty.
     */
    private void updateFetchHeaderAnsList() {
        incidentReportDAO.updateIncidentHeaderData("INCIDENT_TYPE",
                String.valueOf(((IdNameObject) spnIncidentType.getSelectedItem()).getId()), sessionManager.getVslObjID(), headerId);

        //Insert Notify List and answer list as per the chapter ansList.
        incidentReportDAO.insertAnswerList(headerId, ((IdNameObject) spnIncidentType.getSelectedItem()).getId());

        //fetch QuesAns list join with IncidentHeaderQuesAnsMap based on headerId..
        fetchQuestionAnswerList();
    }

    /**
     * A new adapter is built on every call from a fresh query for headerId and the selected type
     * id, so the spinner must have a selection. setDynamicHeight runs last so the list is sized to
     * the new rows.
     */
    private void fetchQuestionAnswerList() {
        questionAnswerAdapter = new QuestionAnswerListAdapter(getActivity(), headerId,
                scrollView, incidentReportDAO.fetchQuestionAnswerDetails(headerId,
                ((IdNameObject) spnIncidentType.getSelectedItem()).getId()));
        lstQuesAns.setAdapter(questionAnswerAdapter);
        questionAnswerAdapter.notifyDataSetChanged();
        CommonFunctions.setDynamicHeight(lstQuesAns);
    }

    /**
     * Decides what a type change does. The callback is skipped once while isSpinnerFirst is set.
     * With answers present and an editable draft, the user confirms clearing. With answers present
     * on a loaded report, the list is simply reloaded. With no answers, old rows are cleared and
     * rebuilt silently. The Notify button tracks position 0 in every case.
     */
    private AdapterView.OnItemSelectedListener spnClickListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            if (position == 0) {
                btnNotify.setVisibility(View.GONE);
            } else {
                btnNotify.setVisibility(View.VISIBLE);
            }

            //while load - don't go the below process and After the very first time, always come to below process.
            if (!isSpinnerFirst) {
                if (incidentReportDAO.hasAnswers(headerId) && isEdit) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Change Incident Type");
                    builder.setMessage("Do you want to proceed by clearing the data?");
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // YES accepts the new type as the restore point, then clears and
                            // rebuilds answers for it.
                            idNameObject = (IdNameObject) spnIncidentType.getSelectedItem();
                            incidentReportDAO.deleteAnswerAndNotifyList(headerId);
                            updateFetchHeaderAnsList();
                            dialog.dismiss();
                        }
                    });

                    builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Restore the previous incident type
                            isSpinnerFirst = true;
                            spnIncidentType.setSelection(incidentTypeAdapter.getPosition(idNameObject));
                            dialog.dismiss();
                        }
                    });

                    AlertDialog alert = builder.show();
                } else if (incidentReportDAO.hasAnswers(headerId) && !isEdit) {
                    fetchQuestionAnswerList();
                } else {


                    idNameObject = (IdNameObject) spnIncidentType.getSelectedItem();
                    incidentReportDAO.deleteAnswerAndNotifyList(headerId);
                    updateFetchHeaderAnsList();
                }

            } else {
                isSpinnerFirst = false;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * With isViaSession false, the header is loaded by id. With true, the session vessel's header
     * is loaded and unlocked when both vessel and owner ids are set; otherwise the type is reset
     * to the first entry. id is used only on the first path, and both paths end by rebuilding the
     * question list.
     */
    private void loadIncidentReportData(boolean isViaSession, int id) {

        if (!isViaSession) {
            incidentHeader = incidentReportDAO.fetchHeaderDetails(id);
            loadIncidentDetails(incidentHeader);
        } else {

            if (!sessionManager.getVslObjID().isEmpty() && !sessionManager.getOwnerID().isEmpty()) {
                mSearchCustomControl.setText(homeDBHelper.getVesselName(sessionManager.getVslObjID(), sessionManager.getOwnerID()));
                incidentHeader = incidentReportDAO.fetchIncidentHeaderDetails(sessionManager.getVslObjID());
                enableHeaderData();
                loadIncidentDetails(incidentHeader);
            } else {
                idNameObject = (IdNameObject) spnIncidentType.getSelectedItem();
                spnIncidentType.setSelection(0);
            }
        }
        fetchQuestionAnswerList();
    }

    /**
     * Fills the form from the header's first row after resetting the direction spinners. The
     * incident type is found by comparing DESCRIPTION with each adapter item's text; no match
     * leaves the selection unchanged, and an exception selects the first entry. With no row, the
     * type resets and only the position numbers are filled, locally or via the server.
     */
    private void loadIncidentDetails(Cursor header) {
        loadDirections();
        if (header.moveToFirst()) {
            isEdit = false;
            headerId = header.getInt(header.getColumnIndexOrThrow("ID"));
            edtDate.setText(header.getString(header.getColumnIndexOrThrow("INCIDENT_DATE")));
            try {
                for (int i = 0; i < incidentTypeAdapter.getCount(); i++) {
                    if (header.getString(header.getColumnIndexOrThrow("DESCRIPTION")).equals(incidentTypeAdapter.getItem(i).toString())) {
                        spnIncidentType.setSelection(i);
                        idNameObject = (IdNameObject) spnIncidentType.getSelectedItem();
                        break;
                    }
                }
            } catch (Exception e) {
                spnIncidentType.setSelection(0);
                idNameObject = (IdNameObject) spnIncidentType.getSelectedItem();
            }

            edtLatDegrees.setText(header.getString(header.getColumnIndexOrThrow("Lat_Deg")));
            edtLatMinutes.setText(header.getString(header.getColumnIndexOrThrow("Lat_Min")));

            try {
                String latDir = header.getString(header.getColumnIndexOrThrow("Lat_Dir"));
                if (latDir != null && !latDir.equals(null) && !latDir.isEmpty()) {
                    if (latDir.equals("N")) {
                        spnLatDir.setSelection(0);
                    } else if (latDir.equals("S")) {
                        spnLatDir.setSelection(1);
                    }
                } else {
                    spnLatDir.setSelection(0);
                }
            } catch (Exception e) {
                spnLatDir.setSelection(0);
            }

            edtLongDegrees.setText(header.getString(header.getColumnIndexOrThrow("Long_Deg")));
            edtLongMinutes.setText(header.getString(header.getColumnIndexOrThrow("Long_Min")));

            try {
                String longdir = header.getString(header.getColumnIndexOrThrow("Long_Dir"));
                if (longdir != null && !longdir.equals(null) && !longdir.isEmpty()) {
                    if (longdir.equals("E")) {
                        spnLongDir.setSelection(0);
                    } else if (longdir.equals("W")) {
                        spnLongDir.setSelection(1);
                    }
                } else {
                    spnLongDir.setSelection(0);
                }


            } catch (Exception e) {
                spnLongDir.setSelection(0);
            }
            // Keeps the session vessel in step with the loaded header so later field writes go to
            // the same vessel.
            sessionManager.setVslObjID(header.getString(header.getColumnIndexOrThrow("VESSEL_OBJECT_ID")));
        } else {
            idNameObject = (IdNameObject) spnIncidentType.getSelectedItem();
            spnIncidentType.setSelection(0);

            ArrayList<VesselModel> ownerId = incidentReportDAO.getOwnerId(
                    Integer.parseInt(sessionManager.getVslObjID()));
            ArrayList<VesselModel> vesselPositionsArrayList;

            for (int i = 0; i < ownerId.size(); i++) {
                if (!sessionManager.getOwnerID().equals(ownerId.get(i).getOwnerId())) {
                    fetchOwnerVesselPosition(Integer.parseInt(sessionManager.getVslObjID()));
                    return;
                }
            }

            vesselPositionsArrayList = incidentReportDAO.getLatitudeAndLongitude(
                    sessionManager.getVslObjID());
            if (vesselPositionsArrayList.size() > 0) {
                edtLatDegrees.setText(vesselPositionsArrayList.get(0).getLat_Deg());
                edtLatMinutes.setText(vesselPositionsArrayList.get(0).getLat_Min());
                edtLongDegrees.setText(vesselPositionsArrayList.get(0).getLong_Deg());
                edtLongMinutes.setText(vesselPositionsArrayList.get(0).getLong_Min());
            }

        }


    }

    /**
     * The history title is hidden when the cursor has no rows, and the list is then sized to its
     * rows.
     */
    private void loadIncidentHistoryList(Cursor incidentHeader) {
        IncidentHeaderListCursorAdapter historyAdapter = new IncidentHeaderListCursorAdapter(getActivity(), incidentHeader);
        lstIncidentHistory.setAdapter(historyAdapter);
        if (lstIncidentHistory.getCount() == 0) {
            txtHistoryHeader.setVisibility(View.GONE);
        } else {
            txtHistoryHeader.setVisibility(View.VISIBLE);
        }
        CommonFunctions.setDynamicHeight(lstIncidentHistory);

    }

    /**
     * Replaces incidentTypeAdapter each call, so the NO button in the type dialog looks up
     * positions in the newest adapter; the selection returns to the first entry.
     */
    private void loadIncidentTypes() {
        chaptersList = new ArrayList<IdNameObject>();
        chaptersList = incidentReportDAO.fetchChaptersList();
        incidentTypeAdapter = new ArrayAdapter<IdNameObject>(getActivity(), R.layout.spinner_item, chaptersList);
        spnIncidentType.setAdapter(incidentTypeAdapter);
        spnIncidentType.setSelection(0);
    }

    /**
     * Entry order is relied on elsewhere: index 0 is N/E and index 1 is S/W.
     */
    private void loadDirections() {
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add(0, "N");
        arrayList.add(1, "S");
        ArrayAdapter dataAdapter = new ArrayAdapter(getActivity(), R.layout.spinner_item, arrayList);
        spnLatDir.setAdapter(dataAdapter);
        spnLatDir.setSelection(0);
        ArrayList<String> arrayListLong = new ArrayList<String>();
        arrayListLong.add(0, "E");
        arrayListLong.add(1, "W");
        ArrayAdapter dataAdapter2 = new ArrayAdapter(getActivity(), R.layout.spinner_item, arrayListLong);
        spnLongDir.setAdapter(dataAdapter2);
        spnLongDir.setSelection(0);
    }

    /**
     * Shows the calendar's date in dd-MMM-yyyy with the US locale, while the stored DATE value is
     * the current date-time from CommonFunctions.
     */
    private void updateLabel() {
        SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        edtDate.setText(format.format(calendar.getTime()).toString());

        incidentReportDAO.updateIncidentHeaderData("DATE", CommonFunctions.getCurrentDateWithTime(),
                sessionManager.getVslObjID(), headerId);
    }

    /**
     * On success the reply's headers are stored, types and history reloaded, and then a report is
     * opened: the session vessel's via setVesselDetails, or, when isDirect, the header by headerId
     * with the session vessel switched to it. Both paths finish with loadIncidentReportData(true,
     * 0). An exception skips the remaining steps but not the refresh cleanup.
     */
    private void fetchIncidentHistory() {
        JSONObject params = new JSONObject();
        try {
            params.put("UserId", String.valueOf(sessionManager.getUserID()));
            params.put("DeviceId", String.valueOf(sessionManager.getDeviceID()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestQueue rq = Volley.newRequestQueue(getActivity());

        Log.d("URLS", AppConfig.URL_FETCH_INCIDENT_HISTORY);
        Log.d("params", params.toString());
        JsonObjectRequest jr = new JsonObjectRequest(Request.Method.POST,
                AppConfig.URL_FETCH_INCIDENT_HISTORY, params, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {
                    incidentReportDAO.insertIncidentHeaderData(response, 0);
                    loadIncidentTypes();
                    loadIncidentHistoryList(incidentReportDAO.fetchIncidentHistory());

                    if (!isDirect) {
                        //fetch header list of current user and show the latest, if available
                        setVesselDetails();
                        isEdit = true;
                    } else {

                        incidentHeader = incidentReportDAO.fetchHeaderDetails(headerId);
                        vesselObjID = incidentHeader.getString(incidentHeader.getColumnIndexOrThrow("VESSEL_OBJECT_ID"));
                        mSearchCustomControl.setText(homeDBHelper.getVesselName(vesselObjID, sessionManager.getOwnerID()));
                        sessionManager.setVslObjID(vesselObjID);
                        fetchAndInsertIncidentDetails();
                    }

                    loadIncidentReportData(true, 0);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Pull-to-refresh is disabled after either outcome, so the history loads once per
                // view.
                swipeContainer.setRefreshing(false);
                swipeContainer.setEnabled(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("PANDA", "Error: " + error.getMessage());
                swipeContainer.setRefreshing(false);
                swipeContainer.setEnabled(false);

            }
        });
        jr.setRetryPolicy(new DefaultRetryPolicy(250000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        rq.add(jr);
    }

    /**
     * No option items are handled here; returning false lets other handlers process the tap.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    /**
     * Clears whatever items the activity added so this screen shows no option menu.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        return;
    }

    /**
     * Shows the non-cancelable progress dialog and asks the server for headerId's details. On
     * success, questions, answers and notifications are stored, then loadSelectedVesselDetails
     * decides what to show using incidentHeader as it stands when the reply arrives. The dialog
     * closes on success, exception or error.
     */
    private void fetchAndInsertIncidentDetails() {
        pDialog.setMessage("Loading..");
        showDialog();
        JSONObject params = new JSONObject();
        try {
            params.put("UserId", String.valueOf(sessionManager.getUserID()));
            params.put("IncidentId", String.valueOf(headerId));
            params.put("DeviceId", String.valueOf(sessionManager.getDeviceID()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("url", AppConfig.URL_FETCH_INCIDENT_DETAILS);
        Log.d("obj", params.toString());
        RequestQueue rq = Volley.newRequestQueue(getActivity());
        JsonObjectRequest jr = new JsonObjectRequest(Request.Method.POST,
                AppConfig.URL_FETCH_INCIDENT_DETAILS, params, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {
                    incidentReportDAO.insertQuesAnsData(response);
                    incidentReportDAO.insertNotificationData(response);
                    loadSelectedVesselDetails(incidentHeader);

                } catch (Exception e) {
                    e.printStackTrace();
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
        jr.setRetryPolicy(new DefaultRetryPolicy(250000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        rq.add(jr);
    }

    /**
     * Reads the cursor's current row, so the caller must have positioned it. If the session user
     * created the report, it is loaded by id and its header locked. Otherwise this fragment is
     * replaced by IncidentSummaryFragment for that header with isDirect true, on the back stack.
     */
    private void loadSelectedVesselDetails(Cursor header) {
        if (sessionManager.getUserID() == header.getInt(header.getColumnIndexOrThrow("INC_CREATED_BY_ID"))) {
            loadIncidentReportData(false, headerId);
            disableHeaderData();
        } else { //call summary fragment
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            Bundle bundle = new Bundle();
            IncidentSummaryFragment incidentSummaryFragment = new IncidentSummaryFragment();
            bundle.putInt("HeaderId", header.getInt(header.getColumnIndexOrThrow("ID")));
            bundle.putBoolean("isDirect", true);
            incidentSummaryFragment.setArguments(bundle);
            fragmentManager.beginTransaction()
                    .replace(R.id.container, incidentSummaryFragment, "SummaryFragment").addToBackStack(null).commit();

        }


    }

    /**
     * Both helpers check isShowing so that repeated calls from nested callbacks do not show or
     * dismiss twice.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(
                getResources().getStringArray(R.array.nav_drawer_items)[5]);

        // Starts a new draft only when the session vessel differs from the last one seen and no
        // header has been opened yet. matches treats the session id as a regular expression, which
        // for plain digit ids acts as equality. Types are reloaded only when no vessel was known
        // before.
        if (!vesselObjID.matches(sessionManager.getVslObjID()) && incidentHeader == null) {
            enableHeaderData();
            if (vesselObjID.isEmpty()) {
                loadIncidentTypes();
            }
            vesselObjID = sessionManager.getVslObjID();
            incidentReportDAO.insertIncidentReportHeader(sessionManager.getVslObjID(),
                    CommonFunctions.getCurrentDateWithTime());
            loadIncidentReportData(true, 0);
        }
    }

    @Override
    public void onClick(View view) {
        // The picker starts at the current moment and cannot go past
        // CommonFunctions.getMaxDateForIncident.
        new SlideDateTimePicker.Builder(getActivity().getSupportFragmentManager())
                .setListener(listener)
                .setInitialDate(new Date())
                .setMaxDate(CommonFunctions.getMaxDateForIncident())
                .build()
                .show();
    }

    private SlideDateTimeListener listener = new SlideDateTimeListener() {

        @Override
        public void onDateTimeSet(Date date) {
            // The formatted text, not the Date, is what gets stored under DATE for the current
            // header. Cancelling leaves both the field and the store unchanged.
            edtDate.setText(CommonFunctions.convertDateToString(date));
            incidentReportDAO.updateIncidentHeaderData("DATE", edtDate.getText().toString(),
                    sessionManager.getVslObjID(), headerId);
        }

        @Override
        public void onDateTimeCancel() {
        }

    };
}
