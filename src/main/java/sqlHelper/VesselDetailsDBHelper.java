/*
 * Caches vessel data from JSON server responses in a local SQLite database with two tables: a list
 * of code, label and value details for one vessel, and a list of port rows tagged by a type. Each
 * write method opens the writable database, clears the rows it replaces inside a transaction,
 * inserts one row per array element and closes the database. The read method joins port rows with
 * port names from a second database file, attached only for that query, and returns one model per
 * flag. Changing DATABASE_VERSION in either direction drops both tables and recreates them empty.
 */
package sqlHelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dravotro.v1.VesselPortDetailsModel;

import helperClass.SessionManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VesselDetailsDBHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "VesselDetailsDb";
    public static final int DATABASE_VERSION = 4;
    private static final String TEXT_TYPE = " TEXT";
    private static final String COMMA_SEP = ",";
    /**
     * SQLite assigns _id on insert because it is an INTEGER PRIMARY KEY; every row written by one
     * call gets the same ObjectId, and Timestamp receives epoch milliseconds, which the TEXT
     * column stores as text.
     */
    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE VesselDetailsEntity (" +
                    "_id INTEGER PRIMARY KEY," +
                    "ObjectId" + TEXT_TYPE + COMMA_SEP +
                    "Code" + TEXT_TYPE + COMMA_SEP +
                    "Label" + TEXT_TYPE + COMMA_SEP +
                    "Value" + TEXT_TYPE + COMMA_SEP +
                    "Timestamp" + TEXT_TYPE +
                    " )";

    /**
     * TYPE splits the rows so each write replaces only one type, and the read query uses only type
     * 'V'; FLAG decides which date column that query reports.
     */
    private static final String SQL_CREATE_PORT_VESSELS_LIST =
            "CREATE TABLE PortVessels (" +
                    "Id INTEGER PRIMARY KEY AUTOINCREMENT ," +
                    "PortId INTEGER " + COMMA_SEP +
                    "ObjectId INTEGER " + COMMA_SEP +
                    "OwnerId INTEGER " + COMMA_SEP +
                    "CountryId INTEGER " + COMMA_SEP +
                    "Next_Port_ETA" + TEXT_TYPE + COMMA_SEP +
                    "ATS" + TEXT_TYPE + COMMA_SEP +
                    "TYPE" + TEXT_TYPE + COMMA_SEP +
                    "FLAG" + TEXT_TYPE +
                    " )";

    private static final String SQL_DROP_VESSEL_DTL =
            "DROP TABLE IF EXISTS VesselDetailsEntity";

    private static final String SQL_DROP_PORT_VSL =
            "DROP TABLE IF EXISTS PortVessels";

    /**
     * Has no WHERE clause, so each write clears the details of every vessel and the table only
     * holds the vessel written last.
     */
    private static final String SQL_DELETE_ALL_ENTRIES = "Delete from  VesselDetailsEntity";


    /**
     * Kept so getVesselPortDetails can find the file path of the HomeDb database to attach.
     */
    private Context context;
    SessionManager session;

    public VesselDetailsDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context=context;
        session = new SessionManager(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
        db.execSQL(SQL_CREATE_PORT_VESSELS_LIST);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // for now just drop the table and create a new one. This means if you change the
        // DATABASE_VERSION the old data will be deleted
        db.execSQL(SQL_DROP_VESSEL_DTL);
        db.execSQL(SQL_DROP_PORT_VSL);
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Delegating to onUpgrade makes a lower stored version drop and recreate both tables
        // instead of the SQLiteOpenHelper default, which throws.
        onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Replaces every row with the array contents, stored under the vessel's object id; any
     * exception is logged and rolls back the delete, so the rows stored before stay.
     */
    public void setVesselDetailsSQLite(JSONObject jsonResponse, String objectId){
        SQLiteDatabase db = getWritableDatabase();
        try{
            db.beginTransaction();
            db.execSQL(SQL_DELETE_ALL_ENTRIES);
            // org.json returns JSONObject.NULL for a JSON null, and its equals(null) is true, so a
            // null array inserts nothing while the delete still commits and leaves the table
            // empty; a missing key makes get throw instead.
            if (!jsonResponse.get("VesselDetailsEntity").equals(null)) {
                JSONArray jsonArray = jsonResponse.getJSONArray("VesselDetailsEntity");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                    ContentValues values = new ContentValues();
                    values.put("ObjectId", objectId);
                    // getString throws when a key is missing, which ends the loop and aborts the
                    // whole batch.
                    values.put("Code", jsonObj.getString("Code").toString());
                    values.put("Label", jsonObj.getString("Label").toString());
                    values.put("Value", jsonObj.getString("Value").toString());
                    values.put("Timestamp", System.currentTimeMillis());
                    db.insert("VesselDetailsEntity", "", values);
                }
            }
            db.setTransactionSuccessful();
        }catch(Exception e) {
            e.printStackTrace();
        }
        finally {
            db.endTransaction();
            db.close();         }
    }


    public void setVesselPortDetailsSQLite(JSONObject jsonResponse,String type){
        SQLiteDatabase db = getWritableDatabase();
        // This delete runs before the try, so a failure here reaches the caller and the database
        // is not closed; only rows of the given TYPE are replaced, other types stay. A failure in
        // the try rolls the delete back.
        db.beginTransaction();
        // The type is bound as a parameter, so only rows stored with exactly the same text are
        // removed.
        db.execSQL(" Delete from  PortVessels where TYPE = ?", new Object[]{type});
        try{
            // A JSON null array skips the inserts but still commits, so this type ends up with no
            // rows.
            if (!jsonResponse.get("PortVessels").equals(null)) {
                JSONArray jsonArray = jsonResponse.getJSONArray("PortVessels");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                    ContentValues values = new ContentValues();
                    values.put("PortId", jsonObj.getString("PortId").toString());
                    values.put("ObjectId", jsonObj.getString("ObjectId").toString());
                    values.put("CountryId", jsonObj.getString("CountryId").toString());
                    values.put("Next_Port_ETA", jsonObj.getString("Next_Port_ETA").toString());
                    values.put("ATS", jsonObj.getString("ATS").toString());
                    values.put("FLAG", jsonObj.getString("FLAG").toString());
                    // Stores the caller's type rather than a field from the JSON, so the next
                    // call's delete matches these rows by the same value.
                    values.put("TYPE", type);
                    db.insert("PortVessels", "", values);
                }
            }
            db.setTransactionSuccessful();
        }catch(Exception e) {
            e.printStackTrace();
        }
        finally {
            db.endTransaction();
            db.close();         }
    }

    /**
     * Returns an empty list when no row matches.
     */
    public ArrayList<VesselPortDetailsModel>  getVesselPortDetails(String VesselObjectId){
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<VesselPortDetailsModel> vesselPortDetails = new ArrayList<VesselPortDetailsModel>();
        // Port names come from the PortsList table of the attached HomeDb database
        String qry =
                " SELECT   PORT.Name AS PORT_NAME , VESS.FLAG AS FLAG,  " +
                "CASE WHEN (VESS.FLAG = 'FUR') THEN  MIN (VESS.Next_Port_ETA) ELSE  VESS.ATS END AS DATES " +
                   "FROM PortVessels VESS " +
                   " LEFT JOIN HomeDb.PortsList PORT " +
                   " ON VESS.PortId= PORT.Id " +
                    "WHERE VESS.ObjectId = ? AND VESS.TYPE = 'V' "+
                   " GROUP BY VESS.FLAG";

       String attachQuery = "attach database ? as HomeDb";
        // Each call attaches HomeDb on the helper's connection and detaches it after the query,
        // which needs the alias to resolve HomeDb.PortsList.
        db.execSQL(attachQuery,new String[]{context.getDatabasePath("HomeDb").getPath()});
        Cursor cursor = db.rawQuery(qry,new String[]{VesselObjectId});
        if (cursor.moveToFirst()) {
            do {
                String PortName = cursor.getString(cursor.getColumnIndexOrThrow("PORT_NAME"));
                String Flag = cursor.getString(cursor.getColumnIndexOrThrow("FLAG"));
                String ETA = cursor.getString(cursor.getColumnIndexOrThrow("DATES"));
                VesselPortDetailsModel obj = new VesselPortDetailsModel(PortName,Flag,ETA);
                vesselPortDetails.add(obj);
            }while (cursor.moveToNext());
        }
        cursor.close();
        // Detaching frees the HomeDb alias, so the next call's attach under the same name does not
        // fail.
        db.execSQL("detach database HomeDb");
        return vesselPortDetails;
    }



}
