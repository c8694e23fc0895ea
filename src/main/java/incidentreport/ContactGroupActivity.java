/*
 * Lists contact groups read from ContactDirectoryDAO, with a search box that filters them by name.
 * It reuses the contact directory layout and hides its side bar and group button. Tapping a group
 * adds a ContactDirectoryFragment for that group's id on top of the list inside relLayout and puts
 * it on the back stack, so Back returns to the groups.
 */
package incidentreport;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.dravotro.v1.R;

import helperClass.SessionManager;

import java.util.ArrayList;

import sqlHelper.ContactDirectoryDAO;

public class ContactGroupActivity extends AppCompatActivity {
	
	View view;
	ListView lstContacts;
	EditText edtSearch;
	RelativeLayout relLayout;
	SessionManager sessionManager;
	ContactDirectoryDAO contactDirectoryDAO;
	ActionBar actionBar;
	ContactGroupAdapter contactGroupAdapter;

	public ContactGroupActivity() 
	{
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Same layout as the contact directory, which is why the side index and group button are
		// hidden below.
		setContentView(R.layout.contact_directory_fragment);
		actionBar=getSupportActionBar();

		actionBar.setTitle("Contact Groups");
		lstContacts=(ListView) findViewById(R.id.myListView);
		relLayout=(RelativeLayout)findViewById(R.id.relLayout);
		ImageView imgContactGroup=(ImageView)findViewById(R.id.imgContactGroup);
		SideBar indexBar = (SideBar) findViewById(R.id.sideBar); 
		indexBar.setVisibility(View.GONE);
		imgContactGroup.setVisibility(View.GONE);
		sessionManager=new SessionManager(ContactGroupActivity.this);
		contactDirectoryDAO=new ContactDirectoryDAO(ContactGroupActivity.this);
		ArrayList<ContactsModel> contactGroupList=contactDirectoryDAO.fetchAllContactGroups("");
		// The adapter keeps this list as its full set for filtering.
		contactGroupAdapter=new ContactGroupAdapter(ContactGroupActivity.this,contactGroupList);
		lstContacts.setAdapter(contactGroupAdapter);
		
		lstContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) 
            {
                // Read through the adapter, so the position maps to the group actually shown even
                // while a search is active.
                ContactsModel contactGroupModel=(ContactsModel) parent.getAdapter().getItem(position);
                Bundle bundle=new Bundle();
                // "CONTACT_GROUP" makes the fragment hide its group button; no position is set,
                // and the fragment's HomeActivity call fails and is ignored there.
                bundle.putString("FROM_ACTIVITY", "CONTACT_GROUP");
                bundle.putInt("CONTACT_GROUP_ID", contactGroupModel.getContactGroupId());
                ContactDirectoryFragment contactDirectoryFragment = new ContactDirectoryFragment();
                contactDirectoryFragment.setArguments(bundle );
                // add rather than replace keeps the group list beneath the fragment, and
                // addToBackStack lets Back remove the fragment again.
                getSupportFragmentManager().beginTransaction()
                    .add(R.id.relLayout, contactDirectoryFragment)
                    .addToBackStack(null)
                    .commit();
            }
        });
		
		edtSearch=(EditText) findViewById(R.id.edtSearch);
		edtSearch.addTextChangedListener(new TextWatcher() {
			
			// Filters on every change using the whole text; the adapter matches group names
			// case-insensitively.
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				((ContactGroupAdapter) lstContacts.getAdapter()).getFilter().filter(s.toString());
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});	
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
