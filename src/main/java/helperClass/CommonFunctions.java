package helperClass;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dravotro.v1.ProfileModel;
import com.google.android.material.snackbar.Snackbar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import sqlHelper.HomeDBHelper;

/**
 * Helpers shared by the screens: response markers, session set-up, snackbars, dates and sizes.
 * Dates are stored as the service sends them, "yyyy-MM-dd HH:mm:ss".
 */
public class CommonFunctions {

    public interface FragmentCallbacks {
        void onRetry();
    }

    private static final String STORED_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final long DAY_IN_MILLIS = 24 * 60 * 60 * 1000L;

    private Context context;

    public CommonFunctions(Context context) {
        this.context = context;
    }

    // Every response carries "CommonEntity": [ { IsAuthenticated, TransactionStatus, Message } ].
    private static String getCommonEntityValue(JSONObject response, String key) {
        JSONArray commonEntity = response.optJSONArray("CommonEntity");
        JSONObject entity = commonEntity == null ? null : commonEntity.optJSONObject(0);
        return entity == null ? "" : entity.optString(key);
    }

    public boolean isAuthenticatedUser(JSONObject response) {
        return "Y".equals(getCommonEntityValue(response, "IsAuthenticated"));
    }

    public boolean isTransactionStatus(JSONObject response) {
        return "Y".equals(getCommonEntityValue(response, "TransactionStatus"));
    }

    public static String getCommonEntityMessage(JSONObject response) {
        return getCommonEntityValue(response, "Message");
    }

    /**
     * Returns "" for a missing or null key.
     */
    public static String getPropertyValue(JSONObject jsonObject, String key) {
        return jsonObject.isNull(key) ? "" : jsonObject.optString(key);
    }

    public static void setProfileData(Context context, JSONObject response) throws JSONException {
        JSONObject profile = response.getJSONArray("ProfileEntity").getJSONObject(0);
        new ProfileModel(context, profile.getString("Id"), profile.getString("Name"),
                profile.getString("Image_Url"), profile.getString("OwnerId"));
    }

    /**
     * Keeps the session's owner while the response still lists it, otherwise takes the user's
     * own owner.
     */
    public static void setSelectedOwner(Context context, JSONObject response) throws JSONException {
        String ownerID = new SessionManager(context).getOwnerID();
        boolean isListed = false;
        JSONArray owners = response.optJSONArray("OwnersListEntity");
        for (int i = 0; owners != null && i < owners.length(); i++) {
            if (owners.getJSONObject(i).getString("Id").equals(ownerID)) {
                isListed = true;
                break;
            }
        }
        if (!isListed) {
            ownerID = response.getJSONArray("ProfileEntity").getJSONObject(0).getString("OwnerId");
        }
        new ProfileModel(context, ownerID);
    }

    /**
     * Saves the base64 image as the user's profile file and returns its path.
     */
    public String setProfileImage(String image) {
        FileUploadDownload file = new FileUploadDownload(context, new SessionManager(context).getUserID() + "profile.png");
        return file.decodeFile(image);
    }

    public static void showSnackBar(String message, CoordinatorLayout coordinatorLayout) {
        Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Removes the logged requests whose URL ends with key, so the failed request is not declined
     * when it is sent again, and shows the snackbar, whose "Retry" action calls onRetry.
     */
    public static void showSnackBarWithActionAndDeleteRequestLog(final Context context, final FragmentCallbacks callbacks,
                                                                 String message, final String key,
                                                                 CoordinatorLayout coordinatorLayout) {
        SQLiteDatabase db = new HomeDBHelper(context).getWritableDatabase();
        db.delete("RequestLog", "URL LIKE ?", new String[]{"%" + key});
        db.close();
        Snackbar snackbar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_INDEFINITE)
                .setAction("Retry", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        callbacks.onRetry();
                    }
                });
        // The layout holds the snackbar shown last: one that waits behind another is only weakly held.
        coordinatorLayout.setTag(snackbar);
        snackbar.show();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean checkAndRequestPermissions(Activity activity, String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        return false;
    }

    public static int getdipsToPixels(Context context, int dips) {
        return (int) (dips * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    // Two decimals
    public static double roundDecimal(double value) {
        return Math.round(value * 100.0) / 100.0;
    }

    public static Bitmap rotate(float degrees, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    // Accepts stored dates with or without seconds; text that does not parse is returned as is.
    private static String formatStoredDate(String date, String pattern) {
        for (String storedPattern : new String[]{STORED_DATE_FORMAT, "yyyy-MM-dd HH:mm"}) {
            try {
                Date parsed = new SimpleDateFormat(storedPattern, Locale.US).parse(date);
                return new SimpleDateFormat(pattern, Locale.US).format(parsed);
            } catch (ParseException | NullPointerException e) {
                // Try the next pattern
            }
        }
        return date;
    }

    public static String getFormattedDate(String date) {
        return formatStoredDate(date, "dd-MMM-yyyy HH:mm:ss");
    }

    public static String getFormattedDateWithoutSeconds(String date) {
        return formatStoredDate(date, "dd-MMM-yyyy HH:mm");
    }

    /**
     * Whole days from one date to the other; 0 when either is missing.
     */
    public static int getDaysDifference(Date fromDate, Date toDate) {
        if (fromDate == null || toDate == null) {
            return 0;
        }
        return (int) ((toDate.getTime() - fromDate.getTime()) / DAY_IN_MILLIS);
    }

    /**
     * Elapsed days as a percentage of the total, within 0..100; 0 when the total is not positive.
     */
    public static int calculateProgressPercentage(int totalDays, int elapsedDays) {
        if (totalDays <= 0) {
            return 0;
        }
        return Math.max(0, Math.min(100, elapsedDays * 100 / totalDays));
    }

    /**
     * Sets the list's height to the sum of its rows, for a list inside a scroll view. A list
     * without an adapter is left as it is.
     */
    public static void setDynamicHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int width = listView.getWidth() > 0 ? listView.getWidth()
                : listView.getResources().getDisplayMetrics().widthPixels;
        int widthSpec = View.MeasureSpec.makeMeasureSpec(
                Math.max(0, width - listView.getPaddingLeft() - listView.getPaddingRight()), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = listView.getPaddingTop() + listView.getPaddingBottom();
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(widthSpec, heightSpec);
            height += item.getMeasuredHeight();
        }
        if (adapter.getCount() > 1) {
            height += listView.getDividerHeight() * (adapter.getCount() - 1);
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = height;
        listView.setLayoutParams(params);
    }

    public static String getCurrentDateWithTime() {
        return convertDateToString(new Date());
    }

    // Incidents cannot be dated in the future.
    public static Date getMaxDateForIncident() {
        return new Date();
    }

    public static String convertDateToString(Date date) {
        return new SimpleDateFormat(STORED_DATE_FORMAT, Locale.US).format(date);
    }
}
