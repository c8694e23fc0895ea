/*
 * Shows one contact's fields in a list below a collapsible header image, taking the contact's id,
 * name, subtitle, type code and list position from the launching Intent. onCreate fills the list
 * from a local database cursor and, at the same time, posts a request for the contact's picture,
 * whose Base64 payload replaces the placeholder when one comes back. Scrolling drives
 * updateFlexibleSpaceText, which shifts the image, fades the overlay and shrinks the title. A row
 * tap reads the swipe detector's last gesture to call, text or email the row's VALUE. The cursor
 * field is positioned by that tap and read again when call permission is granted later.
 */
package incidentreport;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dravotro.v1.AppConfig;
import com.dravotro.v1.R;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.nineoldandroids.view.ViewHelper;

import helperClass.AppController;
import helperClass.CommonFunctions;
import helperClass.SessionManager;
import helperClass.SwipeDetector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sqlHelper.ContactDirectoryDAO;
import sqlHelper.HomeDBHelper;
import sqlHelper.IncidentReportDBHelper;

public class ContactDetailsActivity extends AppCompatActivity implements ObservableScrollViewCallbacks, CommonFunctions.FragmentCallbacks {

    private ImageView mImageView;
    private TextView mTitleView;

    private View mOverlayView;
    private ObservableListView mContactDetailsList;
    private View mListBackgroundView;

    /**
     * Header image height in pixels; it is also the height of the blank header row and the basis
     * of all scroll maths.
     */
    private int mFlexibleSpaceImageHeight;
    private int mActionBarSize;

    CoordinatorLayout snackbarLayout;

    HomeDBHelper mhomeDBHelper;

    private ProgressDialog pDialog;
    private SessionManager session;
    Integer contactID;
    String contactName;
    String contactSubTitle;
    String typeCode;

