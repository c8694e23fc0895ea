/*
 * Shows crew members' details as pages the user swipes through. onCreate first loads every row of
 * the local crew table into crewlistItems, then reads the tapped row's position and the list's
 * count from the launching intent, and hands a fragment-state pager adapter to the ViewPager
 * before jumping to that position. Each page is built from crewlistItems by parsing the stored
 * crew id. The page count comes from the intent rather than from the list, so it relies on the
 * list holding at least that many rows.
 */
package com.dravotro.v1;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import helperClass.ZoomOutPageTransformer;

import java.util.ArrayList;

import sqlHelper.CrewDBHelper;

public class CrewDetailsSliderActivity extends AppCompatActivity{
    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;

    private Integer crewID;
    /**
     * Page to open first; set from the row position the user tapped in the crew list.
     */
    private Integer crewAdapterPost;
    /**
     * Value returned by getCount; copied from the list adapter's count when this screen was
     * launched.
     */
    private Integer crewAdapterCount;
    public ArrayList<CrewListModel> crewlistItems;
    public Activity parentActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.crew_details_slider);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Must run before the adapter is attached, because getItem reads crewlistItems.
        setCrewData();

        Bundle extra = this.getIntent().getExtras();
        if (extra != null) {
            // The id arrives as a string and is parsed, so a non-numeric value throws
            // NumberFormatException. The later unboxing of crewAdapterPost and crewAdapterCount
            // assumes these extras were present.
            crewID = Integer.parseInt(extra.getString("Id"));
            crewAdapterPost = extra.getInt("CrewAdapterPosition");
            crewAdapterCount = extra.getInt("CrewAdapterCount");
        }
        mPager =  findViewById(R.id.pager);

        parentActivity =this;
        // Instantiate a ViewPager and a PagerAdapter.
        mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        // The first argument draws pages in reverse order, which lets the zoom-out transform
        // overlap neighbouring pages.
        mPager.setPageTransformer(true, new ZoomOutPageTransformer());
        mPager.setAdapter(mPagerAdapter);
        // Called after setAdapter so the position refers to pages the adapter already knows about.
        mPager.setCurrentItem(crewAdapterPost);
    }

    /**
     * Runs the same unsorted query over the crew table that CrewListFragment uses. The pager
     * position therefore relies on both queries returning the rows in the same order. For example,
     * tapping row 2 in the list opens page 2 here.
     */
    private void setCrewData() {
        SQLiteDatabase db = new CrewDBHelper(this).getReadableDatabase();
        String[] projection = {
                CrewListContract.CrewList._ID,
                CrewListContract.CrewList.COLUMN_NAME_CREW_ID,
                CrewListContract.CrewList.COLUMN_NAME_NAME,
                CrewListContract.CrewList.COLUMN_NAME_RANK,
                CrewListContract.CrewList.COLUMN_NAME_NATIONALITY,
                CrewListContract.CrewList.COLUMN_NAME_IMAGENAME,
                CrewListContract.CrewList.COLUMN_NAME_IMAGEURL,
        };

        Cursor cursor = db.query(
                CrewListContract.CrewList.TABLE_NAME,        // The table to query
                projection,               // The array of columns to return (pass null to get all)
                null,                      // The columns for the WHERE clause
                null,                      // The values for the WHERE clause
                null,                  // don't group the rows
                null,                   // don't filter by row groups
                null               // The sort order
        );

        crewlistItems = new ArrayList<>();
        // An empty table leaves crewlistItems empty.
        if (cursor.moveToFirst()) {
            do {
                // The image URL column is fetched by the projection but is not passed to the
                // model.
                CrewListModel crewListModel = new CrewListModel(
                        cursor.getString(cursor.getColumnIndexOrThrow(CrewListContract.CrewList.COLUMN_NAME_CREW_ID)),
                        cursor.getString(cursor.getColumnIndexOrThrow(CrewListContract.CrewList.COLUMN_NAME_NAME)),
                        cursor.getString(cursor.getColumnIndexOrThrow(CrewListContract.CrewList.COLUMN_NAME_RANK)),
                        cursor.getString(cursor.getColumnIndexOrThrow(CrewListContract.CrewList.COLUMN_NAME_NATIONALITY)),
                        cursor.getString(cursor.getColumnIndexOrThrow(CrewListContract.CrewList.COLUMN_NAME_IMAGENAME))
                );
                crewlistItems.add(crewListModel);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_vessel_details, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // The Up/Home button closes the slider, which returns to the list screen.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The page for position n is built from the nth loaded row. Its crew id is parsed as
            // an int, so a non-numeric id throws here.
            return CrewDetailsFragment.newInstance(getApplicationContext(), Integer.parseInt(crewlistItems.get(position).getCrew_Id()));
        }

        @Override
        public int getCount() {
            return crewAdapterCount;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the ViewPager discard and rebuild every page when the adapter's
            // data is reported changed.
            return POSITION_NONE;
        }
    }

}
