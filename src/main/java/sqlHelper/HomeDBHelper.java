/*
 * Keeps a local SQLite copy of owners, vessels, menu rights, countries, ports and a request log in
 * the HomeDb file, filled from server JSON and read back as model objects. The bulk writers each
 * clear a table and refill it from one JSON section inside a transaction, so a response that fails
 * to parse leaves the earlier rows in place. Several readers join these tables, some across the
 * VesselPositionDb or VesselDetailsDb files, which are attached to the connection for that query.
 * setHomeDetailsSQLite and getSearchResults go through the shared DatabaseManager this helper
 * registers with, while the other methods use the helper's own getReadableDatabase or
 * getWritableDatabase connection. Upgrades from versions 1 and 2 rebuild tables and mark the
 * session as updated.
 */
package sqlHelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.dravotro.v1.PortModel;
import com.dravotro.v1.SearchResultsModel;
import com.dravotro.v1.VesselModel;

import helperClass.DatabaseManager;
import helperClass.NameValueModel;
import helperClass.SessionManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeDBHelper extends SQLiteOpenHelper {

    /**
     * onUpgrade has branches for installed versions 1 and 2; any other old version reaches its
     * else branch.
     */
    public static final int DATABASE_VERSION = 3;
    public static final String DATABASE_NAME = "HomeDb";
    private Context context;
    private SessionManager session;

    /**
     * Construction does not open the database, since SQLiteOpenHelper opens it on first use. The
     * context is kept because the attach statements need the paths of other database files. The
     * SessionManager is used by the upgrade path and by getFuturePortDetails. Registering with
     * DatabaseManager provides the shared connection that setHomeDetailsSQLite and
     * getSearchResults open and close.
     */
    public HomeDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        session = new SessionManager(context);
        DatabaseManager.initializeInstance(this);
    }

    private static final String TEXT_TYPE = " TEXT";
    private static final String INT_TYPE = " INTEGER";
    private static final String DOUBLE_TYPE = " REAL";
    private static final String COMMA_SEP = ",";

    /**
     * _id is only a local rowid. ObjectId and OwnerId together pick out a vessel in
     * setVesselImageSQLite and getVesselName. ImageName and ImageUrl stay null when the list is
     * loaded and are filled later by setVesselImageSQLite.
     */
    private static final String SQL_VESSEL_CREATE_ENTRIES =
            "CREATE TABLE VesselsListEntity (" +
                    "_id INTEGER PRIMARY KEY" + COMMA_SEP +
                    "ObjectId INTEGER" + COMMA_SEP +
                    "Name TEXT" + COMMA_SEP +
                    "OwnerId INTEGER" + COMMA_SEP +
                    "ImageName TEXT" + COMMA_SEP +
                    "ImageUrl TEXT" + COMMA_SEP +
                    "Timestamp TEXT" +
                    " )";

    private static final String SQL_VESSEL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS VesselsListEntity";

    /**
     * The "Delete from" statements empty a table but keep its schema and are used on each refresh.
     * The DROP statements remove the table itself and are used only while the schema is being
     * rebuilt.
     */
    private static final String SQL_VESSEL_DELETE_ALL_ENTRIES =
            "Delete from  VesselsListEntity";

    /**
     * Id holds the server's owner id. Vessel rows point at it through VesselsListEntity.OwnerId in
     * every owner join.
     */
    private static final String SQL_OWNER_CREATE_ENTRIES =
            "CREATE TABLE OwnersListEntity (" +
                    "_id INTEGER PRIMARY KEY" + COMMA_SEP +
                    "Id INTEGER" + COMMA_SEP +
                    "Code TEXT" + COMMA_SEP +
                    "Name INTEGER" +
                    " )";

    private static final String SQL_OWNER_DELETE_ALL_ENTRIES =
            "Delete from  OwnersListEntity";

    private static final String SQL_OWNER_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS OwnersListEntity";


    /**
     * getMenuList reads only the rows whose MenuVisible is exactly 'Y'.
     */
    private static final String SQL_PERMISSION_CREATE_ENTRIES =
            "CREATE TABLE MenuRightsEntity (" +
                    "_id INTEGER PRIMARY KEY" + COMMA_SEP +
                    "MenuCode INTEGER" + COMMA_SEP +
                    "MenuVisible TEXT" + COMMA_SEP +
                    "Timestamp TEXT" +
                    " )";

    private static final String SQL_PERMISSION_DELETE_ALL_ENTRIES =
            "Delete from  MenuRightsEntity";

    private static final String SQL_PERMISSION_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS MenuRightsEntity";

    /**
     * The server's Id is the INTEGER PRIMARY KEY itself, so each Id in a country list must be
     * distinct for its insert to succeed.
     */
    private static final String SQL_CREATE_COUNTRY_LIST =
            "CREATE TABLE CountryList (" +
                    "Id INTEGER PRIMARY KEY" + COMMA_SEP +
                    "Code TEXT" + COMMA_SEP +
                    "Name TEXT" +
                    " )";

    private static final String SQL_DELETE_COUNTRY_ENTRIES =
            "DROP TABLE IF EXISTS CountryList";

    /**
     * CountryId joins to CountryList.Id. Latitude and Longitude are stored as TEXT but are read
     * with getDouble in getFuturePortDetails.
     */
    private static final String SQL_CREATE_PORTS_LIST =
            "CREATE TABLE PortsList (" +
                    "Id INTEGER PRIMARY KEY" + COMMA_SEP +
                    "Code INTEGER " + COMMA_SEP +
                    "Name TEXT" + COMMA_SEP +
                    "CountryId INTEGER " + COMMA_SEP +
                    "Latitude TEXT" + COMMA_SEP +
                    "Longitude TEXT" +
                    " )";

    private static final String SQL_DELETE_PORT_ENTRIES =
            "DROP TABLE IF EXISTS PortsList";

    /**
     * With AUTOINCREMENT, each new log row gets an Id higher than any row the table has held
     * before, including deleted ones.
     */
    private static final String SQL_CREATE_REQUEST_LOG =
            "CREATE TABLE RequestLog (" +
                    "Id INTEGER PRIMARY KEY AUTOINCREMENT" + COMMA_SEP +
                    "URL TEXT" + COMMA_SEP +
                    "Parameters TEXT" + COMMA_SEP +
                    "TimeStamp TEXT" +
                    " )";

    private static final String SQL_DELETE_REQUEST_LOG =
            "DROP TABLE IF EXISTS RequestLog";

    /**
     * SQLiteOpenHelper runs this only when the HomeDb file does not exist yet. All six tables are
     * created at once, and the session update flag is not touched on this path.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_VESSEL_CREATE_ENTRIES);
        db.execSQL(SQL_OWNER_CREATE_ENTRIES);
        db.execSQL(SQL_PERMISSION_CREATE_ENTRIES);
        db.execSQL(SQL_CREATE_COUNTRY_LIST);
        db.execSQL(SQL_CREATE_PORTS_LIST);
        db.execSQL(SQL_CREATE_REQUEST_LOG);
    }

    /**
     * Called from the version 1 upgrade right after the menu rights table has been dropped.
     */
    public void onCreateUserPermission(SQLiteDatabase db) {
        db.execSQL(SQL_PERMISSION_CREATE_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Older schemas get the missing tables added; anything else is created from scratch
        if (oldVersion == 1) {
            // Dropping the rights table discards stored rights. The rows come back on the next
            // setHomeDetailsSQLite or setUserRightsSQLite call.
            db.execSQL(SQL_PERMISSION_DELETE_ENTRIES);
            onCreateUserPermission(db);
            CreatePortCountryAndRequestLog(db);
        } else if (oldVersion == 2) {
            CreatePortCountryAndRequestLog(db);
        } else {
            onCreate(db);
        }
    }

    /**
     * Each table is dropped before it is created, so the method works whether the tables exist or
     * not. The country, port and request log rows are lost, and setIsAppUpdated(true) records in
     * the session that the update ran.
     */
    public void CreatePortCountryAndRequestLog(SQLiteDatabase db) {
        db.execSQL(SQL_DELETE_COUNTRY_ENTRIES);
        db.execSQL(SQL_DELETE_PORT_ENTRIES);
        db.execSQL(SQL_DELETE_REQUEST_LOG);
        db.execSQL(SQL_CREATE_COUNTRY_LIST);
        db.execSQL(SQL_CREATE_PORTS_LIST);
        db.execSQL(SQL_CREATE_REQUEST_LOG);
        session.setIsAppUpdated(true);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A downgrade passes the higher installed version as oldVersion. That value matches
        // neither 1 nor 2, so the call reaches onCreate.
        onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Replaces the owners, vessels and menu rights with the contents of one server response. The
     * three deletes run inside the transaction, so they are rolled back with the inserts when the
     * response cannot be read.
     */
    public void setHomeDetailsSQLite(JSONObject jsonResponse) {
        // This openDatabase is paired with the closeDatabase in the finally block, so the shared
        // connection is released on both the success and the failure paths.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        try {
            db.beginTransaction();

            db.execSQL(SQL_VESSEL_DELETE_ALL_ENTRIES);
            db.execSQL(SQL_OWNER_DELETE_ALL_ENTRIES);
            db.execSQL(SQL_PERMISSION_DELETE_ALL_ENTRIES);

            // A JSON null here equals null under org.json, so that section is skipped and its
            // table stays empty. A missing key throws instead, which rolls back every table.
            if (!jsonResponse.get("OwnersListEntity").equals(null)) {
                JSONArray ownerarray = jsonResponse.getJSONArray("OwnersListEntity");

                for (int i = 0; i < ownerarray.length(); i++) {
                    JSONObject owner = ownerarray.getJSONObject(i);

                    ContentValues values = new ContentValues();
                    // org.json getString returns numbers as text. SQLite converts a numeric text
                    // such as "42" to the integer 42 on entering an INTEGER column, so joins on Id
                    // and OwnerId compare integers.
                    values.put("Id", owner.getString("Id").toString());
                    values.put("Code", owner.getString("Code").toString());
                    values.put("Name", owner.getString("Name").toString());

                    // Insert the new row
                    db.insert("OwnersListEntity", "", values);
                }
            }

            if (!jsonResponse.get("VesselsListEntity").equals(null)) {
                JSONArray vesselarray = jsonResponse.getJSONArray("VesselsListEntity");

                for (int i = 0; i < vesselarray.length(); i++) {
                    JSONObject vessel = vesselarray.getJSONObject(i);

                    ContentValues values = new ContentValues();
                    values.put("ObjectId", vessel.getString("ObjectId").toString());
                    values.put("Name", vessel.getString("Name").toString());
                    values.put("OwnerId", vessel.getString("OwnerId").toString());
                    // The millisecond count goes into a TEXT column, so it is stored as its
                    // decimal digits rather than as a number.
                    values.put("Timestamp", System.currentTimeMillis());

                    // Insert the new row
                    db.insert("VesselsListEntity", "", values);
                }
            }

            if (!jsonResponse.get("MenuRightsEntity").equals(null)) {
                JSONArray permissionarray = jsonResponse.getJSONArray("MenuRightsEntity");

                for (int i = 0; i < permissionarray.length(); i++) {
                    JSONObject permission = permissionarray.getJSONObject(i);

                    ContentValues values = new ContentValues();
                    values.put("MenuCode", permission.getString("MenuCode").toString());
                    values.put("MenuVisible", permission.getString("MenuVisible").toString());
                    values.put("Timestamp", System.currentTimeMillis());

                    // Insert the new row
                    db.insert("MenuRightsEntity", "", values);
                }
            }
            // This is reached only if no exception was thrown. Otherwise endTransaction rolls back
            // the deletes and every insert made in this call.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }

    }


    public void insertCountryList(JSONObject jsonObject) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        db.execSQL(" Delete from  CountryList");

        // The statement is compiled once and reused for every row. clearBindings resets all three
        // parameters before the next row binds its own.
        SQLiteStatement stmt = db.compileStatement("insert into CountryList( Id, Code, Name) "
                + " values (?, ?, ?);");

        try {
            // The delete above already runs inside the transaction. A missing "CountryList" key,
            // or a row without Id, Code or Name, throws JSONException and skips
            // setTransactionSuccessful. endTransaction then rolls back the delete, and the
            // previous country list remains.
            if (!jsonObject.get("CountryList").equals(null)) {
                JSONArray countryListArray = jsonObject.getJSONArray("CountryList");

                for (int i = 0; i < countryListArray.length(); i++) {
                    JSONObject countryListObject = countryListArray.getJSONObject(i);
                    stmt.bindString(1, countryListObject.getString("Id").toString());
                    stmt.bindString(2, countryListObject.getString("Code").toString());
                    stmt.bindString(3, countryListObject.getString("Name").toString());
                    stmt.execute();
                    stmt.clearBindings();
                }
            }
            db.setTransactionSuccessful();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // endTransaction commits only if setTransactionSuccessful was reached, and close then
        // releases the helper's connection.
        db.endTransaction();
        db.close();
    }

    /**
     * Follows insertCountryList row for row with six bound columns. A missing "PortsList" key or
     * port field rolls back the delete, so the old ports stay.
     */
    public void insertPortsList(JSONObject jsonObject) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        db.execSQL(" Delete from  PortsList");

        SQLiteStatement stmt = db.compileStatement("insert into PortsList( Id, Code, Name, CountryId, Latitude, Longitude)"
                + " values (?, ?, ?, ?, ?, ?);");

        try {
            if (!jsonObject.get("PortsList").equals(null)) {
                JSONArray portsListArray = jsonObject.getJSONArray("PortsList");

                for (int i = 0; i < portsListArray.length(); i++) {
                    JSONObject portsListObject = portsListArray.getJSONObject(i);
                    stmt.bindString(1, portsListObject.getString("Id").toString());
                    stmt.bindString(2, portsListObject.getString("Code").toString());
                    stmt.bindString(3, portsListObject.getString("Name").toString());
                    stmt.bindString(4, portsListObject.getString("CountryId").toString());
                    stmt.bindString(5, portsListObject.getString("Latitude").toString());
                    stmt.bindString(6, portsListObject.getString("Longitude").toString());
                    stmt.execute();
                    stmt.clearBindings();
                }
            }
            db.setTransactionSuccessful();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        db.endTransaction();
        db.close();
    }

    /**
     * Replaces only the menu rights, the same way setHomeDetailsSQLite does, but on the helper's
     * own connection rather than through DatabaseManager.
     */
    public void setUserRightsSQLite(JSONObject jsonResponse) {
        SQLiteDatabase db = getWritableDatabase();

        try {
            // The delete and the inserts share one transaction, so a failure partway keeps the
            // rights stored before.
            db.beginTransaction();
            db.execSQL(SQL_PERMISSION_DELETE_ALL_ENTRIES);

            if (!jsonResponse.get("MenuRightsEntity").equals(null)) {
                JSONArray permissionarray = jsonResponse.getJSONArray("MenuRightsEntity");

                for (int i = 0; i < permissionarray.length(); i++) {
                    JSONObject permission = permissionarray.getJSONObject(i);

                    ContentValues values = new ContentValues();
                    values.put("MenuCode", permission.getString("MenuCode").toString());
                    values.put("MenuVisible", permission.getString("MenuVisible").toString());
                    values.put("Timestamp", System.currentTimeMillis());

                    // Insert the new row
                    db.insert("MenuRightsEntity", "", values);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Only the first entry of ImageListEntity is used, and an empty array changes nothing. The
     * update matches on both ObjectId and OwnerId, and a pair with no stored vessel updates zero
     * rows without an error. Both ids are bound as text, and the INTEGER affinity of those columns
     * lets "42" match 42.
     */
    public void setVesselImageSQLite(JSONObject jsonResponse, String ObjectId, String OwnerId) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            if (!jsonResponse.get("ImageListEntity").equals(null)) {
                JSONArray imagearray = jsonResponse.getJSONArray("ImageListEntity");

                if (imagearray.length() > 0) {
                    JSONObject image = imagearray.getJSONObject(0);

                    ContentValues values = new ContentValues();
                    values.put("ImageName", image.getString("ImageName").toString());
                    values.put("ImageUrl", image.getString("ImageUrl").toString());

                    // update is a single statement and needs no transaction. Only the two image
                    // columns change.
                    db.update("VesselsListEntity",
                            values,
                            "ObjectId=? AND OwnerId=?",
                            new String[]{ObjectId, OwnerId});
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * The inner joins return a vessel only if it has both an owner row and a position row in
     * VesselPositionsEntity. The query filters on VSL.ObjectId alone. If several rows match, the
     * loop keeps the last one. If none match, the VesselModel built by the no-argument constructor
     * is returned.
     */
    public VesselModel getVesselInfo(String VesselObjectId, String OwnerId) {
        VesselModel vesselModel = new VesselModel();
        String query = "SELECT VSL.ObjectId" +
                ", VSL.Name VSL_NAME" +
                ", VSL.OwnerId" +
                ", OWN.Name" +
                ", VSL_POS.Latitude" +
                ", VSL_POS.Longitude" +
                ", VSL_POS.Lat_Deg" +
                ", VSL_POS.Lat_Min" +
                ", VSL_POS.Lat_Dir" +
                ", VSL_POS.Long_Deg" +
                ", VSL_POS.Long_Min" +
                ", VSL_POS.Long_Dir" +
                ", VSL_POS.PositionDateTime" +
                ", VSL_POS.Speed" +
                ", VSL_POS.AverageSpeed" +
                ", VSL_POS.NextPort" +
                ", VSL_POS.ETA" +
                ", VSL_POS.Heading" +
                " FROM VesselsListEntity VSL INNER JOIN OwnersListEntity OWN " +
                " ON VSL.OwnerId= OWN.Id INNER JOIN VesselPositionDb.VesselPositionsEntity VSL_POS " +
                " ON VSL.ObjectId= VSL_POS.VesselObjectId where VSL.ObjectId= ?";

        SQLiteDatabase db1 = this.getReadableDatabase();
        // The attach lasts for the life of this connection, and the db1.close() below ends it.
        db1.execSQL("attach database ? as VesselPositionDb", new String[]{context.getDatabasePath("VesselPositionDb").getPath()});
        Cursor cursor = db1.rawQuery(query, new String[]{VesselObjectId});

        if (cursor.moveToFirst()) {
            do {
                vesselModel = new VesselModel(cursor.getString(cursor.getColumnIndexOrThrow("ObjectId")),
                        cursor.getString(cursor.getColumnIndexOrThrow("VSL_NAME")),
                        cursor.getString(cursor.getColumnIndexOrThrow("OwnerId")),
                        cursor.getString(cursor.getColumnIndexOrThrow("Name")),
                        cursor.getString(cursor.getColumnIndexOrThrow("PositionDateTime")),
                        cursor.getString(cursor.getColumnIndexOrThrow("Latitude")),
                        cursor.getString(cursor.getColumnIndexOrThrow("Longitude")),
                        cursor.getString(cursor.getColumnIndexOrThrow("Lat_Deg")),
                        cursor.getString(cursor.getColumnIndexOrThrow("Lat_Min")),
                        cursor.getString(cursor.getColumnIndexOrThrow("Lat_Dir")),
                        cursor.getString(cursor.getColumnIndexOrThrow("Long_Deg")),
                        cursor.getString(cursor.getColumnIndexOrThrow("Long_Min")),
                        cursor.getString(cursor.getColumnIndexOrThrow("Long_Dir")),
                        cursor.getString(cursor.getColumnIndexOrThrow("Speed")),
                        cursor.getString(cursor.getColumnIndexOrThrow("AverageSpeed")),
                        cursor.getString(cursor.getColumnIndexOrThrow("Heading")),
                        cursor.getString(cursor.getColumnIndexOrThrow("NextPort")),
                        cursor.getString(cursor.getColumnIndexOrThrow("ETA")));
            }
            while (cursor.moveToNext());
        }

        cursor.close();
        db1.close();
        return vesselModel;
    }


    /**
     * Results go into one flat list in the order owners, vessels, ports, with a header entry
     * before each group. A failure in any query is caught, and the list built up to that point is
     * returned. A null isOwnersChecked fails unboxing inside the try and yields an empty list.
     */
    public ArrayList<SearchResultsModel> getSearchResults(String filterText, Boolean isOwnersChecked, boolean isVesselsChecked, boolean isPortsChecked) {
        ArrayList<SearchResultsModel> data = new ArrayList<>();
        Cursor cursor = null;
        String query = "";
        // The filter is matched as a substring: "blue" becomes "%blue%". SQLite LIKE ignores ASCII
        // case, so "Blue Star" matches. An empty filter gives "%%", which matches every non-null
        // name, and a % or _ typed by the user also acts as a wildcard.
        String likePattern = "%" + filterText + "%";
        SQLiteDatabase db = DatabaseManager.getInstance().openReadDatabase();
        try {
            if (isOwnersChecked) {
                query = " SELECT  OWN.Id" +
                        ", OWN.Name" +
                        " FROM OwnersListEntity OWN " +
                        " where OWN.Name like ? ;";
                cursor = db.rawQuery(query, new String[]{likePattern});
                if (cursor.moveToFirst()) {
                    // The Owners header is added only when at least one owner matched, because it
                    // sits inside the moveToFirst check.
                    data.add(new SearchResultsModel("Owners", "", true, 0, 0));
                    do {
                        data.add(new SearchResultsModel(cursor.getString(cursor.getColumnIndexOrThrow("Name")),
                                "",
                                false, 0,
                                cursor.getInt(cursor.getColumnIndexOrThrow("Id")),
                                cursor.getString(cursor.getColumnIndexOrThrow("Name")),
                                ""));
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
            }

            // Vessels are always listed; the header row only appears when the vessel filter is on
            query = "SELECT VSL.ObjectId" +
                    ", VSL.Name VSL_NAME" +
                    ", VSL.OwnerId" +
                    ", OWN.Name" +
                    " FROM VesselsListEntity VSL INNER JOIN OwnersListEntity OWN " +
                    " ON VSL.OwnerId= OWN.Id" +
                    " where VSL.Name like ?" +
                    "    OR OWN.Name like ? ;";

            // A vessel matches on its own name or its owner's name, so a filter that matches an
            // owner also lists all of that owner's vessels. The inner join leaves out vessels
            // whose OwnerId has no owner row.
            cursor = db.rawQuery(query, new String[]{likePattern, likePattern});

            if (cursor.moveToFirst()) {
                if (isVesselsChecked) {
                    data.add(new SearchResultsModel("Vessels", "", true, 0, 0));
                }
                do {
                    data.add(new SearchResultsModel(cursor.getString(cursor.getColumnIndexOrThrow("VSL_NAME")),
                            cursor.getString(cursor.getColumnIndexOrThrow("Name")),
                            false,
                            cursor.getInt(cursor.getColumnIndexOrThrow("ObjectId")),
                            cursor.getInt(cursor.getColumnIndexOrThrow("OwnerId")),
                            cursor.getString(cursor.getColumnIndexOrThrow("Name")),
                            cursor.getString(cursor.getColumnIndexOrThrow("VSL_NAME"))));
                }
                while (cursor.moveToNext());
            }
            cursor.close();

            if (isPortsChecked) {
                db.execSQL("attach database ? as VesselDetailsDb", new String[]{context.getDatabasePath("VesselDetailsDb").getPath()});
                query = " SELECT  PORT.Id" +
                        ", PORT.Name" +
                        ", COUNTRY.Name COUNTRY " +
                        " FROM PortsList PORT " +
                        " INNER JOIN CountryList COUNTRY " +
                        " ON PORT.CountryId= COUNTRY.Id" +
                        " where PORT.Code like ? " +
                        "OR PORT.Name like ? " +
                        "OR COUNTRY.Name like ? ;";
                // A port matches on its code, its name or its country's name. The inner join on
                // CountryList leaves out ports whose CountryId has no country row. Code is stored
                // as INTEGER, and LIKE compares its text form.
                cursor = db.rawQuery(query, new String[]{likePattern, likePattern, likePattern});
                if (cursor.moveToFirst()) {
                    data.add(new SearchResultsModel("Ports", "", true, 0, 0));
                    do {
                        data.add(new SearchResultsModel(cursor.getString(cursor.getColumnIndexOrThrow("Name")),
                                cursor.getString(cursor.getColumnIndexOrThrow("COUNTRY")),
                                false,
                                cursor.getInt(cursor.getColumnIndexOrThrow("Id"))));
                    }
                    while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each list's cursor is closed once read; this closes the one a failure left open.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            // Pairs with openReadDatabase above, releasing the shared connection whether or not a
            // query failed.
            DatabaseManager.getInstance().closeDatabase();
        }
        return data;
    }

    /**
     * Returns the stored name of the vessel identified by the ObjectId and OwnerId pair, or ""
     * when no such vessel is stored.
     */
    public String getVesselName(String vslObjID, String ownerID) {
        String query = "SELECT Name FROM VesselsListEntity where ObjectId= ? AND " +
                "OwnerId= ? ;";

        String name = "";
        Cursor cursor;
        SQLiteDatabase db = this.getReadableDatabase();
        cursor = db.rawQuery(query, new String[]{vslObjID, ownerID});

        if (cursor.moveToFirst()) {
            return cursor.getString(cursor.getColumnIndexOrThrow("Name"));
        }
        cursor.close();
        db.close();
        return name;
    }

    /**
     * Returns the MenuCode of each visible menu in the order the cursor reads them, or an empty
     * list when none is visible. The comparison with 'Y' is case-sensitive, so 'y' does not count.
     */
    public ArrayList<NameValueModel> getMenuList() {
        ArrayList<NameValueModel> data = new ArrayList<>();
        Cursor cursor;
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT MenuCode FROM MenuRightsEntity where MenuVisible='Y';";
        cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                data.add(new NameValueModel(cursor.getString(cursor.getColumnIndexOrThrow("MenuCode"))));
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return data;
    }

    public void insertRequestLog(String url, String params) {
        SQLiteDatabase db = getWritableDatabase();
        // Deleting earlier rows for the same URL before the insert keeps one entry per URL, for
        // rows written only through this method. The delete and the insert are two separate
        // statements, not one transaction.
        db.execSQL(" Delete from  RequestLog WHERE URL = ?", new Object[]{url});

        ContentValues values = new ContentValues();
        values.put("URL", url);
        values.put("Parameters", params);
        values.put("TimeStamp", System.currentTimeMillis());

        // Insert the new row
        db.insert("RequestLog", "", values);
        db.close();
    }

    /**
     * Returns null when no owner has this Id, unlike getVesselName, which returns "". The text
     * ownerID matches the INTEGER Id column through SQLite's affinity rules.
     */
    public String getOwnerName(String ownerID) {
        String query = "SELECT Name FROM OwnersListEntity where Id= ?";

        Cursor cursor;
        SQLiteDatabase db = this.getReadableDatabase();
        cursor = db.rawQuery(query, new String[]{ownerID});

        if (cursor.moveToFirst()) {
            return cursor.getString(cursor.getColumnIndexOrThrow("Name"));
        }
        cursor.close();
        db.close();
        return null;
    }

    /**
     * The WHERE clause tests PortVessels columns, so only ports that have a PortVessels row for
     * the session's vessel with FLAG 'FUR' and TYPE 'P' are returned, sorted by Next_Port_ETA from
     * earliest to latest.
     */
    public ArrayList<PortModel> getFuturePortDetails() {
        ArrayList<PortModel> data = new ArrayList<>();
        Cursor cursor;
        String columns[] = {"PORT.Name AS PORT_NAME",
                "PORT.Latitude AS LATITUDE",
                "PORT.Longitude AS LONGITUDE",
                "PORT.Id AS PORT_ID",
                "VESS.Next_Port_ETA AS DATE"};

        String query = " SELECT  " + columns[0] + " , " + columns[1] + " , " + columns[2] + " , " + columns[3] + " , " + columns[4] +
                " FROM PortsList PORT " +
                " LEFT JOIN VesselDetailsDb.PortVessels VESS " +
                " ON VESS.PortId= PORT.Id" +
                " WHERE VESS.ObjectId = ? AND VESS.FLAG = 'FUR' " +
                " AND VESS.TYPE = 'P' " +
                " ORDER BY VESS.Next_Port_ETA ASC ";

        // A separate helper instance is opened here, and the attach is made on its connection,
        // which is closed again at the end.
        SQLiteDatabase db1 = new HomeDBHelper(context).getReadableDatabase();
        db1.execSQL("attach database ? as VesselDetailsDb", new String[]{context.getDatabasePath("VesselDetailsDb").getPath()});
        // The vessel comes from the session, so the result depends on which vessel the session
        // last stored.
        cursor = db1.rawQuery(query, new String[]{String.valueOf(session.getVslObjID())});
        if (cursor.moveToFirst()) {
            // A "Current Position" entry with id 0 and coordinates 0.0 is put first, but only when
            // at least one port row was found. An empty query leaves the list empty.
            data.add(new PortModel(0, "Current Position", 0.0, 0.0, ""));
            do {
                // getDouble converts the TEXT coordinates, so "12.5" is read as 12.5, and text
                // that is not numeric reads as 0.0.
                data.add(new PortModel(cursor.getInt(cursor.getColumnIndexOrThrow("PORT_ID")),
                        cursor.getString(cursor.getColumnIndexOrThrow("PORT_NAME")),
                        cursor.getDouble(cursor.getColumnIndexOrThrow("LATITUDE")),
                        cursor.getDouble(cursor.getColumnIndexOrThrow("LONGITUDE")),
                        cursor.getString(cursor.getColumnIndexOrThrow("DATE"))));
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        db1.close();
        return data;
    }

    public String getPortName(int portID) {
        SQLiteDatabase db = this.getReadableDatabase();
        // portID is an int, so joining it into the selection text produces a plain numeric
        // comparison such as "Id =  7".
        Cursor cursor = db.query("PortsList", new String[]{"Name"}, "Id =  " + portID, null, null, null, null);
        // With no matching port, the name is "".
        String name = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow("Name")) : "";
        cursor.close();
        return name;
    }

}
