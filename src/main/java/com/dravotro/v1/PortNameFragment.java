/*
 * Lists the vessels of one port for one pager tab and opens a vessel's details when a row is
 * tapped. newInstance stores the port id and tab position as arguments, and onCreate reads the
 * port id back. onCreateView inflates the list and fills it 200 ms later from PortListDAO, using
 * the flag that matches the position. Positions map to IN, PORT and OUT the same way
 * PortNameAdapter.getTabView maps them, so a tab's count and its list come from the same query.
 */
package com.dravotro.v1;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import sqlHelper.PortListDAO;

public class PortNameFragment extends Fragment{
    int  portId;
    ListView vesselList;
    PortVesselListAdapter portVesselListAdapter;


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.port_name_fragment, container, false);

        vesselList = (ListView) rootView.findViewById(R.id.vesselList);

        // The Handler is bound to the thread running onCreateView, which is the main thread, so
        // the delayed fill runs there and may touch the ListView.
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            public void run() {
                // If the fragment was removed during the delay, getActivity could be null, so the
                // fill is skipped.
                if (!isAdded())
                    return;
                PortListDAO portListDAO = new PortListDAO(getActivity());
                if ( getArguments().getInt("POSITION", 0) == 0) {
                    portVesselListAdapter = new PortVesselListAdapter(getActivity(), portListDAO.getPortVesselList("IN", portId, "P"),false);
			    }
                else if ( getArguments().getInt("POSITION", 0) == 1) {
                    portVesselListAdapter = new PortVesselListAdapter(getActivity(), portListDAO.getPortVesselList("PORT", portId, "P"), false);
                }
                else {
                    portVesselListAdapter = new PortVesselListAdapter(getActivity(), portListDAO.getPortVesselList("OUT", portId, "P"), false);
                }
                vesselList.setAdapter(portVesselListAdapter);
            }
        }
                , 200L);

        // Until the delayed fill sets an adapter the list has no rows, so a click always finds a
        // VesselModel.
        vesselList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
                VesselModel model = (VesselModel) parent.getAdapter().getItem(position);

                Intent intent = new Intent(getActivity(), VesselDetailsActivity.class);
                intent.putExtra("VESSEL_ID", model.getVesselObjId());
                intent.putExtra("OWNER_ID", model.getOwnerId());
                intent.putExtra("OWNER_NAME", model.getOwnerName());
                startActivity(intent);
            }
        });
        return rootView;
    }

    /**
     * Arguments survive fragment recreation, which is why the port id and position travel in the
     * Bundle instead of a constructor.
     */
    public static Fragment newInstance(int position, int portId) {
        PortNameFragment portNameFragment = new PortNameFragment();
        Bundle args = new Bundle();
        args.putInt("PORT_ID", portId);
        args.putInt("POSITION", position);
        portNameFragment.setArguments(args);
        return portNameFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Port ID from the bundle arguments...
        portId = getArguments().getInt("PORT_ID");
    }
}
