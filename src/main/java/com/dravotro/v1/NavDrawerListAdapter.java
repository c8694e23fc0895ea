/*
 * Supplies the rows of the left navigation drawer from a list of NavDrawerItem objects. The count
 * and item lookups read that list directly, and the item ID is the row position. Each row shows
 * the item's icon and title and, when the item asks for it, a notification count.
 */
package com.dravotro.v1;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import helperClass.SessionManager;

import java.util.ArrayList;

/**
 * Adapter for the Left Navigation Drawer List
 */
public class NavDrawerListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<NavDrawerItem> navDrawerItems;
    private SessionManager session;

    public NavDrawerListAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems){
        this.context = context;
        this.navDrawerItems = navDrawerItems;
    }

    @Override
    public int getCount() {
        return navDrawerItems.size();
    }

    @Override
    public Object getItem(int position) {
        return navDrawerItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is not reused, so a counter hidden
        // on one row can never carry over to another row.
        convertView = mInflater.inflate(R.layout.nav_drawer_item_row, parent, false);
        ImageView rowIcon = (ImageView)convertView.findViewById(R.id.rowIcon);
        TextView rowTitle = (TextView)convertView.findViewById(R.id.txtRowHeading);


        rowIcon.setImageResource(navDrawerItems.get(position).getIcon());
        rowTitle.setText(navDrawerItems.get(position).getTitle());

        TextView txtNotiCount = (TextView) convertView.findViewById(R.id.txtNotificationCount);

        // When the counter is not wanted, the count view is removed from the layout with GONE
        // rather than left blank.
        if ( navDrawerItems.get(position).getCounterVisibility() ) {
            txtNotiCount.setText(navDrawerItems.get(position).getCount());
        } else {
            txtNotiCount.setVisibility(View.GONE);
        }

        return convertView;
    }
}
