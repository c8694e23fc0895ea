/*
 * Stores the latest batch of vessel positions from a JSON response in a local SQLite table and
 * lets callers tag stored positions with an incident id. setPositionsListSQLite replaces the whole
 * table in one transaction, reads each field through CommonFunctions.getPropertyValue and rounds
 * latitude and longitude with roundTwoDecimals before storing them. updateVesselPosition sets the
 * incident id on all stored positions of one vessel. Changing DATABASE_VERSION in either direction
 * drops the table and recreates it empty.
 */
package sqlHelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import helperClass.CommonFunctions;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class VesselPositionsDBHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "VesselPositionDb";
    public static final int DATABASE_VERSION = 4;

    private static final String TEXT_TYPE = " TEXT";
    private static final String INT_TYPE = " INTEGER";
    private static final String DOUBLE_TYPE = " REAL";
    private static final String COMMA_SEP = ",";
    public Boolean isDelete = true;
    /**
     * Latitude and Longitude receive the rounded strings from roundTwoDecimals, which SQLite
     * converts to numbers through the REAL column affinity; speeds, headings and the degree parts
     * stay as text.
     */
    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE VesselPositionsEntity (" +
                    "_id INTEGER PRIMARY KEY," +
                    "VesselObjectId" + INT_TYPE + COMMA_SEP +
                    "PositionDateTime" + TEXT_TYPE + COMMA_SEP +
                    "Latitude" + DOUBLE_TYPE + COMMA_SEP +
                    "Longitude" + DOUBLE_TYPE + COMMA_SEP +
                    "Lat_Deg" + TEXT_TYPE + COMMA_SEP +
                    "Lat_Min" + TEXT_TYPE + COMMA_SEP +
                    "Lat_Dir" + TEXT_TYPE + COMMA_SEP +
                    "Long_Deg" + TEXT_TYPE + COMMA_SEP +
                    "Long_Min" + TEXT_TYPE + COMMA_SEP +
                    "Long_Dir" + TEXT_TYPE + COMMA_SEP +
                    "Speed" + TEXT_TYPE + COMMA_SEP +
                    "AverageSpeed" + TEXT_TYPE + COMMA_SEP +
                    "Heading" + TEXT_TYPE + COMMA_SEP +
                    "ETA" + TEXT_TYPE + COMMA_SEP +
                    "NextPort" + TEXT_TYPE + COMMA_SEP +
                    "IsPort" + TEXT_TYPE +COMMA_SEP +
                    "IsException" + TEXT_TYPE + COMMA_SEP +
                    "IncidentId" + INT_TYPE + COMMA_SEP +
                    "Timestamp" + TEXT_TYPE +
                    " )";

    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS VesselPositionsEntity";
    /**
     * Clears every vessel's rows, so after a committed write the table holds exactly the latest
     * batch.
     */
    private static final String SQL_DELETE_ALL_ENTRIES = "Delete from  VesselPositionsEntity";

    public VesselPositionsDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // for now just drop the table and create a new one. This means if you change the
        // DATABASE_VERSION the old data will be deleted
        db.execSQL(SQL_DELETE_ENTRIES);
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Delegating to onUpgrade turns a downgrade into a drop and recreate instead of the
        // SQLiteOpenHelper default, which throws.
        onUpgrade(db, oldVersion, newVersion);
    }

    public void setPositionsListSQLite(JSONObject Json) {
        //delete before inserting
        SQLiteDatabase db = getWritableDatabase();
        try {
            // The delete runs inside the transaction, so it is rolled back with the inserts below
            // and the stored positions stay.
            db.beginTransaction();
            db.execSQL(SQL_DELETE_ALL_ENTRIES);
            // A JSON null skips the loop, so nothing is inserted and the table stays empty.
            if (!Json.get("VesselPositionsEntity").equals(null)) {
                JSONArray jsonArray = Json.getJSONArray("VesselPositionsEntity");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                    ContentValues values = new ContentValues();
                    values.put("VesselObjectId", CommonFunctions.getPropertyValue(jsonObj, "VesselObjectId").toString());
                    values.put("PositionDateTime", CommonFunctions.getPropertyValue(jsonObj, "PositionDateTime").toString());
                    // A value that does not parse as a number throws here, so one bad position
                    // rolls back the whole batch; for example "12.3456" is stored as 12.35.
                    values.put("Latitude", roundTwoDecimals(Double.parseDouble(CommonFunctions.getPropertyValue(jsonObj, "Latitude"))));
                    values.put("Longitude", roundTwoDecimals(Double.parseDouble(CommonFunctions.getPropertyValue(jsonObj, "Longitude"))));
                    values.put("Lat_Deg", CommonFunctions.getPropertyValue(jsonObj, "Lat_Deg"));
                    values.put("Lat_Min", CommonFunctions.getPropertyValue(jsonObj, "Lat_Min"));
                    values.put("Lat_Dir", CommonFunctions.getPropertyValue(jsonObj, "Lat_Dir"));
                    values.put("Long_Deg", CommonFunctions.getPropertyValue(jsonObj, "Long_Deg"));
                    values.put("Long_Min", CommonFunctions.getPropertyValue(jsonObj, "Long_Min"));
                    values.put("Long_Dir", CommonFunctions.getPropertyValue(jsonObj, "Long_Dir"));
                    values.put("Speed", CommonFunctions.getPropertyValue(jsonObj, "Speed").toString());
                    values.put("AverageSpeed", CommonFunctions.getPropertyValue(jsonObj, "AverageSpeed").toString());
                    values.put("Heading", CommonFunctions.getPropertyValue(jsonObj, "Heading").toString());
                    values.put("ETA", CommonFunctions.getPropertyValue(jsonObj, "ETA").toString());
                    values.put("NextPort", CommonFunctions.getPropertyValue(jsonObj, "NextPort").toString());
                    values.put("IsPort", CommonFunctions.getPropertyValue(jsonObj, "IsPort").toString());
                    values.put("IsException", CommonFunctions.getPropertyValue(jsonObj, "IsException").toString());
                    values.put("IncidentId", CommonFunctions.getPropertyValue(jsonObj, "IncidentId").toString());
                    // Epoch milliseconds at insert time, stored as text by the TEXT column.
                    values.put("Timestamp", System.currentTimeMillis());
                    db.insert("VesselPositionsEntity", "", values);
                }
            }
            // Any exception in the loop skips this, so endTransaction rolls back the delete and
            // every insert of this call.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * DecimalFormat rounds half-even by default, so 0.125, which a double holds exactly, gives
     * "0.12" rather than "0.13", while 12.3456 gives "12.35".
     */
    String roundTwoDecimals(double d) {
        // Trailing zeros are dropped, so 5.10 gives "5.1" and 5.0 gives "5"; the decimal separator
        // is always a point, whatever the default locale.
        DecimalFormat twoDForm = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
        return String.valueOf(twoDForm.format(d));
    }

    public void updateVesselPosition(String vesselId, String IncidentId) {
        SQLiteDatabase db = getWritableDatabase();
        String UpdateQry = " UPDATE VesselPositionsEntity SET "
                + "IncidentId = ?"
                + " WHERE VesselObjectId = ?";
        // Every stored position of the vessel gets the incident id, not only the latest; the bound
        // vesselId text such as "42" still matches the INTEGER column through SQLite's numeric
        // affinity, and a vessel with no rows changes nothing.
        db.execSQL(UpdateQry, new Object[]{IncidentId, vesselId});
        db.close();
    }

    /**
     * Reads the input as degrees times 100 plus minutes, so 1234.5 gives 12 degrees and a fraction
     * of 0.345, which becomes 34.5 minutes, then 34 minutes and 30.0 seconds, shown as 12° 34'
     * 30.0"; String.format uses the default locale, so the seconds may get a comma separator.
     */
    private String decimalToDMS(double coord) {
        coord = coord / 100;
        int degrees = (int) coord;
        coord = coord - degrees;
        coord = coord / 0.6;
        coord = coord * 60;
        int minutes = (int) coord;
        coord = coord - minutes;
        coord = coord * 60;
        return (degrees + "\u00B0 " + minutes + "'" + " " + String.format("%.1f", coord) + "\" ");
    }
}
