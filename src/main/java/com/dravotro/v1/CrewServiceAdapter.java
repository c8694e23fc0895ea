/*
 * Renders a list of CrewServiceModel entries, each of which is either a title row or a detail row.
 * One inflated layout holds both a title section and a detail section. The visible section is
 * sized MATCH_PARENT, and the hidden one gets 0 by 0 layout params. Title entries show their
 * heading, except in category "SSC", where both sections collapse. Detail entries colour two icons
 * by category and fill in company, rank, vessel with subtype, and duration.
 */
package com.dravotro.v1;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class CrewServiceAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference and not copied, so changes to the caller's list show up once the adapter
     * is refreshed.
     */
    private ArrayList<CrewServiceModel> crewServiceModel;

    public CrewServiceAdapter(Context context, ArrayList<CrewServiceModel> crewServiceModel) {
        this.context = context;
        this.crewServiceModel = crewServiceModel;
    }

    @Override
    public int getCount() {
        return crewServiceModel.size();
    }

    @Override
    public Object getItem(int position) {
        return crewServiceModel.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable if the list changes order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        // A layout is inflated only when there is no recycled view. Every branch below resets both
        // sections' sizes, so a recycled view never keeps the previous row's layout.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.crewservicelist_row, null);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        LinearLayout linTitleRow =  convertView.findViewById(R.id.linTitleRow);
        LinearLayout linDet =  convertView.findViewById(R.id.linDet);

        // matches is a full regular-expression match, so only exactly "Y" marks a title. IsTitle
        // and Category must be non-null, because calling matches on null throws.
        if (crewServiceModel.get(position).getIsTitle().matches("Y")){
            if (crewServiceModel.get(position).getCategory().matches("SSC")){
                //1st Column
                LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(0, 0);
                linTitleRow.setLayoutParams(lParams);
                //2nd Column
                LinearLayout.LayoutParams lParams_Det = new LinearLayout.LayoutParams(0, 0);
                linDet.setLayoutParams(lParams_Det);
            }else
            {
                TextView txtSubTitle = (TextView) convertView.findViewById(R.id.txtSubTitle);
                txtSubTitle.setText(crewServiceModel.get(position).getTitle());

                //1st Column
                LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                linTitleRow.setLayoutParams(lParams);
                //2nd Column
                LinearLayout.LayoutParams lParams_Det = new LinearLayout.LayoutParams(0, 0);
                linDet.setLayoutParams(lParams_Det);
            }
        }else
        {
            //1st Column
            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(0, 0);
            linTitleRow.setLayoutParams(lParams);
            //2nd Column
            LinearLayout.LayoutParams lParams_Det = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            linDet.setLayoutParams(lParams_Det);

            ImageView imgCompanyIcon = (ImageView) convertView.findViewById(R.id.imgCompanyIcon);
            ImageView imgVesselIcon = (ImageView) convertView.findViewById(R.id.imgVesselIcon);

            // "SSC" detail rows use maroon for both icons. Other categories use green for the
            // company icon and blue for the vessel icon.
            if (crewServiceModel.get(position).getCategory().matches("SSC")) {
                imgCompanyIcon.setBackgroundResource(R.drawable.image_maroon_round);
                imgVesselIcon.setBackgroundResource(R.drawable.image_maroon_round);
            }else {
                imgCompanyIcon.setBackgroundResource(R.drawable.image_green_round);
                imgVesselIcon.setBackgroundResource(R.drawable.image_blue_round);
            }

            TextView txtCompany = (TextView) convertView.findViewById(R.id.txtCompany);
            txtCompany.setText(crewServiceModel.get(position).getCompany());

            TextView txtRank = (TextView) convertView.findViewById(R.id.txtRank);
            txtRank.setText(crewServiceModel.get(position).getRank_Name());

            TextView txtVessel = (TextView) convertView.findViewById(R.id.txtVessel);
            // For example, vessel "A" with subtype "B" shows as "A (B)". A null subtype appears as
            // the text "null" through string concatenation.
            txtVessel.setText(crewServiceModel.get(position).getVessel_Name() + " (" + crewServiceModel.get(position).getVessel_Sub_Type() +")");

            TextView txtDuration = (TextView) convertView.findViewById(R.id.txtDuration1);
            txtDuration.setText(crewServiceModel.get(position).getDuration());
        }
        return convertView;
    }
    static class ViewHolder {
        ImageView imgObjChat;
    }
}
