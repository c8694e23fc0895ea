/*
 * Shows one vessel's details in a list under a collapsing image header, loading from the server
 * when it can and from local SQLite otherwise. onCreate reads the vessel id, owner id and owner
 * name from the intent extras. fetchVesselDetails then posts a request, stores the answer, shows
 * it through setVesselDetails, and only then starts fetchVesselImage, which stores and shows the
 * picture through setVesselImage. When a request cannot be queued, the stored copies are shown at
 * once. Scrolling the list drives updateFlexibleSpaceText, which moves the image, overlay and list
 * background and shrinks the title into the toolbar.
 */
package com.dravotro.v1;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.nineoldandroids.view.ViewHelper;

import helperClass.AppController;
import helperClass.CommonFunctions;
import helperClass.FileUploadDownload;

import helperClass.SessionManager;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import sqlHelper.HomeDBHelper;
import sqlHelper.VesselDetailsDBHelper;

/**
 * Shows the details of a selected vessel.
 */
public class VesselDetailsActivity extends AppCompatActivity implements CommonFunctions.FragmentCallbacks, ObservableScrollViewCallbacks {

    private VesselDetailsAdapter adapter;
    private ProgressDialog pDialog;
    /**
     * Reports its scroll offset to this activity through the callbacks registered in onCreate.
     */
    private ObservableListView mVesselDetailsList;
    private SessionManager session;
    private ImageView mImageView;
    /**
     * Tinted layer over the image; it fades in and slides up as the list scrolls.
     */
    private View mOverlayView;
    private View mListBackgroundView;
    private View mToolbarView;
    private TextView mTitleView;
    private int mActionBarSize;
    private int mFlexibleSpaceShowFabOffset;
    /**
     * Height in pixels of the image header. The padding header added to the list has the same
     * height, so the first real row starts just below the image.
     */
    private int mFlexibleSpaceImageHeight;
    /**
     * Rows handed to the adapter. setVesselDetails rebuilds this list from SQLite on every call.
     */
    private ArrayList<VesselDetailsModel> VesselDetails;
    /**
     * The image methods reassign this field; the instance made in onCreate serves the title
     * lookup.
     */
    HomeDBHelper mhomeDBHelper;
    /**
     * The expanded title is drawn up to 1.3 times its size (1 + 0.3). It shrinks to 1 as the
     * header collapses.
     */
    private static final float MAX_TEXT_SCALE_DELTA = 0.3f;
    CoordinatorLayout snackbarLayout;
    /**
     * setVesselDetails replaces this on each call, and the response listener stores through
     * whichever instance is current.
     */
    VesselDetailsDBHelper mvesselDetailsDBHelper;
    LayoutInflater inflater;
    String vesselObjectId, ownerId, ownerName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.vessel_details);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mFlexibleSpaceImageHeight = getResources().getDimensionPixelSize(R.dimen.flexible_space_vessel_image_height);
        mFlexibleSpaceShowFabOffset = getResources().getDimensionPixelSize(R.dimen.flexible_space_show_fab_offset);
        mActionBarSize = getActionBarSize();
        mImageView       = (ImageView) findViewById(R.id.linVesselImage);
        mOverlayView     = findViewById(R.id.overlay);
        mvesselDetailsDBHelper = new VesselDetailsDBHelper(getApplicationContext());
        mVesselDetailsList = (ObservableListView) findViewById(R.id.listViewVslDetails);
        snackbarLayout = (CoordinatorLayout)findViewById(R.id.snackbarLayout);
        mVesselDetailsList.setScrollViewCallbacks(this);
        session                    = new SessionManager(getApplicationContext());
        pDialog                    = new ProgressDialog(this);
        // Not cancelable, so the user waits until the details request answers or fails. Both
        // listeners dismiss it.
        pDialog.setCancelable(false);
        mhomeDBHelper              = new HomeDBHelper(getApplicationContext());

        // With no extras at all, the exception is swallowed and the ids and owner name stay null.
        // The request below still runs with those values.
        try{
            Bundle extras = getIntent().getExtras();
            vesselObjectId          = extras.getString("VESSEL_ID");
            ownerId                 = extras.getString("OWNER_ID");
            ownerName               = extras.getString("OWNER_NAME");
        }catch(Exception e){/*NOTHING */}

        // Either queues the network request or, when queueing fails, fills the list from storage
        // right away.
        fetchVesselDetails();

        // Set padding view for ListView. This is the flexible space.
        View paddingView = new View(this);
        // An empty view as tall as the image. The list scrolls it under the image, so scrollY
        // counts from the fully expanded header.
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, mFlexibleSpaceImageHeight);
        paddingView.setLayoutParams(lp);
        paddingView.setClickable(true);
        mVesselDetailsList.addHeaderView(paddingView);
        mTitleView = (TextView) findViewById(R.id.txtVslName);
        // The title is read through HomeDBHelper for this vessel and owner, not from the details
        // response.
        mTitleView.setText(mhomeDBHelper.getVesselName(vesselObjectId, ownerId));
        // Clearing the toolbar title leaves txtVslName as the only visible title;
        // updateFlexibleSpaceText moves and scales it.
        setTitle(null);
        mToolbarView = findViewById(R.id.toolbar);
        mListBackgroundView = findViewById(R.id.list_background);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_vessel_details, menu);
        return true;
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        updateFlexibleSpaceText(scrollY);
    }

    /**
     * Nothing is done on touch down; the callback interface requires the method.
     */
    @Override
    public void onDownMotionEvent() {
    }

    /**
     * Nothing is done on touch release; the callback interface requires the method.
     */
    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
    }

    /**
     * Positions the header pieces for one scroll offset. Take an image height of 240 px and an
     * action bar of 56 px, giving a flexible range of 184. At scrollY 92 the overlay is half
     * opaque, distance is 92, and the title scale is 1 + min(0.5, 0.3) = 1.3. At scrollY 184
     * distance is 0 and the scale is 1.
     */
    private void updateFlexibleSpaceText(final int scrollY) {
        // Set on every call and removed only in the collapsed branch at the end.
        mTitleView.setBackgroundResource(R.drawable.fade_overlay);

        // Translate overlay and image
        float flexibleRange = mFlexibleSpaceImageHeight - mActionBarSize;
        // The most negative shift for the overlay and the image. At this value the overlay's
        // bottom edge sits at the bottom of the toolbar.
        int minOverlayTransitionY = mActionBarSize - mOverlayView.getHeight();
        ViewHelper.setTranslationY(mOverlayView, ScrollUtils.getFloat(-scrollY, minOverlayTransitionY, 0));
        // The image moves at half the scroll speed for a parallax effect. -scrollY / 2 is integer
        // division, so odd offsets round toward zero.
        ViewHelper.setTranslationY(mImageView, ScrollUtils.getFloat(-scrollY / 2, minOverlayTransitionY, 0));
        // Keeps the top of the list background under the first row, and never lets it go above 0.
        ViewHelper.setTranslationY(mListBackgroundView, Math.max(0, -scrollY + mFlexibleSpaceImageHeight));
        // Scale title text
        int maxTitleTranslationY = mFlexibleSpaceImageHeight - mActionBarSize;
        // The overlay fades in across the flexible range: alpha 0 at the top, 1 once scrollY
        // reaches the range.
        ViewHelper.setAlpha(mOverlayView, ScrollUtils.getFloat((float) scrollY / flexibleRange, 0, 1));
        // Clamped to 0..image height. As a result, distance runs from the flexible range down to
        // minus the action bar size.
        int currentHeight = (int) ScrollUtils.getFloat(scrollY, 0, mFlexibleSpaceImageHeight);
        float distance = maxTitleTranslationY - currentHeight;
        // The ratio is clamped to 0..0.3. Scale therefore stays 1.3 until distance drops below 30%
        // of the range, and is exactly 1 once distance is 0 or negative.
        float scale = 1 + ScrollUtils.getFloat((float) distance / maxTitleTranslationY, 0, MAX_TEXT_SCALE_DELTA);
        // Scaling anchors at the top of the title's start edge: left, or right for RTL layouts.
        setPivotXToTitle();
        ViewHelper.setPivotY(mTitleView, 0);
        ViewHelper.setScaleX(mTitleView, scale);
        ViewHelper.setScaleY(mTitleView, scale);

        // Translate title text
        int maxTitleTranslationY2 = mFlexibleSpaceImageHeight - mActionBarSize;
        // Moves the title down by the room left under the scaled text, in proportion to distance.
        // With height 240, a 40 px title, scale 1.3 and distance 184, this gives (240 - 52) * 184
        // / 184 = 188.
        int titleTranslationY = (int) ((mFlexibleSpaceImageHeight - (int) (mTitleView.getHeight() * scale)) * distance / maxTitleTranslationY2);
        // The value is positive only while distance is positive. Once distance is 0 or negative,
        // scale is 1 and the else branch pins the title at the toolbar.
        if (titleTranslationY>0) {
            ViewHelper.setTranslationY(mTitleView, titleTranslationY);
            // A title that is moving but already at scale 1 leaves the toolbar background as it
            // was.
            if(scale>1) {
                mToolbarView.setBackgroundResource(R.drawable.toolbar_overlay);
            }
        } else if(scale == 1) {
            // Collapsed state: solid theme color on the toolbar, no title background, and the
            // title back at its laid-out position.
            mToolbarView.setBackgroundResource(R.color.theme_primary);
            mTitleView.setBackgroundResource(0);
            ViewHelper.setTranslationY(mTitleView, 0);
        }



    }

    /**
     * Pivots on the start edge so the scaled title grows away from it. That is the right edge
     * (content width) under RTL and the left edge otherwise.
     */
    private void setPivotXToTitle() {
        Configuration config = getResources().getConfiguration();
        if (config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            ViewHelper.setPivotX(mTitleView, findViewById(android.R.id.content).getWidth());
        } else {
            ViewHelper.setPivotX(mTitleView, 0);
        }
    }

    /**
     * Reads the theme's actionBarSize in pixels, or -1 if the theme does not define it. The
     * TypedArray is recycled before returning.
     */
    private int getActionBarSize() {
        TypedValue typedValue = new TypedValue();
        int[] textSizeAttr = new int[]{R.attr.actionBarSize};
        int indexOfAttrTextSize = 0;
        TypedArray a = obtainStyledAttributes(typedValue.data, textSizeAttr);
        int actionBarSize = a.getDimensionPixelSize(indexOfAttrTextSize, -1);
        a.recycle();
        return actionBarSize;
    }

    /**
     * Fetches the vessel image from the server and stores it locally; shows the stored image
     * when the request could not be queued.
     */
    private void fetchVesselImage(){
        // The request body carries the session user and device, the owner id as CompanyId, the
        // vessel id, and OperationType VSL.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("UserId", String.valueOf(session.getUserID()));
            jsonObject.put("DeviceId", String.valueOf(session.getDeviceID()));
            jsonObject.put("CompanyId", ownerId);
            jsonObject.put("VslObjId", vesselObjectId);
            jsonObject.put("OperationType", "VSL");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("params", jsonObject.toString());
        Log.d("url", AppConfig.URL_SERVER + VesselDetailsContract.VesselDetails.VESSEL_IMG_FETCH_METHOD);
        JsonObjectRequest customJsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                AppConfig.URL_SERVER + VesselDetailsContract.VesselDetails.VESSEL_IMG_FETCH_METHOD,
                jsonObject,   new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                CommonFunctions commonFunctions = new CommonFunctions(getApplicationContext());
                // Only a response that passes the transaction check is stored. Otherwise the
                // header keeps whatever image it already shows.
                if(commonFunctions.isTransactionStatus(response)) {
                    try {
                        mhomeDBHelper = new HomeDBHelper(getApplicationContext());
                        // setVesselImage then reads the image back from storage rather than from
                        // the response.
                        mhomeDBHelper.setVesselImageSQLite(response, vesselObjectId, ownerId);

                        setVesselImage();
                    } catch (Exception e) {e.printStackTrace();}
                }
            }
        },  new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("PANDA", "Error: " + error.getMessage());
                // Endpoint name for the snackbar helper: the part from the last slash onward, so
                // HomeBridge/FetchImage gives /FetchImage.
                String method = VesselDetailsContract.VesselDetails.VESSEL_IMG_FETCH_METHOD.substring(VesselDetailsContract.VesselDetails.VESSEL_IMG_FETCH_METHOD.lastIndexOf("/"));
                CommonFunctions.showSnackBarWithActionAndDeleteRequestLog(getApplicationContext(),
                        VesselDetailsActivity. this, " You are currently offline.",
                        method, snackbarLayout);
            }
        });
        // addToRequestQueue reports whether the request was queued. When it was not, the stored
        // image is shown instead.
        boolean res = AppController.getInstance().addToRequestQueue(customJsonObjectRequest);
        if(!res) {
            setVesselImage();
        }
    }

    /**
     * Fetches the vessel details from the server, stores and shows them; shows the stored
     * details when the request could not be queued.
     */
    private void fetchVesselDetails(){
        // The message is set now, but the dialog is shown only after the request is queued.
        pDialog.setMessage("Loading..");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("UserId", String.valueOf(session.getUserID()));
            jsonObject.put("DeviceId", String.valueOf(session.getDeviceID()));
            jsonObject.put("CompanyId", ownerId);
            jsonObject.put("VslObjId", vesselObjectId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("params", jsonObject.toString());
        Log.d("url",AppConfig.URL_SERVER + VesselDetailsContract.VesselDetails.VESSEL_DTL_FETCH_METHOD);
        JsonObjectRequest customJsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                AppConfig.URL_SERVER + VesselDetailsContract.VesselDetails.VESSEL_DTL_FETCH_METHOD,
                jsonObject,   new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                    try {
                        // Details and port rows are stored before display, so setVesselDetails
                        // reads what was just saved. The image request starts only if all of this
                        // succeeds.
                        mvesselDetailsDBHelper.setVesselDetailsSQLite(response, vesselObjectId);
                        mvesselDetailsDBHelper.setVesselPortDetailsSQLite(response, "V");
                        setVesselDetails();
                        fetchVesselImage();
                    } catch (Exception e) {e.printStackTrace();}
                // Outside the try, so the dialog closes even when storing or showing throws.
                hideDialog();
            }
        },  new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("PANDA", "Error: " + error.getMessage());
                // On failure the list still fills from previously stored rows, but no image is
                // requested or loaded.
                setVesselDetails();
                hideDialog();
                // Gives /VesselDetails for the snackbar helper.
                String method = VesselDetailsContract.VesselDetails.VESSEL_DTL_FETCH_METHOD.substring(VesselDetailsContract.VesselDetails.VESSEL_DTL_FETCH_METHOD.lastIndexOf("/"));
                CommonFunctions.showSnackBarWithActionAndDeleteRequestLog(getApplicationContext(),
                        VesselDetailsActivity. this, "You are currently offline.",
                        method, snackbarLayout);
            }
        });
       // If queued, the dialog stays up until a listener answers. If not queued, the stored
       // details are shown and the image is requested.
       boolean res = AppController.getInstance().addToRequestQueue(customJsonObjectRequest);
        if(res){
            showDialog();
        }
        else {
            setVesselDetails();
            fetchVesselImage();
        }
    }

    /**
     * Loads the stored image of the vessel and shows it in the header.
     */
    private void setVesselImage(){
        // Looks up the stored image name and URL for this vessel and owner pair.
        mhomeDBHelper = new HomeDBHelper(getApplicationContext());
        SQLiteDatabase db = mhomeDBHelper.getReadableDatabase();
        String[] projection = {
                VesselListContract.VesselList.VSL_NAME,
                VesselListContract.VesselList.VSL_IMG_NAME,
                VesselListContract.VesselList.VSL_IMG_URL
        };
        String whereClause = VesselListContract.VesselList.VSL_OBJ_ID + " = ? AND "
                + VesselListContract.VesselList.VSL_OWN_ID + "=?";
        String[] whereArgs = {String.valueOf(vesselObjectId), String.valueOf(ownerId)};
        Cursor cursor = db.query(
                VesselListContract.VesselList.TABLE_NAME,  // The table to query
                projection,                               // The columns to return
                whereClause,                                // The columns for the WHERE clause
                whereArgs,                            // The values for the WHERE clause
                null,                                     // don't group the rows
                null,                                     // don't filter by row groups
                null                                 // The sort order
        );
        cursor.moveToFirst();
        // An image is shown only when a row exists and its image name is non-null, non-empty and
        // not the text null. Otherwise the header keeps its current image.
        if ((cursor.moveToFirst()) && (cursor.getString(cursor.getColumnIndexOrThrow(VesselListContract.VesselList.VSL_IMG_NAME)) != null) && (!cursor.getString(cursor.getColumnIndexOrThrow
                (VesselListContract.VesselList.VSL_IMG_NAME)).matches(""))&& (!cursor.getString(cursor.getColumnIndexOrThrow
                (VesselListContract.VesselList.VSL_IMG_NAME)).equals("null"))) {
            String imageUrl=cursor.getString(cursor.getColumnIndexOrThrow(VesselListContract.VesselList.VSL_IMG_URL));
            FileUploadDownload fileUploadDownload = new FileUploadDownload(getApplicationContext(),
                    cursor.getString(cursor.getColumnIndexOrThrow(VesselListContract.VesselList.VSL_IMG_NAME)));
            // Returns a local file path, which is then decoded as a bitmap.
            String destFile = fileUploadDownload.decodeFile(imageUrl);
            final File imgFile = new File(destFile, "");
            BitmapFactory.Options options = new BitmapFactory.Options();
            // BitmapFactory returns null if the file cannot be decoded, which leaves the image
            // view empty.
            Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
            new BitmapDrawable(bitmap);
            mImageView.setImageBitmap(bitmap);
        }
        cursor.close();
    }


    /**
     * Loads the stored vessel details and port progress and shows them in the list.
     */
    private void setVesselDetails(){
        SQLiteDatabase db;

        mvesselDetailsDBHelper = new VesselDetailsDBHelper(getApplicationContext());

        db = mvesselDetailsDBHelper.getReadableDatabase();
        // Port rows stored for this vessel; they feed the progress row.
        ArrayList<VesselPortDetailsModel> mvslPortDetailsModel = mvesselDetailsDBHelper.getVesselPortDetails(vesselObjectId);

        String[] projection = {
                VesselDetailsContract.VesselDetails._ID,
                VesselDetailsContract.VesselDetails.CODE,
                VesselDetailsContract.VesselDetails.NAME,
                VesselDetailsContract.VesselDetails.VALUE,
        };

        // Only this vessel's rows are read, and rows with an empty value are left out of the list.
        String whereClause =  VesselDetailsContract.VesselDetails.VALUE  + " <> '' AND ObjectId = ?";
        String[] whereArgs = {String.valueOf(vesselObjectId)};

        Cursor cursor = db.query(
                VesselDetailsContract.VesselDetails.TABLE_NAME,  // The table to query
                projection,                               // The columns to return
                whereClause,                                // The columns for the WHERE clause
                whereArgs,                            // The values for the WHERE clause
                null,                                     // don't group the rows
                null,                                     // don't filter by row groups
                null                                 // The sort order
        );
        cursor.moveToFirst();
        VesselDetails = new ArrayList<VesselDetailsModel>();
        // A progress row is added only when there are two or more port rows, and always as the
        // first row, because the adapter looks for it at position 0.
        if (mvslPortDetailsModel.size() >= 2) {
            VesselDetails.add(new VesselDetailsModel(mvslPortDetailsModel, "PROGRESS"));
        }
        if(cursor.moveToFirst()) {
            do {
                VesselDetails.add(new VesselDetailsModel(cursor.getString(cursor.getColumnIndexOrThrow(VesselDetailsContract.VesselDetails.CODE)),
                        cursor.getString(cursor.getColumnIndexOrThrow(VesselDetailsContract.VesselDetails.NAME)),
                        cursor.getString(cursor.getColumnIndexOrThrow(VesselDetailsContract.VesselDetails.VALUE))));
            } while (cursor.moveToNext());
        }
        cursor.close();


        // The owner name comes from the intent extra, not from storage, so this last row appears
        // even when no details were stored.
        VesselDetails.add(new VesselDetailsModel("Owner Name", "Owner Name", ownerName));
        // A new adapter on each call replaces the whole list contents.
        adapter = new VesselDetailsAdapter(this, VesselDetails, ownerName);
        mVesselDetailsList.setAdapter(adapter);
    }

    /**
     * Method that shows the progress bar that is displayed when the app fetches data.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    /**
     * Method that hides the progress bar that is displayed when the app fetches data.
     */
    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    @Override
    public void onRetry() {
        // Re-runs the whole load, including the image request that follows a successful details
        // response.
        fetchVesselDetails();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                backToActivity();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a back press finishes the activity. Repeats from holding the
        // key get the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            backToActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shared by the toolbar up button and the back key. It only finishes, returning to whatever
     * started this activity.
     */
    private void backToActivity() {
        finish();
    }
}
