/*
 * Binds each row of a crew-table cursor to a crewlist_row view, showing the name, rank and
 * nationality. The crew id is stored as the name view's tag.
 */
package com.dravotro.v1;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class CrewListCursorAdapter extends CursorAdapter {
    private Context context;
    private ArrayList<SearchResultsModel> searchResults;

    public CrewListCursorAdapter(Context context, Cursor c) {
        // Flags 0 registers no automatic requery or content observer, so a new cursor must be
        // supplied to show changes.
        super(context, c, 0);
    }


    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.crewlist_row, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        //Name
        TextView txtName = (TextView) view.findViewById(R.id.txtNameValue);
        txtName.setText(cursor.getString(cursor.getColumnIndexOrThrow(CrewListContract.CrewList.COLUMN_NAME_NAME)));
        // The tag carries the crew id with the view, so it can be read back without the cursor.
        txtName.setTag(cursor.getString(cursor.getColumnIndexOrThrow(CrewListContract.CrewList.COLUMN_NAME_CREW_ID)));
        //Rank
        TextView txtRankLabel = (TextView) view.findViewById(R.id.txtRankValue);
        String rank = cursor.getString(cursor.getColumnIndexOrThrow(CrewListContract.CrewList.COLUMN_NAME_RANK));
        txtRankLabel.setText(rank);
        //Nationality
        TextView txtNationality = (TextView) view.findViewById(R.id.txtNationalityValue);
        txtNationality.setText(cursor.getString(cursor.getColumnIndexOrThrow(CrewListContract.CrewList.COLUMN_NAME_NATIONALITY)));
    }
}
