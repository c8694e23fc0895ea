/*
 * Lists a label/value map as rows, reading labels from a list fixed at construction and values
 * from the map on each call.
 */
package incidentreport;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravotro.v1.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Shows the incident summary as label/value rows, in the map's insertion order.
 */
public class IncidentSummaryAdapter extends BaseAdapter {

    private Context mContext;
    private LinkedHashMap<String, String> summaryList;
    private ArrayList<String> labels;

    public IncidentSummaryAdapter(Context context, LinkedHashMap<String, String> summaryList) {
        mContext = context;
        this.summaryList = summaryList;
        // Keys are copied once, so keys added to the map later are not counted, while getItem and
        // getView read values from the map each time.
        labels = new ArrayList<>(summaryList.keySet());
    }

    @Override
    public int getCount() {
        return labels.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the value for the row, not its label.
        return summaryList.get(labels.get(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates only when no recycled row is given; attachToRoot false leaves adding the
            // row to the list itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.vesseldetails_row, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.lblName)).setText(labels.get(position));
        ((TextView) convertView.findViewById(R.id.lblValue)).setText(summaryList.get(labels.get(position)));
        return convertView;
    }
}
