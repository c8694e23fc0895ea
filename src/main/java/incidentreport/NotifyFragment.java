/*
 * Shows the contacts who can be notified about one incident report, grouped under their contact
 * groups, with a running count of contacts that have SMS or email switched on. onCreateView reads
 * the header id and isDirect from the arguments and loads the groups and contact rows through
 * ContactDirectoryDAO. createChildList then folds the rows into a map from group id to contacts.
 * That map and the group list go to NotifyFragmentAdapter, which shares the same ContactsModel
 * objects, saves toggles and calls back into setNotifyCount. Typing in the search box rebuilds the
 * groups, map and adapter from filtered queries, and Next moves on to IncidentSummaryFragment with
 * the same header id.
 */
package incidentreport;

import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dravotro.v1.R;

import helperClass.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import sqlHelper.ContactDirectoryDAO;
import sqlHelper.HomeDBHelper;

public class NotifyFragment extends Fragment{
    /**
     * Groups in display order; each entry's getContactGroupId is the key used to look up its
     * contacts in notifyChildList.
     */
    ArrayList<ContactsModel> notifyGroupList = new ArrayList<ContactsModel>();
    /**
     * Maps a group id (the PARENT_GROUP_ID column) to its contacts. createChildList adds to this
     * same map and returns it, so earlier keys stay unless a later put overwrites them.
     */
    HashMap<Integer, ArrayList<ContactsModel>> notifyChildList = new HashMap<Integer, ArrayList<ContactsModel>>();
    SessionManager sessionManager;
    DisplayMetrics metrics;
    /**
     * headerId is the incident header passed to every contact query, every saved toggle and the
     * summary screen.
     */
    int width, headerId;
    TextView txtVesselName, txtNotifyNumber;
    EditText edtSearch;
    Button btnNext;
    LinearLayout notifyLayout;
    ExpandableListView lstNotify;
    ContactDirectoryDAO contactDirectoryDAO;
    NotifyFragmentAdapter notifyFragmentAdapter;
    HomeDBHelper homeDBHelper;
    /**
     * Group filter for the first load; nothing here changes it from the empty string.
     */
    String filter = "";
    View view;
    /**
     * Passed to the adapter, where true blocks the group-wide SMS and email toggles.
     */
    boolean isDirect = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called, which clears the menu.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.notify_fragment, container, false);

        // Keys absent from the bundle read as 0 and false through getInt and getBoolean.
        Bundle bundle = getArguments();
        setHasOptionsMenu(true);
        if(bundle != null) {
            headerId = bundle.getInt("HeaderId");
            isDirect = bundle.getBoolean("isDirect");
        }

        ImageView imgBackground = view.findViewById(R.id.imgBackground);
        // ImageView.setAlpha(int) takes 0 to 255, so 20 draws the background very faint.
        imgBackground.setAlpha(20);
        txtVesselName = view.findViewById(R.id.txtVesselName);
        txtNotifyNumber = view.findViewById(R.id.txtNotifyNumber);
        edtSearch = view.findViewById(R.id.edtSearch);
        btnNext = view.findViewById(R.id.btnNext);
        lstNotify = view.findViewById(R.id.lstNotify);
        sessionManager = new SessionManager(getActivity());
        contactDirectoryDAO = new ContactDirectoryDAO(getActivity());
        homeDBHelper = new HomeDBHelper(getActivity());
        // Any failure looking up the vessel name is ignored, and the text keeps its layout value.
        try {
            txtVesselName.setText(homeDBHelper.getVesselName(sessionManager.getVslObjID(), sessionManager.getOwnerID()));
        } catch (Exception e){
        }

        metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        width = metrics.widthPixels;
        // Moves the expand indicator 10 dp in from the start edge; see GetPixelFromDips for the
        // conversion.
        lstNotify.setIndicatorBoundsRelative(GetPixelFromDips(10), 0);

        // Groups must be loaded before createAndLoadChildList, which prunes this list and builds
        // the adapter from it.
        notifyGroupList = contactDirectoryDAO.fetchContactGroups(filter);
        createAndLoadChildList();

        btnNext.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                Bundle bundle = new Bundle();
                IncidentSummaryFragment incidentSummaryFragment = new IncidentSummaryFragment();

                bundle.putInt("HeaderId", headerId);
                bundle.putBoolean("isDirect", isDirect);
                // fromNotifyFragment carries the isDirect value, not a constant.
                bundle.putBoolean("fromNotifyFragment", isDirect);
                incidentSummaryFragment.setArguments(bundle);
                // Added to the back stack so Back returns to this list.
                fm.beginTransaction().replace(R.id.container, incidentSummaryFragment, "SummaryFragment").addToBackStack(null).commit();
            }
        });

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                notifyGroupList = contactDirectoryDAO.fetchContactGroups(edtSearch.getText().toString());
                Cursor cursor = contactDirectoryDAO.fetchNotifyContactList(headerId, edtSearch.getText().toString());
                notifyChildList = createChildList(cursor);
                // The cursor is closed only after createChildList has read every row.
                cursor.close();

                notifyFragmentAdapter = new NotifyFragmentAdapter(getActivity(), NotifyFragment.this, notifyGroupList, notifyChildList, headerId, isDirect);
                lstNotify.setAdapter(notifyFragmentAdapter);
                try {
                    // Every group is expanded so all contacts are visible without tapping; errors
                    // are ignored.
                    for (int i = 0; i < notifyFragmentAdapter.getGroupCount(); i++)
                        lstNotify.expandGroup(i);
                } catch (Exception e) {

                }
            }
        });

        return view;
    }

    /**
     * Loads the unfiltered contact rows for headerId, drops groups whose list in the map is empty,
     * then binds a new adapter and expands every group. It needs notifyGroupList loaded first and
     * lstNotify and txtNotifyNumber already bound.
     */
    public void createAndLoadChildList(){
        Cursor cursor = contactDirectoryDAO.fetchNotifyContactList(headerId, "");
        notifyChildList = createChildList(cursor);
        cursor.close();

        /*Remove a group when its contact list is empty*/
        for(int i = 0; i < notifyGroupList.size(); i++){
            ContactsModel tempContactModel = notifyGroupList.get(i);
            int groupId = tempContactModel.getContactGroupId();

            // A group is removed only when the map holds an empty list under its id; a group with
            // no key in the map is kept, and the adapter reports 0 children for it.
            Iterator mapIterator = notifyChildList.entrySet().iterator();
            while (mapIterator.hasNext()){
                Map.Entry mapElement = (Map.Entry)mapIterator.next();
                int key = (int)mapElement.getKey();
                ArrayList<ContactsModel> contacts = (ArrayList<ContactsModel>)mapElement.getValue();

                if(key == groupId && contacts.size() == 0){
                    // i-- makes the loop look next at the group shifted into index i, so two empty
                    // groups in a row are both removed.
                    notifyGroupList.remove(i--);
                    break;
                }
            }
        }

        notifyFragmentAdapter = new NotifyFragmentAdapter(getActivity(), NotifyFragment.this, notifyGroupList, notifyChildList, headerId, isDirect);
        lstNotify.setAdapter(notifyFragmentAdapter);

        try {
            for (int i = 0; i < notifyFragmentAdapter.getGroupCount(); i++)
                lstNotify.expandGroup(i);
        } catch (Exception e) {

        }
    }

    /**
     * Folds cursor rows into the map one group at a time, starting a new group when
     * PARENT_GROUP_ID differs from the previous row's. Rows of one group must be adjacent: a later
     * run of an id already seen replaces its earlier list through put. groupId 0 means no group
     * yet, so after a row whose PARENT_GROUP_ID is 0 the next row starts a fresh list without
     * storing the old one. It also writes the count of contacts with SMS or email on to
     * txtNotifyNumber; an empty cursor adds nothing and shows 0.
     */
    public HashMap<Integer, ArrayList<ContactsModel>> createChildList(Cursor cursor){
        ArrayList<ContactsModel> childList = new ArrayList<ContactsModel>();
        int groupId = 0;
        int count = 0;
        // REF_ROW_ID values already counted, so a contact that appears in several groups or rows
        // counts once.
        ArrayList<Integer> countList = new ArrayList<Integer>();

        if(cursor.moveToFirst()){
            do{
            if(groupId != 0) {
                // Same group as the previous row: merge into an existing contact with the same
                // REF_ROW_ID and TYPE_CODE, or append a new one.
                if (groupId == cursor.getInt(cursor.getColumnIndexOrThrow("PARENT_GROUP_ID"))) {
                    Boolean isContactPresent = false;
                    for (int i = 0; i < childList.size(); i++) {
                        ContactsModel contactsModel = childList.get(i);

                        // Every matching entry is merged; the loop does not stop at the first
                        // match.
                        if (contactsModel.getRefRowId() == cursor.getInt(cursor.getColumnIndexOrThrow("REF_ROW_ID"))) {
                            if (contactsModel.getCode().equals(cursor.getString(cursor.getColumnIndexOrThrow("TYPE_CODE")))){
                                // The merged SMS disable flag is cleared only when both IS_SMS
                                // values are "N" and either SMS_DISABLE value is "N".
                                if ((cursor.getString(cursor.getColumnIndexOrThrow("IS_SMS")).equals("N"))&& contactsModel.getIsSms().equals("N") && (contactsModel.getSmsDisable().equals("N")
                                    || (cursor.getString(cursor.getColumnIndexOrThrow("SMS_DISABLE")).equals("N")))) {
                                    // Example: a stored IS_SMS N, SMS_DISABLE Y merged with a row
                                    // of IS_SMS N, SMS_DISABLE N gives SMS_DISABLE N, so the
                                    // adapter lets the SMS icon be switched on.
                                    contactsModel.setSmsDisable("N");
                                }else if((cursor.getString(cursor.getColumnIndexOrThrow("IS_SMS")).equals("N"))
                                    && contactsModel.getIsSms().equals("Y") && contactsModel.getSmsDisable().equals("Y")){
                                    // Setting Y here leaves the stored flag as it was; any other
                                    // combination leaves both flags untouched.
                                    contactsModel.setSmsDisable("Y");
                                }

                                // Email flags merge by the same rules as SMS.
                                if ((cursor.getString(cursor.getColumnIndexOrThrow("IS_EMAIL")).equals("N")) && contactsModel.getIsEmail().equals("N") && (contactsModel.getEmailDisable().equals("N")
                                    || cursor.getString(cursor.getColumnIndexOrThrow("EMAIL_DISABLE")).equals("N"))){
                                    contactsModel.setEmailDisable("N");
                                }else if ((cursor.getString(cursor.getColumnIndexOrThrow("IS_EMAIL")).equals("N"))
                                    && contactsModel.getIsEmail().equals("Y") && contactsModel.getEmailDisable().equals("Y")){
                                    contactsModel.setEmailDisable("Y");
                                }
                                isContactPresent = true;
                            }
                        }
                    }

                    // Only rows that matched no existing contact become a new entry.
                    if(isContactPresent.equals(false)){
                        ContactsModel contactsModel = new ContactsModel(
                                cursor.getInt(cursor.getColumnIndexOrThrow("REF_ROW_ID")),
                                cursor.getInt(cursor.getColumnIndexOrThrow("GROUP_MAPPING_ID")),
                                cursor.getString(cursor.getColumnIndexOrThrow("TYPE_CODE")),
                                cursor.getString(cursor.getColumnIndexOrThrow("CONTACT_NAME")),
                                cursor.getString(cursor.getColumnIndexOrThrow("DESIGNATION")),
                                cursor.getString(cursor.getColumnIndexOrThrow("IS_SMS")),
                                cursor.getString(cursor.getColumnIndexOrThrow("IS_EMAIL")),
                                cursor.getString(cursor.getColumnIndexOrThrow("SMS_DISABLE")),
                                cursor.getString(cursor.getColumnIndexOrThrow("EMAIL_DISABLE")));

                        childList.add(contactsModel);
                    }
                }else{
                    // Group changed: store the finished list under the previous id, then start the
                    // new group's list with this row.
                    notifyChildList.put(groupId, childList);
                    childList = new ArrayList<ContactsModel>();
                    ContactsModel contactsModel = new ContactsModel(
                            cursor.getInt(cursor.getColumnIndexOrThrow("REF_ROW_ID")),
                            cursor.getInt(cursor.getColumnIndexOrThrow("GROUP_MAPPING_ID")),
                            cursor.getString(cursor.getColumnIndexOrThrow("TYPE_CODE")),
                            cursor.getString(cursor.getColumnIndexOrThrow("CONTACT_NAME")),
                            cursor.getString(cursor.getColumnIndexOrThrow("DESIGNATION")),
                            cursor.getString(cursor.getColumnIndexOrThrow("IS_SMS")),
                            cursor.getString(cursor.getColumnIndexOrThrow("IS_EMAIL")),
                            cursor.getString(cursor.getColumnIndexOrThrow("SMS_DISABLE")),
                            cursor.getString(cursor.getColumnIndexOrThrow("EMAIL_DISABLE")));

                    childList.add(contactsModel);
                    groupId = cursor.getInt(cursor.getColumnIndexOrThrow("PARENT_GROUP_ID"));
                }
            }else{
                // The first row, or any row while groupId is still 0, opens a new list.
                childList = new ArrayList<ContactsModel>();
                ContactsModel contactsModel = new ContactsModel(
                        cursor.getInt(cursor.getColumnIndexOrThrow("REF_ROW_ID")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("GROUP_MAPPING_ID")),
                        cursor.getString(cursor.getColumnIndexOrThrow("TYPE_CODE")),
                        cursor.getString(cursor.getColumnIndexOrThrow("CONTACT_NAME")),
                        cursor.getString(cursor.getColumnIndexOrThrow("DESIGNATION")),
                        cursor.getString(cursor.getColumnIndexOrThrow("IS_SMS")),
                        cursor.getString(cursor.getColumnIndexOrThrow("IS_EMAIL")),
                        cursor.getString(cursor.getColumnIndexOrThrow("SMS_DISABLE")),
                        cursor.getString(cursor.getColumnIndexOrThrow("EMAIL_DISABLE")));

                childList.add(contactsModel);
                groupId = cursor.getInt(cursor.getColumnIndexOrThrow("PARENT_GROUP_ID"));
            }

            // Counted from the raw row, before merging. Example: REF_ROW_ID 7 with IS_SMS Y in
            // groups 3 and 5 adds 1, not 2; a row with both flags N adds nothing.
            if (cursor.getString(cursor.getColumnIndexOrThrow("IS_SMS")).equals("Y") || cursor.getString(cursor.getColumnIndexOrThrow("IS_EMAIL")).equals("Y")){
                if(!countList.contains(cursor.getInt(cursor.getColumnIndexOrThrow("REF_ROW_ID")))) {
                    countList.add(cursor.getInt(cursor.getColumnIndexOrThrow("REF_ROW_ID")));
                    count = count + 1;
                }
            }
            }while(cursor.moveToNext());
        }

        // The last group is stored here because no group change follows it; an empty cursor leaves
        // childList empty and skips the put.
        if(childList.size()>0) {
            notifyChildList.put(groupId, childList);
        }
        txtNotifyNumber.setText(String.valueOf(count));
        return notifyChildList;
    }

    /**
     * Called by the adapter after each toggle with its own recount.
     */
    public void setNotifyCount(int count){
        txtNotifyNumber.setText(String.valueOf(count));
    }

    /**
     * Rounds to the nearest pixel: 10 dips at density 2.75 is 27.5, plus 0.5 is 28.0, giving 28.
     */
    public int GetPixelFromDips(float dips) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dips * scale + 0.5f);
    }

    /**
     * The empty bundle leaves headerId 0 and isDirect false in onCreateView.
     */
    public static NotifyFragment newInstance() {
        NotifyFragment notifyFragment = new NotifyFragment();
        Bundle args = new Bundle();
        notifyFragment.setArguments(args);
        return notifyFragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes every item the host added, so this screen shows no options menu.
        menu.clear();
    }
}
