/*
 * Builds the rows of the vessel details list. A row at position 0 whose value is PROGRESS becomes
 * a voyage card. Its port list is scanned for the previous (PRE) and next (FUR) port, their dates
 * are parsed, and a progress bar shows how far the voyage has run between departure and ETA. Every
 * other row is a plain label and value pair. Views are inflated anew on each call, not reused.
 */
package com.dravotro.v1;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import helperClass.CommonFunctions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class VesselDetailsAdapter extends BaseAdapter {

    private ArrayList<VesselDetailsModel> vesselDetails;
    private Context context;
    SimpleDateFormat fmt, fmtOut;
    /**
     * Fields shared across getView calls: set while scanning ports and read when setting the
     * progress bar.
     */
    Date atdDate = null, etaDate = null, date = null;
    boolean isOwner = false;
    Date current;
    String ownerName;

    public VesselDetailsAdapter(Context c, ArrayList<VesselDetailsModel> vesselDetailsModel, String ownerName) {
        context = c;
        vesselDetails = vesselDetailsModel;
        this.ownerName = ownerName;
    }

    public int getCount() {
        return vesselDetails.size();
    }

    public Object getItem(int i) {
        return vesselDetails.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The activity adds the progress entry only at index 0. Its value is the marker PROGRESS,
        // and its code and name are null.
        if(i == 0 && vesselDetails.get(i).getValue().equals("PROGRESS")){
            View gridView = inflater.inflate(R.layout.custom_progress_bar_layout, null);
            RelativeLayout layoutBottom = (RelativeLayout)gridView.findViewById(R.id.layoutBottom);
            String prePortName=null, nextPortName=null;
            TextView prePortTxt      = (TextView)gridView.findViewById(R.id.txtPrePort);
            TextView nextPortTxt     = (TextView)gridView.findViewById(R.id.txtNextPort);
            TextView etaTxt          = (TextView)gridView.findViewById(R.id.txtEta);
            TextView atdTxt          = (TextView)gridView.findViewById(R.id.txtAtd);
            ProgressBar progressBar  = (ProgressBar)gridView.findViewById(R.id.progressBar);
            ArrayList<VesselPortDetailsModel> vesselPortDetailsModelList = vesselDetails.get(i).getPortList();
            // Stored port dates are expected in this pattern. Text in another form fails to parse
            // and counts as no date.
            fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String strDate1 = null;
            for (int temp = 0; temp < vesselPortDetailsModelList.size(); temp++) {
                // An empty date string gives no date and an empty label.
                if(!vesselPortDetailsModelList.get(temp).getDate().toString().isEmpty()) {
                    strDate1 = CommonFunctions.getFormattedDate(vesselPortDetailsModelList.get(temp).getDate().toString());
                    try {
                        // If parsing fails, the date counts as missing.
                        date = fmt.parse(vesselPortDetailsModelList.get(temp).getDate().toString());
                    } catch (ParseException e) {
                        e.printStackTrace();
                        date = null;
                    }
                }
                else{
                    date = null;
                    strDate1 = "";
                }

                // If several ports share a flag, the last one in the list wins.
                if (vesselPortDetailsModelList.get(temp).getFlag().equals("FUR")) {
                    nextPortTxt.setText(vesselPortDetailsModelList.get(temp).getPortName());
                    nextPortName = vesselPortDetailsModelList.get(temp).getPortName();
                    etaDate = date;
                    etaTxt.setText("ETA:"  + strDate1);
                }
                else if (vesselPortDetailsModelList.get(temp).getFlag().equals("PRE")) {
                    prePortTxt.setText(vesselPortDetailsModelList.get(temp).getPortName());
                    prePortName = vesselPortDetailsModelList.get(temp).getPortName();
                    atdDate = date;
                    // A previous port with no date shows N/A instead of an empty ATS label.
                    if(strDate1 != null && !strDate1.isEmpty())
                        atdTxt.setText("ATS:"  + strDate1);
                    else
                        atdTxt.setText("ATS : N/A");
                }
            }
            int totalDuration = CommonFunctions.getDaysDifference(atdDate, etaDate);
            // Formatting and reparsing the current time drops seconds. current and etaDate
            // therefore compare at minute precision and are equal during the ETA minute.
            String nowTime = fmt.format(Calendar.getInstance().getTime());
            int remainingDuration = 0;
            try
            {
                current= new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(nowTime);
                remainingDuration = CommonFunctions.getDaysDifference(atdDate, current);
            }
            catch(ParseException e)
            {
                e.printStackTrace();
            }
            ViewGroup.LayoutParams params = layoutBottom.getLayoutParams();
            // Without both port names, the bottom section collapses to zero height and the bar is
            // left unset.
            if(prePortName != null && nextPortName!= null && !prePortName.isEmpty() && !nextPortName.isEmpty()) {
                // At or after ETA the bar is full. Before ETA it shows elapsed days against total
                // days. A missing date leaves it at 0.
                if(atdDate != null && etaDate != null && (current.after(etaDate)||current.equals(etaDate))){
                    progressBar.setProgress(100);
                }
                else if(atdDate != null && etaDate != null && current.before(etaDate)){
                    // For example, leaving 4 days ago on a 10-day voyage passes totalDuration 10
                    // and remainingDuration 4.
                    progressBar.setProgress(CommonFunctions.calculateProgressPercentage(totalDuration, remainingDuration));
                }
                else{
                    progressBar.setProgress(0);
                }
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                params.height = 0;
            }
            layoutBottom.setLayoutParams(params);
            return gridView;
        }
        else {
            // Plain row: the model's name as the label and its value beside it.
            View gridView = inflater.inflate(R.layout.vesseldetails_row, null);
            TextView textView = (TextView) gridView.findViewById(R.id.lblName);
            TextView textViewValue = (TextView) gridView.findViewById(R.id.lblValue);
            textView.setText(vesselDetails.get(i).getName());
            textViewValue.setText(vesselDetails.get(i).getValue());
            return gridView;
        }
    }
}
