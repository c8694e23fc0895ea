/*
 * Adapts a list of ContactsModel groups to rows showing each group name with its count, and
 * filters them by name. getCount, getItem and getView read contactGroupList, while mOriginalValues
 * keeps the full list from the constructor. The filter builds its result from mOriginalValues, and
 * publishResults swaps that result into contactGroupList and refreshes the list. An empty query
 * therefore restores every group.
 */
package incidentreport;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravotro.v1.R;

import java.util.ArrayList;

public class ContactGroupAdapter extends BaseAdapter implements   Filterable{
    private Context mContext;
    ArrayList<ContactsModel> contactGroupList;
    private ArrayList<ContactsModel> mOriginalValues; // Original Values
	private ArrayList<ContactsModel> mDisplayedValues;    // Values to be displayed


    public ContactGroupAdapter(Context context, ArrayList<ContactsModel> list) 
    {
        super();
        mContext = context;
        // Both fields start as the same list object; filtering only reassigns contactGroupList, so
        // mOriginalValues keeps the full set.
        this.contactGroupList = list;
        mOriginalValues=this.contactGroupList;
    }  
    
    
    


    @Override
    public int getCount() {
        return contactGroupList.size();
    }

    @Override
    public ContactsModel getItem(int position) {
        return contactGroupList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions in the current filtered list, not group ids.
        return position;
    }
    
    
    

	@Override
	public Filter getFilter() {
		return new Filter() 
		{
			
			// Called on the UI thread after performFiltering, which Filter runs on a worker
			// thread.
			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				
				contactGroupList=(ArrayList<ContactsModel>)results.values; // Get group values from filtered list
                notifyDataSetChanged();
			}
			
			@Override
			protected FilterResults performFiltering(CharSequence constraint) 
			{
				FilterResults results=new FilterResults();
				ArrayList<ContactsModel> filteredArrList = new ArrayList<ContactsModel>();
                 
                if (mOriginalValues == null) {
                    mOriginalValues = new ArrayList<ContactsModel>(mDisplayedValues); // saves the original data in mOriginalValues
                }
                 
                /********
                 * 
                 *  If constraint(CharSequence that is received) is null returns the mOriginalValues(Original) values
                 *  else does the Filtering and returns filteredArrList(Filtered) 
                 *
                 ********/
                if (constraint == null || constraint.length() == 0) {
                     
                    // set the Original result to return  
                    results.count = mOriginalValues.size();
                    // The full list object itself is returned, so after publishing,
                    // contactGroupList is the same object as mOriginalValues again.
                    results.values = mOriginalValues;
                } 
                else {
                	
                    // Lowercased once so the match ignores case, and the test is a substring
                    // check: "fire" matches "Fire Team" and "FIRE", and "team" matches "Fire Team"
                    // as well.
                    constraint = constraint.toString().toLowerCase();
                    
                    for (int i = 0; i < mOriginalValues.size(); i++) {
                        ContactsModel data = mOriginalValues.get(i);
                        if (data.getContactGroupname().toLowerCase().contains(constraint.toString()))   {
                        	filteredArrList.add(data);
                        }
                    }
                  
                    results.count = filteredArrList.size();
                    results.values = filteredArrList;
                }
                
                return results;
			}
		};
	}
    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
				
		// A new holder is made on each call and not stored on the view, so the four views are
		// looked up every time.
		ViewHolder myViewHolder =new ViewHolder();
		
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent, so the layout params of the row's root from XML are not
			// applied.
			convertView = mInflater.inflate(R.layout.notify_fragment_group_row, null);
		}


		myViewHolder.txtGroupName=(TextView)convertView.findViewById(R.id.txtGroupName);
		myViewHolder.txtNumber=(TextView)convertView.findViewById(R.id.txtNumber);
		myViewHolder.imgSms=(ImageView)convertView.findViewById(R.id.imgSms);
		myViewHolder.imgEmail=(ImageView)convertView.findViewById(R.id.imgEmail);
		
		myViewHolder.txtGroupName.setText(contactGroupList.get(position).getContactGroupname());
		// Count shown in parentheses; for example, 12 shows as "(12)".
		myViewHolder.txtNumber.setText("("+String.valueOf(contactGroupList.get(position).getCount())+")");
		// The SMS and email icons of this row layout are always hidden in this list.
		myViewHolder.imgSms.setVisibility(View.GONE);
		myViewHolder.imgEmail.setVisibility(View.GONE);
		 
		
		return convertView;
	}
	
	

    public class ViewHolder {
    	TextView txtGroupName,txtNumber;
		ImageView imgSms,imgEmail;
	}

	
	

	
}
