/*
 * Builds the drawer rows from the menu list stored by HomeDBHelper and keeps menuCodes and
 * navDrawerItems as parallel lists, so a row's position maps to its code for clicks, checks and
 * the counter. The host must implement NavigationDrawerCallbacks and must call setUp to connect
 * the DrawerLayout and the action bar toggle. onCreate picks the dashboard before any view exists,
 * and onCreateView builds the first rows. Between onStart and onStop a receiver writes each
 * broadcast count to the session and then refreshes the incident report counter.
 */
package com.dravotro.v1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import helperClass.NameValueModel;
import helperClass.SessionManager;

import java.util.ArrayList;

import sqlHelper.HomeDBHelper;

/**
 * Left drawer of HomeActivity. Its rows are the visible menu codes of MenuRightsEntity that the
 * host handles; a tap sends the code to the host. The push count broadcast ("notifications") is
 * kept in the session and shown as the counter of the incident report row.
 */
public class NavigationDrawerFragment extends Fragment {

    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(String positionCode);
    }

    /**
     * Set in onAttach by casting the host. A host that does not implement the interface fails
     * there with a ClassCastException.
     */
    private NavigationDrawerCallbacks mCallbacks;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;
    private ListView mDrawerListView;
    private NavDrawerListAdapter adapter;
    private SessionManager session;
    /**
     * This list object is never replaced, only cleared and refilled together with menuCodes
     * through addItem.
     */
    private final ArrayList<NavDrawerItem> navDrawerItems = new ArrayList<>();
    /**
     * Menu code of each row, in row order.
     */
    private final ArrayList<String> menuCodes = new ArrayList<>();
    /**
     * The last code passed to setBackMenuSelection, kept so that a rebuild in setMenuSlider checks
     * the same row again. It is null until the first call; indexOf then returns -1 and no row is
     * checked.
     */
    private String mCurrentCode;

    private final BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The count is stored before it is shown because showNotificationCount reads only the
            // session. The value therefore also shows on the next onStart.
            session.setNotificationCount(intent.getStringExtra("count"));
            showNotificationCount();
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement NavigationDrawerCallbacks makes this cast throw.
        mCallbacks = (NavigationDrawerCallbacks) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets onOptionsItemSelected receive the home button so the toggle can open and close the
        // drawer.
        setHasOptionsMenu(true);
        // The session must exist before onCreateView and onStart, because both reach
        // showNotificationCount, which reads the count from it.
        session = new SessionManager(getActivity());
        // The dashboard is the first screen.
        mCallbacks.onNavigationDrawerItemSelected("VT");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root of the layout is the ListView itself, so the inflated view is cast directly and
        // returned as the fragment's view.
        mDrawerListView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        adapter = new NavDrawerListAdapter(getActivity(), navDrawerItems);
        mDrawerListView.setAdapter(adapter);
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // mDrawerLayout stays null until setUp runs. Until then a tap only reports the
                // code and does not close anything.
                if (mDrawerLayout != null) {
                    mDrawerLayout.closeDrawer(mFragmentContainerView);
                }
                // The position maps to a code through menuCodes, which holds the codes in row
                // order.
                mCallbacks.onNavigationDrawerItemSelected(menuCodes.get(position));
            }
        });
        // Rights stored by an earlier session give a menu until the server's rights arrive.
        setMenuSlider(false);
        return mDrawerListView;
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter("notifications");
        // The push services broadcast the count implicitly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 a runtime receiver must declare whether it is exported.
            // RECEIVER_EXPORTED lets broadcasts from outside the app reach it.
            getActivity().registerReceiver(notificationReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            getActivity().registerReceiver(notificationReceiver, filter);
        }
        // The counter is refreshed from the session because broadcasts sent while the fragment was
        // stopped were not received.
        showNotificationCount();
    }

    @Override
    public void onStop() {
        // Pairs with the registration in onStart, so the receiver is registered only while the
        // fragment is started.
        getActivity().unregisterReceiver(notificationReceiver);
        super.onStop();
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // fragmentId names the drawer pane that holds this fragment. closeDrawer and isDrawerOpen
        // act on that view.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        // The host must be an AppCompatActivity that has a support action bar.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // HomeActivity shows its menu only while the drawer is closed.
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                getActivity().invalidateOptionsMenu();
            }
        };
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // syncState is posted so that it runs after the current layout pass rather than inside
        // setUp.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });
    }

    public boolean isDrawerOpen() {
        // Returns false before setUp, when no DrawerLayout is set.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    /**
     * Checks the row of the given code; a code without a row leaves the list as it is.
     */
    public void setBackMenuSelection(String positionCode) {
        mCurrentCode = positionCode;
        // For example, with rows VT, CW and IR, the code "IR" gives index 2 and row 2 is checked.
        // The code "XX" gives -1 and the list is left as it is.
        int index = menuCodes.indexOf(positionCode);
        if (index >= 0) {
            mDrawerListView.setItemChecked(index, true);
        }
    }

    /**
     * Rebuilds the rows from the stored menu rights. While a load is in progress the drawer is
     * closed so that the screen being loaded stays in view.
     */
    public void setMenuSlider(Boolean inProgressLoader) {
        // Titles are taken from the string array by fixed index. Indexes 1, 2 and 4 are not used
        // here, and the Logout row has a literal title.
        String[] titles = getResources().getStringArray(R.array.nav_drawer_items);
        menuCodes.clear();
        navDrawerItems.clear();
        // Rows follow the stored menu order. A code that has no case below gets no row, so it
        // cannot be tapped or checked.
        for (NameValueModel menu : new HomeDBHelper(getActivity()).getMenuList()) {
            String code = menu.getName();
            switch (code) {
                case "VT":
                    addItem(code, titles[0], android.R.drawable.ic_menu_mapmode);
                    break;
                case "CW":
                    addItem(code, titles[3], android.R.drawable.ic_menu_myplaces);
                    break;
                case "IR":
                    addItem(code, titles[5], android.R.drawable.ic_menu_report_image);
                    break;
                case "CD":
                    addItem(code, titles[6], android.R.drawable.ic_menu_call);
                    break;
                case "LG":
                    addItem(code, "Logout", android.R.drawable.ic_lock_power_off);
                    break;
                default:
                    break;
            }
        }
        // Old checks would point at positions in the previous rows, so they are cleared before the
        // current code is checked again.
        mDrawerListView.clearChoices();
        // Also calls notifyDataSetChanged, which makes the rebuilt rows appear.
        showNotificationCount();
        setBackMenuSelection(mCurrentCode);
        // The drawer is closed only when a load is in progress and the drawer is open. A false
        // argument, as passed from onCreateView, leaves it alone.
        if (inProgressLoader && isDrawerOpen()) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
    }

    private void addItem(String code, String title, int icon) {
        // Both lists grow together, so index i in each describes the same row.
        menuCodes.add(code);
        navDrawerItems.add(new NavDrawerItem(title, icon));
    }

    /**
     * The incident report row shows the stored push count while it is above 0.
     */
    private void showNotificationCount() {
        // Only the IR row carries a counter. Without that row, only the adapter refresh below
        // takes place.
        int index = menuCodes.indexOf("IR");
        if (index >= 0) {
            String count = session.getNotificationCount();
            navDrawerItems.get(index).setCount(count);
            // The pattern needs digits with at least one nonzero digit. For example, "3" and "012"
            // show the counter, while "0", "00", "" and any text with a non-digit hide it.
            navDrawerItems.get(index).setCounterVisibility(count.matches("0*[1-9][0-9]*"));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true when the toggle handled the home button by opening or closing the drawer.
        // Any other item falls through to the default handling.
        if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
