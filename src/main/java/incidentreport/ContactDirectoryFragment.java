/*
 * Shows the locally stored contacts as a list split into letter sections, with a side index bar, a
 * search box that filters through the adapter, and taps that open a contact's details.
 * onCreateView reads the host arguments, builds the views and calls fetchContacts. fetchContacts
 * turns the DAO cursor into two lists: rows, which has Section headers for display, and items,
 * which has plain Items for searching. Both go to ContactListAdapter, whose view type tells the
 * click listener whether a header or a contact was tapped. A group button opens
 * ContactGroupActivity; it is hidden when the fragment was itself opened from that activity with a
 * group id.
 */
package incidentreport;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dravotro.v1.AppConfig;
import com.dravotro.v1.HomeActivity;
import com.dravotro.v1.R;

import helperClass.SessionManager;

import incidentreport.ContactListAdapter.Item;
import incidentreport.ContactListAdapter.Row;
import incidentreport.ContactListAdapter.Section;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import sqlHelper.ContactDirectoryDAO;

public class ContactDirectoryFragment extends Fragment {
	/**
	 * Bundle key for the value handed to HomeActivity.onSectionAttached.
	 */
	private static final String ARG_POSITION = "position";
	View view;
	ListView lstContacts;
	EditText edtSearch;
	SessionManager sessionManager;
	ImageView imgContactGroup;
	ContactDirectoryDAO contactDirectoryDAO;
	/**
	 * Group whose contacts fetchContacts loads; stays 0 unless the arguments carry
	 * CONTACT_GROUP_ID.
	 */
	int contactGroupId=0;
	/**
	 * Caller tag read from the arguments; "CONTACT_GROUP" marks an opening from
	 * ContactGroupActivity.
	 */
	String fromActivity;
	
	public ContactDirectoryFragment() {
	}
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed so that onCreateOptionsMenu below is called for this fragment.
		setHasOptionsMenu(true);
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		view = inflater.inflate(R.layout.contact_directory_fragment, container, false);
		if (getArguments() != null) 
		{
			// The cast throws when the host is not a HomeActivity, for example
			// ContactGroupActivity; the empty catch lets setup continue without the section
			// callback.
			try
			{
				((HomeActivity) getActivity()).onSectionAttached(getArguments().getString(ARG_POSITION));
			}
			catch(Exception ex)
			{}
			fromActivity=getArguments().getString("FROM_ACTIVITY");
			// newInstance sets no CONTACT_GROUP_ID, so on that path getInt returns its default of
			// 0.
			contactGroupId=getArguments().getInt("CONTACT_GROUP_ID");
		}
		lstContacts=(ListView) view.findViewById(R.id.myListView);
		imgContactGroup=(ImageView)view.findViewById(R.id.imgContactGroup);
		// Inside a single group, the way back to the group list is not offered again, so the
		// button is removed.
		if(fromActivity.equals("CONTACT_GROUP"))
		{
			imgContactGroup.setVisibility(View.GONE);
		}
		sessionManager=new SessionManager(getActivity());
		contactDirectoryDAO=new ContactDirectoryDAO(getActivity());
		SideBar indexBar = (SideBar) view.findViewById(R.id.sideBar);
		indexBar.setListView(lstContacts);
		// Runs before the listeners below are attached; they cast lstContacts.getAdapter() to
		// ContactListAdapter, so they depend on this call having set the adapter.
		fetchContacts();

		lstContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) 
            {
            	int viewType=((ContactListAdapter) lstContacts.getAdapter()).getItemViewType(position);
            	// view type 0 is a contact row, not a section header
            	if(viewType==0)
            	{
	                Intent intent=new Intent(getActivity(),ContactDetailsActivity.class);
	                // Reached only for view type 0, so the cast to Item holds and header rows
	                // never get here.
	                Item item=(Item) parent.getAdapter().getItem(position);
	                intent.putExtra("ID", item.id);
	                intent.putExtra("NAME",item.text);
	                intent.putExtra("SUB_TITLE",item.subTitle);
	                intent.putExtra("TYPE_CODE",item.typeCode);
	                // Position counts header rows too, since it is taken straight from the list.
	                intent.putExtra("Position",position);
	                startActivity(intent);
            	}
            }
        });
		

		edtSearch=(EditText) view.findViewById(R.id.edtSearch);
		edtSearch.addTextChangedListener(new TextWatcher() {
			
			// Each change passes the whole current text to the adapter's filter, which was given
			// the items list in fetchContacts.
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				((ContactListAdapter) lstContacts.getAdapter()).getFilter().filter(s.toString());
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});	
		
		//onclick imgContactGroup
		
		imgContactGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				Intent intent=new Intent(getActivity(),ContactGroupActivity.class);
				startActivity(intent);
				
			}
		});
		return view;
	}
	
	
	/**
	 * Reads the contacts of contactGroupId from the DAO and builds the adapter. For each contact
	 * with a non-empty NAME, the upper-cased first letter becomes its header. A new Section is
	 * added whenever that header differs from the previous kept contact's header, so contacts are
	 * grouped only when consecutive rows share an initial. Example: Adam, Amy, Bob, 3rd Floor give
	 * rows [A, Adam, Amy, B, Bob, #, 3rd Floor] and items [Adam, Amy, Bob, 3rd Floor].
	 */
	private void fetchContacts() 
	{
		
			// Color array from resources, handed to the adapter unchanged.
			int colors[] = getResources().getIntArray(R.array.androidcolors);
			List<Row> rows = new ArrayList<Row>();
			List<Row> items = new ArrayList<Row>();
			String pattern = "^[\\\\w0-9@.#!$%^&\\-*&\\\\\\\\]+$";
			Pattern p = Pattern.compile(pattern);
			Cursor cursor=contactDirectoryDAO.fetchContactList(contactGroupId);
			
			// An empty cursor skips the loop, and the adapter is built from two empty lists.
			if (cursor.moveToFirst()) 
			{
				// Header of the previous kept contact; it is null before the first one, so the
				// first contact always opens a section.
				String sectionHeader = null;
				do {
					// A contact with an empty name is skipped entirely: it gets no header, no row
					// and no search item.
					if(!cursor.getString(cursor.getColumnIndexOrThrow("NAME")).isEmpty())
					{
						//get section header
					    String header = cursor.getString(cursor.getColumnIndexOrThrow("NAME")).substring(0,1).toUpperCase();// get initial letter of person firstname
					    // An initial matched by p, such as a digit, is collected under "#".
					    if (p.matcher(header).matches())
				        {
					    	header = "#";
				        }
					     
			            if (sectionHeader != null && !header.equals(sectionHeader)) 
			            {
			            	rows.size();
			            }
			     
			            //check to see if we need to add a header
			            if (!header.equals(sectionHeader)) 
			            {
			                rows.add(new Section(header));
				        }
			            
						// Display entry; a separate Item with the same values goes into items just
						// below.
						rows.add(new Item(cursor.getInt(cursor.getColumnIndexOrThrow("ID")),cursor.getString(cursor.getColumnIndexOrThrow("NAME")),cursor.getString(cursor.getColumnIndexOrThrow("SUB_TITLE")),cursor.getString(cursor.getColumnIndexOrThrow("TYPE_CODE"))));
						
						//For search
						items.add(new Item(cursor.getInt(cursor.getColumnIndexOrThrow("ID")),cursor.getString(cursor.getColumnIndexOrThrow("NAME")),cursor.getString(cursor.getColumnIndexOrThrow("SUB_TITLE")),cursor.getString(cursor.getColumnIndexOrThrow("TYPE_CODE"))));
						// Updated only for kept contacts, so a skipped empty name does not split a
						// run of equal initials.
						sectionHeader = header;
					}
				} while (cursor.moveToNext());
			}
			// Every value needed is already copied into Item objects, so the cursor can be closed
			// before the adapter is built.
			cursor.close();
			
			ContactListAdapter adapter = new ContactListAdapter(getActivity(), colors, items, rows);
			lstContacts.setTextFilterEnabled(true);
			lstContacts.setAdapter(adapter);
		}

	
	/**
	 * Factory for hosts that pass a section position and a caller tag; it sets no group id, so
	 * contactGroupId stays 0.
	 */
	public static ContactDirectoryFragment newInstance(String position, String fromActivity) 
	{
		ContactDirectoryFragment fragment = new ContactDirectoryFragment();
		Bundle args = new Bundle();
		args.putString(ARG_POSITION, position);
		args.putString("FROM_ACTIVITY", fromActivity);
		fragment.setArguments(args);
		return fragment;
	}
	

	private void insertContactDetails() 
	{
		JSONObject jObj = new JSONObject();
		try 
		{
			jObj.put("UserId",String.valueOf(sessionManager.getUserID()));
			jObj.put("DeviceId",sessionManager.getDeviceID());
		} 
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	
		RequestQueue queue=Volley.newRequestQueue(getActivity());
		JsonObjectRequest contactsRequest = new JsonObjectRequest(Request.Method.POST, AppConfig.URL_FETCH_CONTACTS, jObj,
				new Response.Listener<JSONObject>() {
					
					@Override
					public void onResponse(JSONObject jObj) 
					{
						try 
						{
						
				                    contactDirectoryDAO.deleteContactEntries();
				                    contactDirectoryDAO.insertContactsGroup(jObj);
				                    contactDirectoryDAO.insertContactsList(jObj);
				                    contactDirectoryDAO.insertFieldsList(jObj);
				                    contactDirectoryDAO.insertContactDetails(jObj);
				                    contactDirectoryDAO.insertContactsGroupMapping(jObj);
				            }
						catch (Exception ex) 
						{
							ex.printStackTrace();
				        }
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			
			}
		});
		contactsRequest.setRetryPolicy(new DefaultRetryPolicy(250000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(contactsRequest);

		
	}

	@Override
	public void onResume() {
		// The title is set on every resume, so it is shown again after returning from
		// ContactDetailsActivity or ContactGroupActivity.
		super.onResume();
	
		((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Contacts List");
		
	
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clears any items already placed in the shared menu, leaving the action bar without
		// options while this list is shown.
		menu.clear();
	}
	
	
}
