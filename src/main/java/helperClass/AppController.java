package helperClass;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.dravotro.v1.AppConfig;

import java.nio.charset.StandardCharsets;

import sqlHelper.HomeDBHelper;

/**
 * The application: holds the Volley queue. A request whose URL and body were already sent within
 * AppConfig.TIME_TO_REFRESH is declined, so callers show the stored data instead.
 */
public class AppController extends Application {

    private static AppController mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        registerActivityLifecycleCallbacks(new MyLifecycleHandler());
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    /**
     * The app's one queue; requests added here directly are not logged or held back.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    /**
     * Returns false and queues nothing when RequestLog holds the same URL with the same body,
     * logged less than TIME_TO_REFRESH ago; otherwise logs the request and queues it.
     */
    public <T> boolean addToRequestQueue(Request<T> req) {
        String url = req.getUrl();
        String params = "";
        try {
            byte[] body = req.getBody();
            if (body != null) {
                params = new String(body, StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        HomeDBHelper homeDBHelper = new HomeDBHelper(getApplicationContext());
        SessionManager session = new SessionManager(getApplicationContext());
        SQLiteDatabase db = homeDBHelper.getWritableDatabase();
        // The app-updated flag (tables rebuilt, app restarted, report sent) clears the log once.
        if (session.getIsAppUpdated()) {
            db.delete("RequestLog", null, null);
            session.setIsAppUpdated(false);
        }
        boolean isRecent = false;
        Cursor cursor = db.rawQuery("SELECT Parameters, TimeStamp FROM RequestLog WHERE URL = ?", new String[]{url});
        if (cursor.moveToFirst()) {
            long sentAt = cursor.getLong(cursor.getColumnIndexOrThrow("TimeStamp"));
            isRecent = params.equals(cursor.getString(cursor.getColumnIndexOrThrow("Parameters")))
                    && System.currentTimeMillis() - sentAt < AppConfig.TIME_TO_REFRESH;
        }
        cursor.close();
        db.close();
        if (isRecent) {
            return false;
        }

        homeDBHelper.insertRequestLog(url, params);
        getRequestQueue().add(req);
        return true;
    }
}
