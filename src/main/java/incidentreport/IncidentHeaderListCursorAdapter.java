package incidentreport;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.dravotro.v1.R;

import sqlHelper.IncidentReportDAO;

/**
 * Binds incident header rows from a cursor into incident_current_list_row.
 */
public class IncidentHeaderListCursorAdapter extends CursorAdapter {
    IncidentReportDAO incidentReportDAO;
    /**
     * CursorAdapter needs an "_id" column in the cursor. Flags 0 turns off auto-requery, so
     * whoever supplies the cursor must refresh it.
     */
    public  IncidentHeaderListCursorAdapter (Context context, Cursor cursor) {
        super(context, cursor, 0);
        incidentReportDAO =new IncidentReportDAO(context);
    }

    // The newView method is used to inflate a new view and return it,
    // you don't bind any data to the view at this point.
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.incident_current_list_row, parent, false);
    }

    // The bindView method is used to bind all data to a given view
    // such as setting the text on a TextView.
    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
        // getColumnIndexOrThrow throws IllegalArgumentException if the query did not select the
        // column. "Name" and "DESCRIPTION" are literals, not contract constants, so the query must
        // alias columns to exactly these names.
        txtTitle.setText(cursor.getString(cursor.getColumnIndexOrThrow("Name")));

        TextView txtDescription = (TextView) view.findViewById(R.id.txtSubTitle);
        txtDescription.setText(cursor.getString(cursor.getColumnIndexOrThrow("DESCRIPTION")));

        TextView txtDate = (TextView) view.findViewById(R.id.txtDate);
        txtDate.setText(cursor.getString(cursor.getColumnIndexOrThrow(IncidentReportContract.IncidentReportHeader.COLUMN_NAME_DATE)));

        TextView entryBy = (TextView) view.findViewById(R.id.txtSubmittedBy);
        entryBy.setText(cursor.getString(cursor.getColumnIndexOrThrow(IncidentReportContract.IncidentReportHeader.COLUMN_NAME_INC_CREATED_BY)));
    }
}
