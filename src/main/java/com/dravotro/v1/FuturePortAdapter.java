/*
 * Binds a list of PortModel items to rows inflated from future_port_tab_title. Each row shows the
 * port's name and ETA, with dotted lines joining it to its neighbours, and one row is highlighted
 * as selected. The selected index is kept in clickedPos, which binding, the click handler and
 * setClickedPos share. A tap hands the port to the DashboardFragment, moves clickedPos, rebinds
 * every row and then reports the position to the FuturePortListener.
 */
package com.dravotro.v1;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import helperClass.CommonFunctions;

import java.util.ArrayList;

public class FuturePortAdapter extends RecyclerView.Adapter<FuturePortAdapter.MyViewHolder> {

    Context mContext;
    ArrayList<PortModel> futurePortList;
    private FuturePortListener portListener;
    DashboardFragment dashBoard;
    /**
     * Index of the highlighted row. Because it starts at 0, the first port shows as selected
     * before any tap.
     */
    private int clickedPos = 0;
    public interface FuturePortListener{
        void onClick(int pos);
    }

    public void setFuturePortListener(final FuturePortListener listener) {
        this.portListener = listener;
    }

    public void setClickedPos(int pos) {
        clickedPos = pos;
        notifyDataSetChanged();
    }

    public FuturePortAdapter(Context mContext, FragmentManager fManager, ArrayList<PortModel> futurePorts , DashboardFragment dashboardFragment) {
        this.mContext = mContext;
        this.futurePortList = futurePorts;
        this.dashBoard = dashboardFragment;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.future_port_tab_title, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.txtFuturePortName.setText(futurePortList.get(position).getPortName());
        String eta = futurePortList.get(position).getEtaDate();
        // Only the first row's ETA is shown exactly as received; every later row goes through
        // CommonFunctions.getFormattedDate.
        if (position != 0){
            String date = CommonFunctions.getFormattedDate(eta);
            holder.txtEtaDate.setText(date);
        }else {
            holder.txtEtaDate.setText(eta);
        }

        // The first row has nothing before it, so its leading dotted line is hidden.
        if (position == 0){
            holder.imgFirstDottedLine.setVisibility(View.INVISIBLE);
        }else {
            holder.imgFirstDottedLine.setVisibility(View.VISIBLE);
        }

        // With a single port, position 0 is also size - 1, so both dotted lines of that one row
        // end up hidden.
        if (position == futurePortList.size() - 1){
            holder.imgSecondDottedLine.setVisibility(View.INVISIBLE);
        }else {
            holder.imgSecondDottedLine.setVisibility(View.VISIBLE);
        }

        // Brown marks the selected row and theme_orange marks the rest. Rows are recycled views,
        // so both branches must set a colour or an old highlight would carry over.
        if (holder.getAdapterPosition() == clickedPos) {
            holder.tabTitle.setBackgroundColor(mContext.getResources().getColor(R.color.brown));
        } else {
            holder.tabTitle.setBackgroundColor(mContext.getResources().getColor(R.color.theme_orange));
        }

        holder.tabTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dashBoard.setPortID(futurePortList.get(position));
                clickedPos = holder.getAdapterPosition();
                // Rebinding every row is what turns the previously selected row back to
                // theme_orange, since only the tapped row's view is at hand here.
                notifyDataSetChanged();
                portListener.onClick(clickedPos);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so no rows are created.
        return futurePortList != null ? futurePortList.size() : 0;
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtFuturePortName;
        TextView txtEtaDate;
        ImageView imgFirstDottedLine;
        ImageView imgSecondDottedLine;
        ImageView imgCircle;
        LinearLayout tabTitle;

        public MyViewHolder(View view) {
            super(view);
            txtFuturePortName = (TextView) view.findViewById(R.id.txtFuturePortName);
            tabTitle = (LinearLayout)view.findViewById(R.id.tabTitle);
            txtEtaDate = (TextView)view.findViewById(R.id.txtEtaDate);
            imgFirstDottedLine = (ImageView)view.findViewById(R.id.imgFirstDottedLine);
            imgSecondDottedLine = (ImageView)view.findViewById(R.id.imgSecondDottedLine);
        }
    }
}
