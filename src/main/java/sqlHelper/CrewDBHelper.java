/*
 * Keeps the crew list from the server in its own SQLite database: setCrewSQLite replaces every row
 * from a response, setCrewImageSQLite later patches one member's image fields by server id, and
 * any schema version change drops and rebuilds the table.
 */
package sqlHelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Crew list of the selected vessel; each save replaces all rows.
 */
public class CrewDBHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "CrewDb";
    public static final int DATABASE_VERSION = 1;
    private static final String TEXT_TYPE = " TEXT";
    private static final String COMMA_SEP = ",";
    /**
     * _id is SQLite's auto-assigned row id; Id holds the server's crew id, which
     * setCrewImageSQLite matches on.
     */
    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE CrewListEntity (" +
                    "_id INTEGER PRIMARY KEY," +
                    "Id INTEGER" + COMMA_SEP +
                    "Name" + TEXT_TYPE + COMMA_SEP +
                    "Rank" + TEXT_TYPE + COMMA_SEP +
                    "Nationality" + TEXT_TYPE + COMMA_SEP +
                    "ImageName" + TEXT_TYPE + COMMA_SEP +
                    "ImageUrl" + TEXT_TYPE + COMMA_SEP +
                    "Timestamp" + TEXT_TYPE +
                    " )";

    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS CrewListEntity";

    private static final String SQL_DELETE_ALL_ENTRIES = "Delete from  CrewListEntity";

    public CrewDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    /**
     * Drops the table and its rows, then recreates it empty until rows are saved again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(SQL_DELETE_ENTRIES);
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Routing downgrades here rebuilds the table instead of failing, since SQLiteOpenHelper's
        // default onDowngrade throws.
        onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Replaces the crew rows with the "CrewListEntity" array. A failed row rolls back every insert
     * of the call, leaving the table empty.
     */
    public void setCrewSQLite(JSONObject jsonResponse, Context context) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            // The delete runs in auto-commit mode before the transaction begins, so it stays done
            // even when the inserts roll back.
            db.execSQL(SQL_DELETE_ALL_ENTRIES);
            db.beginTransaction();
            try {
                // A JSON null array counts as equal to null and skips the loop, committing an
                // empty table; a missing key throws and is caught below.
                if (!jsonResponse.get("CrewListEntity").equals(null)) {
                    JSONArray crewArray = jsonResponse.getJSONArray("CrewListEntity");
                    for (int i = 0; i < crewArray.length(); i++) {
                        JSONObject crew = crewArray.getJSONObject(i);
                        ContentValues values = new ContentValues();
                        // getString returns numbers as text; the INTEGER affinity of Id turns a
                        // numeric string like "7" back into the integer 7.
                        values.put("Id", crew.getString("Id"));
                        values.put("Name", crew.getString("Name"));
                        values.put("Rank", crew.getString("Rank"));
                        values.put("Nationality", crew.getString("Nationality"));
                        values.put("ImageName", crew.getString("ImageName"));
                        values.put("ImageUrl", crew.getString("ImageUrl"));
                        // Stamped per row at insert time in milliseconds; the TEXT column stores
                        // it as text.
                        values.put("Timestamp", System.currentTimeMillis());
                        db.insert("CrewListEntity", "", values);
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    public void setCrewImageSQLite(JSONObject jsonResponse, String crewId) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            if (!jsonResponse.get("ImageListEntity").equals(null)) {
                JSONArray imagearray = jsonResponse.getJSONArray("ImageListEntity");

                if (imagearray.length() > 0) {
                    // Only the first image of the array is applied; an empty array changes
                    // nothing.
                    JSONObject image = imagearray.getJSONObject(0);

                    ContentValues values = new ContentValues();
                    values.put("ImageName", image.getString("ImageName"));
                    values.put("ImageUrl", image.getString("ImageUrl"));

                    // Matches on the server Id as a bound string; if no crew row has that Id, the
                    // update changes nothing and raises no error.
                    db.update("CrewListEntity", values, "Id=?", new String[]{crewId});
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }
}
