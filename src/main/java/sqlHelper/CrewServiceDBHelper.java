/*
 * Stores one crew member's sea service record in its own SQLite database: setCrewServiceSQLite
 * clears the table and writes four response sections in a single transaction through
 * insertSection, tagging each row with the crew id and a section code.
 */
package sqlHelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Service history of one crew member; each save replaces all rows, which are read back in
 * insertion order.
 */
public class CrewServiceDBHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "CrewServiceDb";
    public static final int DATABASE_VERSION = 1;
    private static final String TEXT_TYPE = " TEXT";
    private static final String COMMA_SEP = ",";
    /**
     * ID holds the crew id given by the caller, not a value from the response; Category holds the
     * section code.
     */
    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE ExperienceEntity (" +
                    "_id INTEGER PRIMARY KEY," +
                    "ID" + TEXT_TYPE + COMMA_SEP +
                    "Rank_Name" + TEXT_TYPE + COMMA_SEP +
                    "Duration" + TEXT_TYPE + COMMA_SEP +
                    "Company" + TEXT_TYPE + COMMA_SEP +
                    "Vessel_Name" + TEXT_TYPE + COMMA_SEP +
                    "Vessel_Sub_Type" + TEXT_TYPE + COMMA_SEP +
                    "Vessel_Type" + TEXT_TYPE + COMMA_SEP +
                    "IsTitle" + TEXT_TYPE + COMMA_SEP +
                    "Category" + TEXT_TYPE + COMMA_SEP +
                    "Title" + TEXT_TYPE + COMMA_SEP +
                    "Timestamp" + TEXT_TYPE +
                    " )";

    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS ExperienceEntity";

    private static final String SQL_DELETE_ALL_ENTRIES = "Delete from  ExperienceEntity";

    /**
     * Fields copied from each JSON row; ID, Category and Timestamp are filled by insertSection
     * instead.
     */
    private static final String[] COLUMNS = {"Rank_Name", "Duration", "Company", "Vessel_Name",
            "Vessel_Sub_Type", "Vessel_Type", "IsTitle", "Title"};

    public CrewServiceDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the stored history and recreates the table empty.
        db.execSQL(SQL_DELETE_ENTRIES);
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Downgrades take the same path, since SQLiteOpenHelper's default onDowngrade throws.
        onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Stores the four sections of a CrewDetails response under the crew id, in the order sent.
     * The sea service sections carry their own title row (IsTitle 'Y') before the detail rows,
     * which repeat its Title.
     */
    public void setCrewServiceSQLite(JSONObject jsonResponse, String crewId) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            // The delete commits on its own before the transaction, so a failing section leaves
            // the table empty rather than still holding the earlier rows.
            db.execSQL(SQL_DELETE_ALL_ENTRIES);
            db.beginTransaction();
            try {
                // Call order fixes insertion order, so rows gain increasing _id in RNK, VSL, SSC,
                // then SSOC order. Any exception from a section skips setTransactionSuccessful and
                // undoes all four.
                insertSection(db, jsonResponse, "RankWiseEntity", "RNK", crewId);
                insertSection(db, jsonResponse, "VesselWiseEntity", "VSL", crewId);
                insertSection(db, jsonResponse, "SeaServiceCompanyEntity", "SSC", crewId);
                insertSection(db, jsonResponse, "SeaServiceOtherCompanyEntity", "SSOC", crewId);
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

    private void insertSection(SQLiteDatabase db, JSONObject jsonResponse, String key, String category,
                               String crewId) throws Exception {
        // A JSON null section is skipped and the others still load; a missing key throws
        // JSONException out to the caller's rollback.
        if (!jsonResponse.get(key).equals(null)) {
            JSONArray rows = jsonResponse.getJSONArray(key);
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                ContentValues values = new ContentValues();
                values.put("ID", crewId);
                for (String column : COLUMNS) {
                    // Every row must carry all eight fields; a missing one throws from getString.
                    values.put(column, row.getString(column));
                }
                values.put("Category", category);
                // Milliseconds at insert time, stored as text by the column's TEXT affinity.
                values.put("Timestamp", System.currentTimeMillis());
                db.insert("ExperienceEntity", "", values);
            }
        }
    }
}
