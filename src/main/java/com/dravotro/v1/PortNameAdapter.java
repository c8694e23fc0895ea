/*
 * Backs the port screen's pager with three PortNameFragment pages and builds each tab's custom
 * header. Page positions map to the flags IN, PORT and OUT. getTabView queries PortListDAO with
 * that flag, the port id and "P", then shows the number of vessels beside the title.
 */
package com.dravotro.v1;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import sqlHelper.PortListDAO;

public class PortNameAdapter extends FragmentStatePagerAdapter {
    boolean isLimit = false;
    int portId;
    Context mContext;
    String flag;
    PortListDAO portListDAO;
    ArrayList<VesselModel> portVesselList;


    public PortNameAdapter(Context context, FragmentManager fm, int portId) {
        super(fm);
        mContext = context;
        this.portId = portId;
        portListDAO = new PortListDAO(mContext);
    }


    @Override
    public Fragment getItem(int position) {
        return PortNameFragment.newInstance(position, portId);
    }


    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are shown through the custom tab views
        return null;
    }


    @Override
    public int getCount() {
        return 3;
    }

    public View getTabView(int position) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.custom_tab_title, null, false);
        TextView txtTitle = (TextView)v.findViewById(R.id.txtTitle);
        TextView txtNumber = (TextView)v.findViewById(R.id.txtNumber);

        // Any position other than 0 or 1 falls through to Outbound.
        if (position == 0) {
            txtTitle.setText("Inbound");
            flag = "IN";
        } else if (position == 1) {
            txtTitle.setText("In Port");
            flag = "PORT";
        } else {
            txtTitle.setText("Outbound");
            flag = "OUT";
        }

        // flag and portVesselList are fields that each getTabView call overwrites. For example,
        // position 1 sets flag to PORT, and a result of 4 vessels shows 4.
        portVesselList = portListDAO.getPortVesselList(flag, portId, "P");
        txtNumber.setText(String.valueOf(portVesselList.size()));

        return v;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager treat every page as gone after
        // notifyDataSetChanged, so all fragments are rebuilt through getItem.
        return POSITION_NONE;
    }

}
