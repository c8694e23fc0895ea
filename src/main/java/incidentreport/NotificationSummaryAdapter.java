/*
 * Binds a list of ContactsModel entries to rows showing each contact's name and designation, with
 * a green SMS or email icon for channels flagged "Y" and the icon hidden for "N".
 */
package incidentreport;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravotro.v1.R;

import java.util.ArrayList;

public class NotificationSummaryAdapter extends BaseAdapter {

	Context mContext;
	ArrayList<ContactsModel> summaryList;

	public NotificationSummaryAdapter(Context context,
			ArrayList<ContactsModel> summaryList) {
		mContext = context;
		this.summaryList = summaryList;
	}

	@Override
	public int getCount() {
		return summaryList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the index, not the ContactsModel; callers must look the model up in their own
		// list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean hasStableIds() {
		// Ids equal positions, so they stay stable only while the list is not changed under the
		// adapter.
		return true;
	}

	@Override
	public View getView(int pos, View child, ViewGroup parent) {
		// A fresh holder is made on every call and never stored on the row, so the view lookups
		// repeat each time.
		ViewHolder holder = new ViewHolder();
		if (child == null) {
			LayoutInflater mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating with a null parent drops the row root's layout params from the XML.
			child = mInflater.inflate(R.layout.notify_fragment_child_row, null);
		}
		holder.txtName = (TextView) child.findViewById(R.id.txtName);
		holder.txtDesignation = (TextView) child
				.findViewById(R.id.txtDesignation);
		holder.imgSms = (ImageView) child.findViewById(R.id.imgSms);
		holder.imgEmail = (ImageView) child.findViewById(R.id.imgEmail);

		holder.txtName.setText(summaryList.get(pos).getContactName());
		holder.txtDesignation.setText(summaryList.get(pos).getDesignation());
		// Recycled rows keep visibility and backgrounds from earlier rows, so "Y" shows the icon
		// again; any value other than Y or N leaves the old state as is.
		if (summaryList.get(pos).getIsSms().equals("Y")) {
			holder.imgSms.setBackgroundResource(R.drawable.smsgreen);
			holder.imgSms.setVisibility(View.VISIBLE);
		} else if (summaryList.get(pos).getIsSms().equals("N")) {
			holder.imgSms.setVisibility(View.GONE);
		}
		if (summaryList.get(pos).getIsEmail().equals("Y")) {
			holder.imgEmail.setBackgroundResource(R.drawable.emailgreen);
			holder.imgEmail.setVisibility(View.VISIBLE);
		} else if (summaryList.get(pos).getIsEmail().equals("N")) {
			holder.imgEmail.setVisibility(View.GONE);
		}
		return child;
	}

	public class ViewHolder {
		TextView txtName;
		TextView txtDesignation;
		ImageView imgSms;
		ImageView imgEmail;
	}

}