    /**
     * The list's cursor; each tap repositions it, onRequestPermissionsResult reads it again, and
     * onDestroy closes it.
     */
    Cursor cursor;
    /**
     * Largest extra title scale, so the title is drawn at up to 1.3 times its size while the
     * header is expanded.
     */
    private static final float MAX_TEXT_SCALE_DELTA = 0.3f;
    /**
     * Request code that onRequestPermissionsResult matches to resume a pending phone call.
     */
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 1;
    Integer positionColor;
    private ContactFieldsListCursorAdapter adapter;
    private View mToolbarView;
    ContactDirectoryDAO contactDirectoryDAO;

    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    SwipeDetector swipeDetector;
    IncidentReportDBHelper mincidentReportDBHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_details);

        contactDirectoryDAO = new ContactDirectoryDAO(ContactDetailsActivity.this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        snackbarLayout = (CoordinatorLayout) findViewById(R.id.snackbarLayout);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        int[] androidColors = getResources().getIntArray(R.array.androidcolors);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            this.contactID = bundle.getInt("ID");
            this.contactName = bundle.getString("NAME");
            this.contactSubTitle = bundle.getString("SUB_TITLE");
            this.typeCode= bundle.getString("TYPE_CODE");
            // The list position wraps around the palette; with 10 colours, position 13 picks index
            // 3, so the colour matches the one chosen for that row elsewhere.
            this.positionColor = androidColors[bundle.getInt("Position") % androidColors.length];
        }

        mFlexibleSpaceImageHeight = getResources().getDimensionPixelSize(R.dimen.flexible_space_profile_image_height);
        mActionBarSize = getActionBarSize();

        mImageView = findViewById(R.id.imgProfileImage);
        // positionColor is unboxed here, so it must have been set from the Intent extras above.
        mImageView.setBackgroundColor(positionColor);
        mOverlayView = findViewById(R.id.overlay);
        mincidentReportDBHelper = new IncidentReportDBHelper(getApplicationContext());
        mContactDetailsList = findViewById(R.id.lvDetails);
        // Registers this activity so the list reports its scroll offset to onScrollChanged.
        mContactDetailsList.setScrollViewCallbacks(this);

        session = new SessionManager(getApplicationContext());
        pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);

        mhomeDBHelper = new HomeDBHelper(getApplicationContext());

        // The image request is asynchronous; the list below is filled at once, and the image
        // arrives later or falls back to the placeholder.
        fetchContactImage();
        setContactDetails();

        // Blank header row as tall as the header image, so the first data row starts just below
        // the picture and the list can scroll up over it.
        View paddingView = new View(this);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                mFlexibleSpaceImageHeight);
        paddingView.setLayoutParams(lp);
        paddingView.setClickable(true);

        mTitleView = findViewById(R.id.txtName);
        mTitleView.setText(contactName);
        // Clears the toolbar title because the name is drawn by mTitleView, which scales with the
        // scroll.
        setTitle(null);
        mToolbarView = findViewById(R.id.toolbar);

        mListBackgroundView = findViewById(R.id.list_background);
        swipeDetector = new SwipeDetector();
        // The detector sees the touch before the click fires, so onItemClick can ask it whether
        // the tap ended a left or right swipe.
        mContactDetailsList.setOnTouchListener(swipeDetector);
        /**
         * Sets a swipe detector on the ListView: swipe right to call, swipe left to SMS;
         * without a swipe, phone entries are called and mail entries open the email application
         */
        mContactDetailsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list wraps its adapter because of the header row, so the cursor adapter has
                // to be unwrapped to reach the cursor.
                ContactFieldsListCursorAdapter flca = (ContactFieldsListCursorAdapter) ((HeaderViewListAdapter) mContactDetailsList.getAdapter()).getWrappedAdapter();
                cursor = flca.getCursor();
                // Positions include the header row; tapping the first data row gives position 1,
                // and 1 minus 1 header selects cursor row 0.
                cursor.moveToPosition(position - mContactDetailsList.getHeaderViewsCount());

                // A left-to-right swipe dials the row's VALUE whatever its CODE, but only when the
                // permission check returns true; a later grant under the same request code is
                // handled in onRequestPermissionsResult.
                if (swipeDetector.getAction() == SwipeDetector.Action.LR) {
                    if (CommonFunctions.checkAndRequestPermissions(ContactDetailsActivity.this, Manifest.permission.CALL_PHONE, MY_PERMISSIONS_REQUEST_CALL_PHONE)) { 
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:" + cursor.getString(cursor.getColumnIndexOrThrow("VALUE"))));
                        startActivity(intent);
                    }
                } else if (swipeDetector.getAction() == SwipeDetector.Action.RL) {
                    // A right-to-left swipe opens an SMS composer with the address filled in and
                    // an empty body, for any row whose CODE is not MAIL.
                    if (!cursor.getString(cursor.getColumnIndexOrThrow("CODE")).equals("MAIL")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setType("vnd.android-dir/mms-sms");
                        intent.putExtra("address", cursor.getString(cursor.getColumnIndexOrThrow("VALUE")));
                        intent.putExtra("sms_body", "");
                        startActivity(Intent.createChooser(intent, "SMS:"));
                    }
                } else if (swipeDetector.getAction() == SwipeDetector.Action.None) {
                    // A plain tap calls PH rows and emails MAIL rows; rows with any other code do
                    // nothing.
                    if (cursor.getString(cursor.getColumnIndexOrThrow("CODE")).equals("PH")) {
                        if (CommonFunctions.checkAndRequestPermissions(ContactDetailsActivity.this, Manifest.permission.CALL_PHONE, MY_PERMISSIONS_REQUEST_CALL_PHONE)) {
                            Intent intent = new Intent(Intent.ACTION_CALL);
                            intent.setData(Uri.parse("tel:" + cursor.getString(cursor.getColumnIndexOrThrow("VALUE"))));
                            startActivity(intent);
                        }
                    } else if (cursor.getString(cursor.getColumnIndexOrThrow("CODE")).equals("MAIL")) {
                        Intent i = new Intent(Intent.ACTION_SEND);
                        i.setType("text/plain");
                        // EXTRA_EMAIL must be a String array, even for one recipient.
                        i.putExtra(Intent.EXTRA_EMAIL, new String[]{
                                cursor.getString(cursor.getColumnIndexOrThrow("VALUE"))});
                        i.putExtra(Intent.EXTRA_SUBJECT, "");
                        i.putExtra(Intent.EXTRA_TEXT, "");
                        ContactDetailsActivity.this.startActivity(Intent.createChooser(i, "Send Email"));
                    }
                }
            }
        });

        // Added after setContactDetails has set the adapter, so the list then wraps it in a
        // HeaderViewListAdapter, which the cast in onItemClick relies on.
        mContactDetailsList.addHeaderView(paddingView);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CALL_PHONE: {
                // On grant, dials the VALUE of the row the cursor was last moved to by a tap; an
                // empty result array or a denial only shows a toast.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + cursor.getString(cursor.getColumnIndexOrThrow("VALUE"))));
                    startActivity(intent);

                } else {
                    Toast.makeText(this, "Please allow call permission in app settings for additional functionality.",
                            Toast.LENGTH_LONG).show();
                }
            }
            break;

        }
    }

    /**
     * Both buttons share the same listener, so it has to check which button was pressed.
     */
    private void showDialogOK(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(ContactDetailsActivity.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", okListener)
                .create()
                .show();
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
            case android.R.id.home:
                finish();
                return true;
            default:
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                return super.onOptionsItemSelected(item);

        }
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        updateFlexibleSpaceText(scrollY);
    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }

    private void updateFlexibleSpaceText(final int scrollY) {
        // The overlay moves up one pixel per pixel scrolled, clamped between 0 and the action bar
        // height minus the overlay height, so it stops when only a toolbar-high strip is left.
        ViewHelper.setTranslationY(mOverlayView, ScrollUtils.getFloat(-scrollY, mActionBarSize - mOverlayView.getHeight(), 0));
        // The image moves at half the scroll speed within the same limits, giving a parallax
        // effect; -scrollY / 2 is integer division.
        ViewHelper.setTranslationY(mImageView, ScrollUtils.getFloat(-scrollY / 2, mActionBarSize - mOverlayView.getHeight(), 0));
        // The background under the list follows the bottom edge of the header until it reaches the
        // top of the screen.
        ViewHelper.setTranslationY(mListBackgroundView, Math.max(0, -scrollY + mFlexibleSpaceImageHeight));
        // The overlay fades in over the collapse distance; with an image of 300 px and an action
        // bar of 56 px, scrolling 122 px gives alpha 0.5.
        ViewHelper.setAlpha(mOverlayView, ScrollUtils.getFloat((float) scrollY / (mFlexibleSpaceImageHeight - mActionBarSize), 0, 1));

        float maxScrollY = mFlexibleSpaceImageHeight - mActionBarSize;
        // Scroll distance left before the flexible space is fully collapsed
        float remainingScroll = maxScrollY - (int) ScrollUtils.getFloat(scrollY, 0, mFlexibleSpaceImageHeight);
        // The ratio is clamped to 0.3, so with 244 px the title stays at 1.3 until about 171 px of
        // scroll and reaches 1.0 at 244 px.
        float scale = 1 + ScrollUtils.getFloat(remainingScroll / maxScrollY, 0, MAX_TEXT_SCALE_DELTA);

        //Sets the pivot to the mTitleView object according to the direction
        setPivotXToTitle();
        ViewHelper.setPivotX(mTitleView, 0);
        ViewHelper.setPivotY(mTitleView, 0);
        ViewHelper.setScaleX(mTitleView, scale);
        ViewHelper.setScaleY(mTitleView, scale);

        // Lowest title offset, at which the scaled title's bottom edge lines up with the bottom of
        // the header image.
        int maxTitleTranslationY = mFlexibleSpaceImageHeight - (int) (mTitleView.getHeight() * scale);
        // The title moves up in proportion to the scroll distance left, reaching 0 when the header
        // is fully collapsed.
        int titleTranslationY = (int) (maxTitleTranslationY * remainingScroll / maxScrollY);
        // While the title is still moving and enlarged, the toolbar stays transparent with a fade
        // behind the title; once the scale is back to 1, the toolbar turns solid, the fade is
        // removed and the title is pinned at 0.
        if (titleTranslationY > 0) {
            ViewHelper.setTranslationY(mTitleView, titleTranslationY);
            if (scale > 1) {
                mToolbarView.setBackgroundResource(R.color.transparent);
                mTitleView.setBackgroundResource(R.drawable.fade_overlay);
            }
        } else if (scale == 1) {
                mToolbarView.setBackgroundResource(R.color.black_text);
                mTitleView.setBackgroundResource(0);
                ViewHelper.setTranslationY(mTitleView, 0);
        }
    }

    /**
     * In right-to-left layouts the pivot is placed at the right edge of the content view, so
     * scaling grows toward the start side.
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
     * Resolves the actionBarSize theme attribute to pixels, or -1 if it cannot be resolved; the
     * TypedArray is read before recycle returns it to the pool.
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
     * Posts the user id, contact id, device id and type code as JSON; Volley runs both listeners
     * on the main thread, so the views can be updated directly.
     */
    private void fetchContactImage() {
        RequestQueue queue = AppController.getInstance().getRequestQueue();

        JSONObject postData = new JSONObject();
        try {
            // All ids are sent as strings; with an empty session these come out as "0" from the
            // session defaults.
            postData.put("UserId", String.valueOf(session.getUserID()));
            postData.put("Id", String.valueOf(contactID));
            postData.put("DeviceId", String.valueOf(session.getDeviceID()));
            postData.put("Type", typeCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                AppConfig.URL_FETCH_CONTACT_IMAGE, postData,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jObj) {
                        try {

                            // Only the first entry of ImageListEntity is used; an empty array, an
                            // empty ImageUrl or any parse error shows the profile placeholder.
                            JSONArray jCaseArray = jObj.getJSONArray("ImageListEntity");

                            if (jCaseArray.length() > 0) {
                                JSONObject jCase = jCaseArray.getJSONObject(0);
                                if (jCase.getString("ImageUrl").toString().isEmpty()) {
                                    mImageView.setImageResource(R.drawable.profile);

                                } else {
                                    setContactImage(jCase.getString("ImageUrl").toString());
                                }

                            } else {
                                mImageView.setImageResource(R.drawable.profile);

                            }

                        } catch (Exception e) {
                            mImageView.setImageResource(R.drawable.profile);
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("PANDA", "Error: " + error.getMessage());
                // Keeps the path after the last "/" with the slash, so a URL ending in "a/b/Name"
                // gives "/Name", which is passed to the offline snackbar helper.
                String lastUrl = AppConfig.URL_FETCH_CONTACT_IMAGE.substring(AppConfig.URL_FETCH_CONTACT_IMAGE.lastIndexOf("/"));
                CommonFunctions.showSnackBarWithActionAndDeleteRequestLog(getApplicationContext(), ContactDetailsActivity.this, " You are currently offline.", lastUrl, snackbarLayout);
            }
        });
        // Allows 250000 ms, that is 250 seconds, per attempt, with Volley's default retry count
        // and backoff.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                250000, // TIMEOUT
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(jsonObjReq);

    }

    private void setContactImage(String imageData) {
        // ImageUrl carries Base64 image bytes, not an address; if the bytes are not a valid image,
        // decodeByteArray returns null and the view is left without a picture.
        byte[] decodedString = Base64.decode(imageData.getBytes(), Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        mImageView.setImageBitmap(bitmap);
    }

    /**
     * Populate contact details
     */
    private void setContactDetails() {
        // The DAO cursor is kept in the field and handed to the adapter, so taps and onDestroy use
        // the same object.
        cursor = contactDirectoryDAO.fetchContactDetails(contactID, typeCode);
        adapter = new ContactFieldsListCursorAdapter(ContactDetailsActivity.this, cursor, positionColor);
        mContactDetailsList.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the list cursor with the activity; it is the same object the click handler gets
        // from the adapter.
        cursor.close();
    }

    @Override
    public void onRetry() {
        fetchContactImage();
    }

}
