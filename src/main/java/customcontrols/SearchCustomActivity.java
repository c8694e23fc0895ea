/*
 * Shows a filterable list from HomeDBHelper.getSearchResults and returns the chosen row to the
 * caller through setResult. Each change to the text replaces the results list and refreshes
 * SearchResultsAdapter, which reads that field directly, so the adapter shows the latest query.
 * The three flags read in onCreate are passed unchanged to every query. A selection first updates
 * the session, then puts the type, id and name into the result intent and finishes.
 */
package customcontrols;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dravotro.v1.ProfileModel;
import com.dravotro.v1.R;
import com.dravotro.v1.SearchResultsModel;

import helperClass.SessionManager;

import java.util.ArrayList;

import sqlHelper.HomeDBHelper;

/**
 * Lists owners, vessels and ports matching the typed text. A chosen row is written to the session
 * and returned as record type ("OWNER", "VESSEL" or "PORT"), id and name. The show extras default
 * to true.
 */
public class SearchCustomActivity extends AppCompatActivity {
    /**
     * The first three keys are read from the launching intent, and the last three are written to
     * the result intent.
     */
    public static final String TAG_OWNER_SHOW = "OWNER_SHOW";
    public static final String TAG_VESSEL_HEADING_SHOW = "VESSEL_HEADING_SHOW";
    public static final String TAG_PORT_SHOW = "PORT_SHOW";
    public static final String TAG_RECORD_TYPE = "RECORD_TYPE";
    public static final String TAG_RECORD_ID = "RECORD_ID";
    public static final String TAG_RECORD_NAME = "RECORD_NAME";

    /**
     * Each search replaces this list rather than editing it. The adapter and the click listener
     * read the field on every use, so they see the new list.
     */
    private ArrayList<SearchResultsModel> results = new ArrayList<>();
    private SearchResultsAdapter adapter;
    private HomeDBHelper homeDBHelper;
    /**
     * Forwarded to getSearchResults to include or leave out owners, the vessel heading and ports.
     */
    private boolean showOwners;
    private boolean showVesselHeading;
    private boolean showPorts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_custom);
        showOwners = getIntent().getBooleanExtra(TAG_OWNER_SHOW, true);
        showVesselHeading = getIntent().getBooleanExtra(TAG_VESSEL_HEADING_SHOW, true);
        showPorts = getIntent().getBooleanExtra(TAG_PORT_SHOW, true);
        homeDBHelper = new HomeDBHelper(this);

        EditText edtSearchText = (EditText) findViewById(R.id.edtSearchText);
        ListView lstSearchResults = (ListView) findViewById(R.id.lstSearchResults);
        adapter = new SearchResultsAdapter();
        lstSearchResults.setAdapter(adapter);
        lstSearchResults.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows are disabled in the adapter, so taps reach this point only for
                // owner, vessel and port rows.
                onResultSelected(results.get(position));
            }
        });
        edtSearchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs one query per change with the whole text, including when the text is
                // cleared.
                search(s.toString());
            }
        });
        // An empty filter lists every row.
        search("");
    }

    private void search(String text) {
        results = homeDBHelper.getSearchResults(text, showOwners, showVesselHeading, showPorts);
        adapter.notifyDataSetChanged();
    }

    private void onResultSelected(SearchResultsModel item) {
        SessionManager session = new SessionManager(this);
        Intent data = new Intent();
        // Cleared first so that the flag is true only when this selection changes the owner.
        session.setIsOwnerChanged(false);
        // Vessel rows are checked first, because they carry an owner id as well.
        if (item.getVesselObjId() > 0) {
            // The ids are compared as text because the session returns the owner as a string. For
            // example, owner 12 against a session value of "12" matches and leaves the owner as it
            // is.
            String ownerId = String.valueOf(item.getOwnerId());
            // A vessel of another owner makes that owner the session's owner.
            if (!ownerId.equals(session.getOwnerID())) {
                // The ProfileModel is built only for its effect on the session owner; the object
                // is not kept.
                new ProfileModel(this, ownerId);
                session.setIsOwnerChanged(true);
            }
            session.setVslObjID(String.valueOf(item.getVesselObjId()));
            session.setVslName(item.getVesselName());
            session.setIsVesselPopUp(true);
            setRecord(data, "VESSEL", item.getVesselObjId(), item.getVesselName());
        } else if (item.getPortId() > 0) {
            setRecord(data, "PORT", item.getPortId(), item.getTitle());
        } else {
            new ProfileModel(this, String.valueOf(item.getOwnerId()));
            session.setIsOwnerChanged(true);
            // The owner name comes from getOwnerName, which only the seven-argument constructor
            // sets.
            setRecord(data, "OWNER", item.getOwnerId(), item.getOwnerName());
        }
        setResult(RESULT_OK, data);
        finish();
    }

    private void setRecord(Intent data, String type, int id, String name) {
        data.putExtra(TAG_RECORD_TYPE, type);
        // The id is stored as an int extra, so callers must read it as an int.
        data.putExtra(TAG_RECORD_ID, id);
        data.putExtra(TAG_RECORD_NAME, name);
    }

    private class SearchResultsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return results.size();
        }

        @Override
        public Object getItem(int position) {
            return results.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, since rows have no stable id across searches.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types keep header rows and result rows from being recycled into each
            // other's layouts. getView relies on this when it casts convertView to a TextView for
            // headers.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return results.get(position).isHeader() ? 1 : 0;
        }

        @Override
        public boolean isEnabled(int position) {
            // Header rows cannot be clicked or selected.
            return !results.get(position).isHeader();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SearchResultsModel item = results.get(position);
            LayoutInflater inflater = LayoutInflater.from(SearchCustomActivity.this);
            if (item.isHeader()) {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.search_header_row, parent, false);
                }
                ((TextView) convertView).setText(item.getTitle());
                return convertView;
            }
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.search_result_row, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.txtSearchTitle)).setText(item.getTitle());
            TextView txtSearchSubTitle = (TextView) convertView.findViewById(R.id.txtSearchSubTitle);
            txtSearchSubTitle.setText(item.getSubTitle());
            // An empty subtitle removes its line, so rows without one take less height.
            txtSearchSubTitle.setVisibility(item.getSubTitle().isEmpty() ? View.GONE : View.VISIBLE);
            return convertView;
        }
    }
}
