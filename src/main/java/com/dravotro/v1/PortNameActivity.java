/*
 * Shows one port's vessels in three swipeable tabs (inbound, in port and outbound), with the port
 * name as the action bar title. onCreate reads the port id and name from the launching intent and
 * passes the id to a PortNameAdapter, which builds one fragment per tab. It then links the tabs to
 * the pager and gives each tab a custom view holding the tab's title and vessel count. The Up
 * button closes the screen.
 */
package com.dravotro.v1;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

public class PortNameActivity extends AppCompatActivity{
    private FragmentManager fragman;
    private ViewPager viewPager;
    private PortNameAdapter portNameAdapter;
    String mPortName = "";
    int portId, currentPosition;
    TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.port_name_activity);

        //Getting the PortID from the bundle...
        Bundle bundle = getIntent().getExtras();
        // Without extras the port id stays 0 and the title keeps its initial value.
        if ( bundle != null ) {
            portId = bundle.getInt("PORT_ID");
            mPortName = bundle.getString("PORT_NAME");
        }

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        fragman = getSupportFragmentManager();
        portNameAdapter = new PortNameAdapter(getApplicationContext(), fragman, portId);
        viewPager.setAdapter(portNameAdapter);
        tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        tabLayout.setupWithViewPager(viewPager);

        viewPager.getAdapter().notifyDataSetChanged();
        // A limit of 3 keeps all three pages alive, so moving between tabs does not rebuild their
        // fragments.
        viewPager.setOffscreenPageLimit(3);
        viewPager.invalidate();

        // The loop bound matches PortNameAdapter.getCount, which returns 3; setupWithViewPager
        // creates one tab per page, so tabs 0 to 2 exist.
        for ( int i = 0; i < 3; i++) {
            tabLayout.getTabAt(i).setCustomView(portNameAdapter.getTabView(i));
        }

        viewPager.setCurrentItem(0);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected( int position ) {
                currentPosition = position;
            }

            @Override
            public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels ) {
                // While scrolling, currentPosition follows the leftmost page in view; after a
                // selection it holds the selected page.
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged( int state ) {

            }
        });
    }

    /**
     *  restoring the ActionBar Settings for the Home menu
     */
    public void restoreActionBar () {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(mPortName);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        restoreActionBar();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Closes the screen when the Home/Up button is pressed.
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        }

        // Every item is reported as handled, not only Home.
        return true;
    }
}
