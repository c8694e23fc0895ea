/*
 * Adapts a list of VesselModel objects to rows that show a vessel name and a formatted date, in
 * either a compact popup layout or the full port list layout. The row count is fixed in the
 * constructor: a popup shows at most five vessels, and the full list shows them all.
 */
package com.dravotro.v1;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import helperClass.CommonFunctions;

import java.util.ArrayList;

public class PortVesselListAdapter extends BaseAdapter{
    Context context;
    ArrayList<VesselModel> vesselList;
    Boolean mIsPopUp = false;
    int count;

    public PortVesselListAdapter (Context context, ArrayList<VesselModel> vesselLists, boolean isPopUp) {
        this.context = context;
        this.vesselList = vesselLists;
        mIsPopUp = isPopUp;
        // The popup shows at most five vessels
        if ( isPopUp && vesselLists.size() >= 5 ) {
            count = 5;
        } else if (isPopUp && vesselLists.size() < 5 ){
            count = this.vesselList.size();
        } else {
            count = this.vesselList.size();
        }
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public VesselModel getItem(int position) {
        return vesselList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        if(convertView == null){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The layout choice is fixed for each adapter, so a recycled row always has the right
            // layout; both layouts must contain txtVesselName and txtDate.
            if ( mIsPopUp == true )
                convertView = inflater.inflate(R.layout.port_popup_details_row,null);
            else
                convertView = inflater.inflate(R.layout.port_vessel_details_row,null);
        }

        TextView vessel = (TextView)convertView.findViewById(R.id.txtVesselName);
        TextView txtDate = (TextView)convertView.findViewById(R.id.txtDate);

        vessel.setText(vesselList.get(position).getVesselName());
        // A null or empty date shows a blank field instead of being passed to the formatter.
        if ( vesselList.get(position).getDate() == null || vesselList.get(position).getDate().isEmpty()) {
            txtDate.setText("");
        } else {
            txtDate.setText(CommonFunctions.getFormattedDateWithoutSeconds(vesselList.get(position).getDate()));
        }
        
        return convertView;
    }
}
